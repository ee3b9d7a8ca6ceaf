/*
 * Shows a settings screen whose header holds the signed-in user's name, email, verified badge and
 * picture, all read from stored preferences, above a list of settings rows. onCreate binds the
 * views, fills the header and calls populateSettings, which builds the rows and attaches a new
 * adapter. Taps on rows go to SettingsItemListener through a touch listener. The companion
 * functions are static so listener classes can reach the activity: sendOtp issues the OTP request
 * and routes the reply to OtpResponseCallback, and showOtpDialog collects the code and passes it
 * to DeleteAccountOtpListener.
 */
package com.taltarel.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mingle.list.SettingsAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.settings.DeleteAccountOtpListener
import app.settings.OtpResendListener
import app.settings.OtpResponseCallback
import app.settings.SettingsItemListener
import app.util.apiBaseUrl
import app.util.getPreferenceString
import app.util.loadImage
import app.custom.listener.RecyclerItemClickListener
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.models.SettingsModel
import com.taltarel.profile.ProfileActivity
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class SettingsActivity : AppCompatActivity() {

    /**
     * The adapter is handed this same list instance, so row positions follow the order in which
     * populateSettings adds items.
     */
    val settingsItems = ArrayList<SettingsModel>()
    private lateinit var tvTitle: AppCompatTextView
    /**
     * Left non-private and also returned by getCoordinatorLayout, so code outside the class can
     * reach the root layout.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var tvName: AppCompatTextView
    private lateinit var imgVerified: AppCompatImageView
    private lateinit var tvEmail: AppCompatTextView
    private lateinit var ivProfile: AppCompatImageView
    private lateinit var recyclerView: RecyclerView
    /**
     * Scratch field reused while building rows; a fresh SettingsModel is assigned before each row
     * is filled, so no two rows share an object.
     */
    private var currentItem = SettingsModel()
    @JvmField var sentOtp: String? = ""


    /**
     * Rebuilds the list from scratch, so calling it again gives the same 11 rows rather than
     * duplicates, and it attaches a new adapter each time. recyclerView must already be assigned,
     * which onCreate does first; otherwise the lateinit access throws.
     */
    fun populateSettings() {
        settingsItems.clear()
        // Example: is_password_set "n" with register_type "google" gives a "set password" row,
        // while register_type "Normal" gives "change password" because both checks ignore case.
        val isPasswordSet = getPreferenceString(this, "is_password_set")
        val registerType = getPreferenceString(this, "register_type")
        // Accounts registered without the normal sign-up and without a password get "set password" instead of "change password"
        if (isPasswordSet.equals("N", ignoreCase = true) && !registerType.equals("normal", ignoreCase = true)) {
            currentItem = SettingsModel()
            currentItem.setTitle(getString(R.string.set_password))
            currentItem.setImage(R.drawable.ic_settings_change_pass)
            currentItem.setIndicator(true)
            settingsItems.add(currentItem)
        } else {
            currentItem = SettingsModel()
            currentItem.setTitle(getString(R.string.change_password))
            currentItem.setImage(R.drawable.ic_settings_change_pass)
            currentItem.setIndicator(true)
            settingsItems.add(currentItem)
        }
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.privacy_settings))
        currentItem.setImage(R.drawable.ic_settings_privacy)
        currentItem.setIndicator(true)

        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.notification_settings))
        currentItem.setImage(R.drawable.ic_settings_notification)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.refer_mate))
        currentItem.setImage(R.drawable.ic_settings_refer_mate)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.rate_our_app))
        currentItem.setImage(R.drawable.ic_settings_rate_ourapp)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.feedback))
        currentItem.setImage(R.drawable.ic_settings_feedback)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.feature_request))
        currentItem.setImage(R.drawable.ic_feature_request)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.account_verification))
        currentItem.setImage(R.drawable.ic_feature_request)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.terms_of_service))
        currentItem.setImage(R.drawable.ic_settings_terms_of_service)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.privacy_policy))
        currentItem.setImage(R.drawable.ic_settings_privacy_policy)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        currentItem = SettingsModel()
        currentItem.setTitle(getString(R.string.delete_account))
        currentItem.setImage(R.drawable.ic_settings_delete_account)
        currentItem.setIndicator(true)
        settingsItems.add(currentItem)
        // This must come after all rows are added, because the adapter receives the list as it
        // stands when it is created.
        recyclerView.adapter = SettingsAdapter(this@SettingsActivity, settingsItems)

    }

    /**
     * The View parameter fits the signature that an XML onClick attribute needs; it is not used.
     */
    fun onClickProfile(view: View) {
        val nextScreen = Intent(this, ProfileActivity::class.java)
        // The signed-in user's id is read from the app preferences
        val prefKey = "user_id"
        val userId: String
        // Reads the "TaltaRel" preferences file directly instead of going through
        // getPreferenceString.
        val preferences = getSharedPreferences("TaltaRel", MODE_PRIVATE)
        val storedId = preferences.getString(prefKey, "")!!
        // A stored literal "null" counts as no id, so ProfileActivity receives "" both for that
        // and for an empty value.
        if (storedId.isEmpty() || storedId.equals("null", ignoreCase = true)) {
            userId = ""
        } else {
            userId = storedId
        }

        nextScreen.putExtra("user_id", userId)
        startActivity(nextScreen)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var userEmail: String
        var userProfilePicture: String
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_settings)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.settings)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        tvName = findViewById(R.id.tv_name)
        imgVerified = findViewById(R.id.img_verified)
        tvEmail = findViewById(R.id.tv_email)
        ivProfile = findViewById(R.id.img_profile)
        // recyclerView must be bound before populateSettings runs further down.
        recyclerView = findViewById(R.id.recycler_view)
        val mLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = mLayoutManager
        val userFirstName = getPreferenceString(this, "first_name")
        val userLastName = getPreferenceString(this, "last_name")
        val userVerified = getPreferenceString(this, "verified")
        userEmail = getPreferenceString(this, "email")
        userProfilePicture = getPreferenceString(this, "profile_picture")
        tvName.text = "$userFirstName $userLastName"

        // The badge is shown only for the exact string "1" and is never hidden here, so for any
        // other value the visibility set in the layout applies.
        if (userVerified == "1") {
            imgVerified.visibility = View.VISIBLE
        }

        tvEmail.text = userEmail
        (this).loadImage(userProfilePicture, ivProfile, R.drawable.ic_default_user)

        populateSettings()

        // Row taps are handled by this touch listener and not by the adapter; SettingsItemListener
        // gets the activity so it can call the companion helpers.
        recyclerView.addOnItemTouchListener(RecyclerItemClickListener(this, SettingsItemListener(this)))

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // On the up arrow, the keyboard is hidden from the focused view before finish(),
                // so it does not stay up over the previous screen; other items fall through to the
                // default handling.
                val view = currentFocus
                if (view != null) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item!!)
    }

    companion object {
        private val DEFAULT_VALUE = 0

        /**
         * Valid only after onCreate has assigned the layout; before that, the lateinit access
         * throws.
         */
        @JvmStatic
        fun getCoordinatorLayout(activity: SettingsActivity): CoordinatorLayout {
            return activity.coordinatorLayout
        }

        // Requests a one-time password from the server
        @JvmStatic
        fun sendOtp(activity: SettingsActivity) {
            // Each call builds a new client and Retrofit instance, with 60-second connect, read
            // and write timeouts and AuthHeaderInterceptor on every request.
            val client: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(activity))
                .build()
            val retrofit: Retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .baseUrl(apiBaseUrl())
                .build()

            val apiInterface = retrofit.create(ApiInterface::class.java)
            val call: Call<CommonModel> = apiInterface.sendOTP()
            // The handler object is created and not kept; it receives the activity, the call, a
            // flag, the loading text and OtpResponseCallback, which gets the reply.
            NetworkCallHandler(activity, call, true, activity.getString(R.string.loading), OtpResponseCallback(activity))
        }

        @JvmStatic
        fun showOtpDialog(activity: SettingsActivity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.getString(R.string.enter_otp))
            builder.setMessage(activity.getString(R.string.otp_has_been_send))
            // Back presses and outside touches do not close the dialog, so only its buttons can
            // end it.
            builder.setCancelable(false)
            val inflater = LayoutInflater.from(activity)
            val otpLayout = inflater.inflate(R.layout.dialog_otp, null)
            builder.setView(otpLayout)
            val etOtp: EditText = otpLayout.findViewById(R.id.et_otp)

            builder.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            // Like the other default-handled buttons, the resend button also dismisses this dialog
            // after OtpResendListener runs.
            builder.setNeutralButton(R.string.send_again, OtpResendListener(activity))
            // The empty listener only makes the dialog create a positive button; its default click
            // would dismiss the dialog, and it is replaced below.
            builder.setPositiveButton(R.string.submit) { _, _ -> }
            val dialog = builder.create()
            dialog.show()
            // The positive button gets its own listener after show() so the dialog stays open while the OTP is checked
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // DeleteAccountOtpListener gets the input field and the dialog, so it can read the
            // code and close the dialog itself.
            positiveButton.setOnClickListener(DeleteAccountOtpListener(activity, etOtp, dialog))
        }
    }

}
