/*
 * Shows a paged list of mates loaded from a REST endpoint, filters it by first or last name from a
 * toolbar search, and restarts loading when the empty-state view is tapped. loadMates requests the
 * page held in `page`; a "200" reply with results appends them to matesList and advances `page`.
 * Every reply, success or error, ends in updateViews, which hides the progress bar and shows
 * either the list or the no-data view. matesList, `page` and hasMore are shared by loading,
 * resetting, searching and the scroll listener. onCreate must assign the views before the first
 * load, because the callbacks reach them through updateViews.
 */
package com.taltarel.belnonex

import android.app.SearchManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.MatesModel
import com.taltarel.restapi.ApiInterface

import app.mingle.list.BelnoNexAdapter
import app.belnonex.BelnoNexScrollListener
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

class BelnoNexActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate; reading it or the other lateinit views before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coordinatorLayout: CoordinatorLayout

    lateinit var noDataView: AppCompatTextView

    lateinit var recyclerView: RecyclerView

    lateinit var progressBar: ProgressBar

    /**
     * Every page loaded so far, in arrival order; search filters a copy of it, and updateViews
     * binds it directly to the adapter.
     */
    val matesList = arrayListOf<MatesModel.Result>()

    /**
     * True only while the most recent page came back non-empty; onClickNoDataFound clears it.
     */
    var hasMore = false

    /**
     * Next page to request, starting at 1; it advances only after a non-empty page, so an empty
     * page is requested again on the next load.
     */
    var page = 1

    /**
     * Example: page 1 returns 20 results, so the list holds 20 and page becomes 2; if page 2
     * returns none, hasMore becomes false and page stays 2.
     */
    fun loadMates(showLoading: Boolean) {
        val args = HashMap<String, String>()
        args["page"] = page.toString()
        // A new client and Retrofit instance are built on every call, each with 60-second timeouts
        // and the auth header interceptor.
        val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()
        val api = Retrofit.Builder()
                .client(client)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)
        val call = api.getBelnoNex(args)
        val loadingMessage = getString(R.string.loading)
        val listener = object : NetworkCallHandler.Listener {
            override fun onError(statusCode: Int, message: String) {
                // Empty messages and the literal text "null", in any case, produce no snackbar.
                if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
                // Runs on errors too, so the progress bar is hidden and the empty state is
                // refreshed.
                updateViews(this@BelnoNexActivity)
            }

            override fun <T> onSuccess(response: Response<T>) {
                try {
                    // A body of another type throws ClassCastException, which the catch below
                    // swallows; updateViews still runs.
                    val matesModel = response.body() as MatesModel?
                    matesModel?.let {
                        val status = it.status.valueOrEmpty()
                        val message = it.message.valueOrEmpty()
                        when (status) {
                            "200" -> {
                                // A null result throws here; the catch leaves the list and page
                                // unchanged.
                                hasMore = it.result!!.size > 0
                                if (hasMore) {
                                    matesList.addAll(it.result!!)
                                    ++page
                                }
                            }
                            "401" -> {
                                // A "401" status ends the session, passing the server message
                                // along.
                                logoutAndRedirect(this@BelnoNexActivity, message)
                            }
                            else -> {
                                // Any other status only shows the server message; list and page
                                // stay as they were.
                                coordinatorLayout.showSnackbar(message)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                updateViews(this@BelnoNexActivity)
            }
        }
        // The handler receives the call, the loading flag and message, and the listener whose
        // onError or onSuccess above receives the outcome.
        NetworkCallHandler(this, call, showLoading, loadingMessage, listener)
    }

    /**
     * Resets paging to page 1 with an empty list, hides the no-data view and reloads with the
     * loading indicator shown.
     */
    fun onClickNoDataFound(view: View) {
        hasMore = false
        page = 1
        matesList.clear()
        noDataView.visibility = View.GONE
        loadMates(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mates)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Non-null here because setSupportActionBar was just given the layout toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        val tvTitle: TextView = findViewById(R.id.tv_title)
        tvTitle.text = getString(R.string.my_mates)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        noDataView = findViewById(R.id.tv_no_data)
        recyclerView = findViewById(R.id.recycler_view)
        progressBar = findViewById(R.id.progress_bar)

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager

        // The views are already assigned above, so updateViews can run when this load finishes.
        loadMates(true)

        // The scroll listener receives this activity and the same layout manager set on the list.
        recyclerView.addOnScrollListener(BelnoNexScrollListener(this, linearLayoutManager))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)
        val searchManager =
            this.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        lateinit var searchView: SearchView

        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView

            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String): Boolean {
                    // Case-insensitive substring match on first or last name; for example "an"
                    // matches "Ann" and "Morgan", and an empty query keeps every mate.
                    val searchText = query.trim()
                    val searchList = arrayListOf<MatesModel.Result>()
                    matesList.forEach {
                        if (it.first_name!!.toLowerCase().contains(searchText.toLowerCase()) ||
                            it.last_name!!.toLowerCase().contains(searchText.toLowerCase())
                        ) {
                            searchList.add(it)
                        }
                    }
                    // The adapter now holds the filtered copy; the next updateViews sees a
                    // different list and restores matesList.
                    recyclerView.adapter = BelnoNexAdapter(this@BelnoNexActivity, searchList)
                    recyclerView.adapter!!.notifyDataSetChanged()
                    // Returning false lets the SearchView apply its default handling as well.
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
            })
        }
        searchView.setSearchableInfo(
            searchManager
                .getSearchableInfo(componentName)
        )
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up button hides the soft keyboard, if a view has focus, before closing the
            // screen.
            android.R.id.home -> {
                if (currentFocus != null) {
                    val inputManager = this
                        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // Static members
    companion object {
        const val INITIAL_VALUE = 0

        @JvmStatic
        fun updateViews(activity: BelnoNexActivity) {
            activity.progressBar.visibility = View.GONE
            if (activity.matesList.isNotEmpty()) {
                activity.recyclerView.visibility = View.VISIBLE
                activity.noDataView.visibility = View.GONE
                // A search leaves an adapter over a filtered copy; a load puts back the full list.
                if ((activity.recyclerView.adapter as BelnoNexAdapter?)?.mates !== activity.matesList) {
                    activity.recyclerView.adapter = BelnoNexAdapter(activity, activity.matesList)
                } else {
                    // Same list instance, so appended pages only need a redraw.
                    activity.recyclerView.adapter!!.notifyDataSetChanged()
                }
            } else {
                activity.recyclerView.visibility = View.GONE
                activity.noDataView.visibility = View.VISIBLE
            }
        }
    }
}
