/*
 * Lets the user create, rename or delete an inner circle and choose which mates belong to it.
 * onCreate reads the circle ids and name from the intent extras, sets the title by whether
 * innerCircleId is "0", and loads the first page. loadMates appends each returned page to the
 * shared mates list and advances page, and updateViews redraws from that list. The adapter reports
 * link and unlink choices through onLink and onUpdate, which keep selectedIds and deselectedIds
 * apart. manageCircle then posts the name, action and both id lists, and on status 200 returns
 * RESULT_OK and finishes.
 */
package com.taltarel.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.models.MatesModel
import com.taltarel.models.MyCircleModel
import com.taltarel.restapi.ApiInterface

import app.listeners.LinkMatesScrollListener
import app.listeners2.LinkUpdateListener
import app.mingle.list.AddLinkMatesAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.isNotNullOrEmpty
import app.util.logoutAndRedirect
import app.util.showAlertDialog
import app.util.showSnackbar
import app.util.valueOrEmpty

import okhttp3.OkHttpClient

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.concurrent.TimeUnit

class LinkMatesActivity : AppCompatActivity(), View.OnClickListener, LinkUpdateListener {

    lateinit var coordinatorLayout: CoordinatorLayout

    lateinit var etName: TextInputEditText
    lateinit var recyclerView: RecyclerView
    lateinit var tvNoData: AppCompatTextView
    lateinit var progressBar: ProgressBar
    lateinit var btnSubmit: AppCompatButton

    /**
     * Set true after each non-empty page and false when a page comes back empty.
     * onClickNoDataFound resets it to false.
     */
    var hasMore: Boolean = false

    /**
     * Holds every page returned by getMates in order. The adapter is built on this same list, so
     * later pages appear after notifyDataSetChanged without a new adapter.
     */
    var mates: ArrayList<MatesModel.Result> = ArrayList()

    /**
     * Filled from the intent extras. An innerCircleId of "0" means a new circle: it picks the add
     * action and the create title, and it hides the delete item.
     */
    var circleId: String = ""
    var innerCircleId: String = ""
    var circleName: String = ""

    /**
     * Ids the user linked (selectedIds) or unlinked (deselectedIds) on this screen, sent with the
     * submit request. onLink and onUpdate keep any id in at most one of the two lists.
     */
    val selectedIds: ArrayList<String> = ArrayList()
    val deselectedIds: ArrayList<String> = ArrayList()

