/*
 * A sign-up screen: onCreate binds the views, makes two phrases in the consent text clickable, and
 * sends clicks from the sign-up button and the already-have-an-account text to onClick.
 * onClickSingUp checks the fields in a fixed order and stops at the first failure with a snackbar.
 * If every check passes, it builds a form map and sends it through a Retrofit client built on each
 * tap. NetworkCallHandler reports back through a listener, and on status "200" the dialog's button
 * returns email and password to the caller with RESULT_OK. The gender field is only read here;
 * nothing in this file assigns it, and GenderCheckedChangeListener receives the activity.
 */
package com.taltarel.activities

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.WindowManager
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import app.listeners.GenderCheckedChangeListener
import app.core.listeners.LinkClickSpan
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.capitalize
import app.util.isNotNullOrEmpty
import app.util.isValidEmail
import app.util.isValidPassword
import app.util.logoutAndRedirect
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.restapi.ApiInterface
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import unnamed.CmsLinkClickListener

class SignUpActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var etFirstName: TextInputEditText
    lateinit var etLastName: TextInputEditText
    lateinit var etEmail: TextInputEditText
    lateinit var etPassword: TextInputEditText
    lateinit var etConfirmPassword: TextInputEditText
    lateinit var rgGender: RadioGroup
    lateinit var cbTc: AppCompatCheckBox
    lateinit var tvTc: AppCompatTextView
    lateinit var btnSignUp: AppCompatButton
    lateinit var tvAlreadyAccount: AppCompatTextView
    /**
     * Starts empty, so the gender check in onClickSingUp fails until code outside this file
     * assigns a value.
     */
    var gender: String = ""

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // let the window draw the status bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // The transparent colour only takes effect because the flag above lets the window draw the
        // status bar background.
        window.statusBarColor = ContextCompat.getColor(this, R.color.transparent)

        setContentView(R.layout.activity_signup)

        // These lookups must come after setContentView; reading any lateinit view before this
        // point throws UninitializedPropertyAccessException.
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        etFirstName = findViewById(R.id.et_first_name)
        etLastName = findViewById(R.id.et_last_name)
        etEmail = findViewById(R.id.et_email)
        etPassword = findViewById(R.id.et_password)
        etConfirmPassword = findViewById(R.id.et_confirm_password)
        rgGender = findViewById(R.id.rg_gender)
        cbTc = findViewById(R.id.cb_tc)
        tvTc = findViewById(R.id.tv_tc)
        btnSignUp = findViewById(R.id.btn_sign_up)
        tvAlreadyAccount = findViewById(R.id.tv_already_account)
        btnSignUp.setOnClickListener(this)
        tvAlreadyAccount.setOnClickListener(this)
        rgGender.setOnCheckedChangeListener(GenderCheckedChangeListener(this))


        //handling link click for tv_tc
        val spannableString = SpannableString(tvTc.text)
        // Each entry pairs a phrase from string resources with a CmsLinkClickListener built with
        // index 0 or 1 and this activity.
        val action = arrayOf<Pair<String, CmsLinkClickListener>>(
            Pair(getString(R.string.terms_of_service), CmsLinkClickListener(0, this)),
            Pair(getString(R.string.privacy_policy), CmsLinkClickListener(1, this))
        )

        for (i in action.indices) { // for every url need a distinct span
            val textToSpan: Pair<String, CmsLinkClickListener> = action[i]
            val spannableStringBuilder = LinkClickSpan(textToSpan)
            // indexOf finds the first occurrence, so a phrase of length 16 found at index 11 spans
            // 11 to 27; if the phrase is absent it returns -1, and setSpan throws on the negative
            // start.
            val start =
                tvTc.text.toString().indexOf(textToSpan.first)
            spannableString.setSpan(
                spannableStringBuilder,
                start,
                start + textToSpan.first.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE // SPAN flags
            )
        }
        // Without LinkMovementMethod the TextView does not pass touches to the click spans, and
        // the links would not respond.
        tvTc.movementMethod = LinkMovementMethod.getInstance()
        // The text is replaced with the spanned copy, marked SPANNABLE so the spans are kept.
        tvTc.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    override fun onClick(v: View?) {
        // A null view throws here; clicks from any other id match no branch and are ignored.
        when (v!!.id) {
            R.id.btn_sign_up -> onClickSingUp(v)
            R.id.tv_already_account -> onClickAlreadyAccount(v)
        }
    }

    fun onClickAlreadyAccount(view: View) {
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        finish()
    }

    fun onClickSingUp(view: View) {
        val firstName = etFirstName.text.toString().trim()
        val lastName = etLastName.text.toString().trim()
        val email = etEmail.text.toString().trim()
        // Unlike the lines above, these use !! and throw if the field's text is null.
        val password = etPassword.text!!.toString().trim()
        val confirmPwd = etConfirmPassword.text!!.toString().trim()

        // Branches run top to bottom and only the first failing one shows a message; with an empty
        // first name and a bad email, only the first-name message appears.
        when {
            !firstName.isNotNullOrEmpty() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_first_name)
            )
            !lastName.isNotNullOrEmpty() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_last_name)
            )
            !email.isValidEmail() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_valid_email)
            )
            !password.isNotNullOrEmpty() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_password)
            )
            // This runs after trimming and before isValidPassword, so " abc1234 " becomes seven
            // characters and gets the minimum-length message, not the rule message.
            password.length < 8 -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_password_minimum)
            )
            !password.isValidPassword() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.password_validation)
            )
            !confirmPwd.isNotNullOrEmpty() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_enter_confirm_password)
            )
            // Both values are trimmed, so entries that differ only in outer spaces count as equal.
            password != confirmPwd -> showSnackbar(
                coordinatorLayout,
                getString(R.string.password_should_be_same)
            )
            !gender.isNotNullOrEmpty() -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_select_gender)
            )
            !cbTc.isChecked -> showSnackbar(
                coordinatorLayout,
                getString(R.string.please_accept_condition)
            )
            else -> {
                // All values are strings; the terms flag can be a fixed "1" because the checkbox
                // branch above has already passed.
                val hashMap: HashMap<String, String> = hashMapOf()
                hashMap["first_name"] = firstName.capitalize()
                hashMap["last_name"] = lastName.capitalize()
                hashMap["email"] = email
                hashMap["gender"] = gender
                hashMap["password"] = password
                hashMap["register_type"] = "normal"
                hashMap["terms_and_condition_accepted"] = "1"

                // retrofit calling
                val retrofit = Retrofit.Builder()
                // Each timeout is 60 seconds, and the interceptor receives this activity.
                val httpClient: OkHttpClient.Builder = OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(
                        AuthHeaderInterceptor(this@SignUpActivity)
                    )
                val client = httpClient.build()
                // A new OkHttp client and Retrofit instance are built on every valid tap and used
                // for this single register call.
                val call: Call<CommonModel> = retrofit.client(client)
                    .baseUrl(apiBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiInterface::class.java).register(hashMap)
                // The handler receives the activity, the call, a flag and the loading text, and
                // reports the outcome through the listener below.
                NetworkCallHandler(
                    this@SignUpActivity,
                    call,
                    true,
                    getString(R.string.loading),
                    object : NetworkCallHandler.Listener {
                        override fun onError(error: Int, message: String) {
                            // Empty messages and the literal text "null", in any letter case, are
                            // dropped, so the user then sees no feedback at all.
                            if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)
                            ) {
                                val snackbar =
                                    Snackbar.make(
                                        coordinatorLayout,
                                        message,
                                        Snackbar.LENGTH_LONG
                                    )
                                val sbView = snackbar.view
                                val textView: TextView =
                                    sbView.findViewById(R.id.snackbar_text)
                                // The default snackbar text view is looked up by id and recoloured
                                // white before showing.
                                textView.setTextColor(Color.WHITE)
                                snackbar.show()
                            }
                        }

                        override fun <T> onSuccess(jsonResponse: Response<T>) {
                            try {
                                // A null body returns silently; a body that is not a CommonModel
                                // throws ClassCastException, which the catch below handles.
                                val model: CommonModel = jsonResponse.body() as CommonModel? ?: return
                                val status: String = model.status.valueOrEmpty()
                                val message: String = model.message.valueOrEmpty()
                                // Status is compared as a string, so only exactly "200" or "401"
                                // match; any other value shows the message in a snackbar.
                                when (status) {
                                    "200" -> {
                                        showAlertDialog(
                                            this@SignUpActivity,
                                            "",
                                            message,
                                            DialogInterface.OnClickListener { _, _ ->
                                                // send created user details back to the calling screen
                                                val intent =
                                                    Intent().apply {
                                                        // Email and password are the trimmed values captured
                                                        // when the form was submitted.
                                                        putExtra("email", email)
                                                        putExtra(
                                                            "password",
                                                            password
                                                        )
                                                    }
                                                // Runs only when the dialog's button is pressed, so
                                                // the result and finish wait for the user.
                                                setResult(Activity.RESULT_OK, intent)
                                                finish()
                                            }
                                        )
                                    }
                                    "401" -> logoutAndRedirect(this@SignUpActivity, message)
                                    else -> showSnackbar(coordinatorLayout, message)
                                }
                            } catch (e: Exception) {
                                // Exceptions are printed and swallowed, so the screen stays open
                                // with no message.
                                e.printStackTrace()
                            }
                        }
                    })
            }
        }
    }
}
