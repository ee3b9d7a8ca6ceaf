/*
 * Builds a search form where the user picks a search type, interests, a keyword, an address with a
 * distance, and a date range, then opens SearchResultActivity with those values as intent extras.
 * onCreate finds the views, attaches the listeners, and starts the interest-list request through a
 * Retrofit client with an auth interceptor, passing SearchInterestCallback as the handler.
 * setInterestList turns the interests list into the rows the adapter shows. A location comes back
 * through onActivityResult with request code 9. The two date pickers share calStartDate and
 * calEndDate, which keep the end date from falling before the start date, and onClickSubmit copies
 * the checked interest ids into SessionStore before opening the results screen.
 */
package com.taltarel.mingle

import android.app.DatePickerDialog
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.taltarel.R
import com.taltarel.custom.bubbleseekbar.BubbleSeekBar
import com.taltarel.models.InterestModel
import com.taltarel.restapi.ApiInterface

import app.mingle.list.InterestAdapter
import app.util.SessionStore
import app.util.apiBaseUrl
import app.util.formatDecimal
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.valueOrEmpty
import app.details.OpenLocationClickListener
import app.details.SearchInterestCallback
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import unnamed.SearchTypeCheckedListener

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.Calendar
import java.util.concurrent.TimeUnit

class SearchActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var etSearch: TextInputEditText
    private lateinit var rgType: RadioGroup
    private lateinit var recyclerView: RecyclerView

    private lateinit var etAddress: TextInputEditText
    lateinit var llDistance: LinearLayoutCompat
    private lateinit var rgDistance: RadioGroup
    private lateinit var bubbleSeekBar: BubbleSeekBar

    lateinit var llCalendar: LinearLayoutCompat
    private lateinit var etStartDate: TextInputEditText
    private lateinit var etEndDate: TextInputEditText

    /**
     * interests holds the full list that setInterestList filters; selectedInterests holds the rows
     * the adapter shows, and both clearFilters and onClickSubmit read it.
     */
    val interests = ArrayList<InterestModel.Result>()
    var selectedInterests = ArrayList<InterestModel.Result>()

    /**
     * Both stay empty until a location result arrives, and clearFilters empties them again.
     */
    private var latitude = ""
    private var longitude = ""
    /**
     * Set to the km string in onCreate; onClickSubmit converts the distance whenever this holds
     * any other value.
     */
    var distanceUnit = ""

    /**
     * Both start at the current time; they seed the pickers, and comparing them rejects an end
     * date that comes before the start date.
     */
    private val calStartDate = Calendar.getInstance()
    private val calEndDate = Calendar.getInstance()

    /**
     * Sent to the results screen as the "type" extra.
     */
    var searchType = "mingles"

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = getString(R.string.search)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        etSearch = findViewById(R.id.et_search)
        rgType = findViewById(R.id.rg_type)
        recyclerView = findViewById(R.id.recycler_view)
        etAddress = findViewById(R.id.et_address)
        llDistance = findViewById(R.id.ll_distance)
        rgDistance = findViewById(R.id.rg_distance)
        bubbleSeekBar = findViewById(R.id.bubble_seekBar)
        llCalendar = findViewById(R.id.ll_calendar)
        etStartDate = findViewById(R.id.et_start_date)
        etEndDate = findViewById(R.id.et_end_date)

        etStartDate.setOnClickListener(this)
        etEndDate.setOnClickListener(this)

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        rgType.setOnCheckedChangeListener(SearchTypeCheckedListener(0, this))

        // Assigned before the distance listener is attached, so it has a value even if no distance
        // option is ever changed.
        distanceUnit = getString(R.string.km)
        rgDistance.setOnCheckedChangeListener(SearchTypeCheckedListener(1, this))

        etAddress.setOnClickListener(OpenLocationClickListener(this))

        // The auth interceptor and the 60-second connect, read and write timeouts apply to every
        // request made through this Retrofit instance.
        val retrofit =
            Retrofit.Builder()
                .client(
                    OkHttpClient
                        .Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .writeTimeout(60, TimeUnit.SECONDS)
                        .addInterceptor(AuthHeaderInterceptor(this))
                        .build()
                )
                .baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        val apiInterface = retrofit.create(ApiInterface::class.java)

        // The interest request starts as soon as the screen is created; the loading text and
        // SearchInterestCallback go to NetworkCallHandler.
        NetworkCallHandler(
            this,
            apiInterface.interestList(),
            true,
            loadingMsg = getString(R.string.loading),
            SearchInterestCallback(this)
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        menu.findItem(R.id.action_clear).isVisible = true
        return true
    }

    /**
     * Home hides the soft keyboard of the focused view before finishing; clear resets the form and
     * keeps the screen open.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                val view = this.currentFocus
                if (view != null) {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                }
                finish()
                true
            }
            R.id.action_clear -> {
                clearFilters()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Each call clears selectedInterests and builds a new adapter. Example: interests A
     * (is_selected "Y"), B ("N") and C ("y") give the rows All, A, C, because the match ignores
     * case. If interests is empty, the list is hidden and selectedInterests is left unchanged.
     */
    fun setInterestList() {
        if (interests.isNotEmpty()) {
            selectedInterests.clear()

            // "All" entry first, then only the interests marked as selected
            val all = InterestModel().Result()
            all.id = "0"
            all.is_checked = false
            all.name = getString(R.string.all)
            selectedInterests.add(0, all)

            for (result in interests) {
                if (result.is_selected.equals("Y", true))
                    selectedInterests.add(result)
            }

            recyclerView.visibility = View.VISIBLE
            recyclerView.adapter = InterestAdapter(this, selectedInterests)
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * The seek bar goes back to 1 and the distance panel is hidden. calStartDate, calEndDate,
     * searchType and distanceUnit are not reset, so the pickers reopen on the last dates chosen.
     */
    fun clearFilters() {
        llDistance.visibility = View.GONE
        etSearch.setText("")
        bubbleSeekBar.setProgress(1f)
        etStartDate.setText("")
        etEndDate.setText("")
        etAddress.setText("")
        latitude = ""
        longitude = ""

        // Unchecks every row, the All row included; the adapter is notified only when there are
        // rows.
        if (selectedInterests.isNotEmpty()) {
            for (result in selectedInterests) {
                if (result.is_checked == true)
                    result.is_checked = false
            }
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * The keyboard is hidden for any result. Only request code 9 with RESULT_OK and a non-null
     * intent updates the location, and missing extras become empty strings.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        hideKeyboard()

        if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    latitude = intent.getStringExtra("latitude").valueOrEmpty()
                    longitude = intent.getStringExtra("longitude").valueOrEmpty()
                    val address = intent.getStringExtra("address")
                    etAddress.setText(address.valueOrEmpty())

                    // The distance panel appears only when both coordinates are non-empty.
                    if (latitude.isNotNullOrEmpty() && longitude.isNotNullOrEmpty())
                        llDistance.visibility = View.VISIBLE
                    else
                        llDistance.visibility = View.GONE
                }
            }
        }

    }

    override fun onClick(view: View?) {
        // view!! throws if the click arrives with a null view.
        when (view!!.id) {
            R.id.et_start_date -> onClickStartDate(view)
            R.id.et_end_date -> onClickEndDate(view)
        }
    }

    /**
     * The dialog opens on calEndDate, and minDate is set from calStartDate, so days before the
     * start cannot be picked.
     */
    fun onClickEndDate(view: View) {
        val focusedView = currentFocus
        if (focusedView != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        val year = calEndDate.get(Calendar.YEAR)
        val month = calEndDate.get(Calendar.MONTH)
        val day = calEndDate.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            this,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
                    val monthOfYear = month + 1
                    // The month arrives zero-based, so picking month index 2 and day 5 yields
                    // "-03-05". Each part under 10 gets a leading zero, and the year is padded
                    // only when it is below 10.
                    val Date =
                        (if (year < 10) "0$year" else "$year") + "-" + (if (monthOfYear < 10) "0$monthOfYear" else "" + monthOfYear) + "-" + if (day < 10) "0$day" else day.toString()

                    etEndDate.setText(Date)
                    // calEndDate is updated before the comparison. If the text is then cleared,
                    // the calendar keeps the rejected date, and the next end picker opens on it.
                    calEndDate.set(year, month, day)

                    // set() changes only the year, month and day, so both calendars keep their
                    // time of day, and that time also decides this comparison when both dates fall
                    // on the same day.
                    if (calStartDate.after(calEndDate))
                        etEndDate.setText("")
                }
            },
            year,
            month,
            day
        )
        val datePickerDialogPicker = datePickerDialog.datePicker
        datePickerDialogPicker.minDate = calStartDate.timeInMillis
        datePickerDialog.show()
    }

    fun onClickStartDate(view: View) {
        val focusedView = currentFocus
        if (focusedView != null) {
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(focusedView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        val year = calStartDate.get(Calendar.YEAR)
        val month = calStartDate.get(Calendar.MONTH)
        val day = calStartDate.get(Calendar.DAY_OF_MONTH)

        // Unlike the end picker, this dialog has no minimum date.
        val datePickerDialog = DatePickerDialog(
            this,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker, year: Int, month: Int, day: Int) {
                    val monthOfYear = month + 1
                    val Date =
                        (if (year < 10) "0$year" else "$year") + "-" + (if (monthOfYear < 10) "0$monthOfYear" else "" + monthOfYear) + "-" + if (day < 10) "0$day" else day.toString()

                    etStartDate.setText(Date)
                    calStartDate.set(year, month, day)

                    // A start date after the current end clears the end text, while calEndDate
                    // keeps its old value.
                    if (calStartDate.after(calEndDate))
                        etEndDate.setText("")
                }
            },
            year,
            month,
            day
        )
        datePickerDialog.show()
    }

    /**
     * The shared id list is cleared first so ids from an earlier submit do not pile up. Checked
     * rows are collected, the All row included with id "0", and an id that is empty or "null" in
     * any case is stored as an empty string. A null id throws at the !!.
     */
    fun onClickSubmit(view: View) {
        SessionStore.selectedInterestIds.clear()
        for (result in selectedInterests) {
            if (result.is_checked == true) {
                var id = result.id!!
                if (id.isEmpty() || id.equals("null", true))
                    id = ""
                SessionStore.selectedInterestIds.add(id)
            }
        }

        val intent = Intent(this, SearchResultActivity::class.java)
        intent.putExtra("type", searchType)
        intent.putExtra("keyword", etSearch.text.toString().trim())
        intent.putExtra("start_date", etStartDate.text.toString().trim())
        intent.putExtra("end_date", etEndDate.text.toString().trim())
        // Coordinates are passed through formatDecimal with a seven-decimal pattern.
        intent.putExtra("latitude", latitude.formatDecimal("0.0000000"))
        intent.putExtra("longitude", longitude.formatDecimal("0.0000000"))

        // distance is always sent in km; miles are converted
        if (distanceUnit.equals(getString(R.string.km), true))
            // The seek bar progress is sent unchanged when distanceUnit matches the km string,
            // ignoring case. Otherwise it is multiplied by 1.60934, so 10 becomes about 16.0934.
            intent.putExtra("distance", "" + bubbleSeekBar.progress.toString())
        else
            intent.putExtra("distance", "" + ((bubbleSeekBar.progress) * 1.60934).toString())

        startActivity(intent)
    }

}
