/*
 * Shows one user's profile. onCreate binds the views and calls fetchProfile. Its response is
 * stored in userProfile and interests and drawn by bindProfile, which resets paging and calls
 * fetchMingles when the viewer may see mingles. fetchMingles appends each page to the shared
 * mingles list, and updateMingleList shows that list through a single adapter; page and hasMore
 * carry the paging state between calls. Opening a mingle starts another screen with a request
 * code, and onActivityResult writes the returned item back at clickedPosition, while
 * onOffsetChanged swaps the header title for compact toolbar copies as the app bar collapses.
 */
package com.taltarel.profile

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.taltarel.R
import com.taltarel.activities.PreviewImageActivity
import com.taltarel.activities.SelectCirclesActivity
import com.taltarel.mingle.CreateMingleActivity
import com.taltarel.mingle.MingleDetailsActivity
import com.taltarel.models.InterestModel
import com.taltarel.models.MingleModel
import com.taltarel.models.MingleModelAdd
import com.taltarel.models.SignInModel
import com.taltarel.restapi.ApiInterface

import app.mingle.list.InterestsAdapter
import app.mingle.list.MingleListAdapter
import app.listeners2.CountStatusListener
import app.profile.ProfileScrollListener
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.util.apiBaseUrl
import app.util.valueOrEmpty
import app.util.valueOrZero
import app.util.formatCompactNumber
import app.util.loadImage
import app.util.isNotNullOrEmpty
import app.util.showSnackbar
import app.util.logoutAndRedirect

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Acts as its own mingle-row callback (CountStatusListener), app bar offset listener and click
 * listener, so the adapters, the AppBarLayout and the registered views all call back into this one
 * instance and its shared fields.
 */
