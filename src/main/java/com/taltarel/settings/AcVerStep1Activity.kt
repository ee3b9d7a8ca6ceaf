/*
 * Collects the first step of account verification: the user picks an identity document type from a
 * dialog list, adds front and back photos through a permission check, the Pix picker and a crop
 * screen, enters a reason and optional profile links, and sends everything as one multipart
 * request. When the screen opens, it asks the server for the current verification step and passes
 * the response to VerificationResponseCallback. The companion helpers give that callback and the
 * dialog listeners access to this screen's layout and dialogs. One flag, isFrontSide, set by the
 * front or back click, decides which slot the later crop result fills. Submission waits until a
 * document type, both image paths and a reason are all non-empty.
 */
package com.taltarel.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.taltarel.R
import com.taltarel.custom.imagepicker.pix.Pix
import com.taltarel.models.CommonModel
import com.taltarel.models.SpinnerModel
import com.taltarel.restapi.ApiInterface

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import com.theartofdev.edmodo.cropper.CropImage

import app.mingle.list.SpinnerAdapter
import app.custom.picker.options.PixOptions
import app.custom.picker.enums.ImageQuality
import app.custom.listener.RecyclerItemClickListener
import app.settings.AppealDialogListener
import app.settings.DismissAndFinishListener
import app.settings.FinishOnClickListener
import app.settings.VerificationResponseCallback
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.createFilePartFromPath
import app.util.createTextRequestBody
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.loadImage
import app.util.logoutAndRedirect
import app.util.openSettingsDialog
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty

/**
 * AcVerStep1Activity is responsible for give first step account verification
 */
class AcVerStep1Activity : AppCompatActivity(), View.OnClickListener {

    private lateinit var titleView: AppCompatTextView
    private lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Shows only the chosen document's display name, while documentType holds the matching id that
     * is actually sent to the server.
     */
    private lateinit var documentTypeField: TextInputEditText
    /**
     * The click listener in onClickDocumentType sets this section to VISIBLE once a document type
     * is chosen.
     */
    private lateinit var documentsLayout: LinearLayoutCompat
    private lateinit var reasonField: TextInputEditText
    private lateinit var frontSideImage: AppCompatImageView
    private lateinit var backSideImage: AppCompatImageView
    private lateinit var facebookLinkField: TextInputEditText
    private lateinit var twitterLinkField: TextInputEditText
    private lateinit var linkedinLinkField: TextInputEditText
    private lateinit var instagramLinkField: TextInputEditText
    private lateinit var websiteLinkField: TextInputEditText

    /**
     * Paths of the cropped front and back photos. They stay empty until a crop result arrives, and
     * onClickSubmit will not send while either one is empty.
     */
    private var frontImagePath = ""
    private var backImagePath = ""
    /**
     * Set by onClickFrontSide or onClickBackSide before the picker opens, and not reset after a
     * result, so the next crop result always goes to the side that was tapped last.
     */
    private var isFrontSide = true
    /**
     * Server id of the selected document, for example "passport". It stays empty until a list item
     * is clicked.
     */
    private var documentType = ""
    /**
     * Rebuilt each time the type dialog opens. The item click listener reads entries by position
     * from this same list.
     */
    private var documentTypes = ArrayList<SpinnerModel>()

    companion object {
        const val DEFAULT_REQUEST_CODE = 0

        /**
         * Returns the screen's [CoordinatorLayout]
         */
        @JvmStatic
        fun getCoordinatorLayout(activity: AcVerStep1Activity): CoordinatorLayout {
            // Gives listeners and callbacks outside the class access to the private layout, so
            // they can anchor Snackbars to it.
            return activity.coordinatorLayout
        }

        /**
         * Show [AlertDialog] to user for display option for Message & Appeal
         */
        @JvmStatic
        fun showAppealDialog(activity: AcVerStep1Activity, documentType: String, reason: String, message: String) {
            // The positive button passes this screen, the document type and the reason to
            // AppealDialogListener. The negative button goes to DismissAndFinishListener, so what
            // each button does is up to those listeners.
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.alert))
            builder.setMessage(message)
                    .setPositiveButton(activity.getString(R.string.re_appeal), AppealDialogListener(activity, documentType, reason))
                    .setNegativeButton(activity.getString(R.string.no), DismissAndFinishListener(activity))

