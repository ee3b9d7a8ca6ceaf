/*
 * Shows the requests fetched for the stored user, with pull-to-refresh and a tap-to-retry empty
 * state. onCreate wires the views and listeners and starts the first fetchComments. A 200 response
 * replaces the shared comments list, and every success or error path ends in updateViews, which
 * chooses between the list and the no-data view. refresh clears the list and detaches the adapter
 * before fetching, so the next updateViews builds a new adapter; otherwise the existing adapter is
 * only notified.
 */
package app.comments

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listeners2.StartProgressListener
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
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class CommentsActivity : AppCompatActivity(), StartProgressListener {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var titleView: AppCompatTextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var noDataView: AppCompatTextView
    lateinit var progressBar: ProgressBar
    @JvmField var isLoading: Boolean = false

    /**
     * RequestAdapter is constructed with this same instance, so results are applied in place with
     * clear and addAll, then the adapter is notified.
     */
    val comments = arrayListOf<RequestModel.Result>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Title display is turned off and the toolbar title emptied so only tv_title shows the
        // heading.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.mingle_participate_request)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        recyclerView = findViewById(R.id.recycler_view)
        noDataView = findViewById(R.id.tv_no_data)
        progressBar = findViewById(R.id.progress_bar)
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener(PagingRefreshListener(this))
        recyclerView.addOnScrollListener(PagingScrollListener(this, linearLayoutManager))
        // The first load passes showProgress as true to NetworkCallHandler.
        fetchComments(true)
    }

    override fun onProgress(progress: Int) {

    }

    fun onClickNoDataFound(view: View) {
        refresh(true)
    }

    /**
     * With nothing loaded, updateViews hides the progress bar and shows the no-data view; with
     * items loaded this does nothing.
     */
    override fun onStartProgress() {
        if (comments.isEmpty()) {
            updateViews()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up navigation hides the soft keyboard for any focused view before finishing the
            // activity.
            android.R.id.home -> {
                (currentFocus)?.also { focus ->
                    val inputMethodManager =
                        getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(
                        focus.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Setting the adapter to null makes the next updateViews create a fresh RequestAdapter instead
     * of notifying the old one.
     */
    fun refresh(show: Boolean) {
        isLoading = false
        noDataView.visibility = View.GONE
        recyclerView.adapter = null
        comments.clear()
        fetchComments(show)
    }

    fun fetchComments(showProgress: Boolean) {
        val params = HashMap<String, String>()
        // When no user_id is stored, the default value is sent.
        params["user_id"] = getSharedPreferences("TaltaRel",
            Context.MODE_PRIVATE
        ).getString("user_id", "")!!

        // A new client and Retrofit instance are built on every call, with 60-second connect, read
        // and write timeouts and an AuthHeaderInterceptor given this activity.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()

        val apiInterface = retrofit.create(ApiInterface::class.java)

        NetworkCallHandler(
            this,
            apiInterface.getCircleRequest(params),
            showProgress,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                override fun onError(errorCode: Int, message: String) {
                    // An empty message or the literal text "null" is not shown, but updateViews
                    // still runs so the progress indicators are cleared.
                    if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                        val sbView = snackbar.view
                        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                        textView.setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    updateViews()
                }

                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        // Any exception here, such as a body of another type or a null result on
                        // status 200, is caught and logged. Because comments is cleared before
                        // result!! is evaluated, a null result leaves the list empty.
                        val model = jsonResponse.body() as RequestModel?
                        if (model != null) {
                            when (model.status.valueOrEmpty()) {
                                "200" -> {
                                    comments.clear()
                                    comments.addAll(model.result!!)
                                }
                                "401" -> {
                                    logoutAndRedirect(this@CommentsActivity, model.message.valueOrEmpty())
                                }
                                else -> {
                                    coordinatorLayout.showSnackbar(model.message.valueOrEmpty())
                                }
                            }
                        } else {
                            // A missing body shows the response_error text with the same white
                            // snackbar styling as onError.
                            val errorMessage = getString(R.string.response_error)
                            if (errorMessage.isNotEmpty() && !errorMessage.equals("null", ignoreCase = true)) {
                                val snackbar =
                                    Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG)
                                val sbView = snackbar.view
                                val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
                                textView.setTextColor(Color.WHITE)
                                snackbar.show()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    updateViews()
                }
            }
        )
    }

    /**
     * Always hides the progress bar and stops the swipe spinner. Example: after refresh the
     * adapter is null, so a non-empty result builds a RequestAdapter; on a later fetch that same
     * adapter is only notified.
     */
    fun updateViews() {
        progressBar.visibility = View.GONE
        if (swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
        if (comments.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            noDataView.visibility = View.GONE
            if (recyclerView.adapter == null) recyclerView.adapter = RequestAdapter(this, coordinatorLayout, comments)
            else recyclerView.adapter!!.notifyDataSetChanged()
        } else {
            recyclerView.visibility = View.GONE
            noDataView.visibility = View.VISIBLE
        }
    }

    companion object {
        const val INITIAL_PAGE = 0
    }
}
