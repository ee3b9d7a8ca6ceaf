/*
 * Shows a list of circles fetched from the server and posts the ids of those whose is_selected
 * flag is "Y". onCreate reads the launch extras into type, userId and firstName. type then chooses
 * the title, the add button, the guide overlay and which of the two load calls runs, and
 * onCreateOptionsMenu uses it to decide whether the submit item appears. Each load builds its own
 * OkHttp and Retrofit client, refills the shared circles list on status "200", then calls
 * updateListVisibility, which shows either the list with a fresh SelectCircleAdapter or the empty
 * text. When SelectInterestActivity returns RESULT_OK, the list is reloaded and circlesChanged is
 * set, so the up button reports RESULT_OK to this screen's caller.
 */
package com.taltarel.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.MyCircleResponseCallback
import app.mingle.list.SelectCircleAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import app.mingle.widget.showcase.StandardAnimationFactory
import app.mingle.widget.showcase.AlternateAnimationFactory
import app.mingle.widget.showcase.GuideView
import app.mingle.widget.showcase.GuidePrefsManager
import app.mingle.widget.showcase.shape.TargetShape
import app.mingle.widget.showcase.target.ViewTarget
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.taltarel.R
import com.taltarel.models.SelectCircleModel
import com.taltarel.restapi.ApiInterface
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Implements View.OnClickListener so that the add button and the empty-state text share one
 * onClick dispatcher.
 */
class SelectCirclesActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var tvNoData: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    lateinit var btnAddInterest: FloatingActionButton

    /**
     * Set only in onActivityResult after a successful return from SelectInterestActivity. The home
     * handler reads it to decide whether to send RESULT_OK.
     */
    var circlesChanged = false
    /**
     * The same list instance is handed to every SelectCircleAdapter. The loaders clear and refill
     * it in place, and submit reads is_selected from it.
     */
    var circles = ArrayList<SelectCircleModel.Result>()
    @JvmField var type = "is_interest"
    var firstName = ""
    /**
     * Sent only as the user_id form field of loadCirclesForAddMates and passed to the adapter.
     */
    var userId  = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_circles)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        val bundle = intent.extras
        bundle?.let {
            // A missing or empty extra, or the literal text "null" in any case, falls back to the
            // default. For example, type "NULL" becomes "is_interest" and user_id "null" becomes
            // "".
            type = if(!it.getString("type").isNullOrEmpty() && !it.getString("type").equals("null", ignoreCase = true))
                it.getString("type").toString()
            else
                "is_interest"

            userId = if(!it.getString("user_id").isNullOrEmpty() && !it.getString("user_id").equals("null", ignoreCase = true))
                it.getString("user_id").toString()
            else
                ""

            firstName = if(!it.getString("first_name").isNullOrEmpty() && !it.getString("first_name").equals("null", ignoreCase = true))
                it.getString("first_name").toString()
            else
                ""
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.select_circle)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        recyclerView = findViewById(R.id.recycler_view)
        btnAddInterest = findViewById(R.id.btn_add_interest)
        tvNoData = findViewById(R.id.tv_no_data)
        btnAddInterest.setOnClickListener(this)
        tvNoData.setOnClickListener(this)

        recyclerView.layoutManager = LinearLayoutManager(this)

        // "is_profile" builds the title around firstName, hides the add button and loads the
        // user-scoped list. Every other type loads the general circle list.
        if(type == "is_profile"){
            tvTitle.text = getString(R.string.add)+" "+firstName+" "+getString(R.string.in_)
            btnAddInterest.visibility = View.GONE
            loadCirclesForAddMates()
        }else{
            loadCircles()
        }

        // Only "is_circle" forces the add button visible and shows the guide. For "is_interest"
        // the button keeps its layout visibility.
        if(type == "is_circle"){
            btnAddInterest.visibility = View.VISIBLE
            showIntroductionView()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.common_menu, menu)

        // The submit item is made visible for "is_interest" and "is_circle" only, so an
        // "is_profile" screen has no submit action.
        if(type == "is_interest" || type == "is_circle"){
            val menuItem = menu.findItem(R.id.action_submit)
            menuItem.isVisible = true
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // After a successful add, the caller gets RESULT_OK with an empty Intent.
                // Otherwise the keyboard is hidden and finish runs with no result set, which
                // Android reports as RESULT_CANCELED.
                if(circlesChanged){
                    setResult(RESULT_OK, Intent())
                    finish()
                }else {
                    currentFocus?.let {
                        val imm =
                            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                        // InputMethodManager.HIDE_NOT_ALWAYS hides the keyboard before the screen
                        // closes.
                        imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    }
                    finish()
                }
            }

            R.id.action_submit -> {
                // With an empty list, tapping submit does nothing.
                if(circles.isNotEmpty()){
                    val interests = ArrayList<String>()
                    interests.clear()
                    circles.forEach {
                        // Selection is matched against "Y" ignoring case. A selected item whose id
                        // is null makes id!! throw.
                        if (it.is_selected.equals("Y", ignoreCase = true)){
                            interests.add(it.id!!)
                        }
                    }

                    // If nothing is selected, a white-text snackbar asks for a selection and no
                    // request is sent.
                    if(interests.isEmpty()){
                        val message = getString(R.string.please_select_circles)
                        if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                            val snackBar = Snackbar
                                .make(
                                    coordinatorLayout, message,
                                    Snackbar.LENGTH_LONG
                                )
                            val snackView = snackBar.view
                            val textView =
                                snackView.findViewById<TextView>(R.id.snackbar_text)
                            textView.setTextColor(Color.WHITE)
                            snackBar.show()
                        }
                    }else{
                        val formBody = HashMap<String, String>()
                        // The form carries only action=add. The selected ids travel as the
                        // separate second argument of manageCircle.
                        formBody["action"] = "add"

                        val client = OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(AuthHeaderInterceptor(this))
                            .build()

                        val request = Retrofit.Builder()
                            .client(client)
                            .baseUrl(apiBaseUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build().create(ApiInterface::class.java)
                            .manageCircle(formBody, interests)

                        // Handling of the submit response is left to MyCircleResponseCallback,
                        // built with this activity for both arguments.
                        val callback = MyCircleResponseCallback(this, this)

                        NetworkCallHandler(
                            context = this,
                            call = request,
                            showLoading = true,
                            loadingMsg = getString(R.string.loading),
                            listener = callback
                        )
                    }
                }
            }
        }
        return false
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_add_interest -> {
                onClickAddMoreInterest(view)
            }
            R.id.tv_no_data -> {
                onClickNoDataFound(view)
            }
        }
    }

    /**
     * Returns the given instance's coordinatorLayout, which anchors every snackbar from the load
     * listeners.
     */
    private fun requireCoordinatorLayout(context: SelectCirclesActivity): CoordinatorLayout {
        return context.coordinatorLayout
    }

    /**
     * A non-empty list gets a new adapter over the shared list on every call. An empty list hides
     * the RecyclerView and shows tvNoData, which is clickable and retries the load through
     * onClickNoDataFound.
     */
    private fun updateListVisibility(activity: SelectCirclesActivity) {
        if (activity.circles.isNotEmpty()) {
            activity.recyclerView.visibility = View.VISIBLE
            activity.tvNoData.visibility = View.GONE
            activity.recyclerView.adapter = SelectCircleAdapter(
                activity,
                activity.type,
                activity.userId,
                activity.circles
            )
        } else {
            activity.recyclerView.visibility = View.GONE
            activity.tvNoData.visibility = View.VISIBLE
        }
    }

    fun onClickAddMoreInterest(view: View) {
        val intent = Intent(this, SelectInterestActivity::class.java)
        intent.putExtra("type", "is_circle")
        // Request code 4 is the value onActivityResult checks before reloading.
        startActivityForResult(intent, 4)
    }

    /**
     * Retries with the same branch onCreate chose, so a profile screen retries the user-scoped
     * call.
     */
    fun onClickNoDataFound(view: View) {
        if (type == "is_profile") {
            loadCirclesForAddMates()
        } else {
            loadCircles()
        }
    }

    /**
     * Builds a client with 60-second connect, read and write timeouts and AuthHeaderInterceptor.
     * It then gives the circleList call and the listener below to NetworkCallHandler, which shows
     * the loading message.
     */
    fun loadCircles() {
        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val request = Retrofit.Builder()
            .client(client)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiInterface::class.java)
            .circleList()

        val listener = object : NetworkCallHandler.Listener {
            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    // The body is cast to SelectCircleModel, and its status string selects the
                    // branch. "200" replaces the list contents, "401" logs out with the server
                    // message, and any other status shows that message in a snackbar.
                    val responseModel = jsonResponse.body() as SelectCircleModel?
                    responseModel?.let {
                        val status = it.status.valueOrEmpty()
                        val message = it.message.valueOrEmpty()
                        when (status) {
                            "200" ->  {
                                circles.clear()
                                // If status is "200" but result is null, the list has already been
                                // cleared when result!! throws. The catch below logs the exception
                                // and updateListVisibility then shows the empty state.
                                circles.addAll(it.result!!)
                            }
                            "401" -> logoutAndRedirect(this@SelectCirclesActivity,message)
                            else -> showSnackbar(requireCoordinatorLayout(this@SelectCirclesActivity), message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs after every success callback, including 401, other statuses and parse
                // failures, so the screen always ends with either the list or the empty text
                // visible.
                updateListVisibility(this@SelectCirclesActivity)
            }

            override fun onError(errorCode: Int, message: String) {
                val cLayout = requireCoordinatorLayout(this@SelectCirclesActivity)
                // A blank message, or the literal text "null", shows no snackbar. The list is left
                // untouched, so circles from an earlier load stay on screen.
                if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                    val snackBar = Snackbar.make(cLayout, message, Snackbar.LENGTH_LONG)
                    val snackView = snackBar.view
                    val textView = snackView.findViewById<TextView>(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()
                }
                updateListVisibility(this@SelectCirclesActivity)
            }
        }

        NetworkCallHandler(
            context = this,
            call = request,
            showLoading = true,
            loadingMsg = getString(R.string.loading),
            listener = listener
        )
    }


    /**
     * Follows the same flow as loadCircles but posts user_id to getCircleForAddMates. An empty
     * userId is still sent as an empty field.
     */
    fun loadCirclesForAddMates() {
        val formBody = HashMap<String, String>()
        formBody["user_id"] = userId

        val client = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val request = Retrofit.Builder()
            .client(client)
            .baseUrl(apiBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
            .create(ApiInterface::class.java).getCircleForAddMates(formBody)

        val listener = object : NetworkCallHandler.Listener {
            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    val responseModel = jsonResponse.body() as SelectCircleModel?
                    responseModel?.let {
                        val status = it.status.valueOrEmpty()
                        val message = it.message.valueOrEmpty()
                        when (status) {
                            "200" -> {
                                circles.clear()
                                // A null result here also leaves the list cleared and falls
                                // through to the empty state through the catch.
                                circles.addAll(it.result!!)
                            }
                            "401" -> logoutAndRedirect(this@SelectCirclesActivity, message)
                            else -> showSnackbar(requireCoordinatorLayout(this@SelectCirclesActivity), message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                updateListVisibility(this@SelectCirclesActivity)
            }

            override fun onError(errorCode: Int, message: String) {
                val cLayout = requireCoordinatorLayout(this@SelectCirclesActivity)
                if (message.isNotEmpty() && !message.equals("null", ignoreCase = true)) {
                    val snackBar = Snackbar.make(cLayout, message, Snackbar.LENGTH_LONG)
                    val snackView = snackBar.view
                    val textView = snackView.findViewById<TextView>(R.id.snackbar_text)
                    textView.setTextColor(Color.WHITE)
                    snackBar.show()
                }
                updateListVisibility(this@SelectCirclesActivity)
            }
        }

        NetworkCallHandler(
            context = this,
            call = request,
            showLoading = true,
            loadingMsg = getString(R.string.loading),
            listener = listener
        )
    }


    // Shows a one-time hint pointing at the add button
    private fun showIntroductionView() {
        val overlay = GuideView(this)
        overlay.setTarget(ViewTarget(btnAddInterest))
        GuideView.setContentText(overlay, getString(R.string.my_circle_content))
        GuideView.setDismissText(overlay, getString(R.string.got_it))
        GuideView.setDismissOnTouch(overlay, true)
        // The class simple name is the key GuidePrefsManager stores against, so the single-use
        // state is shared by every instance of this screen.
        val showcaseId = SelectCirclesActivity::class.java.simpleName
        overlay.singleUse = true
        overlay.prefsManager = GuidePrefsManager(overlay.context, showcaseId)
        GuideView.setTargetTouchable(overlay, true)
        // Defaults are filled in only when none are set: a TargetShape around the target, and an
        // animation factory chosen by useAlternateAnimation.
        if (overlay.shape == null) {
            overlay.setShape(TargetShape(overlay.target))
        }
        if (overlay.animationFactory == null) {
            if (!overlay.useAlternateAnimation) {
                overlay.setAnimationFactory(StandardAnimationFactory())
            } else {
                overlay.setAnimationFactory(AlternateAnimationFactory())
            }
        }
        // The padding is applied after the null check above, so shape is known to be set at this
        // point.
        overlay.shape.setPadding(overlay.shapePadding)
        overlay.show(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK reply to request code 4 marks the circles as changed and reloads
        // through loadCircles. Any other reply leaves the list as it was.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            circlesChanged = true
            loadCircles()
        }
    }
}