    /**
     * Next page number to request. It starts at 1 and goes up by one only after a non-empty page.
     */
    var page: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_link_mates)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(false)
        actionBar.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        intent.extras?.let {

            // A missing extra, an empty string or the text "null" in any letter case all become
            // "". Later code then only has to handle one empty value.
            circleId = it.getString("circle_id")
                ?.takeIf {it.isNotEmpty() && !it.equals("null", true) } ?: ""

            innerCircleId = it.getString("inner_circle_id")
                ?.takeIf {it.isNotEmpty() && !it.equals("null", true) } ?: ""

            circleName = it.getString("name")
                ?.takeIf {it.isNotEmpty() && !it.equals("null", true) } ?: ""
        }

        val tvTitle: TextView = findViewById(R.id.tv_title)

        coordinatorLayout = findViewById(R.id.coordinator_layout)

        etName = findViewById(R.id.et_name)
        tvNoData = findViewById(R.id.tv_no_data)
        recyclerView = findViewById(R.id.recycler_view)
        progressBar = findViewById(R.id.progress_bar)
        btnSubmit = findViewById(R.id.btn_submit)

        tvNoData.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)

        val manager = LinearLayoutManager(this)
        recyclerView.layoutManager = manager

        // For a new circle the name field starts empty. Otherwise the current name is prefilled
        // and the cursor placed after its last character.
        if (innerCircleId.equals("0")) {
            tvTitle.text = getString(R.string.create_inner_circle)
            etName.setText("")
        } else {
            tvTitle.text = getString(R.string.edit_inner_circle)
            etName.setText(circleName)
            etName.setSelection(etName.text!!.length)
        }

        recyclerView.addOnScrollListener(LinkMatesScrollListener(this, manager))

        loadMates(true)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)

        // The delete item shows only when editing an existing circle, because a circle not yet
        // created has nothing to delete.
        if (menu.findItem(R.id.action_delete) != null) {
            val deleteItem: MenuItem = menu.findItem(R.id.action_delete)
            deleteItem.isVisible = !innerCircleId.equals("0")
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Hides the soft keyboard for the focused view before closing, so it does not stay
            // over the previous screen.
            android.R.id.home -> {
                val view = currentFocus

                if (view != null) {
                    val imm =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }

                finish()
            }

            // Deletion runs only after the user confirms. The dialog cannot be cancelled by back
            // or an outside tap, and Yes sends the action "delete".
            R.id.action_delete -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(R.string.alert)
                builder.setMessage(R.string.delete_message)
                builder.setCancelable(false)
                builder.setPositiveButton(getString(R.string.yes)) {
                    dialog, _ -> dialog.dismiss()
                    manageCircle("delete")
                }.setNegativeButton(getString(R.string.no)) {
                    dialog, _ -> dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            }

        }

        return false
    }

    override fun onClick(view: View?) {

        when (view!!.id) {

            R.id.tv_no_data -> {
                onClickNoDataFound(view)
            }

            R.id.btn_submit -> {
                onClickSubmit(view)
            }

        }

    }

    /**
     * Retry from the empty state. It resets paging and clears both the adapter and the list, so
     * that updateViews builds a fresh adapter from page 1.
     */
    fun onClickNoDataFound(view: View) {
        page = 1
        hasMore = false
        tvNoData.visibility = View.GONE
        recyclerView.adapter = null
        mates.clear()
        loadMates(true)
    }

    fun onClickSubmit(view: View) {
        if (innerCircleId.equals("0")) {
            manageCircle("add")
        } else {
            manageCircle("edit")
        }
    }

    /**
     * Marks an id as linked by adding it once to selectedIds and taking it out of deselectedIds.
     * For example, unlinking "7" and then linking it again leaves selected ["7"] and deselected
     * [].
     */
    override fun onLink(id: String) {
        selectedIds.remove("") // the empty id a failed submit left
        if (!selectedIds.contains(id)) {
            selectedIds.add(id)
        }
        if (deselectedIds.contains(id)) {
            deselectedIds.remove(id)
        }
    }

    /**
     * Mirror of onLink for unlinking. It also drops the empty placeholder from deselectedIds
     * before adding the id.
     */
    override fun onUpdate(id: String) {
        deselectedIds.remove("")
        if (!deselectedIds.contains(id)) {
            deselectedIds.add(id)
        }
        if (selectedIds.contains(id)) {
            selectedIds.remove(id)
        }
    }

    /**
     * Requests the page held in page for this circle, with circle_type fixed to "inner". Each call
     * builds its own OkHttpClient and Retrofit instance, with 60-second connect, read and write
     * timeouts and the AuthHeaderInterceptor.
     */
    fun loadMates(isLoader: Boolean) {
        val params = HashMap<String, String>()
        params["circle_id"] = circleId
        params["inner_circle_id"] = innerCircleId
        params["circle_type"] = "inner"
        params["page"] = page.toString()

        val retrofit = Retrofit.Builder()

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val call = retrofit.client(httpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
            .getMates(params)

        NetworkCallHandler(this, call, isLoader, getString(R.string.loading), object :
            NetworkCallHandler.Listener {

            // Shows the server message unless it is empty or "null". It then redraws, so the
            // progress bar is hidden after a failure too.
            override fun onError(code: Int, message: String) {
                if (message.isNotEmpty() && !message.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
                updateViews()
            }

            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    val model = jsonResponse.body() as MatesModel?

                    model?.let {

                        val status = it.status.valueOrEmpty()
                        val message = it.message.valueOrEmpty()

                        when (status) {

                            "200" -> {
                                // A non-empty result is appended and page is advanced. For
                                // example, after page 1 returns 10 mates, the list holds 10 and
                                // the next request asks for page 2. An empty result leaves page
                                // unchanged.
                                if (it.result!!.size > 0) {
                                    mates.addAll(it.result!!)
                                    page++
                                    hasMore = true
                                } else {
                                    hasMore = false
                                }
                            }

                            "401" -> {
                                // A 401 status ends the session through logoutAndRedirect with the
                                // server message.
                                logoutAndRedirect(message)
                            }

                            else -> {
                                coordinatorLayout.showSnackbar(message)
                            }

                        }
                    }
                } catch (e: Exception) {
                    // A body that is not a MatesModel, or a null result list, throws inside the
                    // try and lands here. updateViews still runs afterwards.
                    e.printStackTrace()
                }

                updateViews()
            }

        })
    }

    /**
     * Hides the progress bar and shows either the list or the no-data text. The adapter is created
     * on the first non-empty load; later loads only call notifyDataSetChanged, because it holds
     * the same mates list.
     */
    fun updateViews() {

        progressBar.visibility = View.GONE

        if (mates.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE

            if (recyclerView.adapter == null) {
                recyclerView.adapter =
                    AddLinkMatesAdapter(this, "", "is_link_mates", mates)
            } else {
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        } else {
            recyclerView.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
            // The empty-state text names the circle. Tapping it retries through
            // onClickNoDataFound.
            tvNoData.text = "${getString(R.string.no_add_mates_in)} $circleName"
        }
    }

    /**
     * Sends the add, edit or delete action for this inner circle. A blank name stops add and edit
     * with a snackbar, while delete goes ahead with whatever the field holds.
     */
    fun manageCircle(action: String) {
        val name = etName.text.toString()

        if (!name.isNotNullOrEmpty() && !action.equals("delete")) {
            coordinatorLayout.showSnackbar(getString(R.string.please_enter_circle_name))
            return
        }

        val params = HashMap<String, String>()
        params["inner_circle_id"] = innerCircleId
        params["name"] = name
        params["circle_id"] = circleId
        params["action"] = action

        // Send a single empty id when a list has no entries
        if (selectedIds.size <= 0) {
            selectedIds.add("")
        }
        if (deselectedIds.size <= 0) {
            deselectedIds.add("")
        }

        // Uses the same client setup as loadMates. selectedIds and deselectedIds are passed as
        // separate arguments from the params map.
        val retrofit = Retrofit.Builder()

        val httpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this))
            .build()

        val call = retrofit.client(httpClient)
            .baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiInterface::class.java)
            .manageInnerCircle(params, selectedIds, deselectedIds)

        NetworkCallHandler(this, call, true, getString(R.string.loading), object :
            NetworkCallHandler.Listener {

            // Only shows the message. The screen stays open and nothing else changes.
            override fun onError(code: Int, message: String) {
                if (message.isNotEmpty() && !message.equals("null", true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }

            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    val model = jsonResponse.body() as MyCircleModel?

                    model?.let {

                        val status = it.status.valueOrEmpty()
                        val message = it.message.valueOrEmpty()

                        when (status) {

                            "200" -> {
                                // On success it shows the message, returns RESULT_OK with an empty
                                // intent, and finishes the activity.
                                coordinatorLayout.showSnackbar(message)

                                val returnIntent = Intent()
                                setResult(Activity.RESULT_OK, returnIntent)
                                finish()
                            }

                            "401" -> {
                                logoutAndRedirect(message)
                            }

                            "422" -> {
                                // A 422 status shows the server message in a dialog and keeps the
                                // screen open, so the user can change the input and submit again.
                                showAlertDialog(
                                    this@LinkMatesActivity,
                                    getString(R.string.alert),
                                    message,
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        dialog.dismiss()
                                    }
                                )
                            }

                            else -> {
                                // Any other status shows a fixed string resource instead of the
                                // server message.
                                coordinatorLayout.showSnackbar(getString(R.string.message))
                            }

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        })
    }

    companion object {
        const val REQUEST_CODE = 0
    }

}
