/*
 * Shows a paged list of mates for the circle id passed in the launching intent and lets the user
 * filter it by first or last name from a search menu. loadMates builds a Retrofit service for
 * every request and sends the circle id, a fixed circle type and the current page. On a "200"
 * reply it appends to the shared mates list and advances page, and the companion's updateViews
 * then sets the list, empty text and progress bar. hasMorePages and mates are public JVM fields,
 * and the scroll listener is handed this activity. onNotice records that a mate was added so the
 * up button can return RESULT_OK.
 */
package com.taltarel.activities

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
import app.listeners.AddMatesScrollListener
import app.listeners2.TripleStringListener
import app.mingle.list.AddLinkMatesAdapter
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
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Of the TripleStringListener callbacks, only onNotice has an effect here; onDataReceived is left
 * empty.
 */
class AddMatesActivity : AppCompatActivity(),
    View.OnClickListener,
    TripleStringListener {

    companion object {

        private const val DEFAULT_VALUE = 0

        /**
         * Called after every response, success or error, so the progress bar is always hidden
         * afterwards. The adapter is built when none over mates is attached (a search leaves one over
         * a filtered copy); otherwise later pages only trigger a refresh of the existing one.
         */
        fun updateViews (activity: AddMatesActivity) {
            activity.progressBar.visibility = View.GONE
            if (activity.mates.isNotEmpty ()) {
                activity.recyclerView.visibility = View.VISIBLE
                activity.tvNoData.visibility = View.GONE
                // Reference comparison, not equals: an empty search copies every mate into a new
                // list with equal contents, and that adapter must still be replaced by one over
                // mates itself.
                if ((activity.recyclerView.adapter as AddLinkMatesAdapter?)?.arrayList !== activity.mates) {
                    activity.recyclerView.adapter = AddLinkMatesAdapter (
                        activity, activity.circleId, "is_add_mates", activity.mates)
                } else {
                    // Later pages are appended to mates in place, so the attached adapter already
                    // holds them and only needs a refresh.
                    activity.recyclerView.adapter?.notifyDataSetChanged ()
                }
            }
            else {
                // Also reached when the first request fails or a "200" reply is empty, so the
                // tappable no-data text is what lets the user retry.
                activity.recyclerView.visibility = View.GONE
                activity.tvNoData.visibility = View.VISIBLE
            }
        }
    }

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvNoData: AppCompatTextView
    lateinit var progressBar: ProgressBar
    private var mateAdded = false
    /**
     * One-based number of the next page to request; it advances only when a page brings at least
     * one result.
     */
    private var page = 1
    /**
     * True only when the last successful reply held at least one result.
     */
    @JvmField var hasMorePages = false
    /**
     * Accumulates every loaded page; the adapter built in updateViews holds this same list rather
     * than a copy.
     */
    @JvmField val mates = ArrayList <MatesModel.Result> ()
    /**
     * Stays empty when the intent has no extras, the extra is missing or empty, or it reads
     * "null".
     */
    private var circleId = ""

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate (savedInstanceState)
        setContentView (R.layout.activity_mates)

        val tbMain: Toolbar = findViewById (R.id.toolbar)
        setSupportActionBar (tbMain)
        supportActionBar!!.setDisplayShowTitleEnabled (false)
        supportActionBar!!.setDisplayHomeAsUpEnabled (true)
        tbMain.title = ""

        intent.extras?.let {
            val extraCircleId = it.getString ("circle_id")
            this.circleId = if (extraCircleId != null &&
                extraCircleId.isNotEmpty () && !extraCircleId.equals("null", true)) {
                extraCircleId // circle id
            } else {
                ""
            }
        }

        val tvTitle: TextView = findViewById (R.id.tv_title)
        tvTitle.text = getString (R.string.add_mates)

        coordinatorLayout = findViewById (R.id.coordinator_layout)
        recyclerView = findViewById (R.id.recycler_view)
        tvNoData = findViewById (R.id.tv_no_data)
        progressBar = findViewById (R.id.progress_bar)

        tvNoData.setOnClickListener (this)

        val layoutManager = LinearLayoutManager (this)
        recyclerView.layoutManager = layoutManager
        // The scroll listener is given this activity and the same layout manager it needs to track
        // position.
        recyclerView.addOnScrollListener (AddMatesScrollListener (this, layoutManager))

        // The first load passes true, so NetworkCallHandler is asked to show progress with the
        // loading text.
        loadMates (true)
    }

    override fun onClick (view: View) {
        when (view.id) {
            R.id.tv_no_data -> {
                onClickNoDataFound (view)
            }
        }
    }

    /**
     * Resets paging before reloading from page 1; the adapter is dropped before mates is cleared,
     * so updateViews will find no adapter over mates and build a fresh one.
     */
    fun onClickNoDataFound (view: View) {
        this.page = 1
        this.hasMorePages = false
        tvNoData.visibility = View.GONE
        recyclerView.adapter = null
        mates.clear ()
        loadMates (true)
    }

    fun loadMates (isProgressable: Boolean) {

        // Request parameters are sent as strings, so page 3 goes out as "3".
        val map = HashMap <String, String> ()
        map["circle_id"] = this.circleId
        map["circle_type"] = "main"
        map["page"] = this@AddMatesActivity.page.toString()

        val retrofit = Retrofit.Builder()

        // A new client with 60-second connect, read and write timeouts and the auth header
        // interceptor is built on every call.
        val client = OkHttpClient.Builder()
            .connectTimeout (60, TimeUnit.SECONDS)
            .readTimeout (60, TimeUnit.SECONDS)
            .writeTimeout (60, TimeUnit.SECONDS)
            .addInterceptor (AuthHeaderInterceptor(this))
            .build()

        val service = retrofit.client(client)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create (ApiInterface:: class.java)

        val call: Call<MatesModel> = service.getMates (map)

        // NetworkCallHandler is given the call, the progress flag and the loading text; the
        // listener below receives the outcome.
        NetworkCallHandler (
            this,
            call,
            isProgressable,
            getString (R.string.loading),
            object : NetworkCallHandler.Listener {

                override fun <T> onSuccess (jsonResponse: Response <T>) {
                    try {
                        // A null body skips all handling, leaving state unchanged, and falls
                        // through to updateViews.
                        val matesModel = jsonResponse.body() as MatesModel?
                        matesModel?.let {
                            // Status arrives as text and is matched as a string; valueOrEmpty
                            // turns a missing status into a value that falls to the else branch.
                            val status = it.status.valueOrEmpty ()
                            val message = it.message.valueOrEmpty ()
                            when (status) {
                                "401" -> {
                                    // A "401" status logs the user out with the server's message.
                                    logoutAndRedirect (this@AddMatesActivity, message)
                                }
                                "200" -> {
                                    val result = it.result
                                    // An empty page sets hasMorePages to false and keeps page as
                                    // it is; for example, if page 3 comes back with no rows, page
                                    // stays 3. A null result throws here and is caught below.
                                    this@AddMatesActivity.hasMorePages = result!!.size > 0
                                    if (this@AddMatesActivity.hasMorePages) {
                                        this@AddMatesActivity.mates.addAll (it.result!!)
                                        page++
                                    }
                                }
                                else -> {
                                    // Any status other than "200" or "401" only shows the server
                                    // message.
                                    showSnackbar (coordinatorLayout, message)
                                }
                            }
                        }
                    } catch (exception: Exception) {
                        // Exceptions are printed and swallowed so that updateViews below still
                        // hides the progress bar.
                        exception.printStackTrace ()
                    }
                    updateViews (this@AddMatesActivity)
                }

                override fun onError (errorCode: Int, message: String) {
                    // Error text is shown only when it is non-empty and not "null" in any case;
                    // the snackbar text is forced to white.
                    if (message.isNotEmpty () && !message.equals (
                            "null", true)) {
                        val snackbar = Snackbar.make (coordinatorLayout, message,
                            Snackbar.LENGTH_LONG)
                        val textView = snackbar.view.findViewById <TextView> (R.id.snackbar_text)
                        textView.setTextColor (Color.WHITE)
                        snackbar.show ()
                    }
                    updateViews (this@AddMatesActivity)
                }
            }
        )
    }

    override fun onCreateOptionsMenu (menu: Menu): Boolean {
        menuInflater.inflate (R.menu.search_menu, menu)
        val searchItem = menu.findItem (R.id.action_search)
        val searchManager = getSystemService (Context.SEARCH_SERVICE) as SearchManager

        lateinit var searchView: SearchView

        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
            searchView.setOnQueryTextListener (object : SearchView.OnQueryTextListener {

                override fun onQueryTextSubmit (query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange (newText: String): Boolean {
                    // Matching is a case-insensitive substring test in the default locale on first
                    // or last name; for example, "an" matches first name "Anna" or last name
                    // "Bryant", and an empty query matches all mates.
                    val searchText = newText.trim ().toString ()

                    val matesList = ArrayList <MatesModel.Result> ()

                    for (result in mates) {
                        if (result.first_name!!.lowercase(Locale.getDefault())
                                .contains (searchText.lowercase(Locale.getDefault())) ||
                            result.last_name!!.lowercase(Locale.getDefault())
                                .contains (searchText.lowercase(Locale.getDefault()))) {
                            matesList.add (result)
                        }
                    }

                    // Each keystroke attaches a new adapter over the filtered copy, while mates
                    // itself is left untouched.
                    recyclerView.adapter = AddLinkMatesAdapter (
                        this@AddMatesActivity, circleId, "is_add_mates", matesList)
                    recyclerView.adapter?.notifyDataSetChanged ()
                    // Returning false leaves the SearchView to do its default handling.
                    return false
                }

            })
        }

        // Links the search configuration declared for this activity's component to the search
        // view.
        searchView.setSearchableInfo (
            searchManager.getSearchableInfo (componentName)
        )

        return super.onCreateOptionsMenu (menu)
    }

    override fun onOptionsItemSelected (item: MenuItem): Boolean {

        return when (item.itemId) {
            android.R.id.home -> {
                // The keyboard is hidden from whichever view has focus before the screen closes.
                currentFocus?.let {
                    val imm = getSystemService (Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow (it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

                // RESULT_OK is set only after onNotice has fired. Otherwise the caller gets the
                // default result.
                if (mateAdded) {
                    setResult (Activity.RESULT_OK, Intent ())
                    finish ()
                }
                else {
                    finish ()
                }

                true
            }
            else -> super.onOptionsItemSelected (item)
        }
    }

    /**
     * The circleId argument is ignored; any notice marks that a mate was added.
     */
    override fun onNotice (circleId: String) {
        this.mateAdded = true
    }

    override fun onDataReceived (circleId: String, innerCircleId: String, name: String) {
        // not used on this screen
    }
}
