/*
 * Lets the user choose a sample's position by panning a satellite map, then stores the camera
 * centre as the sample's latitude and longitude. onCreate reads the sample id from saved state or
 * the "thingID" extra into the view model, registers the permission launcher and requests the map
 * asynchronously. When onMapReady fires, the map shows the sample's old position, related samples
 * and the parent's boundary outline, and only then is location permission requested. The Done
 * action writes the position through the view model and returns RESULT_OK, which the launch
 * contract turns into true.
 */
package com.raltetia.sectormentor.ui.map_set_location

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.util.component1
import androidx.core.util.component2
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
import java.util.Locale
import timber.log.Timber

/**
 * Activity for setting location for a sample
 */
class MapSetLocationActivity : BaseActivity(), OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {

    private lateinit var binding: ActivitySetLocationBinding
    /**
     * Assigned only in onMapReady, so code that reads it runs on the assumption that the map has
     * already loaded.
     */
    private lateinit var map: GoogleMap
    /**
     * Registered in onCreate and launched from requestLocationPermission, either directly or from
     * the rationale dialog.
     */
    private lateinit var requestLocationPermissionLauncher : ActivityResultLauncher<String>
    /**
     * The view model outlives configuration changes, but sampleId is also written to the
     * saved-state bundle so it survives process death.
     */
    private val vm: MapSetSampleLocationViewModel by viewModels()

    private lateinit var fusedLocationClient: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySetLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The farm id restricts the related-samples query to markers from the same farm.
        vm.farmId = dataStore.activeFarmId

        setupToolbar()
        // Saved state takes priority over the launch intent, and both use the same "thingID" key
        // as the launch contract. Bundle.getInt returns 0 when the key is missing, while
        // intent.extras returns null only when there are no extras at all.
        if (savedInstanceState != null) {
            Timber.i("Restoring MapSetLocationActivity from savedInstanceState.")
            vm.sampleId = savedInstanceState.getInt("thingID")
        } else {
            vm.sampleId = intent.extras?.getInt("thingID")
        }

        // registerForActivityResult must be called before the activity starts, which is why it
        // happens here. A denial does nothing, so the map still works without the my-location
        // layer.
        requestLocationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted)
                onLocationPermissionGranted()
        }

        // getSample depends on sampleId, which the branch above has already set.
        binding.instructionText.text = String.format(
                Locale.getDefault(),
                getString(R.string.set_location_instructions),
                vm.getSample(realm).name)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?)?.getMapAsync(this)
    }


    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.title_set_location)
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("MapSetLocationActivity displayed")
    }

    /**
     * The id is written before super so it is part of the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("thingID", vm.sampleId!!)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            Timber.i("Done button clicked - center of map at: %s", map.cameraPosition.target)
            saveLocation()
            // The original intent is returned unchanged, and the caller only checks the result
            // code.
            setResult(Activity.RESULT_OK, intent)
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    private fun saveLocation() {
        // The camera target is the centre of the visible map, so the saved point is whatever the
        // user panned to the middle of the screen.
        val target = map.cameraPosition.target
        vm.saveLocation(realm, target.latitude, target.longitude)
    }


    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        map.mapType = GoogleMap.MAP_TYPE_SATELLITE

        // Permission is requested only after the map exists, because onLocationPermissionGranted
        // writes to map immediately.
        requestLocationPermission()

        val sample = vm.getSample(realm)
        // Tint the location pin with the sample colour
        val icon = ContextCompat.getDrawable(this, R.drawable.location_pin_sample)!!
        val wrapped: Drawable = DrawableCompat.wrap(icon)
        DrawableCompat.setTint(wrapped, sample.strokeColourInt!!)
        binding.setLocationPin.setImageDrawable(icon)

        // The previous position is shown only when both coordinates are set. A zIndex of 1 draws
        // it above the related markers, which keep the default 0.
        if (sample.latitude != null && sample.longitude != null) {
            val latLng = LatLng(sample.latitude!!, sample.longitude!!)
            val marker = MarkerOptions()
                    .position(latLng)
                    .zIndex(1f)
                    .title(getString(R.string.old_location_marker_title))
            map.addMarker(marker.icon(BitmapDescriptorFactory.defaultMarker(sample.hue!!)).alpha(Constants.MAPS_PIN_TRANSPARENCY))
        }

        // Show other relevant points of interest
        for (thing in vm.getRelatedSamplesWithLatitudeAndLongitude(realm)) {
            // An anchor of (0.5, 0.5) centres each icon on its point instead of on the icon's
            // bottom edge.
            map.addMarker(MarkerOptions()
                    .position(LatLng(thing.latitude!!, thing.longitude!!))
                    .icon(BitmapDescriptorFactory
                            .fromResource(thing.mapMarker!!))
                    .alpha(0.8f)
                    .title(thing.name)
                    .anchor(0.5f, 0.5f))

        }

        // Show the outline of the parent location
        val parent = sample.getParent(realm)
        // The outline is drawn only when the parent has at least one boundary point.
        if (parent.boundaries.size != 0) {
            val polygon = PolygonOptions()
                    .strokeColor(parent.strokeColourInt!!)
                    .strokeWidth(6f)
            // Each truncated boundary point is destructured into latitude and longitude and added
            // as a polygon vertex in order.
            parent.getTruncatedBoundaries().forEach { (lat, lon) -> polygon.add(LatLng(lat, lon)) }
            map.addPolygon(polygon)
        }
    }

    private fun requestLocationPermission() {
        // Check permission for fine location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // When Android advises a rationale, the dialog's listener starts the same permission
            // request once the user acknowledges it.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                Utils.createInfoDialogWithListener(this, "", getString(R.string.permission_rationale_location)
                ) { _, _ -> requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION) }.show()
            } else {
                requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            // Location permission is granted
            onLocationPermissionGranted()
        }
    }

    /**
     * If the user grants location permission, we can show their current location on the map
     */
    private fun onLocationPermissionGranted() {
        map.isMyLocationEnabled = true
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        fusedLocationClient.lastLocation.addOnSuccessListener(this)
        { location: Location? ->
            // Got last known location. In some rare situations this can be null.
            if (location != null) {
                val currentLatLng = LatLng(location.latitude, location.longitude)
                // Zoom 19 is a close view, and moveCamera jumps there without animation, so the
                // map centre starts on the user's current position while the old-location marker
                // stays where it was.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 19.0F))
            }
        }
    }
}
