/*
 * Shows the main board: a paged list of mingles fetched from the server, plus a navigation drawer,
 * a toolbar with search and a notification badge, and a create button. onCreate binds the views
 * and loads page 1 through fetchMingles, which appends to the shared mingles list and ends in
 * showContent; it then signs in to Firebase, but only when no user with a uid is already signed
 * in. Taps on list items come back through onCount and onStatusCode, which record selectedPosition
 * and open other screens for a result. onActivityResult then inserts or replaces entries in the
 * same list by request code. The first onStart while SessionStore.loggedIn is false also starts
 * location updates, shows a one-time guide and loads badge counts.
 */
package com.taltarel.mingle

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.taltarel.R
import com.taltarel.activities.SelectCirclesActivity
import com.taltarel.activities.SignInActivity
import com.taltarel.chat.RecentChatActivity
import com.taltarel.circleimin.CirclesImInMatesActivity
import com.taltarel.mingleimin.MingleImInActivity
import com.taltarel.models.CommonModel
import com.taltarel.models.LoadAppModel
import com.taltarel.models.MingleModel
import com.taltarel.models.MingleModelAdd
import com.taltarel.mycircle.MyCirclesActivity
import com.taltarel.belnonex.BelnoNexActivity
import com.taltarel.profile.ProfileActivity
import com.taltarel.request.ManageRequestActivity
import com.taltarel.restapi.ApiInterface
import com.taltarel.settings.SettingsActivity
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import app.mingle.list.MingleListAdapter
import app.network.AuthHeaderInterceptor
import app.network.NetworkCallHandler
import app.listeners2.CountStatusListener
import app.details.SignInCompleteListener
import app.core.board.UpdateAppClickListener
import app.details.TaltaRelRefreshListener
import app.details.TaltaRelScrollListener
import app.details.NoopSuccessListener
import app.details.NoopFailureListener
import app.details.LogoutClickListener
import app.details.DismissClickListener
import app.details.TaltaRelDrawerToggle
import app.details.TaltaRelPermissionListener
import app.details.TaltaRelPermissionErrorListener
import app.details.RegisterCompleteListener
import app.details.TaltaRelApiErrorCallback
import app.mingle.widget.showcase.AlternateAnimationFactory
import app.mingle.widget.showcase.StandardAnimationFactory
import app.mingle.widget.showcase.GuidePrefsManager
import app.mingle.widget.showcase.GuideView
import app.mingle.widget.showcase.shape.TargetShape
import app.mingle.widget.showcase.target.ViewTarget
import app.util.SessionStore
import app.util.PushTokenListener
import app.util.apiBaseUrl
import app.util.formatDecimal
import app.util.getPreferenceString
import app.util.logoutAndRedirect
import app.util.hideKeyboard
import app.util.isNotNullOrEmpty
import app.util.loadImage
import app.util.showSnackbar
import app.util.toSafeCount
import app.util.valueOrEmpty
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer

/**
 * Serves as drawer item listener, click listener for the create button, and CountStatusListener,
 * whose onCount and onStatusCode receive a list position. Request codes tie launches to results: 5
 * create, 6 edit, 7 details, 11 my circles, 12 notification log.
 */
class TaltaRelActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, CountStatusListener {

    /**
     * Private, so other classes reach it through Helpers.getCoordinatorLayout. Every snackbar in
     * this class is shown on it.
     */
    private lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var toolbar: Toolbar
    lateinit var drawerLayout: DrawerLayout
    lateinit var navigationView: NavigationView
    lateinit var tvTitle: AppCompatTextView
    lateinit var imgLogo: AppCompatImageView
    /**
     * Assigned only in onCreateOptionsMenu. Because it is lateinit, reading it before the menu is
     * built throws UninitializedPropertyAccessException; loadAppData and request 12 both read it.
     */
    private lateinit var tvNotificationCount: AppCompatTextView
    lateinit var tvNoData: AppCompatTextView
    lateinit var recyclerView: RecyclerView
    lateinit var shimmerLayout: ShimmerFrameLayout
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var progressBar: ProgressBar
    lateinit var btnCreateMingle: FloatingActionButton

