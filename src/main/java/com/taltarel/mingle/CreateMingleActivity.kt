/*
 * Creates a new mingle, or edits one passed in as JSON, and uploads it as a multipart request. The
 * form is filled through pickers and dialogs. A media chooser leads to bannerImageFile or
 * bannerVideoFile. Date and time pickers write to startDateCalendar and endDateCalendar. A
 * location screen returns coordinates and an address. Circle, inner-circle and privacy dialogs
 * feed updateInnerCircleVisibility. The submit menu item checks the fields in a fixed order; a
 * newly chosen banner is size-checked and turned into a bitmap for SafeSearchTask, while a form
 * without one goes straight to confirmAddMingle. That dialog either opens the calendar insert
 * screen, whose return under request code 14 calls submitMingle, or calls submitMingle at once; a
 * 200 status hands the server's response back to the caller and finishes.
 */
package com.taltarel.mingle

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.custom.listener.RecyclerItemClickListener
import app.custom.picker.enums.ImageQuality
import app.custom.picker.options.PixOptions
import app.details.SafeSearchTask
import app.details.CreateMinglePermissionListener
import app.details.PermissionErrorListener
import app.details.MyCircleCallback
import app.details.TitleCounterWatcher
import app.details.CreateMingleTextWatcher
import app.details.CreateMingleAddressTouchListener
import app.mingle.list.MyCircleAdapter
import app.mingle.list.InnerCircleAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.containsProfanity
import app.util.createFilePart
import app.util.createTextPart
import app.util.createTextRequestBody
import app.util.formatDate
import app.util.formatDecimal
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.api.services.vision.v1.model.Image
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.taltarel.R
import com.taltarel.custom.imagepicker.pix.Pix
import com.taltarel.models.MingleModel
import com.taltarel.models.MingleModelAdd
import com.taltarel.models.MyCircleModel
import com.taltarel.restapi.ApiInterface
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.ByteArrayOutputStream
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit
import net.alhazmy13.mediapicker.Video.VideoActivity
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.theartofdev.edmodo.cropper.CropImage
import net.alhazmy13.mediapicker.Video.VideoConfig
import net.alhazmy13.mediapicker.Video.VideoPicker

/**
 * Acts as its own click listener: onCreate binds every tappable form view to this activity, and
 * onClick routes each view id to the handler that opens its picker or dialog.
 */
class CreateMingleActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout

    lateinit var tvTitle: AppCompatTextView
    lateinit var imgMingle: AppCompatImageView
    lateinit var imgDefault: AppCompatImageView
    lateinit var tvDefault: AppCompatTextView
    lateinit var etTitle: TextInputEditText
    lateinit var tvTitleCount: AppCompatTextView
    lateinit var etDescription: TextInputEditText
    lateinit var tvDescriptionCount: AppCompatTextView
    lateinit var etStartDate: TextInputEditText
    lateinit var etStartTime: TextInputEditText
    lateinit var etEndDate: TextInputEditText
    lateinit var etEndTime: TextInputEditText
    lateinit var etAddress: TextInputEditText
    lateinit var etCircle: TextInputEditText
    lateinit var tilInnerCircle: TextInputLayout
    lateinit var etInnerCircle: TextInputEditText
    lateinit var etMinglePrivacy: TextInputEditText
    lateinit var tvNote: AppCompatTextView

    /**
     * Set only in onCreate when a mingle arrives in the intent. It makes submitMingle send action
     * "edit" together with mingleId, and lets it reuse bannerType when no new image or video was
     * chosen.
     */
    var isEditMode: Boolean = false
    var mingleId: String = ""
    /**
     * Id of the chosen circle, required by the submit checks. An id that is empty or the literal
     * text "null" in any letter case is stored as empty, and so fails that check.
     */
    var circleId: String = ""
    /**
     * Emptied whenever another circle is chosen. submitMingle also empties it before sending when
     * privacyStatus is "1".
     */
    var innerCircleId: String = ""
    /**
     * Written only by the circle dialog, not in edit mode. updateInnerCircleVisibility therefore
     * writes no note until a circle is picked on this screen.
     */
    var circleName: String = ""
    var innerCircleName: String = ""
    /**
     * Banner type of the mingle being edited. It is sent back unchanged when editing without
     * choosing a new image or video.
     */
    var bannerType: String = ""
    /**
     * Privacy code sent to the server: "0" shows the only_me label, "1" the public_ label and "2"
     * the mates label, matching onCreate and onClickMinglePrivacy. It starts as "1", but onCreate
     * always replaces it, either from the edited mingle or from stored preferences.
     */
    var privacyStatus: String = "1"
    /**
     * Both stay empty until the location result (request code 9) or edit mode fills them. Submit
     * refuses to go on while either one is empty.
     */
    var latitude: String = ""
    var longitude: String = ""

    /**
     * Mingle parsed from the "single_object" extra; when it is non-null, the screen edits instead
     * of creating.
     */
    var editingMingle: MingleModel.Result? = null
    /**
     * Circle list shown by onClickCircle and searched by restoreCircleSelection. While it is
     * empty, tapping the circle field opens no dialog.
     */
    val circles: ArrayList<MyCircleModel.Result> = ArrayList()
    /**
     * Inner circles of the currently chosen circle, copied in by onClickCircle. The list being
     * non-empty is one of the two conditions for showing the inner-circle field.
     */
    val innerCircles: ArrayList<MyCircleModel.Result.InnerCircle> = ArrayList()
    /**
     * At most one of these two files is non-null, because each media result that sets one clears
     * the other. Which one is set decides the banner_type and the file part in submitMingle.
     */
    var bannerImageFile: File? = null
    var bannerVideoFile: File? = null
    /**
     * Assigned in the same step that sets bannerVideoFile. It is read only after a bannerVideoFile
     * != null check, so it is initialised whenever that check passes.
     */
    lateinit var videoPath: String

    /**
     * Which media option was tapped last: 1 is camera photo, 2 camera video, 3 gallery photo and 4
     * gallery video.
     */
    var mediaRequestType: Int = 1
    /**
     * Hold the chosen start and end days. Both are created with the activity, so their time of day
     * is that moment, not the picked time. In edit mode onCreate replaces them with midnight of
     * the mingle's own days.
     */
    val startDateCalendar: Calendar = Calendar.getInstance()
    val endDateCalendar: Calendar = Calendar.getInstance()
    //---------------------------------------------------------------//
    //-------------------------onActivityResult----------------------//
    //---------------------------------------------------------------//

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result before the request code is checked, so the keyboard is hidden even
        // for results this method ignores.
        hideKeyboard(this@CreateMingleActivity)

        // Request code 13 is the one launchPixPicker sets. The chosen photo is not used as is: it
        // is passed to the cropper, and only the crop result below sets the banner.
        if (requestCode == 13 && resultCode == Activity.RESULT_OK && data != null) {
            val returnValue = data.getStringArrayListExtra("image_results")

            // Only the first path is read; launchPixPicker asks for a count of 1. An empty list or
            // an empty first path shows image_path_not_found.
            if (!returnValue.isNullOrEmpty() && isNotNullOrEmpty(returnValue[0])) {
                val imagePath = StringBuilder().append(returnValue[0]).toString()
                // crop
                val uri = Uri.fromFile(File(imagePath))
                if (uri != null) {
                    CropImage.activity(uri).start(this)
                }

            } else {
                showSnackbar(coordinatorLayout, getString(R.string.image_path_not_found))
            }

        } else if (requestCode == 42141 && resultCode == Activity.RESULT_OK && data != null) {
            // get path in array list
            val mPaths = data.getStringArrayListExtra("EXTRA_IMAGE_PATH")

            // Request code 42141 follows the same flow as code 13 but reads the "EXTRA_IMAGE_PATH"
            // list. Both lead to CropImage, with this activity receiving
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            if (!mPaths.isNullOrEmpty() && isNotNullOrEmpty(mPaths[0])) {
                val realPath = StringBuilder().append(mPaths[0]).toString()
                val uri = Uri.fromFile(File(realPath))
                if (uri != null) {
                    CropImage.activity(uri).start(this)
                } else {
                    showSnackbar(coordinatorLayout, getString(R.string.image_uri_not_found))
                }
            } else {
                showSnackbar(coordinatorLayout, getString(R.string.image_path_not_found))
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val result: CropImageView.CropResult? = CropImage.getActivityResult(data)
            // A missing result, URI or path shows crop_image_path_not_found. A path whose file no
            // longer exists is dropped without any message.
            if (result != null && result.uri != null && isNotNullOrEmpty(
                    result.uri!!.getPath()
                )
            ) {
                val path: String = result.uri!!.getPath()!!
                if (isNotNullOrEmpty(path)) {
                    val file = File(path)
                    if (file.exists()) {
                        // A cropped image replaces any chosen video, so submit will send
                        // banner_type "image" with this file.
                        bannerImageFile = file
                        bannerVideoFile = null
                        loadBanner(path)
                    }
                }


            } else {
                showSnackbar(coordinatorLayout, getString(R.string.crop_image_path_not_found))
            }

        } else if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            // Path from the picker opened by launchVideoGallery or launchCameraVideo; both use
            // VIDEO_PICKER_REQUEST_CODE.
            val selectionResult = data.getStringArrayListExtra("EXTRA_VIDEO_PATH")

            if (!selectionResult.isNullOrEmpty() && isNotNullOrEmpty(selectionResult[0])) {
                val path: String = StringBuilder().append(selectionResult[0]).toString()

                if (isNotNullOrEmpty(path)) {
                    val file = File(path)
                    if (file.exists()) {
                        // Choosing a video discards any cropped image. videoPath is kept equal to
                        // this file's path, so the thumbnail frame taken at submit comes from the
                        // same file whose size is checked.
                        bannerVideoFile = file
                        bannerImageFile = null
                        videoPath = ""
                        videoPath = path
                        loadBanner(path)
                    }
                }

            } else {
                showSnackbar(coordinatorLayout, getString(R.string.video_path_not_found))
            }

        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK && data != null) {
            // Request code 9 returns a picked place. The coordinates are what submit checks; the
            // address only fills the text field, which stays editable.
            latitude = valueOrEmpty(data.getStringExtra("latitude"))
            longitude = valueOrEmpty(data.getStringExtra("longitude"))
            val strLocation = valueOrEmpty(data.getStringExtra("address"))
            etAddress.setText(strLocation)

        } else if (requestCode == 14) {
            // Code 14 is the calendar insert screen opened by confirmAddMingle. The result code is
            // not checked, so the mingle is submitted whether the event was saved or the screen
            // was left.
            submitMingle()
        }
    }

    //---------------------------------------------------------------//
    //-----------------------------onClick---------------------------//
    //---------------------------------------------------------------//


    override fun onClick(view: View?) {
        // Each id here is bound to this listener in onCreate. Views with other ids fall through
        // without any action.
        when (view!!.getId()) {
            // The placeholder image and the loaded banner share one handler, so a banner can be
            // replaced after it has been shown.
            R.id.img_default, R.id.img_mingle -> onClickAttachment(view)
            R.id.et_start_date -> onClickStartDate(view)
            R.id.et_start_time -> onClickStartTime(view)
            R.id.et_end_date -> onClickEndDate(view)
            R.id.et_end_time -> onClickEndTime(view)
            R.id.et_circle -> onClickCircle(view)
            R.id.et_inner_circle -> onClickInnerCircle(view)
            R.id.et_mingle_privacy -> onClickMinglePrivacy(view)
        }
    }

    // Dialog choose
    @SuppressLint("InflateParams")
    fun onClickAttachment(view: View) {
        // The transparent window background lets only the inflated dialog_media_mingle layout's
        // own background show.
        val alertDialog: AlertDialog = AlertDialog.Builder(this@CreateMingleActivity).create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layout = LayoutInflater.from(this@CreateMingleActivity)
            .inflate(R.layout.dialog_media_mingle, null)
        alertDialog.setView(layout)

        val imgTakePhoto = layout.findViewById<AppCompatImageView>(R.id.img_take_photo)
        val imgTakeVideo = layout.findViewById<AppCompatImageView>(R.id.img_take_video)
        val imgGalleryPhoto = layout.findViewById<AppCompatImageView>(R.id.img_gallery_photo)
        val imgGalleryVideo = layout.findViewById<AppCompatImageView>(R.id.img_gallery_video)

        // Every option closes the dialog and records mediaRequestType before any permission prompt
        // or picker appears.
        imgTakePhoto.setOnClickListener {
            alertDialog.dismiss()
            mediaRequestType = 1
            // Runtime permissions exist from API 23 (M). From that level on, the picker is not
            // launched here and requestMediaPermissions is called instead; below it the matching
            // launcher runs directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMediaPermissions(this)
            } else {
                launchPixPicker(this)
            }
        }

        imgTakeVideo.setOnClickListener {
            alertDialog.dismiss()
            mediaRequestType = 2
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMediaPermissions(this)
            } else {
                launchCameraVideo(this)
            }
        }

        // On older versions a gallery photo uses the same Pix picker as a camera photo. Only
        // mediaRequestType (3 versus 1) tells the two apart.
        imgGalleryPhoto.setOnClickListener {
            alertDialog.dismiss()
            mediaRequestType = 3
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMediaPermissions(this)
            } else {
                launchPixPicker(this)
            }
        }

        imgGalleryVideo.setOnClickListener {
            alertDialog.dismiss()
            mediaRequestType = 4
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestMediaPermissions(this)
            } else {
                launchVideoGallery(this)
            }
        }

        alertDialog.show()
    }

    // circle click
    @SuppressLint("InflateParams")
    fun onClickCircle(view: View) {
        // No dialog opens until the circle list has been filled.
        if (!circles.isNullOrEmpty()) {
            val alertDialog: AlertDialog = AlertDialog.Builder(this@CreateMingleActivity).create()
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layout = LayoutInflater.from(this@CreateMingleActivity)
                .inflate(R.layout.dialog_my_circle, null)
            alertDialog.setView(layout)

            val tvTitle = layout.findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = getString(R.string.select_circle)
            val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setLayoutManager(LinearLayoutManager(this@CreateMingleActivity))
            recyclerView.setAdapter(MyCircleAdapter(this@CreateMingleActivity, circles))
            // Taps are caught by a touch listener on the RecyclerView, not inside MyCircleAdapter.
            // The reported position indexes circles directly, so the adapter must show them in
            // list order.
            recyclerView.addOnItemTouchListener(
                RecyclerItemClickListener(
                    this@CreateMingleActivity,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            alertDialog.dismiss()

                            // id, name and inner_circle are force-unwrapped, so a circle missing
                            // any of them throws here. An id or name equal to "null" in any letter
                            // case is treated as empty.
                            circleId = circles[position].id!!
                            if (circleId.isEmpty() || circleId.equals("null", true)
                            ) {
                                circleId = ""
                            }
                            circleName = circles[position].name!!
                            if (circleName.isEmpty() || circleName.equals("null", true)
                            ) {
                                circleName = ""
                            }
                            etCircle.setText(circleName)
                            // A new circle cancels any inner-circle choice. The field is hidden
                            // and emptied, and the list, id and name are reset before the new
                            // circle's inner circles are loaded.
                            tilInnerCircle.setVisibility(View.GONE)
                            etInnerCircle.setText("")
                            innerCircles.clear()
                            innerCircleId = ""
                            innerCircleName = ""
                            if (!circles[position].inner_circle!!.isEmpty()) {
                                innerCircles.addAll(circles[position].inner_circle!!)
                            }

                            // Rebuilds the note text and decides whether the inner-circle field
                            // shows, now that circleName and innerCircles have changed.
                            updateInnerCircleVisibility(this@CreateMingleActivity)
                        }

                    })
            )

            alertDialog.show()
        }
    }

    // End date click
    fun onClickEndDate(view: View) {
        // Hides the soft keyboard of whichever view has focus, because the date field is tapped,
        // not typed into.
        val view: View? = this@CreateMingleActivity.getCurrentFocus()
        if (view != null) {
            val inputManager =
                this@CreateMingleActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        // The dialog opens on endDateCalendar's day: today for a new mingle, the mingle's end day
        // when editing, or the last pick.
        val year = endDateCalendar.get(Calendar.YEAR)
        val month = endDateCalendar.get(Calendar.MONTH)
        val day = endDateCalendar.get(Calendar.DAY_OF_MONTH)
        val dialog: DatePickerDialog = DatePickerDialog(this@CreateMingleActivity,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    // Text is built as yyyy-MM-dd. Picker month 2 becomes "03" and day 7 becomes
                    // "07", matching the pattern that confirmAddMingle and the edit-mode parse
                    // expect.
                    val selectedMonth = month + 1
                    var selectedYear = year.toString()
                    var selectedMonthS = selectedMonth.toString()
                    var selectedDayS = dayOfMonth.toString()
                    if (year < 10) {
                        selectedYear = StringBuilder().append('0').append(year).toString()
                    }
                    if (selectedMonth < 10) {
                        selectedMonthS = StringBuilder().append('0').append(selectedMonth).toString()
                    }
                    if (dayOfMonth < 10) {
                        selectedDayS = "0$dayOfMonth"
                    }
                    // set selected date into textview
                    etEndDate.setText(
                        StringBuilder().append(selectedYear)
                            .toString() + "-" + StringBuilder().append(
                            selectedMonthS
                        ).toString() + "-" + selectedDayS
                    )

                    // DatePicker months are zero-based, so month goes into Calendar unchanged and
                    // only the displayed text uses month + 1. The time of day stays as it was when
                    // the Calendar was created.
                    endDateCalendar.set(year, month, dayOfMonth)
                    // If the start is still after the new end, the end field is emptied so submit
                    // asks for it again. endDateCalendar keeps the rejected day.
                    if (startDateCalendar.after(endDateCalendar)) {
                        etEndDate.setText("")
                    }

                }
            }, year.toInt(), month.toInt(), day
        )

        // Days before startDateCalendar's day cannot be picked.
        dialog.datePicker.minDate = startDateCalendar.timeInMillis
        dialog.show()
    }

    // End time click
    @SuppressLint("SetTextI18n")
    fun onClickEndTime(view: View) {
        // calender class's instance and get current hour and minute
        val c: Calendar = Calendar.getInstance()
        // The picker always opens at the current clock time, not at the time already in the field.
        val mHour = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)
        // time picker dialog

        val dialog: TimePickerDialog = TimePickerDialog(this@CreateMingleActivity,
            object : TimePickerDialog.OnTimeSetListener {

                // The dialog uses 12-hour mode (false), but the text is written in 24-hour form.
                // For example, 9:05 PM arrives as hourOfDay 21 and minute 5 and becomes
                // "21:05:00".
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    var sHour = hourOfDay.toString()
                    var sMinute = minute.toString()
                    // minute / 60 is 0 for every picker minute from 0 to 59, so after padding the
                    // seconds part is always "00".
                    var sSecond = (minute / 60).toString()
                    if (hourOfDay < 10) {
                        sHour = StringBuilder().append('0').append(hourOfDay).toString()
                    }
                    if (minute < 10) {
                        sMinute = StringBuilder().append('0').append(minute).toString()
                    }
                    if (sSecond.toInt() < 10) {
                        sSecond = "0$sSecond"
                    }

                    // sending selected time to text view
                    etEndTime.setText(
                        StringBuilder().append(sHour)
                            .toString() + ":" + StringBuilder().append(sMinute)
                            .toString() + ":" + sSecond
                    )
                }
            }, mHour, mMinute, false
        )
        // The dialog title is a fixed English string, not a string resource.
        dialog.setTitle("SELECT MINGLE TIME")
        dialog.show()
    }

    // Inner Circle click
    @SuppressLint("InflateParams")
    fun onClickInnerCircle(view: View) {
        // Opens only after a circle that has inner circles was chosen, because innerCircles is
        // filled from that circle.
        if (!innerCircles.isNullOrEmpty()) {
            val alertDialog: AlertDialog = AlertDialog.Builder(this@CreateMingleActivity).create()
            alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val layout = LayoutInflater.from(this@CreateMingleActivity)
                .inflate(R.layout.dialog_my_circle, null)
            alertDialog.setView(layout)

            val tvTitle = layout.findViewById<AppCompatTextView>(R.id.tv_title)
            tvTitle.text = getString(R.string.select_inner_circle)
            val recyclerView = layout.findViewById<RecyclerView>(R.id.recycler_view)
            recyclerView.setLayoutManager(LinearLayoutManager(this@CreateMingleActivity))
            // InnerCircleAdapter shows innerCircles in the same shared dialog_my_circle layout,
            // with only the title changed.
            recyclerView.setAdapter(InnerCircleAdapter(this@CreateMingleActivity, innerCircles))
            recyclerView.addOnItemTouchListener(
                RecyclerItemClickListener(
                    this@CreateMingleActivity,
                    object : RecyclerItemClickListener.OnItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            alertDialog.dismiss()

                            // Missing ids or names, or ones equal to "null", become empty.
                            // Choosing one refreshes the note, so that it names the inner circle
                            // when privacy is "2".
                            if (!innerCircles.isNullOrEmpty()) {
                                innerCircleId = innerCircles[position].id ?: ""
                                if (innerCircleId.isNullOrEmpty() || innerCircleId.equals("null", true)
                                ) {
                                    innerCircleId = ""
                                }

                                innerCircleName = innerCircles[position].name ?: ""
                                if (innerCircleName.isNullOrEmpty() || innerCircleName.equals("null", true)
                                ) {
                                    innerCircleName = ""
                                }

                                etInnerCircle.setText(innerCircleName)
                                updateInnerCircleVisibility(this@CreateMingleActivity)
                            }
                        }

                    })
            )

            alertDialog.show()
        }
    }

    // Mingle Privacy
    @SuppressLint("InflateParams")
    fun onClickMinglePrivacy(view: View) {
        // Privacy is picked from a custom dialog_mingle_privacy layout on a transparent window,
        // like the other choosers.
        val alertDialog: AlertDialog = AlertDialog.Builder(this@CreateMingleActivity).create()
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val layout = LayoutInflater.from(this@CreateMingleActivity)
            .inflate(R.layout.dialog_mingle_privacy, null)
        alertDialog.setView(layout)

        // Three rows map to the three privacy codes. Each row stores its code, shows its label,
        // closes the dialog and refreshes the note and the inner-circle field.
        val llPublic = layout.findViewById<LinearLayoutCompat>(R.id.ll_public)
        val llMates = layout.findViewById<LinearLayoutCompat>(R.id.ll_mates)
        val llOnlyMe = layout.findViewById<LinearLayoutCompat>(R.id.ll_only_me)

        // Public ("1") hides the inner-circle field. At submit, it also drops any inner circle id.
        llPublic.setOnClickListener {
            privacyStatus = "1"
            etMinglePrivacy.setText(getString(R.string.public_))
            alertDialog.dismiss()
            updateInnerCircleVisibility(this@CreateMingleActivity)
        }

        llMates.setOnClickListener {
            privacyStatus = "2"
            etMinglePrivacy.setText(getString(R.string.mates))
            alertDialog.dismiss()
            updateInnerCircleVisibility(this@CreateMingleActivity)
        }

        llOnlyMe.setOnClickListener {
            // "0" is the only code that stays editable when an existing mingle is opened, as set
            // in onCreate.
            privacyStatus = "0"
            etMinglePrivacy.setText(getString(R.string.only_me))
            alertDialog.dismiss()
            updateInnerCircleVisibility(this@CreateMingleActivity)
        }

        alertDialog.show()
    }

    // Start date click
    fun onClickStartDate(view: View) {
        // Hides the keyboard the same way the end date picker does before showing the dialog.
        val view: View? = this@CreateMingleActivity.getCurrentFocus()
        if (view != null) {
            val inputManager =
                this@CreateMingleActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(
                view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS
            )
        }
        // datepickerdialog
        val year = startDateCalendar.get(Calendar.YEAR)
        val month = startDateCalendar.get(Calendar.MONTH)
        val day = startDateCalendar.get(Calendar.DAY_OF_MONTH)

        // The start date text uses the same zero-padded yyyy-MM-dd building as the end date
        // picker.
        val dialog: DatePickerDialog = DatePickerDialog(this@CreateMingleActivity,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
                    val selectedMonth = month + 1
                    var selectedYear = year.toString()
                    var selectedMonthS = selectedMonth.toString()
                    var selectedDayS = dayOfMonth.toString()
                    if (year < 10) {
                        selectedYear = StringBuilder().append('0').append(year).toString()
                    }
                    if (selectedMonth < 10) {
                        selectedMonthS = StringBuilder().append('0').append(selectedMonth).toString()
                    }
                    if (dayOfMonth < 10) {
                        selectedDayS = "0$dayOfMonth"
                    }
                    // set selected date into textview
                    etStartDate.setText(
                        StringBuilder().append(selectedYear)
                            .toString() + "-" + StringBuilder().append(
                            selectedMonthS
                        ).toString() + "-" + selectedDayS
                    )

                    // Stores the day. If it now falls after the end, only the end date text is
                    // cleared, so the user must pick the end again; that picker then cannot go
                    // before this new start.
                    startDateCalendar.set(year, month, dayOfMonth)
                    if (startDateCalendar.after(endDateCalendar)) {
                        etEndDate.setText("")
                    }
                }
            }, year.toInt(), month.toInt(), day
        )

        // Setting the minimum one second before now keeps today selectable while blocking every
        // earlier day.
        dialog.datePicker.minDate = System.currentTimeMillis() - 1000
        dialog.show()
    }

    // Start time ckick
    @SuppressLint("SetTextI18n")
    fun onClickStartTime(view: View) {
        // calender class's instance and get current hour and minute
        val c: Calendar = Calendar.getInstance()
        // Like the end time picker, this one opens at the current clock time, whatever the field
        // already holds.
        val mHour = c.get(Calendar.HOUR_OF_DAY)
        val mMinute = c.get(Calendar.MINUTE)
        // time picker dialog

        val dialog: TimePickerDialog = TimePickerDialog(this@CreateMingleActivity,
            object : TimePickerDialog.OnTimeSetListener {

                // Same formatting as the end time: hourOfDay 8 and minute 30 give "08:30:00".
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    var sHour = hourOfDay.toString()
                    var sMinute = minute.toString()
                    var sSecond = (minute / 60).toString()
                    if (hourOfDay < 10) {
                        sHour = StringBuilder().append('0').append(hourOfDay).toString()
                    }
                    if (minute < 10) {
                        sMinute = StringBuilder().append('0').append(minute).toString()
                    }
                    if (sSecond.toInt() < 10) {
                        sSecond = "0$sSecond"
                    }

                    // sending selected time to text view
                    etStartTime.setText(
                        StringBuilder().append(sHour)
                            .toString() + ":" + StringBuilder().append(sMinute)
                            .toString() + ":" + sSecond
                    )
                }
            }, mHour, mMinute, false
        )
        dialog.setTitle("SELECT MINGLE TIME")
        dialog.show()
    }

    //---------------------------------------------------------------//
    //----------------------Activity overrided methods ---------------//
    //---------------------------------------------------------------//

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setting content view
        setContentView(R.layout.activity_create_mingle)

        // toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The toolbar's own title is hidden. tvTitle inside the layout shows create_mingle, or
        // edit_mingle in edit mode.
        setSupportActionBar(toolbar)
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        // An extra "single_object" holding MingleModel.Result JSON switches the screen to edit
        // mode. An empty value, or the word "null", counts as no mingle.
        if (intent != null && intent.extras != null) {
            val bundle: Bundle = intent.extras!!
            if (bundle.getString("single_object") != null && bundle.getString("single_object")!!
                    .isNotEmpty() && !bundle.getString("single_object")!!.equals("null", true)
            ) {
                editingMingle = Gson().fromJson(
                    bundle.getString("single_object"),
                    MingleModel.Result::class.java
                )
            }
        }

        // initialize toolbar fields
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.create_mingle)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        imgMingle = findViewById(R.id.img_mingle)
        imgDefault = findViewById(R.id.img_default)
        tvDefault = findViewById(R.id.tv_default)
        etTitle = findViewById(R.id.et_title)
        tvTitleCount = findViewById(R.id.tv_title_count)
        etDescription = findViewById(R.id.et_description)
        tvDescriptionCount = findViewById(R.id.tv_description_count)
        etStartDate = findViewById(R.id.et_start_date)
        etStartTime = findViewById(R.id.et_start_time)
        etEndDate = findViewById(R.id.et_end_date)
        etEndTime = findViewById(R.id.et_end_time)
        etAddress = findViewById(R.id.et_address)
        etCircle = findViewById(R.id.et_circle)
        tilInnerCircle = findViewById(R.id.til_inner_circle)
        etInnerCircle = findViewById(R.id.et_inner_circle)
        etMinglePrivacy = findViewById(R.id.et_mingle_privacy)
        tvNote = findViewById(R.id.tv_note)

        // The inner-circle field starts hidden. Only updateInnerCircleVisibility or
        // restoreCircleSelection shows it.
        tilInnerCircle.setVisibility(View.GONE)
        // set click
        imgDefault.setOnClickListener(this@CreateMingleActivity)
        imgMingle.setOnClickListener(this@CreateMingleActivity)
        etStartDate.setOnClickListener(this@CreateMingleActivity)
        etStartTime.setOnClickListener(this@CreateMingleActivity)
        etEndDate.setOnClickListener(this@CreateMingleActivity)
        etEndTime.setOnClickListener(this@CreateMingleActivity)
        etCircle.setOnClickListener(this@CreateMingleActivity)
        etInnerCircle.setOnClickListener(this@CreateMingleActivity)
        etMinglePrivacy.setOnClickListener(this@CreateMingleActivity)

        if (editingMingle != null) {
            isEditMode = true
            this@CreateMingleActivity.bannerType = valueOrEmpty(editingMingle!!.banner_type)
            tvTitle.text = getString(R.string.edit_mingle)
            // The text watchers are attached only after the fields are filled below, so the
            // counters are written here directly. A title of 12 characters after trimming shows
            // "12/140".
            tvTitleCount.text = (StringBuilder().append("").append(
                valueOrEmpty(
                    editingMingle!!.title
                ).trim().length
            ).toString() + "/" + "140")
            tvDescriptionCount.text = (StringBuilder().append("").append(
                valueOrEmpty(
                    editingMingle!!.description
                ).trim().length
            ).toString() + "/" + "600")
            etTitle.setText(valueOrEmpty(editingMingle!!.title))
            etDescription.setText(valueOrEmpty(editingMingle!!.description))
            // start_date and end_date are force-unwrapped and read as yyyy-MM-dd HH:mm:ss. Each is
            // split into the separate date and time fields the form uses.
            val strStartDate = valueOrEmpty(editingMingle!!.start_date!!)
            val strEndDate = valueOrEmpty(editingMingle!!.end_date!!)
            // format start date
            val sd = formatDate(strStartDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            etStartDate.setText(sd)
            // The date pickers and their checks start from the mingle's own days.
            startDateCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(sd)!!

            // format start time
            val st = formatDate(strStartDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
            etStartTime.setText(st)

            // format end date
            val ed = formatDate(strEndDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd")
            etEndDate.setText(ed)
            endDateCalendar.time = SimpleDateFormat("yyyy-MM-dd").parse(ed)!!

            // forment end time
            val et = formatDate(strEndDate, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss")
            etEndTime.setText(et)

            etAddress.setText(valueOrEmpty(editingMingle!!.address))
            privacyStatus = valueOrEmpty(editingMingle!!.privacy_status)

            // The stored banner location is loaded through Glide. An empty value or "null" leaves
            // the placeholder showing.
            loadBanner(valueOrEmpty(editingMingle!!.banner))

            latitude = valueOrEmpty(editingMingle!!.latitude)
            longitude = valueOrEmpty(editingMingle!!.longitude)

            mingleId = valueOrEmpty(editingMingle!!.id)
            circleId = valueOrEmpty(editingMingle!!.circle_id)
            innerCircleId = valueOrEmpty(editingMingle!!.inner_circle_id)

            // Circle and inner circle cannot be changed when editing. Their ids are kept from the
            // mingle and sent back as they are, except that a public mingle sends no inner circle.
            etCircle.setEnabled(false)
            etInnerCircle.setEnabled(false)

            // Only an "only me" mingle may change its privacy when edited; public and mates
            // mingles keep theirs. Any other code leaves the field enabled.
            when (privacyStatus) {
                "0" ->
                    etMinglePrivacy.setEnabled(true)
                "1" ->
                    etMinglePrivacy.setEnabled(false)
                "2" ->
                    etMinglePrivacy.setEnabled(false)
            }

        } else {
            // A new mingle starts from the privacy stored under "p_mingle" in the "TaltaRel"
            // preferences. If none is stored, the value is empty: no label is set below, and
            // submit asks for a privacy choice.
            privacyStatus = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                .getString("p_mingle", "")!!
            tvTitleCount.setText("0/140")
            tvDescriptionCount.setText("0/600")
        }

        // Attached after the edit-mode prefill, so loading existing text does not pass through
        // these watchers.
        etTitle.addTextChangedListener(TitleCounterWatcher(this@CreateMingleActivity))
        etDescription.addTextChangedListener(CreateMingleTextWatcher(this@CreateMingleActivity))
        etAddress.setOnTouchListener(CreateMingleAddressTouchListener(this@CreateMingleActivity))

        // Shows the label for the privacy code. An empty or unknown code leaves the field blank.
        when (privacyStatus) {
            "0" ->
                etMinglePrivacy.setText(getString(R.string.only_me))
            "1" ->
                etMinglePrivacy.setText(getString(R.string.public_))
            "2" ->
                etMinglePrivacy.setText(getString(R.string.mates))
        }

        // creating retrofit object
        val httpClient = OkHttpClient.Builder()
            .connectTimeout(
                60,
                TimeUnit.SECONDS
            )
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this@CreateMingleActivity)).build()
        // Retrofit client with 60-second timeouts that sends AuthHeaderInterceptor's headers.
        // submitMingle builds the same setup again in each of its branches.
        val retrofit: ApiInterface = Retrofit.Builder().client(httpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiInterface::class.java)
        val callRetrofit = retrofit.getMyCircle()

        // Starts loading the user's circles. The response goes to MyCircleCallback, which is given
        // this activity.
        NetworkCallHandler(
            this@CreateMingleActivity, callRetrofit, false, getString(R.string.loading),
            MyCircleCallback(this@CreateMingleActivity)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        // Only the submit action of common_menu is made visible here.
        val menuItem = menu.findItem(R.id.action_submit)
        menuItem.isVisible = true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // handle menu item
        when (item.itemId) {
            // Up hides the keyboard and returns RESULT_CANCELED with an empty Intent, so the
            // caller gets no mingle back.
            android.R.id.home -> {
                val view: View? = this@CreateMingleActivity.getCurrentFocus()
                if (view != null) {
                    val inputManager =
                        this@CreateMingleActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(
                        view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
            R.id.action_submit -> {
                // Every field is trimmed, so text made only of spaces counts as empty.
                val strTitle = etTitle.text.toString().trim()
                val strDescription = etDescription.text.toString().trim()
                val strStartDate = etStartDate.text.toString().trim()
                val strStartTime = etStartTime.text.toString().trim()
                val strEndDate = etEndDate.text.toString().trim()
                val strEndTime = etEndTime.text.toString().trim()
                val strAddress = etAddress.text.toString().trim()

                // Checks run in a fixed order and only the first failure is reported: title, title
                // profanity, description, description profanity, start date, start time, end date,
                // end time, coordinates, address, address profanity, privacy, circle. An inner
                // circle is never required.
                if (!isNotNullOrEmpty(strTitle)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_enter_title))
                } else if (containsProfanity(strTitle)) {
                    showSnackbar(coordinatorLayout, getString(R.string.remove_abusive_title))
                } else if (!isNotNullOrEmpty(strDescription)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_enter_description))
                } else if (containsProfanity(strDescription)) {
                    showSnackbar(coordinatorLayout, getString(R.string.remove_abusive_description))
                } else if (!isNotNullOrEmpty(strStartDate)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_start_date))
                } else if (!isNotNullOrEmpty(strStartTime)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_start_time))
                } else if (!isNotNullOrEmpty(strEndDate)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_end_date))
                } else if (!isNotNullOrEmpty(strEndTime)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_end_time))
                } else if (!isNotNullOrEmpty(latitude) || !isNotNullOrEmpty(longitude)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_location))
                } else if (!isNotNullOrEmpty(strAddress)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_enter_location_name))
                } else if (containsProfanity(strAddress)) {
                    showSnackbar(coordinatorLayout, getString(R.string.remove_abusive_address))
                } else if (!isNotNullOrEmpty(privacyStatus)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_mingle_privacy))
                } else if (!isNotNullOrEmpty(circleId)) {
                    showSnackbar(coordinatorLayout, getString(R.string.pls_select_circle))
                } else {
                    // A new image or video must pass a size check and goes to SafeSearchTask. With
                    // neither one, including an edit that keeps the old banner, the confirmation
                    // dialog opens directly.
                    if (bannerImageFile != null) {
                        // Integer division rounds down to whole megabytes. 10,485,759 bytes gives
                        // 9 and is accepted; 10,485,760 bytes gives 10 and is rejected.
                        val size = bannerImageFile!!.length() / (1024 * 1024) // convert bytes to MB
                        if (size < 10) {
                            val myBitmap =
                                BitmapFactory.decodeFile(bannerImageFile!!.getPath())
                            // If the file cannot be decoded to a bitmap, nothing happens and no
                            // message is shown.
                            if (myBitmap != null) {
                                val safeSearchTask =
                                    SafeSearchTask(this@CreateMingleActivity, myBitmap, this)
                                safeSearchTask.execute()
                            }
                        } else {
                            showSnackbar(coordinatorLayout, getString(R.string.image_size_maximum_10_mb))
                        }

                    } else if (bannerVideoFile != null && videoPath.isNotEmpty()) {
                        // Same rounding, with a limit of 20: a file just under 20 MB, giving 19,
                        // passes.
                        val size = bannerVideoFile!!.length() / (1024 * 1024) // convert bytes to MB
                        if (size < 20) {

                            val mfile: File = bannerVideoFile!!
                            // This first retriever reads only the duration in milliseconds.
                            // parseLong throws if that metadata is missing.
                            val mediaMetadataRetriever = MediaMetadataRetriever()
                            mediaMetadataRetriever.setDataSource(
                                this,
                                Uri.fromFile(mfile)
                            )
                            val time =
                                mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            // millis
                            val timeInMilliseconds = java.lang.Long.parseLong(time)
                            mediaMetadataRetriever.release()

                            // Picks a frame at half the duration in whole seconds, converted to
                            // the microseconds getFrameAtTime takes. For example, 9,500 ms gives 9
                            // s, so the frame is at 4 s, or 4,000,000 µs.
                            val durationSeconds = (timeInMilliseconds / 1000).toInt()
                            val frameAt = durationSeconds / 2
                            val frameRetriever = MediaMetadataRetriever()
                            frameRetriever.setDataSource(videoPath)
                            // The nearest sync frame to that time is taken. A null frame throws at
                            // the force-unwrap.
                            val bitmap: Bitmap =
                                frameRetriever.getFrameAtTime(
                                    (frameAt * 1000000).toLong(),
                                    MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                                )!!
                            frameRetriever.release()
                            // SafeSearchTask is given the middle frame in place of the video; the
                            // upload itself sends the video file.
                            val safeSearchTask =
                                SafeSearchTask(this@CreateMingleActivity, bitmap, this)
                            safeSearchTask.execute()

                        } else {
                            showSnackbar(coordinatorLayout, getString(R.string.video_size_maximum_20_mb))
                        }

                    } else {
                        // With no new banner file, the flow goes straight to the calendar question
                        // and then to submitMingle.
                        confirmAddMingle()
                    }

                }
            }
        }
        // Returns false for every item, including the ones handled above.
        return false
    }

    /**
     * Asks whether to also add the mingle to the device calendar. Yes opens the calendar insert
     * screen and submits when it returns under code 14; No submits at once.
     */
    fun confirmAddMingle() {
        val alertDialogBuilder: AlertDialog.Builder =
            AlertDialog.Builder(this@CreateMingleActivity)
        alertDialogBuilder.setTitle(getString(R.string.alert))
        alertDialogBuilder
            .setMessage(getString(R.string.do_you_want_add_mingle))
            .setPositiveButton(getString(R.string.yes)) { dialog, id ->
                dialog.dismiss()
                val strStartDate = etStartDate.text.toString().trim()
                val strStartTime = etStartTime.text.toString().trim()
                val start_Date = "$strStartDate $strStartTime"

                val strEndDate = etEndDate.text.toString().trim()
                val strEndTime = etEndTime.text.toString().trim()
                val end_Date = "$strEndDate $strEndTime"

                // The date and time fields join into yyyy-MM-dd HH:mm:ss, the pattern their
                // pickers and the edit-mode prefill write. Text in any other shape makes parse
                // throw.
                val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val startDate = Calendar.getInstance()
                val str_StartDate = valueOrEmpty(start_Date)
                val dStartDate = f.parse(str_StartDate)!!
                startDate.time = dStartDate

                val endDate = Calendar.getInstance()
                val str_EndDate = valueOrEmpty(end_Date)
                val srEndDate = f.parse(str_EndDate)!!
                endDate.time = srEndDate

                val strTitle = etTitle.text.toString()
                val title = valueOrEmpty(strTitle.trim())

                val strDescription = etDescription.text.toString()
                val description = valueOrEmpty(strDescription.trim())

                val strAddress = etAddress.text.toString()
                val address = valueOrEmpty(strAddress.trim())

                // Pre-fills a calendar event with title, description, location and start and end
                // in epoch milliseconds, marked busy. The user still confirms it in the calendar
                // app.
                val intent = Intent(Intent.ACTION_INSERT)
                    .setType("vnd.android.cursor.item/event")
                    .putExtra(CalendarContract.Events.TITLE, title)
                    .putExtra(CalendarContract.Events.DESCRIPTION, description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, address)
                    .putExtra(
                        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
                        startDate.getTimeInMillis()
                    )
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDate.getTimeInMillis())
                    .putExtra(
                        CalendarContract.Events.AVAILABILITY,
                        CalendarContract.Events.AVAILABILITY_BUSY
                    )
                startActivityForResult(intent, 14)

            }
            .setNegativeButton(getString(R.string.no)
            ) { dialog, id ->
                dialog.dismiss()
                submitMingle()
            }
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Compresses the bitmap to JPEG at quality 90 and puts the bytes into a Cloud Vision Image
     * model through encodeContent.
     */
    fun encodeBitmapImage(bitmapImage: Bitmap): Image {
        val image = Image()
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmapImage.compress(
            Bitmap.CompressFormat.JPEG,
            90,
            byteArrayOutputStream
        )
        image.encodeContent(byteArrayOutputStream.toByteArray())
        return image
    }

    /**
     * Shows a banner from a local file path or a remote location through Glide, or the placeholder
     * icon and text when given empty text or "null".
     */
    fun loadBanner(filePath: String) {
        if (filePath.isNotEmpty() && !filePath.equals("null", true)) {
            // ic_default_mingle is used both while loading and on failure, so a bad path still
            // shows an image.
            val options: RequestOptions = RequestOptions().centerCrop()
                .placeholder(R.drawable.ic_default_mingle)
                .error(R.drawable.ic_default_mingle)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .priority(Priority.HIGH)
            // Glide loads into imgMingle, which is then shown while the placeholder pair is
            // hidden.
            Glide.with(this@CreateMingleActivity).load(filePath).apply(options).into(imgMingle)
            imgMingle.setVisibility(View.VISIBLE)
            imgDefault.setVisibility(View.GONE)
            tvDefault.setVisibility(View.GONE)

        } else {
            imgMingle.setVisibility(View.GONE)
            imgDefault.setVisibility(View.VISIBLE)
            tvDefault.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Builds the text parts and sends an add or an edit. The banner part depends on which file, if
     * any, was chosen.
     */
    fun submitMingle() {
        val strTitle = etTitle.text.toString().trim()
        val strDescription = etDescription.text.toString().trim()
        val strStartDate = etStartDate.text.toString().trim()
        val strStartTime = etStartTime.text.toString().trim()
        val strEndDate = etEndDate.text.toString().trim()
        val strEndTime = etEndTime.text.toString().trim()
        val strAddress = etAddress.text.toString().trim()

        val map: HashMap<String, RequestBody> = hashMapOf()
        map.put("circle_id", createTextRequestBody(circleId))
        // Public mingles never carry an inner circle. innerCircleId is emptied on the activity
        // itself, not only in the request.
        if (privacyStatus == "1") {
            innerCircleId = ""
        }
        map.put("inner_circle_id", createTextRequestBody(innerCircleId))
        map.put("title", createTextRequestBody(strTitle))
        map.put("description", createTextRequestBody(strDescription))

        // Coordinates are reformatted with a seven-decimal pattern through formatDecimal before
        // sending.
        map.put(
            "latitude", createTextRequestBody(
                formatDecimal(latitude, "0.0000000")
            )
        )

        map.put(
            "longitude", createTextRequestBody(
                formatDecimal(longitude, "0.0000000")
            )
        )

        map.put("address", createTextRequestBody(strAddress))
        // Start and end are sent as one "date time" string each, so they match yyyy-MM-dd HH:mm:ss
        // when the fields came from the pickers.
        map.put("start_date", createTextRequestBody("$strStartDate $strStartTime"))
        map.put("end_date", createTextRequestBody("$strEndDate $strEndTime"))
        map.put("privacy_status", createTextRequestBody(privacyStatus))

        val call: Call<MingleModelAdd>
        // Only edits carry mingle_id; a new mingle is marked with action "add" alone.
        if (isEditMode) {
            map.put("mingle_id", createTextRequestBody(mingleId))
            map.put("action", createTextRequestBody("edit"))

        } else {
            map.put("action", createTextRequestBody("add"))
        }

        // Branch order: a new image, then a new video, then an edit that keeps the old banner,
        // sending its stored bannerType with a text part named banner. Anything else gets
        // banner_type "text".
        if (bannerImageFile != null) {
            map.put("banner_type", createTextRequestBody("image"))

            val httpClient = OkHttpClient.Builder()
                .connectTimeout(
                    60,
                    TimeUnit.SECONDS
                )
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this@CreateMingleActivity)).build()
            val retrofit: ApiInterface = Retrofit.Builder().client(httpClient)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)
            call = retrofit.addMingle(map, createFilePart(bannerImageFile!!, "banner"))

        } else if (bannerVideoFile != null) {
            map.put("banner_type", createTextRequestBody("video"))

            val httpClient = OkHttpClient.Builder()
                .connectTimeout(
                    60,
                    TimeUnit.SECONDS
                )
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this@CreateMingleActivity)).build()
            val retrofit: ApiInterface = Retrofit.Builder().client(httpClient)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)
            call = retrofit.addMingle(map, createFilePart(bannerVideoFile!!, "banner"))

        } else if (isEditMode) {
            map.put("banner_type", createTextRequestBody(bannerType))
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(
                    60,
                    TimeUnit.SECONDS
                )
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this@CreateMingleActivity)).build()
            val retrofit: ApiInterface = Retrofit.Builder().client(httpClient)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)
            call = retrofit.addMingle(map, createTextPart("banner"))

        } else {
            map.put("banner_type", createTextRequestBody("text"))
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(
                    60,
                    TimeUnit.SECONDS
                )
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this@CreateMingleActivity)).build()
            val retrofit: ApiInterface = Retrofit.Builder().client(httpClient)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)
            call = retrofit.addMingle(map, createTextPart("banner"))
        }

        // The response is handled by the listener below.
        NetworkCallHandler(
            this@CreateMingleActivity, call, true, getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                // A non-empty error message is shown as a long snackbar with white text. An empty
                // message, or "null", shows nothing.
                override fun onError(errorCode: Int, errorMessage: String) {
                    val layout = coordinatorLayout
                    if (errorMessage.isNotEmpty() && !errorMessage.equals("null", true)) {
                        val snackbar = Snackbar.make(
                            layout,
                            errorMessage,
                            Snackbar.LENGTH_LONG
                        )
                        val view = snackbar.view
                        val textView =
                            view.findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        // The body is cast to MingleModelAdd. A failed cast, or any other
                        // exception here, is only printed.
                        val dataObject: MingleModelAdd? = jsonResponse.body() as MingleModelAdd?
                        if (dataObject != null) {
                            val status = valueOrEmpty(dataObject.status)
                            val message = valueOrEmpty(dataObject.message)
                            // Status "200" sends the whole response back as JSON under
                            // "single_object" with RESULT_OK and closes. "401" logs out through
                            // logoutAndRedirect. Any other status shows the server's message.
                            when (status) {
                                "200" -> {
                                    showSnackbar(coordinatorLayout, message)
                                    val intent = Intent()
                                    intent.putExtra("single_object", Gson().toJson(dataObject))
                                    setResult(Activity.RESULT_OK, intent)
                                    finish()
                                }

                                "401" -> logoutAndRedirect(this@CreateMingleActivity, message)

                                else -> showSnackbar(coordinatorLayout, message)
                            }

                        }

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            }
        )
    }


    //---------------------------------------------------------------//
    //----------------------Companion Object -------------------------//
    //---------------------------------------------------------------//

    companion object {
        // Dexter for Camera,Read,Write permission
        fun requestMediaPermissions(context: CreateMingleActivity) {
            // Asks for the camera and both storage permissions together. Results go to
            // CreateMinglePermissionListener and errors to PermissionErrorListener, and both run
            // on the calling thread.
            Dexter.withActivity(context)
                .withPermissions(
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .withListener(CreateMinglePermissionListener(context))
                .withErrorListener(PermissionErrorListener(context))
                .onSameThread()
                .check()
        }

        /**
         * Opens the Pix picker for a single photo (count 1, no video). It returns to
         * onActivityResult under request code 13.
         */
        @JvmStatic
        fun launchPixPicker(context: CreateMingleActivity) {
            val options = PixOptions()
            options.requestCode = 13
            options.count = 1
            options.isVideo = false
            options.setImageQuality(ImageQuality.HIGH)
            options.mode = 1
            Pix.start(context, options)
        }

        @JvmStatic
        fun launchVideoGallery(context: CreateMingleActivity) {
            // Both video launchers build the same VideoConfig and save MP4 files under
            // mediapicker/videos in external storage. They differ only in GALLERY versus CAMERA
            // mode.
            val weakReference = WeakReference<CreateMingleActivity>(context)
            val config = VideoConfig()
            config.mode = VideoPicker.Mode.GALLERY
            config.directory = "${Environment.getExternalStorageDirectory()}/mediapicker/videos/"
            config.extension = VideoPicker.Extension.MP4
            config.debug = false
            val intent = Intent(weakReference.get() as Context, VideoActivity::class.java)
            intent.putExtra("IMG_CONFIG", config)
            // The result comes back under VIDEO_PICKER_REQUEST_CODE, where onActivityResult stores
            // the file and its path.
            weakReference.get()!!.startActivityForResult(intent, VideoPicker.VIDEO_PICKER_REQUEST_CODE)
        }

        @JvmStatic
        fun launchCameraVideo(context: CreateMingleActivity) {
            val weakReference = WeakReference<CreateMingleActivity>(context)
            val config = VideoConfig()
            // Camera mode records a new video; it returns through the same request code and
            // handling as the gallery launcher.
            config.mode = VideoPicker.Mode.CAMERA
            config.directory = "${Environment.getExternalStorageDirectory()}/mediapicker/videos/"
            config.extension = VideoPicker.Extension.MP4
            config.debug = false
            val intent = Intent(weakReference.get() as Context, VideoActivity::class.java)
            intent.putExtra("IMG_CONFIG", config)
            weakReference.get()!!.startActivityForResult(intent, VideoPicker.VIDEO_PICKER_REQUEST_CODE)
        }

        // restore circles and inner circle name with id if found
        @JvmStatic
        fun restoreCircleSelection(activity: CreateMingleActivity) {
            // Writes the names for circleId and innerCircleId into the form fields. It sets only
            // the text fields, not circleName, innerCircleName or innerCircles.
            if (!activity.circles.isNullOrEmpty()) {
                for (result in activity.circles) {
                    // Names that are missing or equal to "null" are shown as empty text.
                    if (result.id == activity.circleId) {
                        var name = result.name
                        if (name.isNullOrEmpty() || name.equals("null", true)) {
                            name = ""
                        }
                        activity.etCircle.setText(name)
                    }

                    // This loop checks the inner circles of every circle, not only the matching
                    // one, and force-unwraps inner_circle for each of them.
                    for (innerItem in result.inner_circle!!) {
                        if (innerItem.id == activity.innerCircleId) {
                            // A matching inner circle makes the inner-circle field visible,
                            // whatever the privacy code is.
                            activity.tilInnerCircle.visibility = View.VISIBLE
                            var name = innerItem.name
                            if (name.isNullOrEmpty() || name.equals("null", true)) {
                                name = ""
                            }
                            activity.etInnerCircle.setText(name)

                        }
                    }
                }
            }
        }

        /**
         * Refreshes the visibility note and the inner-circle field from circleName,
         * innerCircleName, privacyStatus and innerCircles.
         */
        fun updateInnerCircleVisibility(activity: CreateMingleActivity) {
            // update privacy & inner circle
            if (activity.circleName.isNotEmpty() && !activity.circleName.equals("null", true)
            ) {
                // With no circleName, this block is skipped and the note keeps its earlier state
                // and text.
                activity.tvNote.visibility = View.VISIBLE

                // A privacy code other than "0", "1" or "2" shows the note without changing its
                // text.
                when (activity.privacyStatus) {
                    "0" ->
                        activity.tvNote.text = activity.getString(R.string.visible_only_you)
                    "1" ->
                        activity.tvNote.text = activity.getString(R.string.visible_public) + " " + activity.circleName + " " + activity.getString(R.string.interest)
                    "2" -> {
                        // Mates example: circle "Hiking" with inner circle "Weekend" gives the
                        // visible_mates text, "Hiking", the circle text, then " / Weekend" and the
                        // inner_circle text. Without an inner circle, the part after the slash is
                        // left off.
                        var strCS = ""
                        if (activity.circleName.isNotEmpty() && !activity.circleName.equals("null", true)
                        ) {
                            strCS =
                                activity.getString(R.string.visible_mates) + " " + activity.circleName + " " + activity.getString(
                                    R.string.circle
                                )
                        }
                        if (activity.innerCircleName.isNotEmpty() && !activity.innerCircleName.equals("null", true)
                        ) {
                            strCS =
                                "$strCS / " + activity.innerCircleName + " " + activity.getString(R.string.inner_circle)
                        }
                        activity.tvNote.text = strCS
                    }
                }
            }

            // Shown only when privacy is not public and the current circle has inner circles. For
            // example, code "0" with two inner circles shows it, while code "1" always hides it.
            if (!activity.privacyStatus.equals("1") && !activity.innerCircles.isNullOrEmpty()) {
                activity.tilInnerCircle.visibility = View.VISIBLE
            } else {
                activity.tilInnerCircle.visibility = View.GONE
            }
        }

    }
}
