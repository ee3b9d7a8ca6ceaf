/*
 * Shows a paged list of notifications fetched with Retrofit. The first page loads in onCreate,
 * later pages load through the pagination scroll listener, and swipe refresh or a tap on the
 * empty-state text starts over from page 1. Three fields hold the shared state: the notifications
 * list, page and hasMore. Each response, success or error, ends in updateViews, which stops the
 * loading indicators and shows either the list or the empty-state text. Leaving through Back or
 * the home arrow sets RESULT_OK only if some request returned status "200".
 */
package com.taltarel.mingle

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.NotificationModel
import com.taltarel.restapi.ApiInterface

import app.details.NotificationRefreshListener
import app.details.PaginationScrollListener
import app.listeners2.StartProgressListener
import app.mingle.list.NotificationAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

class NotificationLogActivity : AppCompatActivity(), View.OnClickListener, StartProgressListener {
    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var titleView: AppCompatTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvNoData: AppCompatTextView
    /**
     * Hidden by updateViews once any response arrives.
     */
    lateinit var progressBar: ProgressBar

    /**
     * Exposed as a plain field; it is true only while the last page returned items.
     */
    @JvmField var hasMore = false
    /**
     * Set by any "200" response, even an empty page, and it decides the result code in
     * finishWithResult.
     */
    private var isLoaded = false
    /**
     * The next page to request, starting at 1 and going up only after a non-empty page.
     */
    private var page = 1

    /**
     * The adapter gets this same list, so appending to it and calling notifyDataSetChanged shows
     * new pages without building a new adapter.
     */
    @JvmField val notifications = ArrayList<NotificationModel.Result.Notification>()

    /**
     * With nothing loaded yet, updateViews hides the progress bar and the list and shows the
     * empty-state text.
     */
    override fun onStartProgress() {
        if (notifications.isEmpty()) {
            updateViews()
        }
    }

    private fun finishWithResult() {
        val data = Intent()
        if (isLoaded)
            setResult(RESULT_OK, data)
        else
            setResult(RESULT_CANCELED, data)
        finish()
    }

    /**
     * Builds a new OkHttp client and Retrofit service on every call, with 60-second timeouts and
     * AuthHeaderInterceptor, then requests the current page.
     */
    fun loadNotifications(showLoading: Boolean) {
        val retrofit = Retrofit.Builder()
        val httpClientBuilder = OkHttpClient.Builder()
        val httpClient = httpClientBuilder
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()
        val apiInterface: ApiInterface = retrofit.client(httpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
        val call: Call<NotificationModel?> = apiInterface.notification(page.toString().trim())
        NetworkCallHandler(
            this,
            call,
            showLoading,
            getString(R.string.loading),
            object: NetworkCallHandler.Listener {
                override fun onError(code: Int, message: String) {
                    // Skips the snackbar for an empty message or the literal "null" (any case).
                    if (message.isNotEmpty() && !message.equals("null", true)) {
                        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val textView = sbView
                            .findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    // Runs on errors too, so the spinner and refresh indicator always stop.
                    updateViews()
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val response: NotificationModel? = jsonResponse.body() as NotificationModel?
                        if (response != null) {
                            val response_status = response.status.valueOrEmpty()
                            val response_message = response.message.valueOrEmpty()
                            // Status is compared as a string taken from the response body, not as
                            // the HTTP code.
                            when (response_status) {
                                "200" -> {
                                    isLoaded = true
                                    // A non-empty page is appended and advances page. An empty
                                    // page marks the end of the list. Example: page 1 returns 10
                                    // items, so the list holds 10, page becomes 2 and hasMore
                                    // true. Then page 2 returns 0 items, so hasMore becomes false
                                    // and page stays 2.
                                    hasMore = if (response.result!!.notification!!.size > 0) {
                                        notifications.addAll(response.result!!.notification!!)
                                        page++
                                        true
                                    } else {
                                        false
                                    }
                                }

                                "401" -> {
                                    // Status "401" hands the server message to logoutAndRedirect.
                                    logoutAndRedirect(this@NotificationLogActivity, response_message)
                                }

                                else -> {
                                    showSnackbar(coordinatorLayout, response_message)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception here, such as a null result or notification list hitting
                        // !!, is only printed, and updateViews below still runs.
                        e.printStackTrace()
                    }
                    updateViews()
                }
            }
        )
    }

    /**
     * Removes the adapter before clearing the list, so the next non-empty updateViews builds a
     * fresh adapter and makes the list visible again.
     */
    fun reloadNotifications(showLoading: Boolean) {
        page = 1
        hasMore = false
        tvNoData.visibility = View.GONE
        recyclerView.adapter = null
        notifications.clear()
        loadNotifications(showLoading)
    }

    private fun updateViews() {
        progressBar.visibility = View.GONE
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        if (notifications.isNotEmpty()) {
            // The first non-empty update creates the adapter and swaps the empty state for the
            // list, and later updates only notify it.
            if (recyclerView.adapter == null) {
                recyclerView.visibility = View.VISIBLE
                tvNoData.visibility = View.GONE
                recyclerView.adapter = NotificationAdapter(this, notifications)
            } else {
                (recyclerView.adapter as NotificationAdapter).notifyDataSetChanged()
            }
        } else {
            recyclerView.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Progress values are ignored; only onStartProgress reacts.
     */
    override fun onProgress(progress: Int) {}

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Sets the result before the default back handling runs.
        finishWithResult()
        super.onBackPressed()
    }

    override fun onClick(view: View?) {
        // Only the empty-state text is registered with this listener in onCreate.
        when (view!!.id) {
            R.id.tv_no_data -> onClickNoDataFound(view)
        }
    }

    fun onClickNoDataFound(view: View) {
        reloadNotifications(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The toolbar's own title is hidden and tv_title shows the screen name instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.notification)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        recyclerView = findViewById(R.id.recycler_view)
        tvNoData = findViewById(R.id.tv_no_data)
        progressBar = findViewById(R.id.progress_bar)
        tvNoData.setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // The refresh and pagination listeners get this activity, and the pagination listener also
        // gets the same layout manager the list uses.
        swipeRefreshLayout.setOnRefreshListener(NotificationRefreshListener(this))
        recyclerView.addOnScrollListener(PaginationScrollListener(this, linearLayoutManager))
        // The first load requests page 1 with the loading indicator shown.
        loadNotifications(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The home arrow finishes with the same result code as Back.
            android.R.id.home -> {
                finishWithResult()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
