/*
 * Shows a paged list of mates fetched from the server that the toolbar search box can filter by
 * name. onCreate wires the views and requests page 1. loadMates builds a Retrofit client, sends
 * the current page number and, on a "200" reply, appends the results to mates and advances page.
 * Every reply, success or error, ends in updateListVisibility, which hides the progress bar and
 * switches between the list and the empty-state text. mates is the shared backing list: the search
 * listener filters a copy of it, and updateListVisibility reruns that filter while searchText is
 * non-blank.
 */
package com.taltarel.chat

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
import app.mingle.list.RecentChatAdapter
import app.chat.listeners.AddMatesScrollListener
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.MatesModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The activity is also the click listener for the empty-state text, and onClick routes that tap to
 * onClickNoDataFound.
 */
class AddMatesToChatActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout

    lateinit var recyclerView: RecyclerView

    lateinit var progressBar: ProgressBar
    lateinit var tvNoData: AppCompatTextView

    /**
     * page is the next page to request. It advances only after a non-empty page is stored, so an
     * empty or failed reply leaves the same number for the next request. hasMoreData records
     * whether the last "200" reply held any items.
     */
    var page = 1
    var hasMoreData = false
    /**
     * mates is the single backing list of the default adapter. Pages are appended to it, and only
     * onClickNoDataFound clears it.
     */
    val mates = ArrayList<MatesModel.Result>()
    /**
     * The search box's listener and its text, so a page that loads while a query is typed is
     * filtered too.
     */
    var searchListener: SearchView.OnQueryTextListener? = null
    var searchText = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mates)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = this@AddMatesToChatActivity.getString(R.string.add_mates_to_chat)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        recyclerView = findViewById(R.id.recycler_view)

        progressBar = findViewById(R.id.progress_bar)
        tvNoData = findViewById(R.id.tv_no_data)
        // Tapping the empty-state text restarts loading from page 1.
        tvNoData.setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.addOnScrollListener(AddMatesScrollListener(this, linearLayoutManager))

        // The first request runs with its loader flag set to true.
        loadMates(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        val searchItem = menu.findItem(R.id.action_search)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        var searchView: SearchView? = null
        if (searchItem != null) {
            // The cast assumes that the action_search item's action view is a SearchView. If it is
            // not, the cast throws.
            searchView = searchItem.actionView as SearchView
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submission to the SearchView's default handling.
                // Filtering already happens on every text change.
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {

                    // The text is stored untrimmed so updateListVisibility can replay exactly what
                    // was typed. For example, "  an " trims to "an", which matches "Anna" and
                    // "Dan".
                    searchText = newText
                    val searchStringTrimmed = newText.trim()

                    val filterList = ArrayList<MatesModel.Result>()
                    for (item in mates) {
                        // The match is a case-insensitive substring test on first or last name
                        // using the default locale. An empty or blank query matches every item
                        // because contains("") is true. A missing first_name or last_name counts as
                        // empty.
                        if (searchStringTrimmed.lowercase(Locale.getDefault()).let { item.first_name.valueOrEmpty().lowercase(Locale.getDefault()).contains(it) } || searchStringTrimmed.lowercase(Locale.getDefault()).let { item.last_name.valueOrEmpty().lowercase(Locale.getDefault()).contains(it) }) {
                            filterList.add(item)
                        }
                    }

                    // Searching installs a new adapter over a separate filtered copy, so mates
                    // itself is never reduced by a query. An empty query puts the adapter back on
                    // mates itself, so pages loaded later show.
                    recyclerView.adapter = RecentChatAdapter(this@AddMatesToChatActivity, "is_new_chat", if (searchStringTrimmed.isEmpty()) mates else filterList)
                    recyclerView.adapter!!.notifyDataSetChanged()
                    return false
                }
            }.also { searchListener = it })
        }

        if (searchView != null) {
            // This links the SearchView to the searchable configuration registered for this
            // activity.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> run {

                // The soft keyboard is hidden before finish so it does not stay on screen after
                // the activity closes.
                val currentFocusView = this.currentFocus
                if (currentFocusView != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(currentFocusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * Requests one page of mates for the current page value and merges the reply into mates.
     * isLoaderVisible is passed straight through to NetworkCallHandler.
     */
    fun loadMates(isLoaderVisible: Boolean) {

        val params = HashMap<String, String?>()
        params["page"] = page.toString()

        val retrofit = Retrofit.Builder()

        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))

        // A new OkHttp client and Retrofit instance are built on every call. Each has 60-second
        // timeouts and AuthHeaderInterceptor in its chain.
        val apiClient: ApiInterface = retrofit.client(okHttpClient.build()).baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java)

        // The only request parameter is the page number, sent as a string.
        val call = apiClient.getBelnoNex(params)

        NetworkCallHandler(this, call, isLoaderVisible, this.getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun <T> onSuccess(jsonResponse: Response<T>) {

                try {
                    // A null body returns early, but the finally block still runs, so the progress
                    // bar is hidden and the view state is updated.
                    val jsonResponseMates = jsonResponse.body() as MatesModel? ?: return

                    val status = jsonResponseMates.status.valueOrEmpty()
                    val message = jsonResponseMates.message.valueOrEmpty()

                    when (status) {
                        "200" -> {
                            // Example: page 1 returns 20 items, so mates holds 20 and page becomes
                            // 2. If page 2 then returns 0 items, hasMoreData becomes false and
                            // page stays at 2. A null result throws inside the try, and the catch
                            // below logs it.
                            hasMoreData = jsonResponseMates.result!!.size > 0
                            if (hasMoreData) {
                                mates.addAll(jsonResponseMates.result!!)
                                page++
                            }
                        }
                        "401" -> {
                            // A return inside the try still runs the finally block, so
                            // updateListVisibility runs after logout as well.
                            logoutAndRedirect(this@AddMatesToChatActivity, message)

                            return
                        }
                        else -> {
                            showSnackbar(coordinatorLayout, message)

                            return
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                } finally {
                    // The finally block runs on every path through onSuccess: success, early
                    // return, or exception.
                    updateListVisibility(this@AddMatesToChatActivity)
                }

            }

            override fun onError(errorCode: Int, errorMessage: String) {

                // Show the error unless it is empty or the literal "null"
                if (errorMessage.isNotEmpty() && !errorMessage.equals("null", ignoreCase = true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }

                updateListVisibility(this@AddMatesToChatActivity)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_no_data -> run { onClickNoDataFound(v) }
        }
    }

    //region Listeners

    fun onClickNoDataFound(view: View) {
        // Paging state is reset and the adapter is set to null before the reload. The new reply is
        // then appended to an empty list, and updateListVisibility builds a fresh adapter.
        // searchText is not cleared, so an active query filters the reloaded page again.
        page = 1
        hasMoreData = false
        tvNoData.visibility = View.GONE
        recyclerView.adapter = null
        mates.clear()
        loadMates(true)
    }

    //endregion

    companion object {

        const val DEFAULT_INDEX = 0

        /**
         * Both network callbacks call this function, so every reply settles the progress bar and
         * the choice between list and empty-state text.
         */
        fun updateListVisibility(activity: AddMatesToChatActivity) {
            // Hide loader
            activity.progressBar.visibility = View.GONE

            // Update the view visibilities
            if (activity.mates.isNotEmpty()) {
                activity.recyclerView.visibility = View.VISIBLE
                activity.tvNoData.visibility = View.GONE

                // The adapter is created once over mates itself, so later pages added to the same
                // list only need notifyDataSetChanged. While a query is typed, the search runs
                // again, so the new page's matches show.
                if (activity.searchText.isNotBlank()) {
                    // The !! holds here because searchText only changes inside the listener stored
                    // in searchListener. A non-blank value therefore means that listener exists.
                    activity.searchListener!!.onQueryTextChange(activity.searchText)
                } else if (activity.recyclerView.adapter == null) {
                    activity.recyclerView.adapter = RecentChatAdapter(activity, "is_new_chat", activity.mates)
                } else {
                    activity.recyclerView.adapter!!.notifyDataSetChanged()
                }

            } else {
                // When mates is empty the list is hidden and the clickable empty-state text is
                // shown instead, even if an earlier page had loaded into a now-cleared list.
                activity.recyclerView.visibility = View.GONE
                activity.tvNoData.visibility = View.VISIBLE
            }
        }
    }
}
