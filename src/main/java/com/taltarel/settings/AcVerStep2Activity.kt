/*
 * Runs an account verification step: it shows a six-character code from the launching intent, lets
 * the user pick one image, crops it, previews it and uploads it. Control passes from
 * onClickAttachment (a Dexter permission check on API 23 and above, or openImagePicker directly
 * below it) to the picker, whose result comes back with request code 13 and is handed to the
 * cropper. The crop result sets photoPath and shows the preview. onClickSubmit reads photoPath,
 * sends it as a multipart file and reacts to the response's status string: "200" shows a dialog
 * and then finishes, "401" logs out, and any other status shows the message.
 */
package com.taltarel.settings

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.custom.picker.enums.ImageQuality
import app.custom.picker.options.PixOptions
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.settings.PermissionErrorListener
import app.settings.PermissionsListener
import app.util.apiBaseUrl
import app.util.createFilePartFromPath
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.karumi.dexter.Dexter
import com.taltarel.R
import com.taltarel.custom.imagepicker.pix.Pix
import com.taltarel.models.CommonModel
import com.taltarel.restapi.ApiInterface

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import com.theartofdev.edmodo.cropper.CropImage

import com.bumptech.glide.load.engine.DiskCacheStrategy

class AcVerStep2Activity : AppCompatActivity() {

    /**
     * Assigned in onCreate and used as the anchor for every snackbar, so reading it before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * Stays empty until a crop succeeds; a later failed or cancelled crop keeps the previous path,
     * and onClickSubmit refuses to upload while it is empty.
     */
    private var photoPath: String = ""
    /**
     * Stays empty unless the intent extra "verification_code" is present, non-empty and not the
     * literal text "null" in any case.
     */
    private var verificationCode: String = ""
    private lateinit var tvTitle: AppCompatTextView
    private lateinit var imgSelfie: AppCompatImageView

    // verification code digit
    private lateinit var tv1: AppCompatTextView
    private lateinit var tv2: AppCompatTextView
    private lateinit var tv3: AppCompatTextView
    private lateinit var tv4: AppCompatTextView
    private lateinit var tv5: AppCompatTextView
    private lateinit var tv6: AppCompatTextView

    companion object {
        const val DEFAULT_CODE = 0
    }

    /**
     * Configures the picker for one photo with no video and HIGH quality; request code 13 must
     * match the check in onActivityResult or the picked image is ignored.
     */
    fun openImagePicker() {
        with(PixOptions()) {
            requestCode = 13
            count = 1
            isVideo = false
            setImageQuality(ImageQuality.HIGH)
            mode = 1
            Pix.start(this@AcVerStep2Activity, this)
        }
    }

