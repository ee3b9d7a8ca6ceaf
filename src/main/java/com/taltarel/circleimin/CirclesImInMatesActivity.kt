package com.taltarel.circleimin

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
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
import app.listeners2.StartProgressListener
import app.mingle.list.CircleMatesAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.taltarel.R
import com.taltarel.models.CircleImInModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.core.pagination.PaginationScrollListener
import java.util.concurrent.TimeUnit

/**
 * Lists the circles the user is in, one page at a time. Tapping a circle opens
 * CirclesImInActivity, and the copy it returns replaces that entry in results.
 */
class CirclesImInMatesActivity : AppCompatActivity(), View.OnClickListener, StartProgressListener {

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_no_data -> onClickNoDataFound(v)
        }
    }
    /**
     * The position is kept so onActivityResult knows which entry of results to update. Nothing
     * opens while results is empty.
     */
    override fun onProgress(position: Int) {
        //GET THE INSTANCE OF RESULT CLASS TO OPEN INSIDE ACTIVITY
        // The position is in the list shown, which a search may have narrowed.
        selectedPosition = results.indexOf((recyclerView.adapter as CircleMatesAdapter).items[position])

        if (!results.isEmpty()) {

            val intent = Intent(this, CirclesImInActivity::class.java)
            intent.putExtra("single_object", Gson().toJson(results[selectedPosition]))
            // Request code 10 must match the check in onActivityResult.
            startActivityForResult(intent, 10)
        }
    }

    override fun onStartProgress() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10) {

            if (resultCode == Activity.RESULT_OK && data != null) {

                val singleObject = data.getStringExtra("single_object")
                if (singleObject != null &&
                    singleObject.length > 0 &&

                    !singleObject.equals(
                        "null",
                        true
                    )
                ) {
                    val socialCircleModel = Gson().fromJson(
                        data.getStringExtra("single_object"),
                        CircleImInModel.Result::class.java
                    )
                    // Only a parsed circle replaces the stored one, and only that row is redrawn.
                    if (null != socialCircleModel) {

                        // Updated in place, so a search's list shows the change as well.
                        results[selectedPosition].circle_mates = socialCircleModel.circle_mates
                        recyclerView.adapter!!.notifyItemChanged(selectedPosition)

                    }
                }

            }
        }
    }

    /**
     * Contains CoordinatorLayout object
     */
    lateinit var coordinatorLayout: CoordinatorLayout

    /**
     * Recyclerview
     */
    lateinit var recyclerView: RecyclerView

    /**
     * No Data TextView
     */
    lateinit var noDataText: AppCompatTextView

    /**
     * Progressbar
     */
    lateinit var progressBar: ProgressBar

    /**
     * Position of the circle opened to show its mates
     */
    var selectedPosition = DEFAULT_INDEX

    /**
     * Current Page
     */
    var page = 1

    /**
     * Boolean value check dataset end is reached or not by initially setting it false
     */
    var hasMore = false

    /*
    * Contains the List of circles the user is in
    *
    * */
    val results = ArrayList<CircleImInModel.Result>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mates)
        //GET REFERENCE TOOLBAR
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false) //HIDE DEFAULT TITLE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //SHOW BACK BUTTON
        toolbar.title = ""

        /**
         * Text View for displaying toolbar title
         */
        val textView: TextView = findViewById(R.id.tv_title)
        //SETTING TOOLBAR TITLE
        textView.text = getString(R.string.circles_im_in)
        // Contains CoordinatorLayout object
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        // Recyclerview
        recyclerView = findViewById(R.id.recycler_view)
        // No Data TextView
        noDataText = findViewById(R.id.tv_no_data)
        // Progressbar
        progressBar = findViewById(R.id.progress_bar)
        // SETTING LISTENER OF NO DATA TEXT
        noDataText.setOnClickListener(this)
        // Linear Layout Manager
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager
        // ADDING ENDLESS RECYCLER VIEW SCROLL
        recyclerView.addOnScrollListener(PaginationScrollListener(this, linearLayoutManager))
       // LOADING THE INITIAL PAGE
        fetchPage(true)
    }

    /**
     * Resets paging to page 1 and refetches. Dropping the adapter makes updateList build a new
     * CircleMatesAdapter instead of notifying the old one.
     */
    fun onClickNoDataFound(view: View) {


        page = 1
        hasMore = false
        noDataText.visibility = View.GONE
        recyclerView.adapter = null
        results.clear()
        fetchPage(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.search_menu, menu)
        val menuItem = menu.findItem(R.id.action_search)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        var searchView: SearchView? = null
        if (menuItem != null) {
            searchView = menuItem.actionView as SearchView
            // Searching action when the user types text
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {

                    // Filtering runs on every text change and only over the pages already loaded;
                    // no request is sent.
                    this@CirclesImInMatesActivity.query(newText.trim())
                    return false
                }
            })
        }
        if (searchView != null) {
            /**
             * Here the name of this activity is set which will be used in order to get the result
             * from this activity
             */
            searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        }
        return super.onCreateOptionsMenu(menu)
    }

      /**
       * Start search operation
     */
    private fun query(query: String) {
        // Case-insensitive substring match on first or last name. For example, "an" matches
        // "Anna", and an empty query keeps every loaded circle.
        val filteredResults: List<CircleImInModel.Result> =
            results.filter {
                it.first_name!!.toLowerCase().contains(
                        query.toLowerCase()
                    ) || it.last_name!!.toLowerCase().contains(
                        query.toLowerCase()
                    )
            }

        // The filtered list gets its own adapter. The next updateList puts back an adapter over
        // results.
        recyclerView.adapter =

            CircleMatesAdapter(
                this,
                filteredResults as ArrayList<CircleImInModel.Result>
            )
        recyclerView.adapter!!.notifyDataSetChanged()

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {
        this.currentFocus?.let {
            val inputManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        finish()
        true
    } else super.onOptionsItemSelected(item)

    /**
     * This function is used to fetch new page from the server
     */
    fun fetchPage(showDialog: Boolean) {
        // Create a very simple REST adapter which points the API endpoint.

        val map = HashMap<String, String>()
        // page starts at 1 and advances only after a page with items. A failed or empty response
        // leaves it unchanged, so the next fetch asks for the same page.
        map["page"] = page.toString()

        // A new client with 60-second connect, read and write timeouts is built for every page.
        // Each request passes through AuthHeaderInterceptor.
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.client(OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this)).build())
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())

        // Create an instance of the API interface.
        val apiInterface: ApiInterface = retrofitBuilder.build().create(ApiInterface::class.java)
        // Create a call instance for loading the circles the user is in.
        val call: Call<CircleImInModel> = apiInterface.circleImIn(map)
        //CALL METHOD TO MAKE NETWORK CALL RETROFIT CALL, HANDLE RESPONSE AND CALL REQUIRED CALLBACKS
        NetworkCallHandler(this, call, showDialog, getString(R.string.loading), object : NetworkCallHandler.Listener {

            override fun <T> onSuccess(jsonResponse: Response<T>) {

                try {
                    //GETTING RESPONSE FROM NETWORK
                    val circleImInModel = jsonResponse.body() as CircleImInModel?
                    //CHECKING IF RESPONSE BODY IS NULL OR NOT

                    circleImInModel?.let {

                        // status is compared as text, so only the exact strings "200" and "401"
                        // get special handling. Every other value shows the message in a snackbar.
                        val status = valueOrEmpty(it.status)
                        val message = valueOrEmpty(it.message)
                        when (status) {
                            "200" -> {
                                    //RESPONSE STATUS 200, OK
                                hasMore = if (it.result!!.size > DEFAULT_INDEX) {

                                    // Items are appended and page advanced only when the page is
                                    // non-empty. A page of size 0 (DEFAULT_INDEX) sets hasMore to
                                    // false.
                                    results.addAll(it.result!!)
                                    page++
                                    true
                                } else false
                            }
                            //RESPONSE STATUS 401, UNAUTHORIZED
                            "401" ->
                                logoutAndRedirect(this@CirclesImInMatesActivity, message)
                            else -> {
                                //ANY OTHER STATUS OTHER THAN 200 AND 401
                                showSnackbar(coordinatorLayout, message)
                            }

                        }
                    }
                } catch (e: Exception) {
                    // An exception while reading the body is only logged. updateList still runs
                    // below, so the progress bar is always hidden.
                    e.printStackTrace()
                }
                //CALLING NON-VIEW FUNCTION WITH ARGUMENT REFERENCE
                updateList(this@CirclesImInMatesActivity)
            }

            // The snackbar is skipped for an empty or literal "null" message, but updateList still
            // runs to hide the progress bar.
            override fun onError(
                @Suppress("UNUSED_PARAMETER") errorCode: Int,
                message: String
            ) {
                //WHEN ERROR STRING IS NOT EMPTY
                if (message.isNotEmpty() && !message.equals(
                        "null",
                        true
                    )
                ) {
                    //SHOW SNACKBAR WITH MESSAGE STRING
                    val snackbar =
                        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    //CHANGING SNACKBAR TEXT COLOR
                    val sbView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
                    sbView.setTextColor(Color.WHITE)
                    snackbar.show()
                }
                //CALL FUNCTION TO UPDATE LIST
                updateList(this@CirclesImInMatesActivity)
            }
        })
    }

    /** NON - VIEW CONTROLLER LEVEL FUNCTIONS */
    companion object {

        /**
         * Default selected position, also the size of an empty page
         */
        private const val DEFAULT_INDEX = 0

        /**
         * This function finally updates the recyclerview list after each page fetch
         */
        fun updateList(activity: CirclesImInMatesActivity) {
            // Runs after every fetch, whether it succeeded or failed. An adapter over results is
            // built when none over results is set, and later calls only notify it.
            with(activity) {
                progressBar.visibility = View.GONE
                if (!results.isEmpty()) {
                    recyclerView.visibility = View.VISIBLE
                    noDataText.visibility = View.GONE
                    //LIST HAS DATA
                    val circleMatesAdapter: CircleMatesAdapter?
                    //IF NO ADAPTER OVER RESULTS IS SET
                    if ((recyclerView.adapter as CircleMatesAdapter?)?.items !== results) {
                        // ADAPTER FOR RECYCLER VIEW
                        circleMatesAdapter =
                            CircleMatesAdapter(
                                activity,
                                results
                            )
                        recyclerView.adapter = circleMatesAdapter
                    } else {
                        //REFRESH THE EXISTING ADAPTER
                        recyclerView.adapter!!.notifyDataSetChanged()
                    }
                } else {
                    // With no loaded circles the no-data text is shown; tapping it restarts from
                    // page 1.
                    recyclerView.visibility = View.GONE
                    noDataText.visibility = View.VISIBLE
                }
            }
        }

    }
}
