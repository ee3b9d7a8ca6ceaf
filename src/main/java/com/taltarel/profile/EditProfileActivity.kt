/*
 * Lets the signed-in user edit their profile: fields are prefilled from saved preferences, a new
 * photo can be picked and cropped, a picked location fills the address fields, and Save sends
 * everything as one multipart request. The photo path runs from the attachment dialog through the
 * permission request to the Pix picker, whose result goes to the cropper, whose output becomes
 * imageFile and the preview. Saving checks the names first; with a photo the decoded bitmap is
 * handed to SafeSearchTask, otherwise updateProfile runs at once. A 200 reply stores the returned
 * fields in preferences, mirrors name, token and picture into Firebase, and finishes with
 * RESULT_OK.
 */
package com.taltarel.profile

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Geocoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.custom.picker.enums.ImageQuality
import app.custom.picker.options.PixOptions
import app.profile.AddressTouchListener
import app.profile.GenderChangeListener
import app.profile.PermissionErrorListener
import app.profile.PermissionListener
import app.profile.SafeSearchTask
import app.util.apiBaseUrl
import app.util.createFilePart
import app.util.createTextPart
import app.util.createTextRequestBody
import app.util.getPreferenceString
import app.util.isNotNullOrEmpty
import app.util.loadImage
import app.util.logoutAndRedirect
import app.util.savePreference
import app.util.showSnackbar
import app.util.showToast
import app.util.valueOrDefaultZeroDecimal
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.api.services.vision.v1.model.Image
import com.google.firebase.database.FirebaseDatabase
import com.karumi.dexter.Dexter
import com.taltarel.R
import com.taltarel.custom.imagepicker.pix.Pix
import com.taltarel.models.SignInModel
import com.taltarel.restapi.ApiInterface
import com.theartofdev.edmodo.cropper.CropImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Screen state lives in the view fields plus imageFile, gender, latitude and longitude.
 * updateProfile reads all of them at send time, so whatever they hold when Save is tapped is what
 * the server receives.
 */
class EditProfileActivity : AppCompatActivity() {


    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var titleView: AppCompatTextView
    private lateinit var profileImage: AppCompatImageView
    private lateinit var firstName: TextInputEditText
    private lateinit var lastName: TextInputEditText
    private lateinit var email: TextInputEditText
    private lateinit var mobileNumber: TextInputEditText
    private lateinit var profession: TextInputEditText
    private lateinit var bio: TextInputEditText
    lateinit var address: TextInputEditText
    private lateinit var country: TextInputEditText
    private lateinit var state: TextInputEditText
    private lateinit var city: TextInputEditText
    private lateinit var zipCode: TextInputEditText
    private lateinit var genderGroup: RadioGroup
    private lateinit var maleButton: AppCompatRadioButton
    private lateinit var femaleButton: AppCompatRadioButton
    private lateinit var otherButton: AppCompatRadioButton

    /**
     * Null until a crop succeeds, and while null Save skips the size check and sends no photo
     * file. Once set, it stays set for the life of the activity.
     */
    private var imageFile: File? = null
    @JvmField var gender = "Male"

    /**
     * Kept as strings, not numbers. They are filled from preferences in onCreate and replaced by a
     * location result; an empty string is sent as is and cannot be parsed for the geocoder lookup.
     */
    private var latitude = ""
    private var longitude = ""
    /**
     * 1 when the camera icon in the attachment dialog was tapped, 2 for the gallery icon; it is
     * set before permissions are requested.
     */
    @JvmField var imageSource = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // supportActionBar is non-null right after setSupportActionBar, which the !! relies on.
        // The built-in title is hidden, so tv_title carries the heading instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setTitle("")

        titleView = findViewById(R.id.tv_title)
        titleView.setText(getString(R.string.edit_profile))

        coordinatorLayout = findViewById(R.id.coordinator_layout)

        profileImage = findViewById(R.id.img_profile)

