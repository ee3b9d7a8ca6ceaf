/*
 * Shows one server-provided HTML page in a WebView, chosen by the "page_name" intent extra, which
 * defaults to "terms_of_use". onCreate reads the page name, sets the title, wires the views and
 * calls fetchCmsPage. The network listener stores a successful model in cmsModel and then calls
 * renderContent on every path, which switches between the no-data text and the WebView. Tapping
 * the no-data text hides it and fetches again, so cmsModel is the shared state between fetches.
 */
package com.taltarel.settings

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty

import com.taltarel.R
import com.taltarel.models.CMSModel
import com.taltarel.restapi.ApiInterface

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class CmsActivity : AppCompatActivity() {
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var tvNoData: AppCompatTextView
    private lateinit var webView: WebView

    /**
     * The default is kept when the extra is missing, empty or the literal "null".
     */
    private var pageName: String = "terms_of_use"
    /**
     * Replaced only by a "200" response with a non-null result, so a failed retry keeps showing
     * the earlier content.
     */
    private var cmsModel: CMSModel? = null

    /**
     * Posts the page name under the key "page_name" through a newly built client with 60-second
     * timeouts and the auth interceptor.
     */
    private fun fetchCmsPage() {
        val map = HashMap<String, String>()
        map["page_name"] = pageName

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
        val call = api.getCms(map)

        // execute api
        NetworkCallHandler(
            this,
            call,
            true,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                override fun onError(code: Int, message: String) {
                    showSnackbar(coordinatorLayout, message)
                    // Renders even on error, so the no-data text reappears and the user can tap it
                    // to retry.
                    renderContent()
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val model: CMSModel? = jsonResponse.body() as CMSModel?
                        if (model != null) {
                            when (model.status.valueOrEmpty()) {
                                "200" -> {
                                    // A null result leaves any previously loaded cmsModel in
                                    // place.
                                    if (model.result != null) {
                                        cmsModel = model
                                    }
                                    renderContent()
                                    // Returns early so renderContent is not called a second time
                                    // at the end.
                                    return
                                }
                                "401" -> {
                                    logoutAndRedirect(
                                        this@CmsActivity,
                                        model.message.valueOrEmpty()
                                    )
                                    renderContent()
                                    return
                                }

                                else -> {
                                    // Falls through to the final renderContent call below.
                                    showSnackbar(coordinatorLayout, model.message.valueOrEmpty())
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Reached for unrecognised statuses, a null body, or a caught exception such
                    // as a failed cast.
                    renderContent()
                }
            })
    }

    private fun renderContent() {
        when {
            // Shows the no-data view when nothing is loaded or the result is null, empty or the
            // text "null" in any case.
            cmsModel == null || cmsModel?.result == null || cmsModel?.result.isNullOrEmpty()
                    || "null".equals(cmsModel?.result, ignoreCase = true) -> {
                tvNoData.visibility = View.VISIBLE
                webView.visibility = View.GONE
            }
            else -> {
                tvNoData.visibility = View.GONE
                webView.visibility = View.VISIBLE

                val data = cmsModel?.result
                // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters
                // such as '#' or '%' in the page are not misread by loadData; toByteArray uses
                // UTF-8.
                val encodedHtml: String =
                    Base64.encodeToString(data?.toByteArray(), Base64.NO_PADDING)

                webView.loadData(encodedHtml, "text/html", "base64")
            }
        }
    }

    /**
     * Hides the text during the request; renderContent sets the visibility again once the response
     * arrives.
     */
    fun onClickNoDataFound(view: View) {
        tvNoData.visibility = View.GONE
        fetchCmsPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cms)

        // wire, setting up toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.title = ""

        // init
        val bundle = intent.extras
        bundle?.apply {
            if (!getString("page_name").isNullOrEmpty() && !"null".equals(
                    getString("page_name"),
                    ignoreCase = true
                )
            ) {
                pageName = bundle.getString("page_name")!!
            }
        }

        // wire
        findViewById<TextView>(R.id.tv_title).apply {
            // An unrecognised page name leaves tv_title with its layout text.
            when (pageName) {
                "privacy_policy" -> text = getString(R.string.privacy_policy)
                "terms_of_use" -> text = getString(R.string.terms_of_service)
                "legal_info" -> text = getString(R.string.legal_information)
            }
        }


        coordinatorLayout = findViewById(R.id.coordinator_layout)
        tvNoData = findViewById(R.id.tv_no_data)
        webView = findViewById(R.id.web_view)
        webView.settings.apply {
            javaScriptEnabled = true
        }

        // The first fetch runs only after every view it renders into has been found.
        fetchCmsPage()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // This handles the toolbar's up arrow: it hides the keyboard, then closes the screen.
            android.R.id.home -> {
                // hide keyboard
                currentFocus?.let { view ->
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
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
