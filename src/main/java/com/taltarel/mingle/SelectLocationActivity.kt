/*
 * Shows a Google map where the user picks a point, and returns its coordinates and address to the
 * calling screen. The latitude, longitude and address fields hold the current pick. They can be
 * filled from intent extras, from a Place passed to showPlace (the current-place lookup calls it),
 * or from a tap handled by the click listener set in onMapReady. The submit menu item sends them
 * back with RESULT_OK. When the type extra is "is_chat", the screen only displays the passed
 * point: the location button, card and submit item are hidden and no location lookup starts.
 */
package com.taltarel.mingle

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Geocoder
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest
import com.google.android.libraries.places.widget.AutocompleteSupportFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.taltarel.R
import java.io.IOException
import app.util.isNotNullOrEmpty
import app.util.isOnline
import app.util.showSnackbar
import app.details.SelectLocationPlaceListener
import app.details.SelectLocationPermissionListener
import app.details.SelectLocationErrorListener

class SelectLocationActivity : AppCompatActivity(), OnMapReadyCallback {

    lateinit var coordinatorLayout: CoordinatorLayout
    private lateinit var cardView: CardView
    private lateinit var btnLocation: FloatingActionButton
    private var mapFragment: SupportMapFragment? = null
    private var map: GoogleMap? = null
    /**
     * A value of 0.0 in either coordinate means no point has been chosen yet;
     * onOptionsItemSelected and onMapReady both require latitude and longitude to be non-zero.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    /**
     * Used as the marker title and returned on submit; it stays empty when no readable address is
     * known.
     */
    var address: String = ""
    /**
     * Read from the extras in onCreate and compared against "is_chat" there and in
     * onCreateOptionsMenu.
     */
    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_locatin)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        toolbar.title = ""

        // Places must be initialized before the autocomplete fragment is used and before
        // requestCurrentPlace calls Places.createClient. The check skips a second initialization
        // when the activity is created again.
        if (!Places.isInitialized()) {
            // Initialize the SDK
            Places.initialize(this, getString(R.string.google_key))
        }

        val bundle = intent.extras
        if (bundle != null) {
            val strType = bundle.getString("type")
            // A missing type, an empty one or the literal text "null" all become "", which selects
            // the normal picking mode.
            type = if (strType != null && strType.isNotEmpty() && !strType.equals("null", ignoreCase = true)) strType else ""
            // getDouble returns 0.0 for a missing key, so a caller that sends no coordinates
            // leaves the point unset.
            latitude = bundle.getDouble("latitude")
            longitude = bundle.getDouble("longitude")
        }

        val tvTitle = findViewById<TextView>(R.id.tv_title)

        tvTitle.text = getString(R.string.select_location)

        coordinatorLayout = findViewById(R.id.coordinator_layout)
        cardView = findViewById(R.id.card_view)
        btnLocation = findViewById(R.id.btn_location)

        // Obtain the map fragment and load the map asynchronously.
        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment

        // onMapReady runs later. Until then map is null, and showPlace only stores the values
        // without drawing them.
        mapFragment!!.getMapAsync(this)

        val autocompleteFragment = supportFragmentManager.findFragmentById(R.id.autocomplete_fragment) as AutocompleteSupportFragment

        // Specify the types of place data to return.
        autocompleteFragment.setPlaceFields(arrayListOf(Place.Field.ADDRESS, Place.Field.LAT_LNG))

        // Set up a PlaceSelectionListener to handle the response.
        autocompleteFragment.setOnPlaceSelectedListener(SelectLocationPlaceListener(this))

        if (type == "is_chat") {
            tvTitle.text = getString(R.string.location)
            btnLocation.visibility = View.GONE
            cardView.visibility = View.GONE
        } else {
            // In picking mode the device location is requested at once, which may show the
            // permission prompt.
            checkLocationPermission()
        }

    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        if (menu.findItem(R.id.action_submit) != null) {
            val menuItem = menu.findItem(R.id.action_submit)
            menuItem.isVisible = true
        }
        // In chat mode the submit action is hidden as well, matching the hidden controls in
        // onCreate.
        if (type == "is_chat") {
            menu.findItem(R.id.action_submit).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.action_submit) {
            if (latitude != 0.0 && longitude != 0.0) {
                val intent = Intent()
                // The coordinates go out as strings built by concatenation, for example 12.5
                // becomes "12.5". The receiver must read them with getStringExtra and parse them.
                intent.putExtra("latitude", "" + latitude)
                intent.putExtra("longitude", "" + longitude)
                intent.putExtra("address", "" + address)
                setResult(RESULT_OK, intent)
                finish()
            } else {
                val strMsg = getString(R.string.location_not_found)
                if (strMsg.isNotEmpty() && !strMsg.equals("null", ignoreCase = true)) {
                    val snackbar = Snackbar.make(coordinatorLayout, strMsg, Snackbar.LENGTH_LONG)
                    snackbar.view.findViewById<TextView>(R.id.snackbar_text).setTextColor(Color.WHITE)
                    snackbar.show()
                }
            }
        } else if (id == android.R.id.home) {
            // Hides the soft keyboard, which the autocomplete search field may have opened, before
            // the screen closes.
            val view = this.currentFocus
            if (view != null) {
                val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                manager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
            finish()
        }
        return false
    }

    /**
     * The lint warning is suppressed because this method itself never checks permission.
     * checkLocationPermission calls it directly only below API 23, where location permissions are
     * granted at install time.
     */
    @SuppressLint("MissingPermission")
    fun requestCurrentPlace() {

        // Use fields to define the data types to return.
        // Use the builder to create a FindCurrentPlaceRequest.
        val placeFields = listOf(Place.Field.ADDRESS, Place.Field.LAT_LNG)
        val request = FindCurrentPlaceRequest.builder(placeFields).build()

        // Call findCurrentPlace and handle the response.
        val placesClient = Places.createClient(this)

        // Only the most likely place is marked and stored.
        placesClient.findCurrentPlace(request).addOnSuccessListener { response ->

            response!!.placeLikelihoods.maxByOrNull { it.likelihood }?.let { showPlace(it.place) }
        }.addOnFailureListener(ApiFailureListener)
    }

    fun checkLocationPermission() {
        // When the device is offline, a snackbar is shown and no permission request or lookup is
        // made.
        if (this.isOnline()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Asks for both coarse and fine location. The result goes to
                // SelectLocationPermissionListener and errors go to SelectLocationErrorListener.
                Dexter.withActivity(this)
                    .withPermissions(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ).withListener(SelectLocationPermissionListener(this))
                    .withErrorListener(SelectLocationErrorListener(this))
                    .onSameThread()
                    .check()
            } else {
                requestCurrentPlace()
            }
        } else {
            coordinatorLayout.showSnackbar(getString(R.string.internet_error))
        }
    }

    fun showPlace(place: Place) {
        // Overwrites any earlier pick, including one that came from the intent extras or a map
        // tap.
        latitude = place.latLng!!.latitude
        longitude = place.latLng!!.longitude
        val addresses = place.address
        val checkAddresses = addresses != null && addresses.isNotEmpty() && !addresses.equals("null", ignoreCase = true)
        // A null or empty address, or the literal "null", is stored as "" so that the marker title
        // and the returned extra never carry that text.
        address = if (checkAddresses) addresses!! else ""
        if (map != null) {
            map!!.clear()
            val lationg = LatLng(latitude, longitude)
            map!!.addMarker(MarkerOptions().position(lationg).title(address))
            map!!.moveCamera(CameraUpdateFactory.newLatLng(lationg))
            // After the instant move to the point, the camera animates to zoom level 13 over 2000
            // ms.
            map!!.animateCamera(CameraUpdateFactory.zoomTo(13f), 2000, null)
            val uiSettings = map!!.uiSettings
            uiSettings.isZoomControlsEnabled = true
            // The my-location layer is turned on only when fine location is granted. Coarse
            // permission alone leaves it off.
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                map!!.isMyLocationEnabled = true
            }

        }
    }

    /**
     * Reverse-geocodes one result and joins its non-empty parts in a fixed order: feature, street,
     * locality, sub-locality, admin area, postal code, country. Each part is followed by ", ". For
     * example, feature "12", street "Main St" and locality "Springfield" give "12, Main St,
     * Springfield, ". It returns "" when there is no result or an IOException occurs. The Geocoder
     * call is synchronous and runs on the calling thread.
     */
    fun getAddressFromLocation(latitude: Double, longitude: Double): String {
        try {
            val geocoder = Geocoder(this)
            val addresses = geocoder.getFromLocation(latitude, longitude, 1)
            if (addresses.isNotEmpty()) {
                var address = ""
                if (addresses[0].featureName.isNotNullOrEmpty()) {
                    address = address + addresses[0].featureName + ", "
                }
                if (addresses[0].thoroughfare.isNotNullOrEmpty()) {
                    address = address + addresses[0].thoroughfare + ", "
                }
                if (addresses[0].locality.isNotNullOrEmpty()) {
                    address = address + addresses[0].locality + ", "
                }
                if (addresses[0].subLocality.isNotNullOrEmpty()) {
                    address = address + addresses[0].subLocality + ", "
                }
                if (addresses[0].adminArea.isNotNullOrEmpty()) {
                    address = address + addresses[0].adminArea + ", "
                }
                if (addresses[0].postalCode.isNotNullOrEmpty()) {
                    address = address + addresses[0].postalCode + ", "
                }
                if (addresses[0].countryName.isNotNullOrEmpty()) {
                    address = address + addresses[0].countryName + ", "
                }
                return address
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }


    /**
     * Stores the map for showPlace. If the extras carried a point, it draws that point and looks
     * up its address, which replaces any address already held.
     */
    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap!!
        map!!.clear()
        if (latitude != 0.0 && longitude != 0.0) {
            val lationg = LatLng(latitude, longitude)
            address = getAddressFromLocation(latitude, longitude)
            map!!.addMarker(MarkerOptions().position(lationg).title(address))
            map!!.moveCamera(CameraUpdateFactory.newLatLng(lationg))
            map!!.animateCamera(CameraUpdateFactory.zoomTo(13f), 2000, null)
            val uiSettings = map!!.uiSettings
            uiSettings.isZoomControlsEnabled = true
        }

        // Each tap removes all markers and adds a new one without a title. It updates the
        // coordinates that submit will return and re-geocodes the address, so the address becomes
        // "" when the lookup fails.
        map!!.setOnMapClickListener(object : GoogleMap.OnMapClickListener {
            override fun onMapClick(point: LatLng) {
                map!!.clear()
                map!!.addMarker(MarkerOptions().position(point))
                latitude = point.latitude
                longitude = point.longitude
                address = getAddressFromLocation(latitude, longitude)
            }
        })

    }

    /**
     * Receives failures from the findCurrentPlace task in requestCurrentPlace.
     */
    internal object ApiFailureListener : OnFailureListener {
        override fun onFailure(exception: java.lang.Exception) {
            if (exception is ApiException) {
            }
        }
    }

    /**
     * Runs the same connectivity check, permission request and current-place lookup that onCreate
     * starts in picking mode.
     */
    fun onClickLocation(view: View) {
        checkLocationPermission()
    }

}