    //On activity result
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Picker branch: this is reached only when the picker returned OK with data.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            val returnValue = data.getStringArrayListExtra("image_results")
            // Accepts the result only if the list has a first entry that is non-null, non-empty
            // and not "null" ignoring case; for example, ["NULL"] falls through to the snackbar.
            if (returnValue != null && returnValue.isNotEmpty()
                && returnValue[0] != null && !returnValue[0].isNullOrEmpty() && !"null".equals(
                    returnValue[0],
                    true
                )
            ) {
                val filePath = returnValue[0]
                // Wraps the local path in a file Uri for the cropper, whose result returns with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE to the branch below.
                val imageUri: Uri? = Uri.fromFile(File(filePath))
                imageUri?.let {
                    CropImage.activity(it).start(this@AcVerStep2Activity)
                }
            } else {
                // Shown only for an unusable picker list; a cancelled picker fails the outer
                // checks and shows nothing.
                showSnackbar(coordinatorLayout, getString(R.string.image_path_not_found))
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val result = CropImage.getActivityResult(data)
            val resultUri: Uri? = result?.uri
            // Applies the same non-empty and not-"null" checks to the cropped file path; when they
            // fail, photoPath and the preview keep their previous state.
            if (resultUri != null && resultUri.path != null && !resultUri.path.isNullOrEmpty() && !"null".equals(
                    resultUri.path,
                    ignoreCase = true
                )
            ) {
                // This is the only place photoPath is set, so submit always uploads the cropped
                // file rather than the picked original.
                photoPath = resultUri.path!!
                imgSelfie.visibility = View.VISIBLE

                // The default drawable is shown while loading and if loading fails; the cropped
                // image is centre-cropped into the preview.
                val options =
                    RequestOptions().centerCrop().placeholder(R.drawable.ic_default_mingle)
                        .error(R.drawable.ic_default_mingle)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)

                val requestOptions = options.priority(Priority.HIGH)

                Glide.with(this).load(photoPath).apply(requestOptions).into(imgSelfie)
            }
        }
    }

    fun onClickAttachment(view: View) {
        // Below API 23, permissions are granted at install, so the picker opens at once; from 23
        // up, what follows the grant is decided by PermissionsListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                .withPermissions(
                    "android.permission.CAMERA",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE"
                )
                .withListener(PermissionsListener(this))
                .withErrorListener(PermissionErrorListener(this))
                .onSameThread()
                .check();
        } else {
            openImagePicker()
        }
    }

    fun onClickSubmit(view: View) {
        when {
            // The double negation blocks the upload when no cropped photo path has been stored
            // yet.
            !photoPath.isNotNullOrEmpty() -> {
                showSnackbar(coordinatorLayout, getString(R.string.pls_upload_pic_code))
            }
            else -> {
                // A new Retrofit instance and OkHttpClient are built on each tap, with 60-second
                // connect, read and write timeouts and AuthHeaderInterceptor applied to every
                // request of this client.
                val retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                val interceptor = AuthHeaderInterceptor(this)
                val client =
                    OkHttpClient.Builder()
                        .connectTimeout(60L, TimeUnit.SECONDS)
                        .readTimeout(60L, TimeUnit.SECONDS)
                        .writeTimeout(60L, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .build()
                val api = retrofit.client(client).baseUrl(apiBaseUrl()).build()
                    .create(ApiInterface::class.java)
                // The cropped file is sent as a multipart part under the field name
                // "photo_with_unique_code".
                val call = api.sendAccountVerificationStepTwo(
                    createFilePartFromPath(
                        photoPath,
                        "photo_with_unique_code"
                    )
                )
                NetworkCallHandler(
                    this@AcVerStep2Activity,
                    call,
                    true,
                    getString(R.string.loading),
                    object : NetworkCallHandler.Listener {
                        override fun onError(code: Int, message: String) {
                            showSnackbar(coordinatorLayout, message)
                        }

                        override fun <T> onSuccess(jsonResponse: Response<T>) {
                            try {
                                // This is an unchecked cast; a body of another type throws
                                // ClassCastException, which the catch below only prints, and a
                                // null body does nothing.
                                val model: CommonModel? = jsonResponse.body() as CommonModel?
                                if (model != null) {
                                    // The status is compared as a string, so "200" and "401" must
                                    // match exactly; anything else goes to the snackbar branch.
                                    when (model.status.valueOrEmpty()) {
                                        "200" -> {
                                            showAlertDialog(
                                                this@AcVerStep2Activity,
                                                "",
                                                model.message.valueOrEmpty(),
                                                DialogInterface.OnClickListener { dialog, _ ->
                                                    dialog.dismiss()
                                                    // The screen closes only after the user dismisses
                                                    // the success dialog.
                                                    finish()
                                                }
                                            )
                                        }
                                        "401" -> {
                                            logoutAndRedirect(
                                                this@AcVerStep2Activity,
                                                model.message.valueOrEmpty()
                                            )
                                        }
                                        else -> {
                                            showSnackbar(
                                                coordinatorLayout,
                                                model.message.valueOrEmpty()
                                            )
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Parsing failures are only logged; the user gets no feedback.
                                e.printStackTrace()
                            }
                        }
                    })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ac_ver_step_2)

        // wire, setting up toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // This is non-null because setSupportActionBar was just given the toolbar.
        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        // The toolbar title is blanked; the visible title comes from tv_title instead.
        toolbar.title = ""

        // init
        val bundle = intent.extras
        bundle?.apply {
            if (!getString("verification_code").isNullOrEmpty() && !"null".equals(
                    getString("verification_code"),
                    ignoreCase = true
                )
            ) {
                verificationCode = bundle.getString("verification_code")!!
            }
        }

        // wire
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.ac_ver_step_2)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        imgSelfie = findViewById(R.id.img_selfie)
        tv1 = findViewById(R.id.tv_1)
        tv2 = findViewById(R.id.tv_2)
        tv3 = findViewById(R.id.tv_3)
        tv4 = findViewById(R.id.tv_4)
        tv5 = findViewById(R.id.tv_5)
        tv6 = findViewById(R.id.tv_6)
        // The digits are filled only when the code has at least six characters, and only the first
        // six are used: "12345678" shows 1 to 6, while "123" leaves all six views as set in the
        // layout.
        val array = verificationCode.toCharArray()
        if (array.size >= 6) {
            tv1.text = array[0].toString()
            tv2.text = array[1].toString()
            tv3.text = array[2].toString()
            tv4.text = array[3].toString()
            tv5.text = array[4].toString()
            tv6.text = array[5].toString()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This handles the toolbar's up arrow.
            android.R.id.home -> {
                // hide keyboard
                currentFocus?.let { view ->
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // Hides any open soft keyboard before the activity finishes.
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                // finish activity
                finish()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }


}