        firstName = findViewById(R.id.et_first_name)
        lastName = findViewById(R.id.et_last_name)
        email = findViewById(R.id.et_email)
        mobileNumber = findViewById(R.id.et_mobile_number)
        profession = findViewById(R.id.et_profession)
        bio = findViewById(R.id.et_bio)
        address = findViewById(R.id.et_address)
        country = findViewById(R.id.et_country)
        state = findViewById(R.id.et_state)
        city = findViewById(R.id.et_city)
        zipCode = findViewById(R.id.et_zipcode)
        genderGroup = findViewById(R.id.rg_gender)
        maleButton = findViewById(R.id.rb_male)
        femaleButton = findViewById(R.id.rb_female)
        otherButton = findViewById(R.id.rb_other)
        // Attached before the saved gender is applied below, so checking a button there also fires
        // this listener.
        genderGroup.setOnCheckedChangeListener(GenderChangeListener(this))


        // set data from shared preference
        val profilePicture = getPreferenceString(this, "profile_picture")
        loadImage(this, profilePicture, profileImage, R.drawable.ic_default_user)

        firstName.setText(valueOrEmpty(getPreferenceString(this, "first_name")))
        lastName.setText(valueOrEmpty(getPreferenceString(this, "last_name")))
        email.setText(valueOrEmpty(getPreferenceString(this, "email")))
        mobileNumber.setText(valueOrEmpty(getPreferenceString(this, "mobile_number")))
        profession.setText(valueOrEmpty(getPreferenceString(this, "profession")))
        bio.setText(valueOrEmpty(getPreferenceString(this, "bio")))
        address.setText(valueOrEmpty(getPreferenceString(this, "address")))
        country.setText(valueOrEmpty(getPreferenceString(this, "country")))
        state.setText(valueOrEmpty(getPreferenceString(this, "state")))
        city.setText(valueOrEmpty(getPreferenceString(this, "city")))
        zipCode.setText(valueOrEmpty(getPreferenceString(this, "zipcode")))
        latitude = valueOrEmpty(getPreferenceString(this, "latitude"))
        longitude = valueOrEmpty(getPreferenceString(this, "longitude"))

        // Matching ignores case, so a saved "male" still checks the Male button. gender is then
        // set to the capitalised form that updateProfile sends.
        val userGender = getPreferenceString(this, "gender")
        if (userGender.equals("Male", true)){
            gender = "Male"
            maleButton.isChecked = true
        }else if (userGender.equals("Female", true)){
            gender = "Female"
            femaleButton.isChecked = true
        }else if (userGender.equals("Other", true)){
            gender = "Other"
            otherButton.isChecked = true
        }


