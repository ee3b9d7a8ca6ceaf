/*
 * Shows paged search results as either mingles or mates, loaded from the filter endpoint with the
 * filters passed in the launching intent's extras. onCreate reads those extras, binds the views
 * and calls loadResults. Each successful page is appended to the mingles or mates list and
 * advances page, and updateViews then chooses between the list and the no-data text. onCount and
 * onStatusCode open another screen for one mingle and remember its index; onActivityResult later
 * writes the returned item back at that index. For mates, a toolbar search view filters the loaded
 * mates by name on the device.
 */
package com.taltarel.mingle

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.taltarel.R
import com.taltarel.models.FilterMingleModel
import com.taltarel.models.MatesModel
import com.taltarel.models.MingleModel
import com.taltarel.models.MingleModelAdd
import com.taltarel.restapi.ApiInterface
import app.mingle.list.MatesSearchAdapter
import app.mingle.list.MingleListAdapter
import app.listeners2.CountStatusListener
import app.details.SearchResultRefreshListener
import app.details.SearchResultScrollListener
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.SessionStore
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import java.util.concurrent.TimeUnit
import retrofit2.Call
import retrofit2.Response
import retrofit2.converter.gson.GsonConverterFactory
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

/**
 * Implements CountStatusListener, whose two callbacks both store the tapped index in
 * selectedPosition before starting a screen for a result.
 */
