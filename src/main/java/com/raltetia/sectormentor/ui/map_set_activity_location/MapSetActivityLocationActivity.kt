package com.raltetia.sectormentor.ui.map_set_activity_location

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.databinding.ActivitySetLocationBinding
import com.raltetia.sectormentor.ui.BaseActivity
import com.raltetia.sectormentor.utils.Constants
import com.raltetia.sectormentor.utils.Utils
import timber.log.Timber

/**
 * Lets the user pick a location by moving a satellite map, and returns [latitude, longitude] under
 * the "activityLocation" result extra.
 */
class MapSetActivityLocationActivity : BaseActivity(), OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var binding : ActivitySetLocationBinding

    private val vm : MapSetActivityLocationViewModel by viewModels()

    private lateinit var requestLocationPermissionLauncher: ActivityResultLauncher<String>
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var map: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySetLocationBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        // Set up the Toolbar
        setupToolbar()

        // Initialize from savedInstanceState if it exists
        if (savedInstanceState != null) {
            Timber.i("Restoring MapSetActivityLocationActivity from savedInstanceState.")
            // Saved state is read first, so a recreated activity keeps the values written by
            // onSaveInstanceState rather than the launch extras.
            vm.blockId = savedInstanceState.getInt("thingID")
            vm.activityLocation = savedInstanceState.getDoubleArray("activityLocation")!!
        }
        else {
            // Otherwise initialize from extras
            vm.blockId = intent.extras!!.getInt("thingID")
            // activityLocation may be empty when there is no previous location, but it must be
            // present or the non-null assertion throws.
            vm.activityLocation = intent.extras!!.getDoubleArray("activityLocation")!!
        }

        // Initialize request location permission launcher
        requestLocationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                // On denial nothing happens, and the map keeps its default camera.
                onLocationPermissionGranted()
            }
        }

        // Handle back button pressed
        onBackPressedDispatcher.addCallback(this, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // The system back gesture and the toolbar Up arrow both end here, so they return
                // the same result.
                onActivityBackPressed()
            }
        })

        // Initialize the FusedLocationProviderClient
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Set the image source for setLocationPin
        binding.setLocationPin.setImageResource(R.drawable.location_pin_activity)

        // If activityLocation has already been set, set the text of the instructionText
        if (vm.activityLocation.isNotEmpty()) {
            // An empty array means there is no previous location.
            binding.instructionText.text = getString(R.string.update_activity_location_instructions)
        }

        // Maps
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
    }

    private fun setupToolbar() {
        // Set up the Toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.let {supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.setTitle(R.string.title_set_location)
        }
    }

    override fun onResume() {
        super.onResume()

        Timber.i("MapSetActivityLocationActivity displayed")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // blockId is always non-null here because onCreate assigns it from getInt, which returns 0
        // when the key is missing.
        outState.putInt("thingID", vm.blockId!!)
        outState.putDoubleArray("activityLocation", vm.activityLocation)

        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater: MenuInflater = menuInflater
        inflater.inflate(R.menu.done_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            // User clicked on Done button (checkmark)
            R.id.action_done -> {
                // map is only assigned in onMapReady; before the map has loaded there is no
                // position to take, and the tap does nothing.
                if (!this::map.isInitialized) return true
                // Determine position at center of map
                val center = map.cameraPosition.target
                // The camera target is the point at the center of the map.
                Timber.i("Done button clicked - center of map at: %s", center)

                // Return the location as the activity result and exit the activity
                setLocation(center)

                true
            }

            // User hit back arrow in action bar
            android.R.id.home -> {

                onActivityBackPressed()

                true
            }


            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setLocation(location: LatLng) {
        // Put the location in the result intent and exit the activity
        val intent = Intent()
        // The order is [latitude, longitude], which is the format parseResult hands back to the
        // caller.
        intent.putExtra("activityLocation", doubleArrayOf(location.latitude, location.longitude))
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun onActivityBackPressed() {
        val intent = Intent()

        // If activityLocation has been defined, then set the return intent to return the activityLocation
        if (vm.activityLocation.isNotEmpty()) {
            // Back returns the previous location unchanged. With no previous location, no result
            // is set, so the caller gets RESULT_CANCELED and an empty array.
            intent.putExtra("activityLocation", doubleArrayOf(vm.activityLocation[0], vm.activityLocation[1]))
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Stored before requestLocationPermission, which may call onLocationPermissionGranted
        // synchronously, and that method uses map.
        map = googleMap

        // Set the type of map
        googleMap.mapType = GoogleMap.MAP_TYPE_SATELLITE

        // Request location permission
        requestLocationPermission()

        // If activityLocation (i.e. previous location) has been set, then display a translucent marker to show its location
        if (vm.activityLocation.isNotEmpty()) {
            val activityLocation = LatLng(vm.activityLocation[0], vm.activityLocation[1])
            // zIndex 1 keeps this marker above the boundary polygon. Hue 115 is in degrees
            // (0–360), and alpha 0.6 makes the marker translucent.
            map.addMarker(MarkerOptions()
               .position(activityLocation)
               .zIndex(1f)
               .title(getString(R.string.old_location_marker_title))
               .icon(BitmapDescriptorFactory.defaultMarker(Constants.MAPS_PIN_ACTIVITY_HUE_COLOR))
               .alpha(Constants.MAPS_PIN_TRANSPARENCY))
        }

        // If there are known boundaries, then add a polygon so the user can see which boundary they are in
        val block = vm.getBlock(realm)
        // With no boundaries, no polygon is added.
        if (block.boundaries.size != 0) {
            val mapPolygonOptions: PolygonOptions = PolygonOptions().strokeColor(getColor(R.color.mapBlockSelectedStroke)).strokeWidth(6f)
            for (boundary in block.getTruncatedBoundaries()) {
                mapPolygonOptions.add(LatLng(boundary.first, boundary.second))
            }
            map.addPolygon(mapPolygonOptions)
        }
    }

    private fun requestLocationPermission() {
        when {
            // Location permission has been granted
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED -> {
                onLocationPermissionGranted()
            }
            // Show an explanation if user has previously denied the permission
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION) -> {
                // This path only shows the dialog. The permission is requested again only if the
                // user acknowledges it through the listener.
                val deniedLocationPermissionDialog = Utils.createInfoDialogWithListener(
                    this,
                    "", //title (no title)
                    getString(R.string.permission_rationale_location))
                { dialog, which ->
                    // The user acknowledged that they understand why the permission is needed, so request location permission again
                    requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                deniedLocationPermissionDialog.show()
            }
            // Request location permission by calling requestPermissionLauncher.launch
            else -> {
                // This covers the first request and any case where the system reports that no
                // rationale is needed.
                requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }

    private fun onLocationPermissionGranted() {
        // Enabling the my-location layer needs the fine location permission. This method is only
        // reached after a grant check or a grant callback.
        map.isMyLocationEnabled = true

        // lastLocation can be null when no fix is cached, and then the camera is left where it is.
        // Because the listener is tied to this activity, it is dropped when the activity stops.
        fusedLocationClient.lastLocation
            .addOnSuccessListener(this) { location : Location? ->
                location?.also {
                    val lastLocation = LatLng(it.latitude, it.longitude)
                    // Moves without animation to the device position at zoom 19.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, 19f))
                }
            }
    }
}