        // Touches on the address field go to AddressTouchListener, which is given this activity.
        address.setOnTouchListener(AddressTouchListener(this))

    }


    /**
     * The save item is made visible here, whatever its default in common_menu. Returning true
     * shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        val item = menu.findItem(R.id.action_save)
        item.isVisible = true
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                // hide keyboard
                val view = this.currentFocus
                // currentFocus is null when no view has focus; in that case there is no window
                // token to pass and no keyboard to hide.
                if (view != null) {
                    val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                // Up always leaves with RESULT_CANCELED and an empty intent, discarding unsaved
                // edits and any picked photo.
                val returningIntent = Intent()
                setResult(Activity.RESULT_CANCELED, returningIntent)
                finish()
                return true
            }
            R.id.action_save -> {

                // The names are trimmed first, so input of only spaces counts as empty and is
                // refused below.
                val fName = firstName.text.toString().trim()
                val lName = lastName.text.toString().trim()

                // Checks run in order and stop at the first match: missing first name, missing
                // last name, then the photo branch. Only with valid names and no photo does
                // updateProfile run directly from here.
                when {
                    !fName.isNotNullOrEmpty() -> {
                        val msg = getString(R.string.please_enter_first_name)
                        showSnackbar(coordinatorLayout, msg)
                    }
                    !lName.isNotNullOrEmpty() -> {
                        val msg = getString(R.string.please_enter_last_name)
                        showSnackbar(coordinatorLayout, msg)
                    }
                    imageFile != null -> {
                        val photoFile = imageFile
                        val photoSize = photoFile!!.length()
                        // Integer division rounds down to whole mebibytes. For example, 10,485,759
                        // bytes gives 9 and passes, while 10,485,760 gives 10 and is refused, so
                        // the limit is strictly under 10 MiB.
                        val photoFileInMb = photoSize / (1024 * 1024)
                        if (photoFileInMb < 10) {
                            // decodeFile returns null when the file can't be decoded; in that case
                            // nothing further happens here, with no message and no request.
                            val bitmap = BitmapFactory.decodeFile(photoFile.path)
                            if (bitmap != null) {
                                // This branch does not call updateProfile itself. Any further step
                                // of the save happens from the task, which receives the decoded
                                // bitmap and this activity in two arguments.
                                val task = SafeSearchTask(this, bitmap, this)
                                task.execute()
                            }
                        } else {
                            val msg = getString(R.string.image_size_maximum_10_mb)
                            showSnackbar(coordinatorLayout, msg)
                        }
                    }
                    else -> {
                        updateProfile()
                    }
                }
                // Save is always reported as handled, whether or not validation passed.
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }


    companion object {

        /**
         * Passed to Pix as the request code and matched in onActivityResult to recognise the
         * picker's reply.
         */
        const val REQUEST_SELECT_IMAGE = 13

        /**
         * Matched in onActivityResult for the result that carries latitude, longitude and address
         * extras.
         */
        private val REQUEST_LOCATION = 9


        /**
         * Asks for the camera permission and both storage permissions in one batch. The outcome
         * goes to PermissionListener and errors in the request itself go to
         * PermissionErrorListener, each built with the activity. onSameThread makes Dexter deliver
         * those callbacks on the thread that called check.
         */
        fun requestMediaPermissions(activity: EditProfileActivity) {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(PermissionListener(activity))
                .withErrorListener(PermissionErrorListener(activity))
                .onSameThread()
                .check()
        }

        @JvmStatic
        fun launchImagePicker(editProfileActivity: EditProfileActivity) {
            // Configures the picker for a single high-quality image with the rear camera first;
            // REQUEST_SELECT_IMAGE ties the result back to onActivityResult.
            val options = PixOptions()
            options.requestCode = REQUEST_SELECT_IMAGE
            options.count = 1
            options.isFrontFacing = false
            options.setImageQuality(ImageQuality.HIGH)
            options.mode = 1
            Pix.start(editProfileActivity, options)
        }

    }

    /**
     * Public, with a single View parameter, which is the shape a layout's android:onClick handler
     * needs. Builds a two-choice dialog; both choices record imageSource and then take the same
     * path to the picker.
     */
    @SuppressLint("InflateParams")
    fun onClickAttachment(view: View) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        val imagePickerSelectDialog: AlertDialog = alertDialogBuilder.create()
        if (!imagePickerSelectDialog.isShowing) {
            // The transparent window background leaves the visible shape to dialog_media_profile's
            // own layout.
            imagePickerSelectDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dialogView =
                LayoutInflater.from(this).inflate(R.layout.dialog_media_profile, null)
            imagePickerSelectDialog.setView(dialogView)

            val takePhoto = dialogView.findViewById<AppCompatImageView>(R.id.img_take_photo)
            val galleryPhoto = dialogView.findViewById<AppCompatImageView>(R.id.img_gallery_photo)

            takePhoto.setOnClickListener {
                imagePickerSelectDialog.dismiss()
                imageSource = 1
                // Runtime permissions exist from API 23 (M). Below that they are granted at
                // install, so the picker opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestMediaPermissions(this)
                } else {
                    launchImagePicker(this)
                }
            }
            galleryPhoto.setOnClickListener {
                imagePickerSelectDialog.dismiss()
                imageSource = 2
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestMediaPermissions(this)
                } else {
                    launchImagePicker(this)
                }
            }

            imagePickerSelectDialog.show()
        }
    }


    /**
     * Handles three replies in turn: the picker's image path, the cropper's output, and the
     * location result. Any other request code, any non-OK result or null data does nothing beyond
     * the super call.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first returned path is used, matching the count of 1 set in
            // launchImagePicker. A path equal to the text "null", in any case, is treated as
            // missing.
            val returnedImages = data.getStringArrayListExtra("image_results")
            if (returnedImages != null && returnedImages.isNotEmpty() && returnedImages[0] != null
                && returnedImages[0].isNotEmpty() && !returnedImages[0].equals("null", true)) {
                val photoPath = returnedImages[0]
                // The picked file goes straight to the cropper, whose reply comes back under
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE; nothing is stored until then.
                val imageUri = Uri.fromFile(File(photoPath))
                if (imageUri != null) {
                    CropImage.activity(imageUri).start(this)
                }
            }else{
                val msg = getString(R.string.image_path_not_found)
                val coordinator: CoordinatorLayout? = coordinatorLayout
                // The message comes from a string resource, so these checks only guard the
                // snackbar. Its text is drawn in white.
                if (coordinator != null && msg.isNotEmpty() && !msg.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinator, msg, Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val textView =
                        sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // imageFile is replaced only when the crop result has a path that exists on disk, and
            // the preview is reloaded from that same path.
            val result = CropImage.getActivityResult(data)
            if (result != null) {
                val resultUri = result.uri
                if (resultUri != null && resultUri.path.isNotNullOrEmpty()) {
                    val photoPath = result.uri!!.path!!
                    if (photoPath.isNotNullOrEmpty() && File(photoPath).exists()) {
                        imageFile = File(photoPath)
                        loadImage(this, photoPath, profileImage, R.drawable.ic_default_user)
                    }
                    // Returns as soon as the URI has a path, even if the file is missing. The
                    // error snackbar below therefore appears only when the result, its URI or its
                    // path is absent.
                    return
                }
            }
            val msg = getString(R.string.crop_image_path_not_found)
            val coordinator: CoordinatorLayout? = coordinatorLayout
            if (coordinator != null && msg.isNotEmpty() && !msg.equals("null", true)) {
                val snackbar = Snackbar.make(coordinator, msg, Snackbar.LENGTH_LONG)
                val sbView = snackbar.view
                val textView =
                    sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)
                snackbar.show()
            }
        } else if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            // Each extra that is null, empty or the text "null" becomes an empty string.
            val latitudeExtra = data.getStringExtra("latitude")
            latitude = if (latitudeExtra == null || latitudeExtra.isEmpty() || latitudeExtra.equals("null", true)) "" else latitudeExtra
            val longitudeExtra = data.getStringExtra("longitude")
            longitude = if (longitudeExtra == null || longitudeExtra.isEmpty() || longitudeExtra.equals("null", true)) "" else longitudeExtra
            val addressExtra = data.getStringExtra("address")
            val userAddress = if (addressExtra == null || addressExtra.isEmpty() || addressExtra.equals("null", true)) "" else addressExtra

            // Set before the geocoder runs, so the address stays whether or not the lookup below
            // succeeds.
            address.setText("$userAddress")

            // Geocoder.getFromLocation runs synchronously here. An IOException, such as when the
            // network is unavailable, leaves country, state, city and zip unchanged.
            val gcd = Geocoder(this)
            try {
                // Only one reverse-geocoding result is requested. Address fields that are null
                // come out empty.
                val addresses = gcd.getFromLocation(latitude.toDouble(), longitude.toDouble(), 1)
                // Only fields of the first match are copied. With no match, country, state, city
                // and zip keep their earlier values.
                if (addresses.isNotEmpty()) {
                    country.setText(valueOrEmpty(addresses[0].countryName))
                    state.setText(valueOrEmpty(addresses[0].adminArea))
                    city.setText(valueOrEmpty(addresses[0].locality))
                    zipCode.setText(valueOrEmpty(addresses[0].postalCode))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                // An empty latitude or longitude: the address is kept and nothing is looked up.
                e.printStackTrace()
            }
        }

    }


    /**
     * Compresses the bitmap to JPEG at quality 90 and stores the bytes in a Vision API Image,
     * whose encodeContent base64-encodes them into the content field. The bitmap itself is left
     * unchanged.
     */
    fun toVisionImage(imageBitmap: Bitmap): Image {
        val visionImage = Image()

        val byteArrayOutputStream = ByteArrayOutputStream()
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
        val imageInByte = byteArrayOutputStream.toByteArray()
        visionImage.encodeContent(imageInByte)

        return visionImage
    }


    /**
     * Reads every field at send time, packs each one as a text part keyed by the server's field
     * name, and sends one edit call. The two branches below differ only in the profile_picture
     * part.
     */
    fun updateProfile() {
        val fName = firstName.text.toString().trim()
        val lName = lastName.text.toString().trim()
        val mobileNo = mobileNumber.text.toString().trim()
        val professionText = profession.text.toString().trim()
        val bioText = bio.text.toString().trim()
        val addressText = address.text.toString().trim()
        val countryText = country.text.toString().trim()
        val stateText = state.text.toString().trim()
        val cityText = city.text.toString().trim()
        val zipCodeText = zipCode.text.toString().trim()


        val map: HashMap<String, RequestBody> = HashMap()
        // user_id comes from preferences, not from a view. The other parts mirror the form, and
        // gender, latitude and longitude come from the activity's fields.
        map["user_id"] = getPreferenceString(this, "user_id").createTextRequestBody()
        map["first_name"] = fName.createTextRequestBody()
        map["last_name"] = lName.createTextRequestBody()
        map["mobile_number"] = mobileNo.createTextRequestBody()
        map["gender"] = gender.createTextRequestBody()
        map["profession"] = professionText.createTextRequestBody()
        map["bio"] = bioText.createTextRequestBody()
        map["latitude"] = latitude.createTextRequestBody()
        map["longitude"] = longitude.createTextRequestBody()
        map["address"] = addressText.createTextRequestBody()
        map["country"] = countryText.createTextRequestBody()
        map["state"] = stateText.createTextRequestBody()
        map["city"] = cityText.createTextRequestBody()
        map["zipcode"] = zipCodeText.createTextRequestBody()


        val call: Call<SignInModel>
        if (imageFile != null) {
            val photoFile = imageFile
            // Each branch builds its own client with 60-second connect, read and write timeouts
            // and AuthHeaderInterceptor. With a photo, the cropped file goes out as the
            // profile_picture file part.
            val service = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build()
                )
                .baseUrl(apiBaseUrl())
                .build()
                .create(ApiInterface::class.java)

            call = service.editProfile(
                map,
                photoFile!!.createFilePart("profile_picture")
            )
        } else {
            val service = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .client(
                    OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build()
                )
                .baseUrl(apiBaseUrl())
                .build()
                .create(ApiInterface::class.java)

            // Without a new photo, profile_picture is still sent, as the part that createTextPart
            // builds from that name.
            call = service.editProfile(
                map,
                createTextPart("profile_picture")
            )

        }

        val loadingMsg = getString(R.string.loading)
        // Reactions to the request's outcome; both report through this activity's coordinator
        // layout.
        val listener = object : NetworkCallHandler.Listener {
            override fun onError(requestCode: Int, errorBody: String) {
                val coordinator: CoordinatorLayout? = coordinatorLayout
                // An empty body, or the text "null", shows nothing.
                if (coordinator != null && errorBody.isNotEmpty() && !errorBody.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinator, errorBody, Snackbar.LENGTH_LONG)
                    val sbView = snackbar.view
                    val textView =
                        sbView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }

            override fun <T> onSuccess(response: Response<T>) {
                try {
                    // The body is cast to SignInModel; any other type throws here and the catch
                    // below swallows it. A null body does nothing.
                    val apiModel = response.body() as SignInModel?
                    if (apiModel != null) {
                        val status = valueOrEmpty(apiModel.status)
                        val message = valueOrEmpty(apiModel.message)
                        // Status is compared as text. "200" shows the message and stores the
                        // result, "401" logs out with the message, and anything else shows it in a
                        // snackbar. On 200 without a result, the screen stays open.
                        when (status) {
                            "200" -> {
                                showToast(this@EditProfileActivity, message)
                                if (apiModel.result != null) {
                                    saveProfileResult(apiModel)
                                }
                            }
                            "401" -> {
                                logoutAndRedirect(this@EditProfileActivity, message)
                            }
                            else -> {
                                showSnackbar(coordinatorLayout, message)
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        NetworkCallHandler(this, call, true, loadingMsg, listener)
    }




    /**
     * Stores only the returned fields that are non-empty, so a blank value in the reply leaves the
     * saved preference as it was. The screen closes with RESULT_OK only when the result is
     * non-null.
     */
    fun saveProfileResult(apiModel: SignInModel) {

        if (apiModel.result != null) {
            if (apiModel.result!!.first_name.isNotNullOrEmpty()) {
                val userFirstName = valueOrEmpty(apiModel.result!!.first_name)
                savePreference(this, "first_name", userFirstName)
            }
            if (apiModel.result!!.last_name.isNotNullOrEmpty()) {
                val userLastName = valueOrEmpty(apiModel.result!!.last_name)
                savePreference(this, "last_name", userLastName)
            }
            if (apiModel.result!!.mobile_number.isNotNullOrEmpty()) {
                val userMobileNumber = valueOrEmpty(apiModel.result!!.mobile_number)
                savePreference(this, "mobile_number", userMobileNumber)
            }
            if (apiModel.result!!.gender.isNotNullOrEmpty()) {
                val userGender = valueOrEmpty(apiModel.result!!.gender)
                savePreference(this, "gender", userGender)
            }
            if (apiModel.result!!.profession.isNotNullOrEmpty()) {
                val userProfession = valueOrEmpty(apiModel.result!!.profession)
                savePreference(this, "profession", userProfession)
            }
            if (apiModel.result!!.bio.isNotNullOrEmpty()) {
                savePreference(this, "bio", valueOrEmpty(apiModel.result!!.bio))
            }
            if (apiModel.result!!.latitude.isNotNullOrEmpty()) {
                // Latitude and longitude pass through valueOrDefaultZeroDecimal before saving,
                // unlike the other fields.
                val userLatitude = apiModel.result!!.latitude!!.valueOrDefaultZeroDecimal()
                savePreference(this, "latitude", userLatitude)
            }
            if (apiModel.result!!.longitude.isNotNullOrEmpty()) {
                val userLongitude = apiModel.result!!.longitude!!.valueOrDefaultZeroDecimal()
                savePreference(this, "longitude", userLongitude)
            }
            if (apiModel.result!!.address.isNotNullOrEmpty()) {
                val userAddress = valueOrEmpty(apiModel.result!!.address)
                savePreference(this, "address", userAddress)
            }
            if (apiModel.result!!.country.isNotNullOrEmpty()) {
                val userCountry = valueOrEmpty(apiModel.result!!.country)
                savePreference(this, "country", userCountry)
            }
            if (apiModel.result!!.state.isNotNullOrEmpty()) {
                val userState = valueOrEmpty(apiModel.result!!.state)
                savePreference(this, "state", userState)
            }
            if (apiModel.result!!.city.isNotNullOrEmpty()) {
                val userCity = valueOrEmpty(apiModel.result!!.city)
                savePreference(this, "city", userCity)
            }
            if (apiModel.result!!.zipcode.isNotNullOrEmpty()) {
                val userZipCode = valueOrEmpty(apiModel.result!!.zipcode)
                savePreference(this, "zipcode", userZipCode)
            }
            if (apiModel.result!!.profile_picture.isNotNullOrEmpty()) {
                val userProfilePicture = valueOrEmpty(apiModel.result!!.profile_picture)
                savePreference(this, "profile_picture", userProfilePicture)
            }


            // user_id also serves as the key of the user's node in Firebase. Without it the
            // Firebase update is skipped, but the screen still closes.
            val firebaseUserID = getPreferenceString(this, "user_id")

            if (firebaseUserID.isNotNullOrEmpty()) {
                val map =  HashMap<String, Any?>()
                // Values are read back from preferences, so they include the fields just saved
                // plus the stored push token.
                map["first_name"] = getPreferenceString(this, "first_name")
                map["last_name"] = getPreferenceString(this, "last_name")
                map["notificationToken"] = getPreferenceString(this, "push_token")
                map["profile_picture"] = getPreferenceString(this, "profile_picture")
                // updateChildren writes only these four keys under users/<user_id>/credentials and
                // leaves the other keys there untouched. Both listeners are empty, and finish()
                // below does not wait for the write.
                val firebaseUserDatabase = FirebaseDatabase.getInstance().reference.child("users")
                firebaseUserDatabase.child(firebaseUserID).child("credentials")
                    .updateChildren(map)
                    .addOnSuccessListener { }
                    .addOnFailureListener { }
            }

            val returningIntent = Intent()
            setResult(Activity.RESULT_OK, returningIntent)
            finish()
        }

    }

}
