/*
 * Shows one of two kinds of request list, selected by requestType, and loads it page by page from
 * the REST API. onCreate reads the "type" extra, binds the views and listeners, then calls
 * reloadRequests. That resets the paging state and dispatches to loadCircleRequests or
 * loadParticipateRequests. Each loader sends user_id and page; a "200" reply appends to results,
 * advances page and sets hasMore. Every outcome ends in updateContent, which builds the adapter
 * over the shared results list on first data and only notifies it afterwards.
 */
package com.taltarel.request

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.comments.RequestRefreshListener
import app.comments.RequestScrollListener
import app.comments.RequestTypeListener
import app.listeners2.StartProgressListener
import app.mingle.list.ParticipateRequestAdapter
import app.mingle.list.RequestAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.RequestModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Also acts as a StartProgressListener; onStartProgress only refreshes the view when nothing has
 * loaded, and onProgress does nothing.
 */
class ManageRequestActivity : AppCompatActivity(), StartProgressListener {

    /**
     * True only after the last "200" reply carried at least one item; reloadRequests resets it to
     * false, and an empty page sets it false.
     */
    var hasMore = false
    /**
     * Accumulates every loaded page in order; the same instance is passed to whichever adapter
     * updateContent creates, and it is cleared only in reloadRequests.
     */
    var results: ArrayList<RequestModel.Result> = ArrayList()
    /**
     * Next page to request, starting at 1; it grows only after a non-empty page arrives.
     */
    var page = 1
    /**
     * "is_circle" selects the circle endpoint and RequestAdapter; any other value selects the
     * participate endpoint and ParticipateRequestAdapter.
     */
    var requestType = "is_circle"

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var rgRequest: RadioGroup
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var titleView: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    lateinit var tvNoData: AppCompatTextView
    lateinit var progressBar: ProgressBar

    /**
     * Loads nothing itself; with no results it calls updateContent so the progress bar is hidden
     * and the no-data text shows.
     */
    override fun onStartProgress() {
        if (this.results.isEmpty())
            updateContent()
    }

