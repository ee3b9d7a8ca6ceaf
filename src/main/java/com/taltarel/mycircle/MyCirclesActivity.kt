/*
 * Shows the user's circles in a list loaded from the server, lets the user filter them by name,
 * and opens screens to create circles, add mates or link mates to an inner circle. onCreate binds
 * the views, reads the "type" extra to show either the create-circle button with its one-time
 * guide or the go-to button, then calls fetchMyCircles. A fetch whose body reports status "200"
 * replaces the shared myCircleResults list, and the success path, the error path and a null body
 * all end in updateViewState, which adds an add-inner-circle tile to each circle and builds a new
 * adapter. Screens started with request code 11 that return RESULT_OK cause a refetch without
 * progress and set hasChanged, which is passed back as RESULT_OK when this screen closes.
 */
package com.taltarel.mycircle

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
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners2.TripleStringListener
import app.mingle.list.MyCirclesAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import app.mingle.widget.showcase.AlternateAnimationFactory
import app.mingle.widget.showcase.GuidePrefsManager
import app.mingle.widget.showcase.GuideView
import app.mingle.widget.showcase.StandardAnimationFactory
import app.mingle.widget.showcase.shape.TargetShape
import app.mingle.widget.showcase.target.ViewTarget
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.activities.AddMatesActivity
import com.taltarel.activities.LinkMatesActivity
import com.taltarel.activities.SelectCirclesActivity
import com.taltarel.mingle.TaltaRelActivity
import com.taltarel.models.MyCircleModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * The listener callbacks start their screens with request code 11, so what they return is handled
 * in onActivityResult like the create-circle screen.
 */