    /**
     * Backing data for the list. showContent passes this same instance to MingleListAdapter, and
     * each later add, replace or clear here is followed by a notify call or a new adapter.
     */
    val mingles = ArrayList<MingleModel.Result>()
    /**
     * Set by onCount and onStatusCode just before launching a screen. onActivityResult writes the
     * returned item back to this index for request codes 6 and 7.
     */
    var selectedPosition = 0
    /**
     * True only during the 2000 ms after a first back press. A second press inside that window
     * exits.
     */
    var exitPending = false
    /**
     * 1-based page number sent as "page". It advances only when a page returns at least one item,
     * and resetList puts it back to 1.
     */
    var currentPage = 1
    /**
     * Set true after a non-empty page, and false after an empty page or a reset.
     */
    var hasMorePages = false

    /**
     * Created in onCreate. The request and callback below are created only in
     * startLocationUpdates.
     */
    lateinit var fusedLocationClient: FusedLocationProviderClient
    lateinit var locationRequest: LocationRequest
    lateinit var locationCallback: LocationCallback

    /**
     * Opens the details screen for the tapped item, passing the button type and the item as JSON,
     * under request 7. An empty list makes this do nothing.
     */
    override fun onCount(btnType: String, itemPos: Int) {
        selectedPosition = itemPos
        if (mingles.isNotEmpty()) {
            val intent = Intent(this@TaltaRelActivity, MingleDetailsActivity::class.java)
            intent.putExtra("type", btnType)
            intent.putExtra("single_object", Gson().toJson(mingles[itemPos]))
            startActivityForResult(intent, 7)
        }
    }

    /**
     * Opens the create screen pre-filled with the tapped item as JSON, under request 6. The
     * returned item replaces the one at selectedPosition.
     */
    override fun onStatusCode(itemPos: Int) {
        selectedPosition = itemPos
        if (mingles.isNotEmpty()) {
            val intent = Intent(this@TaltaRelActivity, CreateMingleActivity::class.java)
            intent.putExtra("single_object", Gson().toJson(mingles[itemPos]))
            startActivityForResult(intent, 6)
        }
    }

    /**
     * Dispatches on the request code, and only OK results change anything. For example, with the
     * list [A, B, C], a request 5 result D gives [D, A, B, C] and scrolls to D, while a request 7
     * result E with selectedPosition 1 gives [A, E, C] and redraws only row 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, whatever the code, before any branch.
        hideKeyboard(this@TaltaRelActivity)
        if (requestCode == 5 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("single_object").isNotNullOrEmpty()) {
                val mingleModelAdd = Gson().fromJson(data.getStringExtra("single_object"), MingleModelAdd::class.java)
                if (mingleModelAdd.result != null) {
                    // The new item goes first. showContent then either builds the adapter, when
                    // none exists, or refreshes the existing one.
                    mingles.add(ZERO, mingleModelAdd.result!!)
                    showContent()
                    // Scrolls so the inserted item at index 0 is on screen.
                    recyclerView.layoutManager!!.scrollToPosition(ZERO)
                }
            }
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("single_object").isNotNullOrEmpty()) {
                // Request 7 returns a bare MingleModel.Result, while requests 5 and 6 return a
                // MingleModelAdd wrapper whose result field holds the item.
                val result = Gson().fromJson(data.getStringExtra("single_object"), MingleModel.Result::class.java)
                if (result != null) {
                    // Replaces the entry in place, so the rest of the list and its order stay as
                    // they were.
                    mingles[selectedPosition] = result
                    recyclerView.adapter!!.notifyItemChanged(selectedPosition)
                }
            }
        } else if (requestCode == 6 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getStringExtra("single_object").isNotNullOrEmpty()) {
                val mingleModelAdd = Gson().fromJson(data.getStringExtra("single_object"), MingleModelAdd::class.java)
                if (mingleModelAdd.result != null) {
                    mingles[selectedPosition] = mingleModelAdd.result!!
                    recyclerView.adapter!!.notifyItemChanged(selectedPosition)
                }
            }
        } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            // Request 11 comes from My Circles in the drawer. Any OK result reloads the board from
            // page 1.
            resetList()
        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Request 11 and 12 handling: returning OK from the notification log hides the toolbar
            // badge without asking the server again.
            tvNotificationCount.visibility = View.GONE
        }
    }

    override fun onBackPressed() {
        // A full-screen video player gets the press first. When it consumes the press, nothing
        // below runs.
        if (JCVideoPlayer.backPress()) {
            return
        }
        // An open drawer takes the press: it closes and the exit check below does not run.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }

        // A second press within the window closes every activity in this task's affinity and then
        // lets the default back handling run.
        if (exitPending) {
            finishAffinity()
            super.onBackPressed()
            return
        }

        // The first press only arms the flag and shows a hint.
        exitPending = true
        val message = getString(R.string.double_tap_to_exit)
        showSnackbar(coordinatorLayout, message)

        // Clears the flag after 2000 ms on this thread's looper, which here is the main thread. A
        // later press starts the cycle over.
        Handler().postDelayed(
            { exitPending = false },
            2000
        )
    }

    /**
     * Only the create button registers this listener in this class. Any other id falls through and
     * is ignored, and a null view throws at the !! check.
     */
    override fun onClick(view: View?) {
        when(view!!.id) {
            R.id.btn_create_mingle -> onClickCreateMingle(view)
        }
    }

