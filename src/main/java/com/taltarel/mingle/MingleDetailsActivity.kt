/*
 * Shows one mingle at the top of the screen and, below it, a paged list of its comments,
 * participants or announcements, with an input bar for adding comments or announcements. Setup
 * reads the mingle from the intent, or fetches it by id, and then bindMingle resets paging and
 * starts loadComments. Each list response, add or error ends in refreshViews, which redraws both
 * lists, copies the row count into the mingle's counter and sets isReady back to true. The isReady
 * flag is the only guard against overlapping list loads: loadComments clears it before a request,
 * and refreshViews sets it again. Callbacks from the adapters arrive through onSuccess, onFailure,
 * onMessage and onStatusCode, and every change ends up in mingles[0], which is returned to the
 * caller on exit.
 */
package com.taltarel.mingle

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.taltarel.R
import com.taltarel.models.CommentsModel
import com.taltarel.models.CommentsModelAdd
import com.taltarel.models.MingleModel
import com.taltarel.models.MingleModelAdd
import com.taltarel.restapi.ApiInterface
import app.details.MingleDetailsCallback
import app.details.MingleDetailsScrollListener
import app.listeners2.CountStatusListener
import app.listeners2.StringResultListener
import app.mingle.list.CommentsAdapter
import app.mingle.list.MingleListAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showSnackbar
import app.util.valueOrEmpty
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MingleDetailsActivity : AppCompatActivity(), View.OnClickListener, StringResultListener, CountStatusListener {
    companion object {
        /**
         * Request code used to open CreateMingleActivity from onStatusCode; onActivityResult only
         * acts on results that carry this code.
         */
        const val EDIT_REQUEST_CODE = 6
    }

    /**
     * Gate for loadComments: it is true only while no list request is in flight. loadComments
     * clears it, refreshViews sets it again, and onFailure only switches the list while it is
     * true.
     */
    var isReady = false
    /**
     * Next page to request from the list endpoint. bindMingle resets it to 1, and it only advances
     * after a page comes back with rows.
     */
    var page = 1
    var coordinatorLayout: CoordinatorLayout? = null
    /**
     * Index into mingles of the item being edited. onStatusCode stores it, and onActivityResult
     * replaces that item when the edit comes back.
     */
    private var editPosition: Int = 0
    /**
     * False once a page comes back empty, so no later pages are expected for the current list.
     */
    @JvmField var hasMore: Boolean = false
    /**
     * Normally holds a single mingle at index 0. The counters, ids and owner checks in this class
     * all read mingles[0].
     */
    @JvmField val mingles = ArrayList<MingleModel.Result>()
    /**
     * Rows of whichever list commentType selects. Loaded pages are appended at the end, and new
     * comments or announcements are inserted at index 0.
     */
    @JvmField val comments = ArrayList<CommentsModel.Result>()
    private var tvNoData: AppCompatTextView? = null
    private var rvComments: RecyclerView? = null
    private var rvMingle: RecyclerView? = null
    private var shimmerLayout: ShimmerFrameLayout? = null
    /**
     * Selects the list and the endpoints. The values used are is_comments, is_participate and
     * is_announcements; onCreate maps the intent's short type names onto these values.
     */
    private var commentType: String? = "is_comments"
    private var etComments: AppCompatEditText? = null
    private var sendButton: AppCompatImageView? = null
    @JvmField var progressBar: ProgressBar? = null
    private var llComments: LinearLayoutCompat? = null
    private var titleView: AppCompatTextView? = null
    /**
     * Set only from the intent's id extra. When it is present, onCreate fetches the mingle from
     * the server instead of using the intent's object.
     */
    private var mingleId: String? = ""
    override fun onSuccess(action: String, response: String) {
        // Only the participants list reacts here. For any other commentType the callback does
        // nothing.
        if (commentType == "is_participate") {
            // An add response carries the joining user. That user is turned into a list row with
            // only id, name and picture filled, and is appended at the end.
            if (action == "add") {
                val commentsModelAdd: CommentsModelAdd? = Gson().fromJson(response, CommentsModelAdd::class.java)
                if (commentsModelAdd != null) {
                    if (commentsModelAdd.result != null) {
                        if (commentsModelAdd.result!!.user != null) {
                            val result = CommentsModel().Result()

                            result.id = commentsModelAdd.result!!.user!!.id.valueOrEmpty()
                            result.first_name = commentsModelAdd.result!!.user!!.first_name.valueOrEmpty()
                            result.last_name = commentsModelAdd.result!!.user!!.last_name.valueOrEmpty()
                            result.profile_picture = commentsModelAdd.result!!.user!!.profile_picture.valueOrEmpty()

                            comments.add(result)
                            refreshViews()
                        }
                    }
                }
            } else {
                // For any action other than add, the participant whose id matches the stored user
                // id is removed, and the adapter is told about the removed row and the shifted
                // range after it.
                if (comments.isNotEmpty()) {
                    if (commentType == "is_participate") {
                        var position: Int = 0
                        for (comment in comments) {
                            // The id to match is read from the TaltaRel preferences under user_id,
                            // with an empty string when nothing is stored.
                            if (comment.id == when {
                                    "user_id".isNotEmpty() && !"user_id".equals("null", true) -> getSharedPreferences("TaltaRel", MODE_PRIVATE)
                                            .getString("user_id", "")!!
                                    else -> ""
                                }) {
                                comments.removeAt(position)
                                rvComments!!.adapter!!.notifyItemRemoved(position)
                                rvComments!!.adapter!!.notifyItemRangeChanged(position, comments.size)
                                // the list was modified, so the iteration cannot go on
                                break
                            }
                            position++
                        }
                    }
                }
            }
        }
    }

    /**
     * Despite its name, this acts as a list switch: while no load is in flight, it sets
     * commentType to the given type and rebinds. The rebind clears the rows and loads page 1 of
     * the new list.
     */
    override fun onFailure(btnTypes: String) {
        if (isReady) {
            commentType = btnTypes
            bindMingle()
        }
    }

    /**
     * Keeps the counters on mingles[0] in step with adds and deletes reported by the adapters. add
     * raises the counter of the current list by one, and any other action lowers it by one; for
     * example, total_comment "5" becomes "6" after an add. The counter must hold digits, since
     * toInt parses it. Participant counts are not changed here.
     */
    override fun onMessage(action: String) {
        if (mingles.isNotEmpty()) {
            when (commentType) {
                "is_comments" -> {
                    val comment = mingles[0].total_comment
                    // The counter is left untouched when it is missing, empty or the text null.
                    if (comment != null && comment.isNotEmpty() && !comment.equals("null", true)) {
                        if (action == "add") {
                            mingles[0].apply {
                                total_comment = "${comment.toInt() + 1}"
                            }
                        } else {
                            mingles[0].apply {
                                total_comment = "${comment.toInt() - 1}"
                            }
                        }
                        if (rvMingle!!.adapter != null) {
                            rvMingle!!.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
                "is_announcements" -> {
                    val announcements = mingles[0].total_announcements
                    if (announcements != null && announcements.isNotEmpty() && !announcements.equals("null", true)) {
                        if (action == "add") {
                            mingles[0].apply {
                                total_announcements = "${announcements.toInt() + 1}"
                            }
                        } else {
                            mingles[0].apply {
                                total_announcements = "${announcements.toInt() - 1}"
                            }
                        }
                        if (rvMingle!!.adapter != null) {
                            rvMingle!!.adapter!!.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
    }

    /**
     * Here the status code is used as an index into mingles. The chosen mingle is sent to
     * CreateMingleActivity as JSON, and the edited copy comes back in onActivityResult.
     */
    override fun onStatusCode(statusCode: Int) {
        editPosition = statusCode
        startActivityForResult(Intent(this, CreateMingleActivity::class.java).apply {
            putExtra("single_object", Gson().toJson(mingles[statusCode]))
        },
                EDIT_REQUEST_CODE)
    }

    /**
     * Requests the current page of the list that commentType selects. The shimmer is only shown on
     * a fresh load; bindMingle passes true for that case.
     */
    fun loadComments(showShimmer: Boolean) {
        tvNoData!!.visibility = View.GONE
        if (isReady) {
            // Cleared before the request so that scroll callbacks cannot start a second load.
            // refreshViews sets it again on both success and error.
            isReady = false
            if (mingles.isNotEmpty()) {
                if (showShimmer) {
                    shimmerLayout!!.startShimmer()
                    shimmerLayout!!.visibility = View.VISIBLE
                }
                val map: MutableMap<String, String> = HashMap()
                map["mingle_id"] = mingles[0].id!!
                map["page"] = page.toString()
                // Builds a client with 60-second timeouts that adds auth headers to every request.
                // The same setup is repeated in onClickSend and onCreate.
                val apiInterface = Retrofit.Builder().client(OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build())
                        .baseUrl(apiBaseUrl()).addConverterFactory(GsonConverterFactory.create()).build()
                        .create(ApiInterface::class.java)

                // Any commentType outside the three known values falls back to the comments
                // endpoint.
                val call = when (commentType) {
                    "is_comments" -> {
                        apiInterface.getComment(map)
                    }
                    "is_participate" -> {
                        apiInterface.getParticipate(map)
                    }
                    "is_announcements" -> {
                        apiInterface.getAnnouncements(map)
                    }
                    else -> {
                        apiInterface.getComment(map)
                    }
                }
                NetworkCallHandler(
                        this,
                        call,
                        false,
                        getString(R.string.loading),
                        object : NetworkCallHandler.Listener {
                    override fun <T> onSuccess(jsonResponse: Response<T>) {
                        try {
                            val commentsModel = jsonResponse.body() as CommentsModel?
                            if (commentsModel != null) {
                                val status = commentsModel.status.valueOrEmpty()
                                val message = commentsModel.message.valueOrEmpty()
                                // A 401 in the body status signs the user out with the server's
                                // message. Any status other than 401 or 200 adds no rows.
                                if (status == "401") {
                                    logoutAndRedirect(
                                            this@MingleDetailsActivity,
                                            message
                                    )
                                } else if (status == "200") {
                                    // An empty page ends paging. For example, with 10 rows back on
                                    // page 1, the rows are appended and page becomes 2; with an
                                    // empty page, hasMore turns false and page stays the same.
                                    hasMore = commentsModel.result!!.isNotEmpty()
                                    if (hasMore) {
                                        comments.addAll(commentsModel.result!!)
                                        page++
                                    }
                                }
                            }
                        } catch (exception: Exception) {
                            // A malformed body is only logged. refreshViews still runs below, so
                            // the screen is redrawn and isReady is restored.
                            exception.printStackTrace()
                        }
                        refreshViews()
                    }

                    // Network or HTTP errors show the message in a long snackbar with white text,
                    // unless the message is empty or the text null. refreshViews then re-enables
                    // loading.
                    override fun onError(statusCode: Int, message: String) {
                        val layout = coordinatorLayout!!
                        if (message.isNotEmpty() && !message.equals("null", true)) {
                            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
                            snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                            snackbar.show()
                        }
                        refreshViews()
                    }

                }
                )
            }
        }
    }

    /**
     * Closes the screen with RESULT_OK. It hides the keyboard first and returns mingles[0] as JSON
     * under single_object, so the caller receives the updated counters. With no mingle loaded, the
     * result intent carries no extra.
     */
    fun finishWithResult() {
        val view: View? = currentFocus
        if (view != null) {
            val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        val intent = Intent()
        if (mingles.isNotEmpty()) {
            intent.putExtra("single_object", Gson().toJson(mingles[0]))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Common end point of every load, add and error. It hides all loading indicators, shows either
     * the list or the empty state, and sets isReady back to true.
     */
    fun refreshViews() {
        shimmerLayout!!.stopShimmer()
        shimmerLayout!!.visibility = View.GONE
        progressBar!!.visibility = View.GONE
        if (mingles.isNotEmpty() && comments.isNotEmpty()) {
            rvComments!!.visibility = View.VISIBLE
            tvNoData!!.visibility = View.GONE
            // The mingle id and owner id are passed to the comments adapter, with empty strings in
            // place of empty or null-text values.
            val id = if (mingles[0].id!!.isNotEmpty() && !mingles[0].id.equals("null", true)) {
                mingles[0].id!!
            } else {
                ""
            }
            val userId = if (mingles[0].user_id!!.isNotEmpty() && !mingles[0].user_id.equals("null", true)) {
                mingles[0].user_id!!
            } else {
                ""
            }
            // The adapter is created once per list; bindMingle sets it to null so that a list
            // switch builds a new adapter with the new commentType. Later pages only notify the
            // existing adapter.
            if (rvComments!!.adapter == null) {
                rvComments!!.adapter = (CommentsAdapter(this, comments, id, userId, commentType!!))
            } else {
                rvComments!!.adapter!!.notifyDataSetChanged()
            }
            // The counter of the current list is overwritten with the number of rows loaded so
            // far. For example, 10 rows from one page set total_comment to "10".
            when (commentType) {
                "is_comments" -> {
                    mingles[0].total_comment = comments.size.toString()
                }
                "is_participate" -> {
                    mingles[0].total_participations = comments.size.toString()
                }
                "is_announcements" -> {
                    mingles[0].total_announcements = comments.size.toString()
                }
            }
            if (rvMingle!!.adapter != null) {
                rvMingle!!.adapter!!.notifyDataSetChanged()
            }
        } else {
            rvComments!!.visibility = View.GONE
            // Only the announcements list shows a no-data message when it is empty. The other
            // lists just hide the list view.
            if (commentType == "is_announcements") {
                tvNoData!!.visibility = View.VISIBLE
                tvNoData!!.text = getString(R.string.only_owner_announcement)
            }
        }
        isReady = true
    }

    /**
     * Applies an edit made in CreateMingleActivity. The returned JSON is parsed as MingleModelAdd,
     * and its result replaces the mingle at editPosition, which is then redrawn.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == EDIT_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val singleObject = data.getStringExtra("single_object")
            if (singleObject != null && singleObject.isNotEmpty() && !singleObject.equals("null", true)) {
                val mingleModelAdd = Gson().fromJson(data.getStringExtra("single_object"), MingleModelAdd::class.java)
                if (mingleModelAdd.result != null) {
                    mingles[editPosition] = mingleModelAdd.result!!
                    rvMingle!!.adapter!!.notifyItemChanged(editPosition)
                }
            }
        }
    }

    override fun onBackPressed() {
        // If the video player handles the back press itself, the screen stays open.
        if (JCVideoPlayer.backPress()) {
            return
        }
        finishWithResult()
    }

    override fun onClick(v: View?) {
        val id = v!!.id
        when (id) {

            R.id.img_send -> {
                onClickSend(v)
            }
        }
    }

    /**
     * Sends the typed text as a new comment or announcement. Blank text is rejected with a prompt
     * for comments and for announcements; for any other commentType, blank text falls through to
     * the send branch.
     */
    fun onClickSend(view: View) {
        val commentText = etComments!!.text.toString().trim()
        if (commentText.isNotNullOrEmpty().not() && commentType == "is_comments") {
            showSnackbar(coordinatorLayout!!, getString(R.string.please_enter_comments))
        } else if (commentText.isNotNullOrEmpty().not() && commentType == "is_announcements") {
            showSnackbar(coordinatorLayout!!, getString(R.string.please_enter_announcements))
        } else {
            if (mingles.isEmpty()) {
                showSnackbar(coordinatorLayout!!, getString(R.string.something_went_wrong))
            } else {
                val map: MutableMap<String, String> = HashMap()
                // Adds the mingle's id and owner id to the request body, with the action set to
                // add.
                map["mingle_id"] = "" + mingles[0].id
                map["mingle_user_id"] = "" + mingles[0].user_id
                map["text"] = commentText
                map["action"] = "add"
                val apiInterface = Retrofit.Builder().client(OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build()).baseUrl(apiBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build().create(ApiInterface::class.java)

                // Every commentType other than is_comments posts to the announcements endpoint.
                val call = if (commentType == "is_comments") {
                    apiInterface.addComment(map)
                } else {
                    apiInterface.addAnnouncements(map)
                }
                // Unlike loadComments, this call passes true to NetworkCallHandler and does not
                // touch isReady.
                NetworkCallHandler(
                        this,
                        call,
                        true,
                        getString(R.string.loading),
                        object : NetworkCallHandler.Listener {
                    override fun <T> onSuccess(jsonResponse: Response<T>) {
                        try {
                            // A missing body ends the callback without redrawing anything.
                            val commentsModelAdd = jsonResponse.body() as CommentsModelAdd?
                                    ?: return
                            val status = commentsModelAdd.status.valueOrEmpty()
                            val message = commentsModelAdd.message.valueOrEmpty()
                            if (status == "401") {
                                logoutAndRedirect(
                                        this@MingleDetailsActivity,
                                        message
                                )
                            } else if (status == "200") {
                                etComments!!.setText("")
                                // The new row goes to the top of the list, and refreshViews then
                                // sets the counter to the new row count.
                                comments.add(0, commentsModelAdd.result!!)
                                hideKeyboard()
                                refreshViews()
                            } else {
                                showSnackbar(coordinatorLayout!!, message)
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                        }

                    }

                    // Errors only show the snackbar. The list is not redrawn, and the typed text
                    // is kept.
                    override fun onError(statusCode: Int, message: String) {
                        val layout = coordinatorLayout!!
                        if (message.isNotEmpty() && !message.equals("null", true)) {
                            val snackbar = Snackbar.make(layout, message, Snackbar.LENGTH_LONG)
                            snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                            snackbar.show()
                        }
                    }
                }
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acivity_mingle_details)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        // Reads the launch extras. single_object replaces the mingle list with the given mingle,
        // type selects the list, and id requests a server fetch. Any type value other than the
        // three short names is kept exactly as given.
        intent.extras?.let { bundle ->
            val singleObject = bundle.getString("single_object")
            if (singleObject != null && singleObject.isNotEmpty() && !singleObject.equals("null", true)) {
                mingles.clear()
                val result = Gson().fromJson(bundle.getString("single_object"), MingleModel.Result::class.java)
                mingles.add(result)
            }
            val type = bundle.getString("type")
            if (type != null && type.isNotEmpty() && !type.equals("null", true)) {
                commentType = type
                when (commentType) {
                    "comment" -> {
                        commentType = "is_comments"
                    }
                    "announcement" -> {
                        commentType = "is_announcements"
                    }
                    "participants" -> {
                        commentType = "is_participate"
                    }
                }
            }
            val id = bundle.getString("id")
            if (id != null && id.isNotEmpty() && !id.equals("null", true)) {
                mingleId = bundle.getString("id")!!
            }
        }
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        titleView = findViewById(R.id.tv_title)
        titleView!!.text = getString(R.string.mingle_details)
        rvMingle = findViewById(R.id.rv_mingle)
        rvComments = findViewById(R.id.recycler_view)
        shimmerLayout = findViewById(R.id.shimmer_layout)
        llComments = findViewById(R.id.ll_comments)
        etComments = findViewById(R.id.et_comments)
        progressBar = findViewById(R.id.progress_bar)
        tvNoData = findViewById(R.id.tv_no_data)
        sendButton = findViewById(R.id.img_send)
        sendButton!!.setOnClickListener(this)
        rvMingle!!.layoutManager = LinearLayoutManager(this)
        rvComments!!.layoutManager = LinearLayoutManager(this)
        // The scroll listener gets this activity and the list's layout manager, which is assigned
        // on the line above.
        rvComments!!.addOnScrollListener(MingleDetailsScrollListener(this, rvComments!!.layoutManager as LinearLayoutManager))
        // Set before any load starts, so that the first loadComments call, reached through
        // bindMingle, is allowed to run.
        isReady = true
        // With an id, the mingle is fetched with getMingleDetails, and the response is handled by
        // MingleDetailsCallback. Without an id, the mingle taken from the intent is bound straight
        // away.
        if (mingleId.isNotNullOrEmpty()) {
            if (mingleId.isNotNullOrEmpty()) {
                val call: Call<MingleModelAdd> = Retrofit.Builder().client(OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build())
                        .baseUrl(apiBaseUrl())
                        .addConverterFactory(GsonConverterFactory.create())
                        .build()
                        .create(ApiInterface::class.java)
                        .getMingleDetails(mingleId!!)

                NetworkCallHandler(
                        this,
                        call,
                        true, getString(R.string.loading),
                        MingleDetailsCallback(this)
                )
            } else {
                showSnackbar(coordinatorLayout!!, getString(R.string.something_went_wrong))
            }
        } else {
            bindMingle()
        }
    }

    override fun onCount(btnType: String, itemCount: Int) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishWithResult()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Stops any playing video when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        JCVideoPlayer.releaseAllVideos()
    }

    /**
     * Builds the mingle card and sets the input bar for the current list, then restarts that list
     * from page 1. It does nothing while no mingle is loaded.
     */
    fun bindMingle() {
        if (mingles.isNotEmpty()) {
            rvMingle!!.adapter = MingleListAdapter(this, coordinatorLayout!!, mingles, "is_mingle_details", commentType!!)
            val deletedAt = mingles[0].deleted_at
            // A mingle with a deleted_at value hides the input bar for every list type.
            if (deletedAt != null && deletedAt.isNotEmpty() && !deletedAt.equals("null", true)) {
                llComments!!.visibility = View.GONE
            } else {
                when (commentType) {
                    "is_comments" -> {
                        llComments!!.visibility = View.VISIBLE
                        etComments!!.setHint(R.string.write_comments)
                    }
                    "is_participate" -> {
                        llComments!!.visibility = View.GONE
                    }
                    "is_announcements" -> {
                        etComments!!.setHint(R.string.write_announcements)
                        if (mingles.isNotEmpty()) {
                            val ownerId = mingles[0].user_id
                            val userId = if (ownerId != null && ownerId.isNotEmpty() && !ownerId.equals("null", true)) {
                                ownerId
                            } else {
                                ""
                            }
                            // The input bar is shown for announcements only when the stored user
                            // id equals the mingle's owner id. A missing owner id becomes an empty
                            // string before the comparison.
                            if (when {
                                        "user_id".isNotEmpty() && !"user_id".equals("null", true) -> getSharedPreferences("TaltaRel", MODE_PRIVATE)
                                                .getString("user_id", "")!!
                                        else -> ""
                                    } == userId) {
                                llComments!!.visibility = View.VISIBLE
                            } else {
                                llComments!!.visibility = View.GONE
                            }
                        }
                    }
                    else -> {
                        // Any commentType outside the three known values hides the input bar.
                        llComments!!.visibility = View.GONE
                    }
                }
            }
            // Resets the paging state and detaches the old adapter. refreshViews then builds a
            // fresh adapter for this commentType, and the rows of the previous list are not mixed
            // in.
            page = 1
            hasMore = false
            comments.clear()
            rvComments!!.adapter = null
            loadComments(showShimmer = true)
        }
    }
}
