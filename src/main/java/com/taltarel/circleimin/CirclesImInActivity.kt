/*
 * Shows the members of one circle and hands the circle back to the screen that opened it. The
 * circle arrives as JSON in the "single_object" extra and is decoded with Gson into result. Its
 * circle_mates are copied into circleMates, which backs a CirclesAdapter list, or the no-data text
 * is shown when it is empty. Pressing Up writes circleMates back onto result and returns it as
 * JSON under the same key with RESULT_OK, which CirclesImInMatesActivity reads for request code
 * 10.
 */
package com.taltarel.circleimin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.mingle.list.CirclesAdapter
import com.google.gson.Gson
import com.taltarel.R
import com.taltarel.models.CircleImInModel
import android.view.inputmethod.InputMethodManager

class CirclesImInActivity : AppCompatActivity() {
    /**
     * Stays null when the extra is missing or unusable, and then no list is built.
     */
    var result: CircleImInModel.Result? = null
    /**
     * This same list is handed to the adapter and is written back onto result when the screen
     * closes.
     */
    val circleMates = ArrayList<CircleImInModel.Result.CircleMates>()

    /**
     * Contains CoordinatorLayout object
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    /**
     * No Data TextView
     */
    lateinit var noDataText: AppCompatTextView
    /**
     * Recyclerview
     */
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_circle_im_in)
        //GET REFERENCE TOOLBAR
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false) //HIDE DEFAULT TITLE
        supportActionBar!!.setDisplayHomeAsUpEnabled(true) //SHOW BACK BUTTON
        toolbar.title = ""

        val extras = intent.extras
        extras?.let {
            val singleObject = extras.getString("single_object")
            // Gson serializes a null object as the text "null", so that value is skipped along
            // with blank strings.
            if (singleObject != null && singleObject.length > 0 &&

                !singleObject.equals("null", true)
            )
                result = Gson().fromJson(
                    extras.getString("single_object"),
                    CircleImInModel.Result::class.java
                )
        }
        /**
         * Text View for displaying toolbar title
         */
        val textView: TextView = findViewById(R.id.tv_title)
        //SETTING TOOLBAR TITLE
        textView.text = getString(R.string.circles_im_in)
        // Contains CoordinatorLayout object
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        // No Data TextView
        noDataText = findViewById(R.id.tv_no_data)

        // Recyclerview
        recyclerView = findViewById(R.id.recycler_view)

        // Linear Layout Manager
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager

        // With a null result, neither view's visibility is changed here, so both keep their layout
        // state.
        result?.let {


            // Cleared first so the list holds only the mates of the decoded circle.
            circleMates.clear()
            //ADD THE MATES OF THE CIRCLE
            circleMates.addAll(it.circle_mates!!)

            //SHOW THE LIST OR THE NO DATA TEXT
            if (!circleMates.isEmpty()) {
                recyclerView.visibility = View.VISIBLE
                noDataText.visibility = View.GONE

                // ADAPTER OF RECYCLERVIEW
                recyclerView.adapter =
                    CirclesAdapter(
                        this,
                        coordinatorLayout,
                       circleMates
                    )
            } else {
                // HIDE RECYCLERVIEW AND SHOW NO DATA FOUND TEXT
                recyclerView.visibility = View.GONE
                noDataText.visibility = View.VISIBLE
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = if (item.itemId == android.R.id.home) {

        // The keyboard is hidden only when some view has focus, because its window token is
        // needed.
        this.currentFocus?.let {
            val inputManager =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // With a null result, toJson gives "null", which the caller rejects, so nothing is updated
        // there.
        result?.circle_mates = circleMates
        val resultIntent = Intent()
        resultIntent.putExtra("single_object", Gson().toJson(result))
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
        true
    } else super.onOptionsItemSelected(item)

}
