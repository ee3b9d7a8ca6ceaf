/*
 * Lets a user request a password reset by e-mail. Submit trims and checks the address, then builds
 * its own Retrofit service with 60-second timeouts and the auth header interceptor, as
 * retrofitBuilder does. It hands the forgotPassword call to NetworkCallHandler with a loading
 * text. Errors appear as a snackbar on the coordinator layout. A successful body is read as a
 * CommonModel whose status chooses between a closing alert and a snackbar.
 */
package com.taltarel.activities

import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.isValidEmail
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.restapi.ApiInterface
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Sends the entered e-mail to forgotPassword and shows the server's answer.
 */
class ForgotPasswordActivity : AppCompatActivity() {

    /**
     * Both views are assigned in onCreate before the submit listener is set, so they are ready
     * whenever onClickSubmit runs.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var etEmail: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Non-null right after setSupportActionBar; the title is hidden and only the Up arrow is
        // shown.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        etEmail = findViewById(R.id.et_email)
        findViewById<View>(R.id.btn_submit).setOnClickListener { onClickSubmit() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow simply closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun onClickSubmit() {
        // Trimmed because isValidEmail matches the whole string, so a trailing space would
        // otherwise fail.
        val email = etEmail.text.toString().trim()
        // Invalid input stops here, before any network call.
        if (!email.isValidEmail()) {
            showSnackbar(coordinatorLayout, getString(R.string.please_enter_valid_email))
            return
        }
        val hashMap: HashMap<String, String> = hashMapOf()
        hashMap["email"] = email

        // A new client on each submit; the interceptor is added here as buildRetrofit adds it
        // elsewhere.
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()
        val call = Retrofit.Builder()
            .client(client)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java).forgotPassword(hashMap)
        // The handler reports back through this listener: onError with a code and a message,
        // onSuccess with the raw Response.
        NetworkCallHandler(this, call, true, getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun onError(code: Int, message: String) {
                showSnackbar(coordinatorLayout, message)
            }

            // The body is cast to CommonModel; a body of another type throws ClassCastException,
            // which the catch below only prints.
            override fun <T> onSuccess(response: Response<T>) {
                try {
                    // A null body ends here and nothing is shown.
                    val model = response.body() as CommonModel? ?: return
                    // A null or "null" message becomes empty text.
                    val message = model.message.valueOrEmpty()
                    // "200": the server has sent its reset mail; the screen closes once the
                    // message is read. Any other status only shows the message.
                    if (model.status.valueOrEmpty() == "200") {
                        // Empty title; because the alert cannot be cancelled, finish only runs
                        // from its OK button.
                        showAlertDialog(this@ForgotPasswordActivity, "", message,
                            DialogInterface.OnClickListener { _, _ -> finish() })
                    } else {
                        showSnackbar(coordinatorLayout, message)
                    }
                } catch (e: Exception) {
                    // Any exception while reading the body is only printed, so the user sees no
                    // message.
                    e.printStackTrace()
                }
            }
        })
    }
}