    /**
     * Fetches the current page of circle requests and merges it into results; the error and
     * success paths both finish through updateContent.
     */
    fun loadCircleRequests(showLoading: Boolean) {
        val params: HashMap<String, String> = HashMap()
        val userId = if ("user_id".isEmpty() || "user_id".equals("null", true))
            ""
        else
            getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!
        // This is the id stored under "user_id" in the "TaltaRel" preferences, or an empty
        // string when none is saved.
        params["user_id"] = userId
        // Sent as text, so page 3 becomes "3".
        params["page"] = this.page.toString()

        // A new client is built on every call, with 60-second connect, read and write timeouts and
        // AuthHeaderInterceptor added to each request.
        val retrofit = Retrofit.Builder().client(
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()
        )
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call: Call<RequestModel> = apiInterface.getCircleRequest(params)
        // showLoading and the loading string are passed straight through; the listener object
        // below receives the outcome.
        NetworkCallHandler(
            this,
            call,
            showLoading,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                override fun onError(code: Int, message: String) {
                    // The snackbar is skipped for an empty message or the literal "null" in any
                    // letter case.
                    if (message.isNotEmpty() && !message.equals("null", true)) {
                        val snackbar =
                            Snackbar.make(
                                this@ManageRequestActivity.coordinatorLayout,
                                message,
                                Snackbar.LENGTH_LONG
                            )
                        val view = snackbar.view
                        // Looks up the snackbar's own text view by id to force white text.
                        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    // Runs even after a failure so the progress bar and the swipe spinner stop.
                    updateContent()
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        // A body of another type throws ClassCastException here, which the catch
                        // below absorbs.
                        val requestModel = jsonResponse.body() as RequestModel?
                        if (requestModel != null) {
                            val status = requestModel.status.valueOrEmpty()
                            val message = requestModel.message.valueOrEmpty()
                            when (status) {
                                "200" -> {
                                    // For example, on page 2 with 10 items, results grows by 10,
                                    // page becomes 3 and hasMore is true; an empty list leaves
                                    // page at 2 and sets hasMore false. A null result throws
                                    // before hasMore is assigned, so it keeps its old value.
                                    hasMore = if (requestModel.result!!.size > 0) {
                                        this@ManageRequestActivity.results.addAll(requestModel.result!!)
                                        this@ManageRequestActivity.page++
                                        true
                                    } else
                                        false
                                }

                                "401" -> this@ManageRequestActivity.logoutAndRedirect(message)

                                else -> this@ManageRequestActivity.coordinatorLayout.showSnackbar(
                                    message
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // Failures are only printed; the call to updateContent below still runs.
                        e.printStackTrace()
                    }
                    updateContent()
                }
            })
    }

    /**
     * Same flow as loadCircleRequests but through getMingleParticipateRequests. It shares page,
     * hasMore and results with that loader, so only one kind should be loaded between resets.
     */
    fun loadParticipateRequests(showLoading: Boolean) {
        val params: HashMap<String, String> = HashMap()
        val userId = if ("user_id".isEmpty() || "user_id".equals("null", true))
            ""
        else
            getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!
        params["user_id"] = userId
        params["page"] = this.page.toString()

        val retrofit = Retrofit.Builder().client(
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()
        )
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val apiInterface = retrofit.create(ApiInterface::class.java)
        val call: Call<RequestModel> = apiInterface.getMingleParticipateRequests(params)
        NetworkCallHandler(
            this,
            call,
            showLoading,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                override fun onError(code: Int, message: String) {
                    if (message.isNotEmpty() && !message.equals("null", true)) {
                        val snackbar =
                            Snackbar.make(
                                this@ManageRequestActivity.coordinatorLayout,
                                message,
                                Snackbar.LENGTH_LONG
                            )
                        val view = snackbar.view
                        view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    updateContent()
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val requestModel = jsonResponse.body() as RequestModel?
                        if (requestModel != null) {
                            val status = requestModel.status.valueOrEmpty()
                            val message = requestModel.message.valueOrEmpty()
                            when (status) {
                                "200" -> {
                                    hasMore = if (requestModel.result!!.size > 0) {
                                        this@ManageRequestActivity.results.addAll(requestModel.result!!)
                                        this@ManageRequestActivity.page++
                                        true
                                    } else
                                        false
                                }

                                "401" -> this@ManageRequestActivity.logoutAndRedirect(message)

                                else -> this@ManageRequestActivity.coordinatorLayout.showSnackbar(
                                    message
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    updateContent()
                }
            })
    }

    /**
     * Hides the progress bar and stops the swipe spinner first, then shows either the list or the
     * no-data text according to whether results is empty.
     */
    fun updateContent() {
        this.progressBar.visibility = View.GONE
        if (this.swipeRefreshLayout.isRefreshing)
            this.swipeRefreshLayout.isRefreshing = false

        if (this.results.isNotEmpty()) {
            this.recyclerView.visibility = View.VISIBLE
            this.tvNoData.visibility = View.GONE

            // The adapter is created only when none is attached, which happens after
            // reloadRequests. The type is chosen at that moment, so a changed requestType takes
            // effect on the next reload. Later pages only trigger notifyDataSetChanged on the
            // existing adapter.
            if (this.recyclerView.adapter == null) {
                when (requestType) {
                    "is_circle" -> this.recyclerView.adapter =
                        RequestAdapter(this, coordinatorLayout, this.results)

                    else -> this.recyclerView.adapter =
                        ParticipateRequestAdapter(this, coordinatorLayout, this.results)
                }
            } else
                this.recyclerView.adapter?.notifyDataSetChanged()
        } else {
            this.recyclerView.visibility = View.GONE
            this.tvNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Retries from the first page with the loading indicator shown; the view argument is not used.
     */
    fun onClickNoDataFound(view: View) {
        reloadRequests(true)
    }

    /**
     * Restarts paging for the current requestType.
     */
    fun reloadRequests(showLoading: Boolean) {
        this.page = 1
        this.hasMore = false

        this.tvNoData.visibility = View.GONE
        // The adapter is detached before results is cleared, so no attached adapter sees the list
        // shrink without a notification. The next updateContent then builds an adapter matching
        // requestType.
        this.recyclerView.adapter = null
        this.results.clear()

        when (requestType) {
            "is_circle" -> loadCircleRequests(showLoading)

            else -> loadParticipateRequests(showLoading)
        }
    }

    /**
     * getCoordinatorLayout reads a lateinit field, so calling it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        const val defaultValue: Int = 0

        fun getCoordinatorLayout(activity: ManageRequestActivity): CoordinatorLayout =
            activity.coordinatorLayout
    }

    /**
     * All view fields are lateinit and are assigned here, before the first load.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_request)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        // The extra replaces the "is_circle" default only when it is non-empty and not the literal
        // "null".
        intent.extras?.let {
            it.getString("type")?.let { type ->
                if (type.isNotEmpty() && !type.equals("null", true))
                    requestType = it.getString("type")!!
            }
        }

        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.manage_request)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        rgRequest = findViewById(R.id.rg_request)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        recyclerView = findViewById(R.id.recycler_view)
        tvNoData = findViewById(R.id.tv_no_data)
        progressBar = findViewById(R.id.progress_bar)

        // The radio button is checked before the change listener is attached, so this initial
        // selection does not fire RequestTypeListener.
        if (requestType != "is_circle") rgRequest.check(R.id.rb_mingle_participate_request)
        rgRequest.setOnCheckedChangeListener(RequestTypeListener(this))
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener(RequestRefreshListener(this))
        recyclerView.addOnScrollListener(RequestScrollListener(this, linearLayoutManager))

        // The first load starts with page 1 and the loading indicator shown.
        reloadRequests(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Hides the soft keyboard from the focused view, if any, before closing the screen.
            android.R.id.home -> {
                currentFocus?.let {
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Progress updates are ignored by this screen.
     */
    override fun onProgress(loading: Int) {}
}
