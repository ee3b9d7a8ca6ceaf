/*
 * Collects a title, short summary and improvement request from three text fields, checks them in
 * field order, and posts them as a form map through a Retrofit client built on each submit.
 * onCreate must run first because it binds the lateinit views that onClickSubmit and its listener
 * read. The first field that fails isNotNullOrEmpty stops the submit with a snackbar. Otherwise
 * the call goes to NetworkCallHandler, whose listener maps the body's status string: "200" shows a
 * toast and closes, "401" goes to logoutAndRedirect, and any other status shows the message.
 */
package com.taltarel.settings

import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.models.CommonModel
import com.taltarel.restapi.ApiInterface

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler

import app.util.apiBaseUrl
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.showToast
import app.util.valueOrEmpty

class FeatureRequestActivity : AppCompatActivity() {
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tvTitle: AppCompatTextView
    lateinit var etTitle: TextInputEditText
    lateinit var etShortSummary: TextInputEditText
    lateinit var etImprovementRequest: TextInputEditText


    fun onClickSubmit(view: View) {
        // Trimming turns whitespace-only input into an empty string before the checks run.
        val title = etTitle.text.toString().trim()
        val shortSummary = etShortSummary.text.toString().trim()
        val improvementRequest = etImprovementRequest.text.toString().trim()
        // Only one message shows per tap: with title and summary both blank, only the title prompt
        // appears, and each later check runs only after the earlier fields pass.
        if (!title.isNotNullOrEmpty()) {
            showSnackbar(coordinatorLayout, getString(R.string.pls_enter_title))
        } else if (!shortSummary.isNotNullOrEmpty()) {
            showSnackbar(coordinatorLayout, getString(R.string.pls_enter_short_summary))
        } else if (!improvementRequest.isNotNullOrEmpty()) {
            showSnackbar(coordinatorLayout, getString(R.string.pls_enter_improvement_request))
        } else {
            // These keys are the form field names passed to featureRequest, and a HashMap keeps no
            // particular order among them.
            val formBody = hashMapOf<String, String>()
            formBody["title"] = title
            formBody["short_summary"] = shortSummary
            formBody["improvement_request"] = improvementRequest

            val retrofit = Retrofit.Builder().addConverterFactory(GsonConverterFactory.create())
            // Connect, read and write timeouts are each 60 seconds, and nothing from this builder
            // is kept between taps.
            val httpClient = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
            // The interceptor is added before build(), so it is part of the one client this
            // request runs on.
            val jsonCall =
                retrofit.client(httpClient.addInterceptor(AuthHeaderInterceptor(this)).build())
                    .baseUrl(apiBaseUrl())
                    .build()
                    .create(ApiInterface::class.java).featureRequest(formBody)
            // NetworkCallHandler receives the prepared call, a true flag and the loading text, and
            // reports back only through the listener below.
            NetworkCallHandler(
                this, jsonCall, true, getString(R.string.loading),
                object : NetworkCallHandler.Listener {
                    override fun onError(errorCode: Int, message: String) {
                        // The error text is skipped when empty or when it equals "null" ignoring
                        // case, so "NULL" is also hidden.
                        if (message.isNotEmpty() && !message.equals(
                                "null",
                                true
                            )
                        ) {
                            val snackbar = Snackbar.make(
                                coordinatorLayout,
                                message,
                                Snackbar.LENGTH_LONG
                            )
                            val snackbarView = snackbar.view
                            // The text colour is set by looking up the Material snackbar_text view
                            // inside the snackbar's own layout.
                            snackbarView.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                            snackbar.show()
                        }
                    }

                    override fun <T> onSuccess(jsonResponse: retrofit2.Response<T>) {
                        try {
                            // A null body returns with no feedback, and a body of another type
                            // makes the cast throw, which the catch below only logs.
                            val commonModel = jsonResponse.body() as CommonModel? ?: return
                            val status = commonModel.status.valueOrEmpty()
                            val message = commonModel.message.valueOrEmpty()
                            // Status is compared as a string, so a body status of "200" matches
                            // but any other form of it falls to the snackbar branch.
                            when (status) {
                                "200" -> {
                                    showToast(this@FeatureRequestActivity, message)
                                    // The toast is shown before finish(), so the confirmation
                                    // stays visible after the screen closes.
                                    finish()
                                }
                                "401" -> {
                                    logoutAndRedirect(this@FeatureRequestActivity, message)
                                }
                                else -> showSnackbar(coordinatorLayout, message)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
        }
    }

    /**
     * Binding every view here is what makes the lateinit fields usable; reading one before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feature_request)
        // set the top toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; the built-in
        // title is hidden because tvTitle shows the screen name instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        tvTitle = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.feature_request)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        etTitle = findViewById(R.id.et_title)
        etShortSummary = findViewById(R.id.et_short_summary)
        etImprovementRequest = findViewById(R.id.et_improvement_request)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // currentFocus is null when no view holds focus, and the keyboard step is then
                // skipped while the screen still finishes.
                val view: View? = this.currentFocus
                if (view != null) {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