            val alert = builder.create()
            alert.show()
        }

        /**
         * Show [AlertDialog] for Message Display
         */
        @JvmStatic
        fun showMessageDialog(activity: AcVerStep1Activity, message: String) {
            // Hides the soft keyboard first, then shows a message dialog with an empty title. Its
            // button click is handled by FinishOnClickListener.
            hideKeyboard(activity)
            showAlertDialog(activity, "", message, FinishOnClickListener(activity))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ac_ver_step_1)

        // Initializations
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        // The built-in title is cleared on both the action bar and the toolbar, and the visible
        // heading is set on tv_title instead. The up arrow enabled here is handled in
        // onOptionsItemSelected.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.ac_ver_step_1)

        coordinatorLayout = findViewById(R.id.coordinator_layout)

        documentTypeField = findViewById(R.id.et_docs_type)
        documentsLayout = findViewById(R.id.ll_documents)
        reasonField = findViewById(R.id.et_reason)
        frontSideImage = findViewById(R.id.img_front_side)
        backSideImage = findViewById(R.id.img_back_side)

        facebookLinkField = findViewById(R.id.et_fb_link)
        twitterLinkField = findViewById(R.id.et_tw_link)
        linkedinLinkField = findViewById(R.id.et_linked_link)
        instagramLinkField = findViewById(R.id.et_insta_link)
        websiteLinkField = findViewById(R.id.et_website_link)

        // The client uses 60-second connect, read and write timeouts and adds an
        // AuthHeaderInterceptor built with this activity. onClickSubmit repeats the same setup for
        // the submit request.
        val retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
        val httpClient = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this)).build()
        val apiInterface = retrofit.client(httpClient).baseUrl(apiBaseUrl()).build().create(ApiInterface::class.java)

        // The verification step is checked as soon as the screen opens. Its response goes to
        // VerificationResponseCallback, which receives this activity in both of its arguments.
        val networkCall = apiInterface.checkAccountVerificationStep()
        val progressMsg = getString(R.string.loading)
        val callback = VerificationResponseCallback(this, this)
        NetworkCallHandler(this, networkCall, true, progressMsg, callback)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                // Hides the keyboard only when some view has focus, because the window token comes
                // from that view; after that, the screen finishes.
                val currentFocus = currentFocus
                if (currentFocus != null) {
                    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onClick(view: View?) {
        // Only clicks from the document type field do anything here; clicks with any other view id
        // are ignored.
        if (view!!.id == R.id.et_docs_type) {
            onClickDocumentType(view)
        }
    }

    /**
     * When user click on select iamge for Back Side.. From here [Pix] image picker call
     */
    fun onClickBackSide(view: View) {
        // Points the coming crop result at the back slot. On API 23 and above, runtime permissions
        // are requested first; older versions grant them at install time, so the picker opens
        // right away.
        isFrontSide = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions()
        } else {
            launchImagePicker()
        }
    }

    /**
     * To display documents type options to user
     */
    @SuppressLint("InflateParams")
    fun onClickDocumentType(view: View) {
        // Add items to show
        documentTypes.clear()

        // The three options are created fresh on each call, each with a fixed id that is sent to
        // the server and a localized name that is shown in the list.
        var model = SpinnerModel()
        model.id = "national_id"
        model.name = getString(R.string.national_id_proof)
        documentTypes.add(model)

        model = SpinnerModel()
        model.id = "driving_liecence"
        model.name = getString(R.string.driving_licence)
        documentTypes.add(model)

        model = SpinnerModel()
        model.id = "passport"
        model.name = getString(R.string.passport)
        documentTypes.add(model)

        // if no option to show then no display...
        if (documentTypes.isEmpty())
            return

        // The dialog uses the custom dialog_spinner layout, with a title and a RecyclerView filled
        // from documentTypes.
        val alertDialog = AlertDialog.Builder(this).create()
        val layout = LayoutInflater.from(this)
        val dialogView = layout.inflate(R.layout.dialog_spinner, null)
        alertDialog.setView(dialogView)

        // Initialization and set data to views
        val tvTitle: AppCompatTextView = dialogView.findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.select_document_type)
        val recyclerView: RecyclerView = dialogView.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val adapter = SpinnerAdapter(this, documentTypes)
        recyclerView.adapter = adapter
        // A tap closes the dialog, reveals the documents section and copies the item's id and
        // name. An id or name that is empty, or the text "null" in any letter case, becomes an
        // empty string, which onClickSubmit treats as nothing selected.
        val listener = object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                alertDialog.dismiss()
                documentsLayout.visibility = View.VISIBLE

                // The !! throws if an entry has a null id. The three entries built above always
                // set one.
                val id = documentTypes[position].id!!
                documentType = if (id.isNotEmpty() && !id.equals("null", true))
                    id
                else
                    ""

                val name = documentTypes[position].name!!
                documentTypeField.setText(if (name.isNotEmpty() && !name.equals("null", true)) name else "")
            }
        }
        // RecyclerItemClickListener is attached as a touch listener and reports positions that
        // index into documentTypes.
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, listener))

        alertDialog.show()
    }

    /**
     * When user click on select iamge for Front Side.. From here [Pix] image picker call
     */
    fun onClickFrontSide(view: View) {
        // Points the coming crop result at the front slot, then follows the same permission or
        // direct-picker path as the back side.
        isFrontSide = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions()
        } else {
            launchImagePicker()
        }
    }

    /**
     * Validates the form and submits the first verification step with both document images
     */
    fun onClickSubmit(view: View) {
        // All six fields are read before validation. Only the reason is required; the four profile
        // links and the website may be blank.
        val reason = reasonField.text.toString()
        val fb = facebookLinkField.text.toString()
        val tw = twitterLinkField.text.toString()
        val li = linkedinLinkField.text.toString()
        val ig = instagramLinkField.text.toString()
        val website = websiteLinkField.text.toString()

        // The checks run in this order, and only the first one that fails shows a Snackbar. For
        // example, with a type and a front photo but no back photo, only pls_upload_back appears
        // and nothing is sent.
        if (!documentType.isNotNullOrEmpty())
            showSnackbar(coordinatorLayout, getString(R.string.select_document_type))
        else if (!frontImagePath.isNotNullOrEmpty())
            showSnackbar(coordinatorLayout, getString(R.string.pls_upload_front))
        else if (!backImagePath.isNotNullOrEmpty())
            showSnackbar(coordinatorLayout, getString(R.string.pls_upload_back))
        else if (!reason.isNotNullOrEmpty())
            showSnackbar(coordinatorLayout, getString(R.string.pls_give_reason))
        else {
            // The map keys become the multipart text part names. Empty link fields are still
            // included under their keys.
            val imagesBody = HashMap<String, RequestBody>()
            imagesBody["reason"] = createTextRequestBody(reason)
            imagesBody["document_type"] = createTextRequestBody(documentType)
            imagesBody["facebook_account"] = createTextRequestBody(fb)
            imagesBody["twitter_account"] = createTextRequestBody(tw)
            imagesBody["linkedin_account"] = createTextRequestBody(li)
            imagesBody["instagram_account"] = createTextRequestBody(ig)
            imagesBody["website"] = createTextRequestBody(website)

            // This builds a fresh Retrofit client with the same timeouts and auth interceptor as
            // onCreate.
            val retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
            val httpClient = OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(AuthHeaderInterceptor(this)).build()
            val apiInterface = retrofit.client(httpClient).baseUrl(apiBaseUrl()).build().create(ApiInterface::class.java)

            // The two cropped files are attached as separate parts named photo_front_view and
            // photo_back_view, taken from the stored paths.
            val networkCall = apiInterface.sendAccountVerificationStepOne(imagesBody, createFilePartFromPath(frontImagePath, "photo_front_view"), createFilePartFromPath(backImagePath, "photo_back_view"))

            val progressMsg = getString(R.string.loading)

            val listener = object : NetworkCallHandler.Listener {

                // Errors only show a long Snackbar with white text, and an empty or "null" message
                // shows nothing. The screen stays open, so the form can be sent again.
                override fun onError(code: Int, message: String) {
                    val cl = getCoordinatorLayout(this@AcVerStep1Activity)
                    if (message.isNotEmpty() && !message.equals("null", true)) {
                        val snackbar = Snackbar.make(cl, message, Snackbar.LENGTH_LONG)
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        // The body is cast to CommonModel. A null body skips all handling, and a
                        // body of another type throws, which the catch below only prints.
                        val model = jsonResponse.body() as CommonModel?
                        if (model != null) {
                            val status = model.status.valueOrEmpty()
                            val msg = model.message.valueOrEmpty()

                            // The status is compared as a string. "200" shows the message in a
                            // dialog whose button finishes this screen, "401" goes to
                            // logoutAndRedirect with the message, and any other value shows the
                            // message in a Snackbar.
                            when (status) {
                                "200" -> showAlertDialog(this@AcVerStep1Activity, "", msg, DialogInterface.OnClickListener { dialogInterface, _ ->
                                    dialogInterface.dismiss()
                                    this@AcVerStep1Activity.finish()
                                })
                                "401" -> logoutAndRedirect(this@AcVerStep1Activity, msg)
                                else -> showSnackbar(getCoordinatorLayout(this@AcVerStep1Activity), msg)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            NetworkCallHandler(this, networkCall, true, progressMsg, listener)
        }
    }

    /**
     * Check Gallery permission internally, If not then request to allow..
     * Check camera permission internally, If not then request to allow...
     */
    fun requestStoragePermissions() {
        // Camera, read storage and write storage permissions are requested together, and the
        // picker opens only when all three are granted.
        Dexter.withActivity(this)
                .withPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(object : MultiplePermissionsListener {
                    // Granting and permanent denial are checked separately. If some permissions
                    // are granted, one is denied and none is permanently denied, neither branch
                    // runs, and nothing happens until the next tap.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // check if all permissions are granted
                        if (report.areAllPermissionsGranted()) {
                            launchImagePicker()
                        }

                        // check for permanent denial of any permission
                        if (report.isAnyPermissionPermanentlyDenied) {
                            // offer to open the app settings
                            openSettingsDialog(this@AcVerStep1Activity)
                        }
                    }

                    // Continuing the request at once makes the system permission prompt appear
                    // again, without showing any custom rationale first.
                    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                        token.continuePermissionRequest()
                    }

                })
                .withErrorListener {
                    // A failure of the permission request itself shows the generic
                    // something_went_wrong message in white text.
                    val layout = getCoordinatorLayout(this@AcVerStep1Activity)
                    val message = getString(R.string.something_went_wrong)
                    if (message.isNotEmpty() && !message.equals("null", true)) {
                        val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                }
                .onSameThread()
                .check()
    }

    /**
     * To launch the [Pix] image picker from here.. with specific options
     */
    fun launchImagePicker() {
        // Asks for a single still image at high quality. Request code 13 must match the check in
        // onActivityResult, or the picked image is never cropped.
        val options = PixOptions()
        options.requestCode = 13
        options.count = 1
        options.isVideo = false
        options.setImageQuality(ImageQuality.HIGH)
        options.mode = 1
        Pix.start(this, options)
    }

    /**
     * Retrieve data from Pix image picker & perform operations with the help of data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Two results arrive here one after the other. First the picker's result with code 13,
        // whose path is sent to the crop screen; then the crop screen's result, whose output path
        // is stored. A cancelled result matches neither branch and changes nothing.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first returned path is used, since count is 1. A missing list, an empty
            // list, or a first entry that is empty or "null" shows image_path_not_found instead of
            // cropping.
            val returnValue = data.getStringArrayListExtra("image_results")
            if (returnValue != null && !returnValue.isEmpty()
                    && returnValue[0] != null && returnValue[0].isNotEmpty() && !returnValue[0].equals("null", true)) {
                val path = returnValue[0]
                // The picked path is wrapped as a file Uri so that CropImage can open it. The crop
                // screen's result later returns here under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                val uri = Uri.fromFile(File(path))
                uri?.let {
                    CropImage.activity(uri).let { cropBuilder ->
                        cropBuilder.start(this)
                    }
                }
            } else {
                val message = getString(R.string.image_path_not_found)
                if (message.isNotEmpty() && !message.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            // The cropped file's path replaces the stored path for the side chosen by isFrontSide,
            // and it is shown in that side's preview with ic_default_mingle as the fallback image.
            // A null result, a null uri or an empty path leaves both unchanged.
            val result = CropImage.getActivityResult(data)
            if (result != null) {
                val uri = result.uri
                if (uri != null && uri.path.isNotNullOrEmpty()) {
                    if (isFrontSide) {
                        frontImagePath = result.uri!!.path!!
                        frontSideImage.visibility = View.VISIBLE
                        loadImage(this, frontImagePath, frontSideImage, R.drawable.ic_default_mingle)
                    } else {
                        backImagePath = result.uri!!.path!!
                        backSideImage.visibility = View.VISIBLE
                        loadImage(this, backImagePath, backSideImage, R.drawable.ic_default_mingle)
                    }
                }
            }
        }
    }
}