class ProfileActivity : AppCompatActivity(), CountStatusListener, AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var imgProfile: AppCompatImageView
    private lateinit var tvName: AppCompatTextView
    private lateinit var imgVerified: AppCompatImageView
    private lateinit var tvProfession: AppCompatTextView
    private lateinit var tvLocation: AppCompatTextView
    private lateinit var tvAddMate: AppCompatTextView
    private lateinit var llEmail: LinearLayoutCompat
    private lateinit var tvEmail: AppCompatTextView
    private lateinit var llMobileNumber: LinearLayoutCompat
    private lateinit var tvMobileNumber: AppCompatTextView
    private lateinit var llBio: LinearLayoutCompat
    /**
     * Shows the bio text; the id it is bound from, tv_boi, uses the same spelling.
     */
    private lateinit var tvBoi: AppCompatTextView
    private lateinit var tvTotalMingles: AppCompatTextView
    private lateinit var tvTotalMates: AppCompatTextView
    private lateinit var tvTotalCircles: AppCompatTextView
    private lateinit var rvInterest: RecyclerView
    private lateinit var rvMingle: RecyclerView
    lateinit var progressBar: ProgressBar
    private lateinit var shimmerLayout: ShimmerFrameLayout

    /**
     * Holds the last profile parsed from a 200 response; it is set to null on a network error, and
     * bindProfile then leaves every view as it was.
     */
    private var userProfile: SignInModel.Result? = null
    /**
     * Is set true after each non-empty page and false after an empty page, an error or a reset; it
     * is a plain JVM field, so code holding this activity, such as the scroll listener built with
     * it, can read it.
     */
    @JvmField var hasMore = false
    private val interests: ArrayList<InterestModel.Result> = ArrayList()
    /**
     * Is never replaced, only cleared, appended to or updated in place, so the adapter built once
     * in updateMingleList keeps being given the same list object.
     */
    @JvmField val mingles: ArrayList<MingleModel.Result> = ArrayList()
    /**
     * Holds the next page to request. It starts at 1, goes up by one after each non-empty page,
     * and goes back to 1 whenever mingles is cleared.
     */
    private var page = 1
    /**
     * Records which row opened a detail or edit screen, so onActivityResult knows which list slot
     * the returned mingle replaces.
     */
    private var clickedPosition = 0
    private var profilePicUrl = ""
    private var firstName = ""
    /**
     * Holds the raw verified flag; the string "1" shows the badge here and fades in the toolbar
     * badge in onOffsetChanged.
     */
    private var verified = ""
    /**
     * Comes from the "user_id" intent extra and is sent with both the profile and the mingle
     * requests; it stays empty when the extra is missing or empty.
     */
    private var userId = ""

    /**
     * Opens the details screen for the tapped mingle, passing the button type and the row
     * serialized to JSON with Gson; request code 7 routes the result to the matching branch of
     * onActivityResult.
     */
    override fun onCount(btnType: String, position: Int) {
        clickedPosition = position
        if (mingles.isNotEmpty()) {
            val intent = Intent(this, MingleDetailsActivity::class.java)
            intent.putExtra("type", btnType)
            intent.putExtra("single_object",Gson().toJson(mingles[position]) )
            startActivityForResult(intent, 7)
        }
    }

    /**
     * Opens the create/edit screen pre-filled with the tapped mingle as JSON; request code 6 makes
     * onActivityResult read the reply as a MingleModelAdd.
     */
    override fun onStatusCode(position: Int) {
        clickedPosition = position
        if (mingles.isNotEmpty()) {
            val intent = Intent(this, CreateMingleActivity::class.java)
            intent.putExtra("single_object", Gson().toJson(mingles[position]))
            startActivityForResult(intent, 6)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindProfile(profileActivity: ProfileActivity) {
        profileActivity.userProfile.let {
            it?.let { profile ->
                profileActivity.firstName = profile.first_name.valueOrEmpty()
                val lastName = profile.last_name.valueOrEmpty()
                profileActivity.verified = profile.verified.valueOrEmpty()
                val profession = profile.profession.valueOrEmpty()
                val bio = profile.bio.valueOrEmpty()
                val city = profile.city.valueOrEmpty()
                val country = profile.country.valueOrEmpty()
                val email = profile.email.valueOrEmpty()
                val mobileNumber = profile.mobile_number.valueOrEmpty()
                val isProfile = profile.is_profile.valueOrEmpty()

                // Bind profile pic
                profilePicUrl =  profile.profile_picture.valueOrEmpty()
                // Falls back to the default user drawable as the placeholder image; the URL is
                // also kept in profilePicUrl so that onClickProfilePic can open it.
                loadImage(profileActivity, profilePicUrl, imgProfile, R.drawable.ic_default_user)


                tvName.text =  "${profileActivity.firstName} $lastName"
                // Fills the toolbar copy of the name at the same time, because onOffsetChanged
                // only fades it in and out and never sets its text.
                tvNameToolbar.text = "${profileActivity.firstName} $lastName"
                // The badge is only ever made visible here; a value other than "1" leaves its
                // visibility unchanged.
                if (profileActivity.verified == "1") imgVerified.visibility = View.VISIBLE


                // Bind stats
                tvTotalMingles.text = profile.total_mingle.valueOrZero().toLong().formatCompactNumber()
                tvTotalMates.text = profile.total_mates.valueOrZero().toLong().formatCompactNumber()
                tvTotalCircles.text = profile.total_circle.valueOrZero().toLong().formatCompactNumber()

                // Bind location
                var location = ""
                // Example: "Pune" and "India" give "Pune, India". A country alone gives "India", a city
                // alone "Pune".
                if (city.isNotNullOrEmpty()) location = "$city"
                if (country.isNotNullOrEmpty()) location += if (location.isEmpty()) country else ", $country"

                // A "self" profile, matched ignoring case, shows every non-empty field. Any other
                // profile shows a field only when its privacy flag is "1", and does nothing more
                // when privacy is null.
                if (isProfile.equals("self", true)) {
                    tvAddMate.visibility = View.GONE

                    // Bind contact info
                    llEmail.visibility = if (email.isNotNullOrEmpty()) View.VISIBLE else View.GONE
                    tvEmail.text = email

                    // Bind profession and location
                    if (profession.isNotNullOrEmpty()) {
                        tvProfession.visibility = View.VISIBLE
                        tvProfessionToolbar.visibility = View.VISIBLE
                        tvProfession.text = profession
                        tvProfessionToolbar.text = profession
                    } else {
                        tvProfession.visibility = View.GONE
                        tvProfessionToolbar.visibility = View.GONE
                    }

                    if (location.isNotNullOrEmpty()) {
                        tvLocation.visibility = View.VISIBLE
                        tvLocation.text = location
                    } else
                        tvLocation.visibility = View.GONE

                    // Bind contact info
                    if (mobileNumber.isNotNullOrEmpty()) {
                        llMobileNumber.visibility = View.VISIBLE
                        tvMobileNumber.text = mobileNumber
                    } else
                        llMobileNumber.visibility = View.GONE

                    if (bio.isNotNullOrEmpty()) {
                        llBio.visibility = View.VISIBLE
                        tvBoi.text = bio
                    } else
                        llBio.visibility = View.GONE

                    // Bind interests
                    if (interests.isNotEmpty()) {
                        rvInterest.visibility = View.VISIBLE
                        val adapter = InterestsAdapter(profileActivity, interests)
                        rvInterest.adapter = adapter
                    } else
                        rvInterest.visibility = View.GONE


                    // Reload mingles
                    mingles.clear()
                    hasMore = false
                    page = 1
                    fetchMingles(true)

                } else {
                    // The add-mate action only appears on other users' profiles; its click opens
                    // SelectCirclesActivity for this userId.
                    tvAddMate.visibility = View.VISIBLE

                    profile.privacy?.let { privacy ->
                        // Bind contact info
                        if (privacy.email == "1" && email.isNotNullOrEmpty()) {
                            llEmail.visibility = View.VISIBLE
                            tvEmail.text = email
                        } else {
                            llEmail.visibility = View.GONE
                        }
                        if (privacy.contact == "1" && mobileNumber.isNotNullOrEmpty()) {
                            llMobileNumber.visibility = View.VISIBLE
                            tvMobileNumber.text = mobileNumber
                        } else {
                            llMobileNumber.visibility = View.GONE
                        }
                        if (privacy.bio == "1" && bio.isNotNullOrEmpty()) {
                            llBio.visibility = View.VISIBLE
                            tvBoi.text = bio
                        } else {
                            llBio.visibility = View.GONE
                        }


                        // Bind profession and location
                        if (privacy.profession == "1" && profession.isNotNullOrEmpty()) {
                            tvProfession.visibility = View.VISIBLE
                            tvProfessionToolbar.visibility = View.VISIBLE
                            tvProfession.text = profession
                            tvProfessionToolbar.text = profession
                        } else {
                            tvProfession.visibility = View.GONE
                            tvProfessionToolbar.visibility = View.GONE
                        }
                        if (privacy.location == "1" && location.isNotNullOrEmpty()) {
                            tvLocation.visibility = View.VISIBLE
                            tvLocation.text = location
                        } else
                            tvLocation.visibility = View.GONE


                        // Bind interests
                        if (privacy.interest == "1" && interests.isNotEmpty()) {
                            rvInterest.visibility = View.VISIBLE
                            val adapter = InterestsAdapter(profileActivity, interests)
                            rvInterest.adapter = adapter
                        } else
                            rvInterest.visibility = View.GONE


                        // Reload mingles
                        if (privacy.mingle == "1") {
                            mingles.clear()
                            hasMore = false
                            page = 1
                            fetchMingles(true)
                        }

                    }
                }
            }
        }
    }


    /**
     * Builds a new Retrofit service on each call, with 60-second timeouts and the
     * AuthHeaderInterceptor on its OkHttp client, then posts user_id. The progress flag is handed
     * to NetworkCallHandler as its loading indicator switch.
     */
    fun fetchProfile(progress: Boolean) {
        val map = HashMap <String, String>()
        map["user_id"] = userId

        // Create service
        val retrofit = Retrofit.Builder()
        val okHttpClient: OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()

        val apiInterface = retrofit.client(okHttpClient).baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        val call: Call<SignInModel> = apiInterface.userProfile(map)

        NetworkCallHandler(this, call, progress, getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun onError(code: Int, message: String) {
                showSnackbar(coordinatorLayout, message)

                // Clearing the profile first makes the following bindProfile a no-op, so the
                // screen keeps what it showed before.
                userProfile = null
                bindProfile(this@ProfileActivity)
            }

            // The body status is a string. "200" stores the result, "401" logs out and redirects
            // with the server message, and any other status only shows that message. A null body
            // shows the generic response error.
            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    jsonResponse.body().let {
                        (it as SignInModel?)?.let { it1 ->
                            val status = it1.status.valueOrEmpty()
                            val message = it1.message.valueOrEmpty()
                            when (status) {
                                "200" -> {
                                    if (it1.result != null) {
                                        // Parse data
                                        userProfile = it1.result!!

                                        interests.clear()
                                        // The previous interests are dropped before the new ones
                                        // are added, so repeated fetches do not stack duplicates.
                                        interests.addAll(it1.result!!.interest!!)
                                    }
                                }
                                "401" -> logoutAndRedirect(this@ProfileActivity, message)
                                else -> showSnackbar(coordinatorLayout, message)
                            }
                        } ?: run {
                            showSnackbar(coordinatorLayout, getString(R.string.response_error))
                        }
                    }
                } catch (e: Exception) {
                    // A parsing failure is only logged, and the bind below still runs with
                    // whatever userProfile held before.
                    e.printStackTrace()
                }

                // Runs after every successful response, whatever its status, so the views always
                // reflect the current userProfile.
                bindProfile(this@ProfileActivity)
            }
        })
    }


    /**
     * Runs after every mingle response. It stops and hides both the shimmer and the bottom
     * progress bar before choosing between showing the list and hiding it when empty.
     */
    private fun updateMingleList(profileActivity: ProfileActivity) {
        profileActivity.shimmerLayout.stopShimmer()
        profileActivity.shimmerLayout.visibility = View.GONE
        profileActivity.progressBar.visibility = View.GONE

        if (profileActivity.mingles.isNotEmpty()) {
            profileActivity.rvMingle.visibility = View.VISIBLE

            // Bind adapter
            if (profileActivity.rvMingle.adapter == null) {
                val adapter = MingleListAdapter(profileActivity, profileActivity.coordinatorLayout, profileActivity.mingles,"is_profile", "")
                profileActivity.rvMingle.adapter = adapter
            }
            else
                profileActivity.rvMingle.adapter!!.notifyDataSetChanged()
        }
        else profileActivity.rvMingle.visibility = View.GONE
    }

    /**
     * Requests one page of this user's own mingles ("type" = "own") at the current page. The
     * progress flag only controls the shimmer; NetworkCallHandler is always given false here.
     */
    fun fetchMingles(progress: Boolean) {
        if (progress) {
            shimmerLayout.startShimmer()
            shimmerLayout.visibility = View.VISIBLE
        }
        val map = HashMap <String, String>()
        map["user_id"]  = userId
        map["type"] = "own"
        map["page"] = "$page"

        val retrofit = Retrofit.Builder()
        val okHttpClient: OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(AuthHeaderInterceptor(this))
                .build()

        val apiInterface = retrofit.client(okHttpClient).baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create()).build().create(ApiInterface::class.java)
        val call: Call<MingleModel> = apiInterface.getMingle(map)

        NetworkCallHandler(this, call, false, getString(R.string.loading), object : NetworkCallHandler.Listener {
            override fun onError(code: Int, message: String) {
                showSnackbar(coordinatorLayout, message)

                // Stopping paging on an error keeps further loads from being requested until
                // bindProfile or a result resets the state.
                hasMore = false
                this@ProfileActivity.updateMingleList(this@ProfileActivity)
            }

            override fun <T> onSuccess(jsonResponse: Response<T>) {
                try {
                    jsonResponse.body().let {
                        (it as MingleModel?)?.let { it1 ->
                            val status = it1.status.valueOrEmpty()
                            val message = it1.message.valueOrEmpty()
                            when (status) {
                                "200" -> {
                                    // Example: on page 2, a reply with 10 rows appends them, moves
                                    // page to 3 and keeps hasMore true, while an empty reply sets
                                    // hasMore false and leaves page at 2.
                                    hasMore = if (it1.result!!.size > 0) {
                                        mingles.addAll(it1.result!!)
                                        page++
                                        true
                                    } else false
                                }
                                "401" -> logoutAndRedirect(this@ProfileActivity, message)
                                else -> showSnackbar(coordinatorLayout, message)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Called on every success path, including 401 and parse failures, so the shimmer
                // and progress bar never stay on screen.
                this@ProfileActivity.updateMingleList(this@ProfileActivity)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hides any open keyboard left over from the screen that just closed before the list is
        // updated.
        this@ProfileActivity.currentFocus?.let {
            val imm = this@ProfileActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as
                    InputMethodManager
            imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }

        // Code 8 comes back from EditProfileActivity. The profile is fetched again, and its
        // bindProfile reloads the mingles from page 1.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            mingles.clear()
            hasMore = false
            page = 1

            fetchProfile(true)
        }
        else if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            val json = data.getStringExtra("single_object")
            if (json.isNotNullOrEmpty()) {
                val minglePost: MingleModelAdd = Gson().fromJson(data.getStringExtra("single_object"), MingleModelAdd::class.java)
                if (minglePost.result != null) {
                    mingles[clickedPosition] = minglePost.result!!
                    rvMingle.adapter!!.notifyItemChanged(clickedPosition)
                }
            }
        }
        else if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            val json = data.getStringExtra("single_object")
            if (json.isNotNullOrEmpty()) {
                val mingle: MingleModel.Result = Gson().fromJson(data.getStringExtra("single_object"), MingleModel.Result::class.java)
                if (mingle != null) {
                    mingles[clickedPosition] = mingle
                    rvMingle.adapter!!.notifyItemChanged(clickedPosition)
                }
            }
        }
    }

    override fun onBackPressed() {
        // When the video player library reports that it handled the back press, the activity stays
        // open.
        if (JCVideoPlayer.backPress()) return
        super.onBackPressed()
    }

    /**
     * Only the add-mate, email and mobile views are registered with this listener in onCreate.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.tv_add_mate -> onClickAddMateForCircle(v)
            R.id.ll_email -> onClickEmail(v)
            R.id.ll_mobile_number -> onClickPhone(v)
        }
    }

    /**
     * Passes firstName as bindProfile last set it, so it is empty until a profile has been bound.
     */
    fun onClickAddMateForCircle(v: View) {
        val intent = Intent(this, SelectCirclesActivity::class.java)
        intent.putExtra("type", "is_profile")
        intent.putExtra("user_id", userId)
        intent.putExtra("first_name", firstName)
        startActivity(intent)
    }

    fun onClickEmail(v: View) {
        // Reads the address from the displayed text, so it acts on whatever bindProfile last
        // showed and does nothing when that text is blank.
        val mail = tvEmail.text.toString().trim()
        if (mail.isNotNullOrEmpty()) {
            val emailIntent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:$mail"))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "")
            this.startActivity(emailIntent)
        }
    }

    fun onClickPhone(v: View) {
        val phone = tvMobileNumber.text.toString().trim()
        if (phone.isNotNullOrEmpty()) {
            // ACTION_DIAL only opens the dialer with the number filled in; it does not place the
            // call.
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.setData(Uri.parse("tel:$phone"))
            startActivity(callIntent)
        }
    }

    fun onClickProfilePic(v: View) {
        // Does nothing until bindProfile has stored a non-empty picture URL.
        if (profilePicUrl.isNotNullOrEmpty()) {
            val intent = Intent(this, PreviewImageActivity::class.java)
            intent.putExtra("image", profilePicUrl)
            intent.putExtra("type", "is_profile")
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Hides the default title, because the name is drawn by the custom toolbar views that
        // onOffsetChanged fades in.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.title = ""
        val extras = intent.extras
        if (extras != null) {
            // Copies the extra only when it is non-empty, so userId otherwise keeps its empty
            // default.
            if (extras.getString("user_id").isNotNullOrEmpty()) {
                userId = extras.getString("user_id")!!
            }
        }


        coordinatorLayout = findViewById(R.id.coordinator_layout)
        imgProfile = findViewById(R.id.img_profile)
        tvName = findViewById(R.id.tv_name)
        imgVerified = findViewById(R.id.img_verified)
        tvProfession = findViewById(R.id.tv_profession)
        tvLocation = findViewById(R.id.tv_location)
        tvAddMate = findViewById(R.id.tv_add_mate)
        llEmail = findViewById(R.id.ll_email)
        tvEmail = findViewById(R.id.tv_email)
        llMobileNumber = findViewById(R.id.ll_mobile_number)
        tvMobileNumber = findViewById(R.id.tv_mobile_number)
        llBio = findViewById(R.id.ll_bio)
        tvBoi = findViewById(R.id.tv_boi)
        tvTotalMingles = findViewById(R.id.tv_total_mingles)
        tvTotalMates = findViewById(R.id.tv_total_mates)
        tvTotalCircles = findViewById(R.id.tv_total_circles)
        rvInterest = findViewById(R.id.recycler_view_interest)
        rvMingle = findViewById(R.id.recycler_view_mingle)
        progressBar = findViewById(R.id.progress_bar)
        shimmerLayout = findViewById(R.id.shimmer_layout)

        tvAddMate.setOnClickListener(this)
        llEmail.setOnClickListener(this)
        llMobileNumber.setOnClickListener(this)



        /*** Toolbar view binding */
        tvNameToolbar = findViewById(R.id.tv_name_toolbar)
        imgVerifiedToolbar = findViewById(R.id.img_verified_toolbar)
        tvProfessionToolbar = findViewById(R.id.tv_profession_toolbar)
        mTitleContainer = findViewById(R.id.ll_container)
        appBarLayout = findViewById(R.id.appbar_layout)

        appBarLayout.addOnOffsetChangedListener(this)
        // A zero duration with fillAfter makes the three toolbar views transparent at once, which
        // matches the expanded state where titleShown starts false.
        animateFade(tvNameToolbar, 0, View.INVISIBLE)
        animateFade(imgVerifiedToolbar, 0, View.INVISIBLE)
        animateFade(tvProfessionToolbar, 0, View.INVISIBLE)



        // Setup RecyclerView
        val managerInterest = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rvInterest.layoutManager = managerInterest
        val manager = LinearLayoutManager(this)
        rvMingle.layoutManager = manager
        // The scroll listener gets this activity and the vertical manager, and through them the
        // public hasMore, mingles, progressBar and fetchMingles.
        rvMingle.addOnScrollListener(ProfileScrollListener(this, manager))


        // Fetch Profile
        fetchProfile(true)
    }

    /**
     * Both thresholds are 0.7, so the header title fades out at the same scroll point where the
     * toolbar items fade in.
     */
    private val showToolbarThreshold = 0.7f
    private val hideTitleThreshold = 0.7f
    private val animationDuration = 200
    /**
     * Both flags record the last faded state, so each fade runs once per threshold crossing and
     * not on every offset callback.
     */
    private var titleShown = false
    private var titleContainerVisible = true

    private lateinit var tvNameToolbar: AppCompatTextView
    private lateinit var imgVerifiedToolbar: AppCompatImageView
    private lateinit var tvProfessionToolbar: AppCompatTextView
    private lateinit var mTitleContainer: LinearLayoutCompat
    private lateinit var appBarLayout: AppBarLayout

    /**
     * Only the drawn alpha is animated; the view's visibility property is never set, and any value
     * other than VISIBLE, GONE included, means fade out. fillAfter keeps the final alpha after the
     * animation ends.
     */
    fun animateFade(view: View, duration: Long, visibility: Int) {
        val animation = if (visibility == View.VISIBLE) {
            AlphaAnimation(0f, 1f) // fade in
        } else {
            AlphaAnimation(1f, 0f) // fade out
        }

        animation.duration = duration
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val scrollRange = appBarLayout!!.totalScrollRange
        // Example: with a scroll range of 500 and an offset of -400, the ratio is 0.8. That is at
        // least 0.7, so the header title fades out and the toolbar name, badge and profession fade
        // in.
        val collapseOffset = kotlin.math.abs(verticalOffset).toFloat() / scrollRange.toFloat()

        // Fade mTitleContainer in or out
        if (collapseOffset >= hideTitleThreshold) {
            if (titleContainerVisible) {
                animateFade(mTitleContainer, animationDuration.toLong(), View.INVISIBLE)
                titleContainerVisible = false
            }
        } else {
            if (!titleContainerVisible) {
                animateFade(mTitleContainer, animationDuration.toLong(), View.VISIBLE)
                titleContainerVisible = true
            }
        }

        // Fade toolbar items in or out
        if (collapseOffset >= showToolbarThreshold) {
            if (!titleShown) {
                animateFade(tvNameToolbar, animationDuration.toLong(), View.VISIBLE)
                // The badge is faded in only for verified users, but it is faded out
                // unconditionally below; fading out a view that is already transparent leaves it
                // transparent.
                if (verified == "1") {
                    animateFade(imgVerifiedToolbar, animationDuration.toLong(), View.VISIBLE)
                }
                animateFade(tvProfessionToolbar, animationDuration.toLong(), View.VISIBLE)
                titleShown = true
            }
        } else {
            if (titleShown) {
                animateFade(tvNameToolbar, animationDuration.toLong(), View.GONE)
                animateFade(imgVerifiedToolbar, animationDuration.toLong(), View.GONE)
                animateFade(tvProfessionToolbar, animationDuration.toLong(), View.GONE)
                titleShown = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        val item = menu.findItem(R.id.action_edit)
        // The edit item is shown only when the viewed profile's id equals the "user_id" saved in
        // the "TaltaRel" preferences.
        val savedUserId = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE).getString("user_id", "")!!
        item.isVisible = userId == savedUserId
        return true
    }

    /**
     * The home branch hides the keyboard before finishing the activity. The edit branch uses
     * request code 8, so saving an edit triggers a full profile reload in onActivityResult.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        android.R.id.home -> {
            this@ProfileActivity.currentFocus?.let {
                val imm = this@ProfileActivity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            finish()
            true
        }
        R.id.action_edit -> {
            val intent = Intent(this, EditProfileActivity::class.java)
            startActivityForResult(intent, 8)
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops all playback when the activity leaves the foreground, so videos in the mingle rows
        // do not keep playing behind another screen.
        JCVideoPlayer.releaseAllVideos()
    }
}
