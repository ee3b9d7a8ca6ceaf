/*
 * Lets the user pick interests from a three-column grid, filter them by name and submit the chosen
 * ids to the server. onCreate reads the launch type, wires up the views and calls fetchInterests.
 * That response fills the shared interests list, and updateListVisibility then shows either the
 * grid or a tappable no-data text. Search and submit both work from that same list: search builds
 * adapters over a filtered subset of the same item objects, and submit collects every item whose
 * is_selected is Y. The launch type decides whether up navigation appears and where a successful
 * submit leads.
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
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mingle.list.SelectInterestAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.savePreference
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.InterestModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import androidx.appcompat.app.AppCompatActivity

/**
 * The activity is its own click listener for the submit button and the no-data text; onClick
 * dispatches by view id.
 */
class SelectInterestActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var noDataText: AppCompatTextView
    private lateinit var submitButton: AppCompatButton
    /**
     * Backing list for the grid, refilled on each successful fetch. Search and submit read it, and
     * updateListVisibility hands this same list to the adapter.
     */
    private val interests = ArrayList<InterestModel.Result>()
    /**
     * Launch mode, which stays "is_interest" unless the intent supplies a type. "is_profile" and
     * "is_circle" turn on up navigation and make a successful submit finish with RESULT_OK.
     */
    private var type: String = "is_interest"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_interests)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.title = ""

        val extras = intent.extras
        if (extras != null) {
            val typeExtra = extras.getString("type")
            // A missing, empty or literal "null" string in any case keeps the default type, so an
            // extra of "NULL" behaves like no extra.
            if (!typeExtra.isNullOrEmpty() && !typeExtra.equals("null", ignoreCase = true)) {
                type = extras.getString("type")!!
            }
        }

        val toolbarTitle = findViewById<TextView>(R.id.tv_title)
        toolbarTitle.text = getString(R.string.select_your_interest)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        recyclerView = findViewById(R.id.recycler_view)
        noDataText = findViewById(R.id.tv_no_data)
        submitButton = findViewById(R.id.btn_submit)
        noDataText.setOnClickListener(this)
        submitButton.setOnClickListener(this)

        // Three columns; the adapter is attached only once data arrives, in updateListVisibility.
        val layoutManager = GridLayoutManager(this, 3)
        recyclerView.layoutManager = layoutManager

        if (type == "is_profile" || type == "is_circle") {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        fetchInterests()
    }

    /**
     * Builds a fresh Retrofit client on every call, with 60-second connect, read and write
     * timeouts and AuthHeaderInterceptor. It then requests the interest list through
     * NetworkCallHandler with a loading string.
     */
    fun fetchInterests() {
        val retrofit = Retrofit.Builder()
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .writeTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()
        val build = retrofit.client(okHttpClient).baseUrl(apiBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
        val apiInterface = build.create(ApiInterface::class.java)

        NetworkCallHandler(this, apiInterface.interestList(), true, getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    val model = jsonResponse.body() as InterestModel?
                    if (model != null) {
                        val status = valueOrEmpty(model.status)
                        val message = valueOrEmpty(model.message)

                        // Only status "200" replaces the list. "401" passes the message to
                        // logoutAndRedirect, and any other status shows it as a snackbar, leaving
                        // the list unchanged.
                        when (status) {
                            "200" -> {
                                interests.clear()
                                // The list is cleared before adding. If result is null, the !!
                                // throws after the clear and the catch logs it, so the list ends
                                // up empty and the no-data text appears.
                                interests.addAll(model.result!!)
                            }
                            "401" -> logoutAndRedirect(this@SelectInterestActivity, message)
                            else -> coordinatorLayout.showSnackbar(message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every success path, including a caught exception, so the views match
                // the list's current contents.
                updateListVisibility()
            }

            override fun onError(code: Int, message: String) {
                // A blank message or the literal text "null" is skipped; the views are still
                // refreshed afterwards.
                if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
                updateListVisibility()
            }
        })
    }

    /**
     * A non-empty list gets a new adapter over the full list, which also drops any active search
     * filter. An empty list shows the no-data text, which doubles as a retry button.
     */
    private fun updateListVisibility() {
        if (!interests.isEmpty()) {
            recyclerView.visibility = View.VISIBLE
            noDataText.visibility = View.GONE

            recyclerView.adapter = SelectInterestAdapter(this, type, interests)
        } else {
            recyclerView.visibility = View.GONE
            noDataText.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btn_submit -> onClickSubmit(v)

            R.id.tv_no_data -> onClickNoDataFound(v)
        }
    }

    /**
     * Retry: the text is hidden first, so nothing shows until the new fetch reaches
     * updateListVisibility.
     */
    fun onClickNoDataFound(view: View) {
        noDataText.visibility = View.GONE
        fetchInterests()
    }

    fun onClickSubmit(view: View) {
        // With nothing loaded there is nothing to submit, so the tap is ignored without feedback.
        if (interests.isEmpty()) return

        val ids = ArrayList<String>()
        ids.clear()

        // Example: items flagged "Y", "n" and "y" give two ids, because the comparison ignores
        // case.
        for (interest in interests) {
            if (interest.is_selected.equals("Y", ignoreCase = true)) {
                ids.add(interest.id!!)
            }
        }

        // If items are loaded but none is selected, the please-select message is shown instead of
        // sending a request.
        if (ids.isEmpty()) {
            val text = getString(R.string.please_select_interest)
            if (text.isNotEmpty() && !text.equals("null", ignoreCase = true)) {
                val snackbar = Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_LONG)
                snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                snackbar.show()
            }
        } else {
            // The action is always "add"; the ids go to manageInterest as a separate argument.
            val params = HashMap<String, String>()
            params["action"] = "add"

            val retrofit = Retrofit.Builder()
            val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .addInterceptor(AuthHeaderInterceptor(this))
                    .build()
            val build = retrofit.client(okHttpClient).baseUrl(apiBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
            val apiInterface = build.create(ApiInterface::class.java)

            NetworkCallHandler(this, apiInterface.manageInterest(params, ids), true, getString(R.string.loading), object : NetworkCallHandler.Listener {
                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val model = jsonResponse.body() as InterestModel?
                        if (model != null) {
                            val status = valueOrEmpty(model.status)
                            val message = valueOrEmpty(model.message)

                            when (status) {
                                "200" -> {
                                    coordinatorLayout.showSnackbar(message)

                                    // Stores the "is_interest" preference as "Y" before either
                                    // leaving the screen or opening the next one.
                                    savePreference(this@SelectInterestActivity, "is_interest", "Y")
                                    // When opened from profile or circle, the activity returns
                                    // RESULT_OK and closes. Otherwise NoCirclesActivity opens on
                                    // top and this activity is not finished.
                                    if (type == "is_profile" || type == "is_circle") {
                                        val intent = Intent()
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    } else {
                                        startActivity(Intent(this@SelectInterestActivity, NoCirclesActivity::class.java))
                                    }
                                }
                                "401" -> logoutAndRedirect(this@SelectInterestActivity, message)
                                "422" -> showAlertDialog(this@SelectInterestActivity, getString(R.string.alert), message, DismissDialogListener)
                                else -> coordinatorLayout.showSnackbar(message)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // Unlike the fetch handler, this leaves the views and selections as they are, so
                // the user can submit again.
                override fun onError(code: Int, message: String) {
                    if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                        val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                        snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                        snackbar.show()
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Starting index for the search loop.
         */
        const val DEFAULT_VALUE = 0
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        menuInflater.inflate(R.menu.search_menu, menu)

        val searchViewItem = menu.findItem(R.id.action_search)

        // enable search
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        var searchView: SearchView? = null
        if (searchViewItem != null) {
            // Get SearchView object.
            searchView = searchViewItem.actionView as SearchView?
            // Filter the list as the query text changes.
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Rebuilds the adapter on every text change using a case-insensitive substring
                // match on the trimmed query. For example, " ar " becomes "ar" and keeps "Art" and
                // "Guitar". An empty query matches every item, which restores the full list.
                override fun onQueryTextChange(newText: String): Boolean {
                    val query = newText.trim().toString()
                    var i = DEFAULT_VALUE
                    val filteredList = ArrayList<InterestModel.Result>()
                    while (i < interests.size) {
                        if (interests[i].name!!.toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(interests[i])
                        }
                        i++
                    }
                    // The filtered list holds the same item objects as interests, so submit reads
                    // their is_selected flags from the full list.
                    recyclerView.adapter = SelectInterestAdapter(this@SelectInterestActivity, type, filteredList)
                    recyclerView.adapter!!.notifyDataSetChanged()
                    // Returning false leaves the event to SearchView's default handling; the same
                    // is done for submit.
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
            })
        }
        // Links the search view to this activity's searchable configuration; this is skipped when
        // the menu has no search item.
        searchView?.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow hides the soft keyboard from the focused view, if any, then finishes. Other
        // items fall through to the superclass.
        return if (id == android.R.id.home) {
            val view = currentFocus
            if (view != null) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            finish()
            true
        } else super.onOptionsItemSelected(item)
    }
}