class MyCirclesActivity : AppCompatActivity(), TripleStringListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tvNoData: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    lateinit var btnCreateCircle: FloatingActionButton
    lateinit var btnGoToTaltaRel: AppCompatButton
    /**
     * Set once any screen started with code 11 returns RESULT_OK and never cleared, so leaving by
     * back or by the home arrow then returns RESULT_OK to the caller.
     */
    private var hasChanged = false

    /**
     * The full list from the last status-"200" response; filter only reads it, so clearing the
     * search text shows every circle again.
     */
    val myCircleResults = ArrayList<MyCircleModel.Result>()
    /**
     * "is_interest" shows the go-to button; any other value, including a missing or "null" extra,
     * shows the create-circle button.
     */
    var circleType = ""

    companion object {

        /**
         * update view state as per number of results
         * @param activity MyCirclesActivity
         */
        private fun updateViewState(activity: MyCirclesActivity) {
            // An empty list hides the recycler and shows tvNoData, which onClickNoDataFound uses
            // to retry the fetch.
            if (activity.myCircleResults.isNotEmpty()) {
                activity.apply {
                    recyclerView.visibility = View.VISIBLE
                    tvNoData.visibility = View.GONE

                    // append an "add inner circle" entry to the inner circles of each circle
                    for (result in myCircleResults) {
                        // InnerCircle is an inner class of Result, so a throwaway Result is needed
                        // to create it; the placeholder itself is never added to any list.
                        val placeholder = MyCircleModel().Result()

                        val innerCircle = placeholder.InnerCircle()
                        // Id "0" marks the tile, and the check below looks for that id so repeated
                        // updates add only one tile per circle.
                        innerCircle.id = "0"
                        innerCircle.name = getString(R.string.add_inner_circle)
                        innerCircle.total_mates = "0"

                        var circleId = result.id

                        // For example, an id of "42" is kept, while an id of "", "null" or "NULL"
                        // becomes "" before it is stored on the tile.
                        circleId = if (circleId?.isNotEmpty() == true && !circleId.equals("null", true))
                            circleId else ""

                        innerCircle.circle_id = circleId

                        // Every result must carry a non-null inner circle list, or this throws.
                        // A list kept from an earlier update has its tile already.
                        if (result.inner_circle!!.none { it.id == "0" }) result.inner_circle!!.add(innerCircle)
                    }


                    // A new adapter is set on each update, which also replaces any filtered
                    // adapter that filter had set.
                    recyclerView.adapter = MyCirclesAdapter(this, coordinatorLayout, myCircleResults)
                }
            } else {
                activity.apply {
                    recyclerView.visibility = View.GONE
                    tvNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Sends the circle id, inner circle id and name as extras to LinkMatesActivity.
     */
    override fun onDataReceived(circleId: String, innerCircleId: String, name: String) {
        // open LinkMatesActivity
        Intent(this, LinkMatesActivity::class.java).apply {
            putExtra("circle_id", circleId)
            putExtra("inner_circle_id", innerCircleId)
            putExtra("name", name)

            startActivityForResult(this, 11)
        }
    }

    /**
     * Opens AddMatesActivity for the given circle, with its id as the only extra.
     */
    override fun onNotice(circleId: String) {
        val intent = Intent(this, AddMatesActivity::class.java)
        intent.putExtra("circle_id", circleId)
        startActivityForResult(intent, 11)
    }

    /**
     * Fetch my circle list
     */
    fun fetchMyCircles(isProgress: Boolean) {
        // fetch all circle

        val retrofitBuilder = Retrofit.Builder()

        // The client and Retrofit instance are built again on every fetch, each with 60-second
        // connect, read and write timeouts and an interceptor built from this activity.
        val client = OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()

        val retrofit = retrofitBuilder
                .client(client)
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)

        val call = retrofit.getMyCircle()

        // onCreate and onClickNoDataFound pass true for isProgress, while onActivityResult passes
        // false so a refresh after a returning screen is quiet.
        NetworkCallHandler(this, call, isProgress, getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun onError(errorCode: Int, errorBody: String) {
                // The error text is shown only when it is non-empty and not the literal "null",
                // and the view state is still updated so the old list or the empty text stays
                // consistent.
                if (errorBody.isNotEmpty() && !errorBody.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, errorBody, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }

                updateViewState(this@MyCirclesActivity)
            }

            override fun <T> onSuccess(response: Response<T>) {
                try {
                    // A null body returns here, but the finally block below still runs
                    // updateViewState.
                    val myCircleModel = response.body() as MyCircleModel?
                            ?: return

                    val statusCode = myCircleModel.status.valueOrEmpty()
                    val message = myCircleModel.message.valueOrEmpty()

                    // The status compared is the body's own status field, not the HTTP code: "200"
                    // replaces the list, "401" logs out with the server's message, and any other
                    // value shows the message and keeps the old list.
                    when (statusCode) {
                        "200" -> {
                            myCircleResults.clear()
                            // If result is null the exception is caught below after the clear, so
                            // the list ends up empty and the no-data text is shown.
                            myCircleResults.addAll(myCircleModel.result!!)
                        }
                        "401" -> {
                            logoutAndRedirect(message)
                        }
                        else -> {
                            coordinatorLayout.showSnackbar(message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    updateViewState(this@MyCirclesActivity)
                }

            }

        })
    }

    /**
     * When a started screen reports a change, view list of user circles again
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other code, or a code-11 result other than RESULT_OK, leaves the list as it is.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            hasChanged = true
            // view myCircle list again
            fetchMyCircles(false)
        }
    }

    /**
     * Override on back button
     */
    override fun onBackPressed() {
        // Hides the soft keyboard from whichever view holds focus before the screen closes.
        val view = currentFocus
        if (view != null) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // Without a change the result is left untouched, so the caller gets the platform default
        // of RESULT_CANCELED.
        if (hasChanged) {
            setResult(Activity.RESULT_OK, Intent())
        }

        finish()
        super.onBackPressed()
    }

    fun onClickCreateCircle(view: View) {
        Intent(this, SelectCirclesActivity::class.java).apply {
            // The "is_circle" type is sent to SelectCirclesActivity, and its result comes back
            // through request code 11.
            putExtra("type", "is_circle")
            startActivityForResult(this, 11)
        }
    }

    fun onClickGoToTaltaRel(view: View) {
        Intent(this, TaltaRelActivity::class.java).apply {
            // Clearing the task removes this screen and everything behind it, leaving
            // TaltaRelActivity as the new root.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(this)
        }
        // This screen is also finished directly after the new task is started.
        finish()
    }

    fun onClickNoDataFound(view: View) {
        // The no-data text is hidden while the fetch runs; updateViewState shows it again if the
        // list is still empty.
        tvNoData.visibility = View.GONE
        fetchMyCircles(true)
    }

    /**
     * On Create
     * @param savedInstanceState Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_circle)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The action bar is non-null here because setSupportActionBar was just called with the
        // toolbar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.title = ""

        val bundle = intent.extras

        bundle?.apply {
            // Inside the Bundle's apply, getString reads the "type" extra, and a blank or "null"
            // value is stored as "".
            getString("type")?.apply {
                circleType = if (isNotEmpty() && !equals("null", true))
                    this else ""
            }
        }

        // initialization

        // title
        findViewById<TextView>(R.id.tv_title).apply {
            text = getString(R.string.my_circles)
        }

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        tvNoData = findViewById(R.id.tv_no_data)
        recyclerView = findViewById(R.id.recycler_view)
        btnCreateCircle = findViewById(R.id.btn_create_circle)
        btnGoToTaltaRel = findViewById(R.id.btn_go_to_mingle_board)

        recyclerView.layoutManager = LinearLayoutManager(this)

        if (circleType == "is_interest") {
            btnGoToTaltaRel.visibility = View.VISIBLE
        } else {
            btnCreateCircle.visibility = View.VISIBLE

            // show a one-time guide on the create circle button
            val guideView = GuideView(this)
            guideView.setTarget(ViewTarget(btnCreateCircle))
            GuideView.setContentText(guideView, getString(R.string.my_circle_content))
            GuideView.setDismissText(guideView, getString(R.string.got_it))
            GuideView.setDismissOnTouch(guideView, true)
            GuideView.setDelay(guideView, 0)
            // With singleUse and preferences keyed by this class's simple name, the guide is shown
            // only until it has been dismissed once under that key.
            val simpleName = MyCirclesActivity::class.java.simpleName
            guideView.singleUse = true
            guideView.prefsManager = GuidePrefsManager(guideView.context, simpleName)
            // A shape and an animation factory are set only when the view has none;
            // useAlternateAnimation picks which factory is used.
            if (guideView.shape == null) {
                guideView.setShape(TargetShape(guideView.target))
            }
            if (guideView.animationFactory == null) {
                if (!guideView.useAlternateAnimation) {
                    guideView.setAnimationFactory(StandardAnimationFactory())
                } else {
                    guideView.setAnimationFactory(AlternateAnimationFactory())
                }
            }
            // Padding is set only after the block above has made sure a shape exists.
            guideView.shape.setPadding(guideView.shapePadding)
            guideView.show(this)
        }

        // The first load shows progress with the loading text; the list stays hidden until
        // updateViewState runs.
        fetchMyCircles(true)
    }

    /**
     * Setup search
     * @param menu Menu
     * @return Boolean
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)

        val searchItem = menu.findItem(R.id.action_search)
        // Get the SearchView and set the searchable configuration
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager

        lateinit var searchView: SearchView

        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView

            // Each change in the text filters the list at once; returning false in both callbacks
            // leaves the SearchView's default handling in place.
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(searchKeyword: String): Boolean {
                    filter(searchKeyword.trim())
                    return false
                }

                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }
            })
        }

        // The searchable settings are looked up for this activity's own component name.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Options menu item selection callback
     * @param item MenuItem
     * @return Boolean
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow repeats the back steps (hide keyboard, set RESULT_OK if changed, finish)
        // but returns true instead of calling the back handler.
        return when (item.itemId) {
            android.R.id.home -> {
                val view = currentFocus
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

                if (hasChanged) {
                    setResult(Activity.RESULT_OK, Intent())
                }

                finish()

                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * searched from list of circles
     * @param searchKeyword String
     */
    private fun filter(searchKeyword: String) {
        // Matching is a case-insensitive substring test, so "fam" matches "Family Circle" and an
        // empty keyword matches every circle.
        val filteredCircles = ArrayList<MyCircleModel.Result>()

        for (result in this@MyCirclesActivity.myCircleResults) {
            if (result.name!!.toLowerCase().contains(searchKeyword.toLowerCase())) {
                filteredCircles.add(result)
            }
        }

        // The filtered list holds the same Result objects, so each shown circle keeps the
        // add-inner-circle tile that updateViewState added.
        recyclerView.adapter = MyCirclesAdapter(this@MyCirclesActivity, coordinatorLayout, filteredCircles)
        // Replays the layout animation so the new filtered list animates in.
        recyclerView.scheduleLayoutAnimation()
    }
}