class SearchResultActivity : AppCompatActivity(), CountStatusListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var titleView: AppCompatTextView
    lateinit var tvNoData: AppCompatTextView
    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar

    /**
     * True only after a page came back with items; an empty page sets it false, and it starts
     * false before any load.
     */
    var hasMoreItems: Boolean = false
    /**
     * Index into mingles of the item last opened; onActivityResult replaces the element at this
     * index.
     */
    var selectedPosition: Int = Constants.zeroValue

    /**
     * Each list grows across pages and only the one matching searchType is filled. The adapters
     * are built over these same list objects, so addAll followed by notifyDataSetChanged is enough
     * to show a new page.
     */
    val mingles = ArrayList<MingleModel.Result>()
    val mates = ArrayList<MatesModel.Result>()
    /**
     * Number of the next page to request, starting at 1. It advances only after a non-empty page:
     * page 1 returning 10 items makes it 2, and if page 2 then returns none it stays 2.
     */
    var page: Int = 1
    /**
     * "mingles" selects mingle results; onSuccess treats any other value as mates, while
     * updateViews and the menu test for "mates" exactly.
     */
    var searchType = ""
    var keyword = ""
    /**
     * Raw text last typed in the search view; when it is not blank, updateViews filters instead of
     * showing the whole mates list.
     */
    var searchText = ""
    var distance = ""
    var startDate = ""
    var endDate = ""
    var latitude = ""
    var longitude = ""

    /**
     * Sends the item as JSON under "single_object" and btnType under "type"; request code 7 is
     * matched in onActivityResult, which reads the reply as a MingleModel.Result.
     */
    override fun onCount(btnType: String, pos: Int) {
        selectedPosition = pos
        if(mingles.isNotEmpty()) {
            val intent = Intent(this, MingleDetailsActivity::class.java)
            intent.putExtra("type", btnType)
            intent.putExtra("single_object", Gson().toJson(mingles[pos]))
            startActivityForResult(intent, 7)
        }
    }

    /**
     * Request code 6 is answered in onActivityResult, which reads the reply as a MingleModelAdd
     * wrapping the updated item.
     */
    override fun onStatusCode(pos: Int) {
        selectedPosition = pos
        if(mingles.isNotEmpty()) {
            val intent = Intent(this, CreateMingleActivity::class.java)
            intent.putExtra("single_object", Gson().toJson(mingles[pos]))
            startActivityForResult(intent, 6)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun loadResults(showShimmer: Boolean) {
        // The shimmer is started only when the caller asks for it; updateViews always stops and
        // hides it.
        if(showShimmer) {
            shimmerLayout.startShimmer()
            shimmerLayout.visibility = View.VISIBLE
        }
        val map = hashMapOf<String, String>()
        map["type"] = searchType
        map["keyword"] = keyword
        map["distance"] = distance
        map["start_date"] = startDate
        map["end_date"] = endDate
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["page"] = page.toString()
        map["distance"] = distance
        val retrofit = retrofit2.Retrofit.Builder()
        // Connect, read and write timeouts are 60 seconds each, and every request made by this
        // client passes through AuthHeaderInterceptor.
        val client = okhttp3.OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()
        val interfaces = retrofit.client(client).baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create<ApiInterface>(ApiInterface::class.java)
        // The selected interest ids from SessionStore are sent along with the filter map.
        val call: Call<FilterMingleModel> = interfaces.filterMingle(map, SessionStore.selectedInterestIds)
        NetworkCallHandler(
            this,
            call,
            false,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                // Status "200" appends the page, "401" logs out with the server message, and any
                // other status shows the message in a snackbar. An exception thrown here, such as
                // from a null in the result chain, is caught and printed, so updateViews still
                // runs.
                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val model = jsonResponse.body() as FilterMingleModel?
                        if (model != null) {
                            val status = model.status.valueOrEmpty()
                            val message = model.message.valueOrEmpty()
                            when (status) {
                                "200" -> {
                                    if (searchType == "mingles") {
                                        // An empty items list sets hasMoreItems false and leaves
                                        // page unchanged, so the next request asks for the same
                                        // page again.
                                        hasMoreItems = if (model.result!!.mingles!!.items!!.isNotEmpty()) {
                                            mingles.addAll(model.result!!.mingles!!.items!!)
                                            page++
                                            true
                                        } else false
                                    } else {
                                        // Reached for every searchType other than "mingles".
                                        hasMoreItems = if (model.result!!.mates!!.items!!.isNotEmpty()) {
                                            mates.addAll(model.result!!.mates!!.items!!)
                                            page++
                                            true
                                        } else false
                                    }
                                }
                                "401" -> {
                                    logoutAndRedirect(message)
                                }
                                else -> {
                                    coordinatorLayout.showSnackbar(message)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs even for a null body or a caught exception, so the loading indicators
                    // are always cleared.
                    updateViews()
                }

                override fun onError(statusCode: Int, message: String) {
                    // Skips a message that is empty or is the literal text "null"; any other
                    // message is shown in a snackbar with white text.
                    if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                    updateViews()
                }
            }
        )
    }

    /**
     * Hides the shimmer, progress bar and refresh spinner, then picks what to show. The mingle
     * adapter is created on the first non-empty result; after that only notifyDataSetChanged is
     * called, because the adapter already holds the mingles list.
     */
    private fun updateViews(){
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE
        progressBar.visibility = View.GONE
        if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.isRefreshing = false
        if(searchType == "mingles" && mingles.isNotEmpty()) {
            if (recyclerView.adapter == null) {
                recyclerView.visibility = View.VISIBLE
                tvNoData.visibility = View.GONE
                recyclerView.adapter =
                    MingleListAdapter(this, coordinatorLayout, mingles, "is_mingle", "")
            } else recyclerView.adapter!!.notifyDataSetChanged()
        }
        else if(searchType == "mates" && mates.isNotEmpty()) {
            // A name filter leaves an adapter over a filtered copy. While its query is typed, a load
            // runs the filter again, so loaded mates that match show; else it puts back the full list.
            if (searchText.isNotBlank()) {
                recyclerView.visibility = View.VISIBLE
                tvNoData.visibility = View.GONE
                searchText.trim().filterMates()
            } else if ((recyclerView.adapter as MatesSearchAdapter?)?.items !== mates) {
                recyclerView.visibility = View.VISIBLE
                tvNoData.visibility = View.GONE
                recyclerView.adapter = MatesSearchAdapter(this, mates)
            } else recyclerView.adapter!!.notifyDataSetChanged()
        }
        else{
            // Reached when the list for searchType is empty, or when searchType is neither value;
            // in that last case the mates text is shown.
            recyclerView.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
            if (searchType == "mingles") tvNoData.text = getString(R.string.no_mingles_found)
            else tvNoData.text = getString(R.string.no_mates_found)
        }
    }

    /**
     * Both branches reject a missing extra, an empty one or the literal text "null", then replace
     * the item at selectedPosition and redraw only that row.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //mingle details
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            //update list
            val singleObject = data.getStringExtra("single_object")
            if(singleObject != null && singleObject.isNotEmpty() && !singleObject.equals("null", ignoreCase = true)) {
                val result =
                    Gson().fromJson(data.getStringExtra("single_object"), MingleModel.Result::class.java)
                if (result != null) {
                    mingles[selectedPosition] = result
                    recyclerView.adapter!!.notifyItemChanged(selectedPosition)
                }
            }
        }
        //mingle create
        else if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
            //update list
            val singleObject = data.getStringExtra("single_object")
            if(singleObject != null && singleObject.isNotEmpty() && !singleObject.equals("null", ignoreCase = true)) {
                val model = Gson().fromJson(data.getStringExtra("single_object"), MingleModelAdd::class.java)
                // The create screen answers with a wrapper model; only its result field is written
                // into the list.
                if(model.result != null) {
                    mingles[selectedPosition] = model.result!!
                    recyclerView.adapter!!.notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    override fun onBackPressed() {
        // When backPress() returns true the back press is consumed and the activity stays open.
        if (JCVideoPlayer.backPress()) return
        super.onBackPressed()
    }

    /**
     * The extras are read before the views are set up, because the background colour, the menu and
     * loadResults all depend on searchType. loadResults runs last, after every lateinit view it
     * touches has been bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_result)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        val extras = intent.extras
        if (extras != null) {
            searchType = extras.getString("type").valueOrEmpty()
            keyword = extras.getString("keyword").valueOrEmpty()
            distance = extras.getString("distance").valueOrEmpty()
            startDate = extras.getString("start_date").valueOrEmpty()
            endDate = extras.getString("end_date").valueOrEmpty()
            latitude = extras.getString("latitude").valueOrEmpty()
            longitude = extras.getString("longitude").valueOrEmpty()
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        titleView = findViewById(R.id.tv_title)
        titleView.text = getString(R.string.search_result)
        tvNoData = findViewById(R.id.tv_no_data)
        shimmerLayout = findViewById(R.id.shimmer_layout)
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        progressBar = findViewById(R.id.progress_bar)
        // Light gray for mingles and white for anything else.
        if(searchType == "mingles") coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.light_gray))
        else coordinatorLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        // The refresh and scroll listeners are given this activity, and the scroll listener also
        // gets the same layout manager the list uses.
        swipeRefreshLayout.setOnRefreshListener(SearchResultRefreshListener(this))
        recyclerView.addOnScrollListener(SearchResultScrollListener(this, linearLayoutManager))
        loadResults(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = this.menuInflater
        inflater.inflate(R.menu.search_menu, menu)

        val menuItem = menu.findItem(R.id.action_search)
        // The search action appears only for mates results.
        menuItem.setVisible(searchType == "mates")

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val mSearchView = menuItem.actionView as SearchView

        mSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            // Returns false, which leaves the default handling in place, after storing the raw
            // text for updateViews and filtering on a trimmed copy.
            override fun onQueryTextChange(newText: String): Boolean {
                searchText = newText
                newText.trim().toString().filterMates()
                return false
            }
        })

        // Ties the search view to this activity's searchable configuration.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow closes this screen.
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        // Stops any playing video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos()
    }

    // Shows the mates whose first or last name contains this query, ignoring case
    private fun String.filterMates() {
        // Each call builds a fresh copy and a new adapter over it, so the mates list itself is
        // never changed. An empty query matches every mate, since every name contains "". For
        // example, "AN" becomes "an" and matches "Dana".
        val filteredList = ArrayList<MatesModel.Result>()
        for (item in mates) {
            if (item.first_name!!.toLowerCase()
                    .contains(this.toLowerCase()) || item.last_name!!.toLowerCase()
                    .contains(this.toLowerCase())
            ) filteredList.add(item)
        }
        recyclerView.adapter = MatesSearchAdapter(this@SearchResultActivity, filteredList)
        recyclerView.adapter!!.notifyDataSetChanged()
    }

    /**
     * Runs the same onRefresh that the swipe-refresh layout is given, using a newly created
     * listener.
     */
    fun onClickNoDataFound(view: View) {
        SearchResultRefreshListener(this).onRefresh()
    }

    companion object Constants {
        /**
         * Starting value of selectedPosition.
         */
        const val zeroValue: Int = 0
    }
}