    /**
     * Reloads from page 1 through resetList. The view argument is not used.
     */
    fun onClickNoDataFound(view: View) {
        resetList()
    }

    /**
     * A stored "is_circle" of exactly "Y" opens the create screen under request 5. Any other
     * value, including a missing or empty one, shows a yes/no dialog instead.
     */
    fun onClickCreateMingle(view: View) {
        val isCircleKey = "is_circle"
        var isCircle = ""
        if (!isCircleKey.equals("null", ignoreCase = true)) {
            val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
            isCircle = preferences.getString(isCircleKey, "")!!
        }

        when(isCircle) {
            "Y" -> startActivityForResult(Intent(this, CreateMingleActivity::class.java), 5)
            else -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.alert))
                builder.setMessage(getString(R.string.without_circle))
                    .setPositiveButton(getString(R.string.yes)) { dialog, id ->
                        val intent = Intent(this@TaltaRelActivity, SelectCirclesActivity::class.java)
                        // SelectCirclesActivity is started without a result code, so returning
                        // from it does not refresh this board.
                        intent.putExtra("type", "is_circle")
                        startActivity(intent)
                    }
                    .setNegativeButton(getString(R.string.no)) { dialog, id ->

                    }
                val alertDialog = builder.create()
                alertDialog.show()
            }
        }
    }

    /**
     * Order matters here. The views must be bound before fetchMingles, because showContent uses
     * them. drawerLayout must also be set before bindNavHeader, whose header click closes the
     * drawer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mingle_board)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // setSupportActionBar must come first, or supportActionBar is null and the !! check
        // throws.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        toolbar.title = ""

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)
        // Marks the board entry, the first drawer item, as the current screen.
        navigationView.menu.getItem(ZERO).isChecked = true

        val toggle = TaltaRelDrawerToggle(this, this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
        bindNavHeader(navigationView.getHeaderView(ZERO))
        coordinatorLayout = findViewById(R.id.coordinator_layout)

        tvTitle = findViewById(R.id.tv_title)
        // The toolbar shows the logo image instead of a text title on this screen.
        tvTitle.visibility = View.GONE
        imgLogo = findViewById(R.id.img_logo)
        imgLogo.visibility = View.VISIBLE

        tvNoData = findViewById(R.id.tv_no_data)

        shimmerLayout = findViewById(R.id.shimmer_layout)
        recyclerView = findViewById(R.id.recycler_view)
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        progressBar = findViewById(R.id.progress_bar)
        btnCreateMingle = findViewById(R.id.btn_create_mingle)
        btnCreateMingle.setOnClickListener(this)

        val linearLayoutManager = LinearLayoutManager(this)
        // The same layout manager is also handed to the scroll listener below.
        recyclerView.layoutManager = linearLayoutManager

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener(
            TaltaRelRefreshListener(
                this
            )
        )

        recyclerView.addOnScrollListener(
            TaltaRelScrollListener(
                this,
                linearLayoutManager
            )
        )
        // Loads the first page with the shimmer placeholder. It runs before the early return
        // below, so the list loads whether or not a Firebase sign-in follows.
        fetchMingles(true)

        // Firebase sign-in is only needed when no signed-in user with a valid uid exists
        val firebaseUser = FirebaseAuth.getInstance().currentUser
        if (firebaseUser != null) {
            val uid = firebaseUser.uid
            if (!uid.isNullOrEmpty() && !uid.equals("null", ignoreCase = true)) {
                // Returning here skips both the push token request and every sign-in path below.
                return
            }
        }
        // The instance ID and push token are requested only when there is no usable Firebase user.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener(
            PushTokenListener(
                this
            )
        )
        val registerTypeKey = "register_type"
        val registerType = getPreferenceString(this@TaltaRelActivity, registerTypeKey)
        // The stored register type picks the sign-in path, compared without regard to case. Any
        // other value signs nothing in.
        if (registerType.equals("normal", ignoreCase = true)) {
            val emailKey = "email"
            val email = getPreferenceString(this@TaltaRelActivity, emailKey)
            // The password is known only to the process that signed in; Firebase keeps its own session after that.
            val password = SignInActivity.password
            // With an empty password the call is skipped, so no email sign-in is attempted.
            if (password.isNotEmpty()) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(
                    this@TaltaRelActivity,
                    RegisterCompleteListener(
                        this
                    )
                )
        } else if (registerType.equals("google", ignoreCase = true)) {
            val googleTokenKey = "google_token"
            var googleToken = ""
            if (!googleTokenKey.equals("null", ignoreCase = true)) {
                val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                googleToken = preferences.getString(googleTokenKey, "")!!
            }
            // A missing token, an empty one or the text "null" in any case skips the Google
            // sign-in.
            if (googleToken.isNotEmpty() && !googleToken.equals("null", ignoreCase = true)) {
                val googleCredential: AuthCredential =
                    GoogleAuthProvider.getCredential("" + googleToken, null)
                FirebaseAuth.getInstance().signInWithCredential(googleCredential)
                    .addOnCompleteListener(
                        this@TaltaRelActivity,
                        SignInCompleteListener(
                            this@TaltaRelActivity
                        )
                    )
            }
        } else if (registerType.equals("facebook", ignoreCase = true)) {
            val facebookTokenKey = "facebook_token"
            var facebookToken = ""
            if (!facebookTokenKey.equals("null", ignoreCase = true)) {
                val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                facebookToken = preferences.getString(facebookTokenKey, "")!!
            }
            // As with Google, a blank stored token or the text "null" signs nothing in.
            if (facebookToken.isNotEmpty() && !facebookToken.equals("null", ignoreCase = true)) {
                val facebookCredential = FacebookAuthProvider.getCredential("" + facebookToken)
                FirebaseAuth.getInstance().signInWithCredential(facebookCredential)
                    .addOnCompleteListener(
                        this@TaltaRelActivity,
                        SignInCompleteListener(
                            this@TaltaRelActivity
                        )
                    )
            }
        }
    }

    /**
     * Both actions are made visible. The notification item gets a custom badge layout, and its
     * count view is kept for loadAppData and for request 12.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.common_menu, menu)
        menu.findItem(R.id.action_search).isVisible = true
        menu.findItem(R.id.action_notification).isVisible = true

        val item = menu.findItem(R.id.action_notification)
        MenuItemCompat.setActionView(item, R.layout.notification_badge_layout)
        val notifCount = item.actionView as FrameLayout
        tvNotificationCount = notifCount.findViewById(R.id.tv_notification_count)
        // A custom action view receives the clicks itself, so they are forwarded to
        // onOptionsItemSelected to reach the notification branch.
        notifCount.setOnClickListener {
            onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Launches the screen for the chosen drawer item. Only My Circles expects a result (11).
     * Whatever is picked, the drawer is closed and true is returned, so the item shows as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val id = item.itemId
        if (id == R.id.nav_mingle_board) {
            // Launches this same activity class again with a plain intent.
            startActivity(Intent(this, TaltaRelActivity::class.java))
        } else if (id == R.id.nav_chat) {
            startActivity(Intent(this, RecentChatActivity::class.java))
        } else if (id == R.id.nav_my_mates) {
            startActivity(Intent(this, BelnoNexActivity::class.java))
        } else if (id == R.id.nav_my_circles) {
            startActivityForResult(Intent(this, MyCirclesActivity::class.java), 11)
        } else if (id == R.id.nav_circles_im_in) {
            startActivity(Intent(this, CirclesImInMatesActivity::class.java))
        } else if (id == R.id.nav_mingle_im_in) {
            startActivity(Intent(this, MingleImInActivity::class.java))
        } else if (id == R.id.nav_profile) {
            // The profile screen gets the stored user_id, or an empty string when none is saved.
            val profileIntent = Intent(this, ProfileActivity::class.java)
            var userID = ""
            val userIDKey = "user_id"
            if (!userIDKey.equals("null", ignoreCase = true)) {
                val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                userID = preferences.getString(userIDKey, "")!!
            }
            profileIntent.putExtra("user_id", userID)
            startActivity(profileIntent)
        } else if (id == R.id.nav_settings) {
            startActivity(Intent(this, SettingsActivity::class.java))
        } else if (id == R.id.nav_manage_request) {
            startActivity(Intent(this, ManageRequestActivity::class.java))
        } else if (id == R.id.nav_sign_out) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.alert)
            builder.setMessage(R.string.sign_out_message)
            // The dialog cannot be dismissed by back or an outside tap, so one of the two buttons
            // must be chosen.
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.yes), LogoutClickListener(this))
                .setNegativeButton(getString(R.string.no), DismissClickListener.instance)
            val alertDialog = builder.create()
            alertDialog.show()
        }

        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Search opens with no result expected. The notification log opens under request 12, so coming
     * back OK hides the badge. Other ids go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_search -> {
                var intent = Intent(this, SearchActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_notification -> {
                var intent = Intent(this, NotificationLogActivity::class.java)
                startActivityForResult(intent, 12)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        // Releases the video players whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos()
    }

    /**
     * The whole block runs only while SessionStore.loggedIn is false. The flag is set true first,
     * so later onStart calls, such as returns from other screens, skip location setup, the guide
     * and loadAppData.
     */
    public override fun onStart() {
        super.onStart()

        if (!SessionStore.loggedIn) {
            SessionStore.loggedIn = true

            val googleApiAvailability = GoogleApiAvailability.getInstance()
            val status = googleApiAvailability.isGooglePlayServicesAvailable(this)
            // Only SUCCESS counts as available. A resolvable error still yields false, and no
            // dialog is shown here.
            val isPlayServicesAvailable = if (status == ConnectionResult.SUCCESS) {
                true
            } else {
                googleApiAvailability.isUserResolvableError(status)
                false
            }

            if (isPlayServicesAvailable) {
                // Below API 23 location permissions are granted at install time, so updates start
                // right away. Otherwise Dexter asks for both location permissions, and its
                // listeners receive the outcome.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    startLocationUpdates()
                } else {
                    Dexter.withActivity(this)
                        .withPermissions(
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                        .withListener(TaltaRelPermissionListener(this))
                        .withErrorListener(TaltaRelPermissionErrorListener(this))
                        .onSameThread()
                        .check()
                }
            }

            // Builds a guide that points at the create button, can be dismissed by touch, and lets
            // the button itself be touched.
            val button = findViewById<FloatingActionButton>(R.id.btn_create_mingle)
            val showcasePrompt = GuideView(this)
            showcasePrompt.setTarget(ViewTarget(button))
            GuideView.setContentText(showcasePrompt, getString(R.string.mingle_board_content))
            GuideView.setDismissText(showcasePrompt, getString(R.string.got_it))
            GuideView.setDismissOnTouch(showcasePrompt, true)
            val simpleName = TaltaRelActivity::class.java.simpleName
            showcasePrompt.singleUse = true
            // The prefs manager is keyed by the class's simple name and, together with singleUse,
            // is set before show.
            showcasePrompt.prefsManager = GuidePrefsManager(showcasePrompt.context, simpleName)
            GuideView.setTargetTouchable(showcasePrompt, true)
            // Falls back to a target shape and to one of two animation factories when none was
            // set. That is why shape is non-null when its padding is set below.
            if (showcasePrompt.shape == null) {
                showcasePrompt.setShape(TargetShape(showcasePrompt.target))
            }
            if (showcasePrompt.animationFactory == null) {
                if (!showcasePrompt.useAlternateAnimation) {
                    showcasePrompt.setAnimationFactory(StandardAnimationFactory())
                } else {
                    showcasePrompt.setAnimationFactory(AlternateAnimationFactory())
                }
            }
            showcasePrompt.shape.setPadding(showcasePrompt.shapePadding)
            showcasePrompt.show(this)

            // Badge counts and the force-update check are fetched only within this first-start
            // block.
            loadAppData()
        }
    }

    /**
     * Requests page currentPage of "all" mingles for the stored user over a fresh client with 60 s
     * timeouts and the auth header interceptor. For example, page 1 with 10 items leaves 10
     * entries, currentPage 2 and hasMorePages true. If page 2 then comes back empty, hasMorePages
     * becomes false and currentPage stays 2.
     */
    fun fetchMingles(isShimmer: Boolean) {
        // Pass false for later pages or refreshes, where other indicators are shown instead of the
        // placeholder.
        if (isShimmer) {
            shimmerLayout.visibility = View.VISIBLE
            shimmerLayout.startShimmer()
        }

        val params = HashMap<String, String>()
        val userIDKey = "user_id"
        var userID = ""
        if (!userIDKey.equals("null", ignoreCase = true)) {
            val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
            userID = preferences.getString(userIDKey, "")!!
        }
        params["user_id"] = userID
        params["type"] = "all"
        params["page"] = currentPage.toString()

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this)).build()
        val call = Retrofit.Builder().client(okHttpClient).baseUrl(apiBaseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiInterface::class.java).getMingle(params)
        NetworkCallHandler(
            this, call, false, getString(R.string.loading), object : NetworkCallHandler.Listener {
                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        // The body is read as MingleModel. Any exception in parsing or in the
                        // status handling is printed and swallowed, so showContent below still
                        // runs.
                        val model = (jsonResponse as Response<MingleModel>).body()
                        if (model != null) {
                            val code = valueOrEmpty(model.status)
                            val message = valueOrEmpty(model.message)

                            when(code) {
                                "200" -> {
                                    // A status of 200 with a null result throws at the !! check
                                    // and is caught below, leaving the list and page unchanged.
                                    if (model.result!!.size > 0) {
                                        mingles.addAll(model.result!!)
                                        currentPage += 1
                                        hasMorePages = true
                                    } else {
                                        hasMorePages = false
                                    }
                                }
                                "401" -> {
                                    // A 401 signs the user out with the server's message.
                                    logoutAndRedirect(this@TaltaRelActivity, message)
                                }
                                else -> {
                                    showSnackbar(coordinatorLayout, message)
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Runs after every success, whatever the status, so the shimmer, progress bar
                    // and refresh spinner are always cleared.
                    showContent()
                }

                // On a network or HTTP error the list and page stay as they were, and the message
                // is shown.
                override fun onError(code: Int, message: String) {
                    showSnackbar(coordinatorLayout, message)
                    showContent()
                }
            })
    }

    /**
     * Sends the device's ANDROID_ID, the type "Android" and the fixed app version text "20". A 200
     * status updates the toolbar badge and three drawer badges, and can show the update dialog. A
     * 401 signs out, and every other status or error is ignored.
     */
    fun loadAppData() {
        val params = HashMap<String, String>()
        val androidID = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        params["device-id"] = androidID
        params["device-type"] = "Android"
        params["app-version"] = "20"

        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(AuthHeaderInterceptor(this)).build()
        val call =
            Retrofit.Builder().client(okHttpClient).baseUrl(apiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface::class.java).loadApp(params)
        NetworkCallHandler(
            this,
            call,
            false,
            getString(R.string.loading),
            object : NetworkCallHandler.Listener {
                override fun <T> onSuccess(jsonResponse: Response<T>) {
                    try {
                        val model = (jsonResponse as Response<LoadAppModel>).body()
                        if (model != null) {
                            val code = valueOrEmpty(model.status)
                            val message = valueOrEmpty(model.message)

                            when(code) {
                                "200" -> {
                                    if (model.result != null) {
                                        val result = model.result!!
                                        // The badge is shown only when the safe count text is not
                                        // "0". For example, "3" shows a badge reading 3, and "0"
                                        // hides it.
                                        if (toSafeCount(result.notification_badge) != "0") {
                                            tvNotificationCount.visibility = View.VISIBLE
                                            tvNotificationCount.text = toSafeCount(result.notification_badge)
                                        } else {
                                            tvNotificationCount.visibility = View.GONE
                                        }
                                        // Each drawer badge follows the same rule through
                                        // setNavBadge.
                                        setNavBadge(this@TaltaRelActivity, R.id.nav_circles_im_in, toSafeCount(result.circleImIn_badge))
                                        setNavBadge(this@TaltaRelActivity, R.id.nav_my_circles, toSafeCount(result.circle_badge))
                                        setNavBadge(this@TaltaRelActivity, R.id.nav_my_mates, toSafeCount(result.mates_badge))

                                        if (result.isForceUpdate != null) {
                                            // Matches "Y" without regard to case. The dialog has
                                            // only an Update button and cannot be cancelled, so it
                                            // stays until that button is pressed.
                                            if (valueOrEmpty(result.isForceUpdate!!.forceupdate).equals("Y", ignoreCase = true)) {
                                                val updateMessage = valueOrEmpty(result.isForceUpdate!!.msg)

                                                val builder = AlertDialog.Builder(this@TaltaRelActivity)
                                                builder.setTitle(getString(R.string.update_app))
                                                builder.setMessage(updateMessage)
                                                builder.setCancelable(false)
                                                    .setPositiveButton(getString(R.string.update),
                                                        UpdateAppClickListener(
                                                            this@TaltaRelActivity
                                                        )
                                                    )
                                                val alertDialog = builder.create()
                                                alertDialog.show()
                                            }
                                        }
                                    }
                                }
                                "401" -> {
                                    logoutAndRedirect(this@TaltaRelActivity, message)
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }

                // Errors from this call are dropped without any message.
                override fun onError(code: Int, message: String) {
                }
            })
    }

    /**
     * The order matters. The page resets to 1 and the adapter is cleared along with the list, so
     * the next non-empty result makes showContent build a new adapter rather than notify a stale
     * one.
     */
    fun resetList() {
        currentPage = 1
        hasMorePages = false
        mingles.clear()
        recyclerView.adapter = null
        fetchMingles(true)
    }

    /**
     * Stops every loading indicator, then shows either the list or the no-data text. The adapter
     * is created only the first time the list is non-empty with no adapter set; after that it is
     * only notified.
     */
    fun showContent() {
        shimmerLayout.stopShimmer()
        shimmerLayout.visibility = View.GONE
        progressBar.visibility = View.GONE
        if (swipeRefreshLayout.isRefreshing) {
            swipeRefreshLayout.isRefreshing = false
        }
        if(mingles.isNotEmpty()) {
            if (recyclerView.adapter == null) {
                recyclerView.visibility = View.VISIBLE
                tvNoData.visibility = View.GONE
                recyclerView.adapter = MingleListAdapter(this@TaltaRelActivity, coordinatorLayout, mingles, "is_mingle", "")
            } else {
                recyclerView.adapter!!.notifyDataSetChanged()
            }
        } else {
            // With an empty list the current adapter, if any, is left in place and only hidden.
            recyclerView.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
        }
    }

    /**
     * Asks for high-accuracy fixes every 1,800,000 ms (30 minutes), and no more often than that.
     * Each location in a delivered batch is posted to the server on its own.
     */
    fun startLocationUpdates() {
        locationRequest = LocationRequest.create()?.apply {
            interval = 1800000
            fastestInterval = 1800000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }!!
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                if (locationResult != null) {
                    for (location: Location? in locationResult.locations) {
                        if (location != null) {
                            val latitude = location.latitude
                            val longitude = location.longitude

                            val params = HashMap<String, String>()
                            // Both coordinates are passed to formatDecimal as text with the
                            // pattern "0.0000000", which has seven digits after the point.
                            params["latitude"] = formatDecimal("" + latitude, "0.0000000")
                            params["longitude"] = formatDecimal("" + longitude, "0.0000000")

                            val okHttpClient = OkHttpClient.Builder()
                                .connectTimeout(60, TimeUnit.SECONDS)
                                .readTimeout(60, TimeUnit.SECONDS)
                                .writeTimeout(60, TimeUnit.SECONDS)
                                .addInterceptor(AuthHeaderInterceptor(this@TaltaRelActivity)).build()
                            val call =
                                Retrofit.Builder().client(okHttpClient).baseUrl(apiBaseUrl())
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .build().create(ApiInterface::class.java)
                                    .updateLocation(params)
                            // Only TaltaRelApiErrorCallback receives the outcome, and this class
                            // reads nothing back from it.
                            NetworkCallHandler(
                                this@TaltaRelActivity,
                                call,
                                false,
                                getString(R.string.loading),
                                TaltaRelApiErrorCallback(
                                    this@TaltaRelActivity
                                )
                            )
                        }
                    }
                }
            }
        }

        // Callbacks run on the main thread. Each call to this method builds a new request and
        // callback before registering them.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper())
    }

    /**
     * Fills the drawer header from stored preferences: the first and last names joined by a space,
     * the email and the profile picture, with a default image as fallback.
     */
    @SuppressLint("SetTextI18n")
    fun bindNavHeader(view: View?) {
        val llInfo = view!!.findViewById<LinearLayoutCompat>(R.id.ll_info)
        val tvName = view.findViewById<AppCompatTextView>(R.id.tv_name)
        val imgVerified = view.findViewById<AppCompatImageView>(R.id.img_verified)
        val tvEmail = view.findViewById<AppCompatTextView>(R.id.tv_email)
        val imgProfile = view.findViewById<AppCompatImageView>(R.id.img_profile)
        tvName.text = getPreferenceString(this, "first_name") + " " + getPreferenceString(this, "last_name")
        val varifyKey = "verified"
        val verified = getPreferenceString(this, varifyKey)
        // The verified mark is made visible only for the exact value "1". Nothing here hides it
        // for other values.
        if (verified == "1") {
            imgVerified.visibility = View.VISIBLE
        }
        val emailKey = "email"
        val email = getPreferenceString(this, emailKey)
        tvEmail.text = email
        val profilePictureKey = "profile_picture"
        val profilePicture = getPreferenceString(this, profilePictureKey)
        loadImage(this, profilePicture, imgProfile, R.drawable.ic_default_user)
        // Tapping the info block closes the drawer and opens the profile with the stored user_id.
        // This relies on drawerLayout being assigned before the header is bound.
        llInfo.setOnClickListener {
            drawerLayout.closeDrawer(GravityCompat.START)
            val profileIntent = Intent(this@TaltaRelActivity, ProfileActivity::class.java)
            var userID = ""
            val userIDKey = "user_id"
            if (!userIDKey.equals("null", ignoreCase = true)) {
                val preferences = getSharedPreferences("TaltaRel", Context.MODE_PRIVATE)
                userID = preferences.getString(userIDKey, "")!!
            }
            profileIntent.putExtra("user_id", userID)
            startActivity(profileIntent)
        }
    }

    companion object Helpers {
        const val ZERO = 0

        @JvmStatic
        fun getCoordinatorLayout(activity: TaltaRelActivity): CoordinatorLayout {
            return activity.coordinatorLayout
        }

        @JvmStatic
        fun getNotificationCountView(activity: TaltaRelActivity): AppCompatTextView {
            return activity.tvNotificationCount
        }

        /**
         * Does nothing when the stored user_id is null or empty. Otherwise it writes the name,
         * push token and picture under users/<user_id>/credentials. updateChildren changes only
         * those four keys, and both outcomes are ignored by no-op listeners.
         */
        @JvmStatic
        fun updateUserCredentials(activity: TaltaRelActivity) {
            val userID = getPreferenceString(activity, "user_id")
            if (userID.isNotNullOrEmpty()) {
                val map = HashMap<String, Any>()
                map["first_name"] = getPreferenceString(activity, "first_name")
                map["last_name"] = getPreferenceString(activity, "last_name")
                map["notificationToken"] = getPreferenceString(activity, "push_token")
                map["profile_picture"] = getPreferenceString(activity, "profile_picture")
                FirebaseDatabase.getInstance().reference.child("users")
                    .child(userID).child("credentials")
                    .updateChildren(map).addOnSuccessListener(NoopSuccessListener.instance)
                    .addOnFailureListener(NoopFailureListener.instance)
            }
        }

        @JvmStatic
        fun setNavBadge(activity: TaltaRelActivity, itemId: Int, navCount: String) {
            val navigationView = activity.navigationView.menu.findItem(itemId)
            val tvNavCount = navigationView.actionView as AppCompatTextView
            if (navCount != "0") {
                tvNavCount.visibility = View.VISIBLE
                tvNavCount.text = navCount
            } else {
                tvNavCount.visibility = View.GONE
            }
        }
    }
}
