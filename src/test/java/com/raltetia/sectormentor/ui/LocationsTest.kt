/*
 * Tests the location features against the test server: the Map tab of a sample's thing screen, the
 * picker that sets a sample's location, and the picker that sets an activity's location. They also
 * check how saved locations reach the home map and the server on the next sync. Each test starts
 * from AppDriver.syncedHome() and then edits Realm directly through write() to set up deleted,
 * unlocated or extra samples. Screens are reached by clicking through the UI and
 * AppDriver.follow(), and maps are checked through MapDriver's markers, polygons, camera and info
 * window. On a picker, pan() and done() run in that order: pan moves the camera under the fixed
 * pin, and done returns to the opener with that camera target as the chosen point.
 */
package com.raltetia.sectormentor.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapDriver
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.material.tabs.TabLayout
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivityInputs
import com.raltetia.sectormentor.ui.activity_detail.ActivityLocationMapFragment
import com.raltetia.sectormentor.ui.activity_detail.LaunchActivityDetailActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.map.HomeMapFragment
import com.raltetia.sectormentor.ui.map_set_activity_location.MapSetActivityLocationActivity
import com.raltetia.sectormentor.ui.map_set_location.MapSetLocationActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity

/**
 * The map tab of a sample, setting a sample's location and an activity's location, from
 * the launcher on anna's synced Hillside Farm.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class LocationsTest : ServerTest() {
    /**
     * A getter, so every use asks Realm for the default instance again instead of holding one
     * across the test.
     */
    private val realm get() = Realm.getDefaultInstance()

    // ---- the map tab of a sample

    @Test
    fun sampleMapTabShowsTheSampleItsBlocksOtherLocatedSamplesAndTheBlock() {
        val home = AppDriver.syncedHome()
        // Two samples are added beside the synced ones: NP4 has no coordinates and must not be
        // drawn, NP5 has coordinates and must be. NP3 is marked deleted, so it must drop out.
        write { r ->
            thing(r, "NP3").isDeleted = true
            r.insert(Thing(-1, "NP4", "SAMPLE", 1, 101, false))
            r.insert(Thing(-2, "NP5", "SAMPLE", 1, 101, false).apply { latitude = -31.5035; longitude = 148.2045 })
        }
        // The device's location is known, but a located sample keeps the camera on itself.
        AppDriver.deviceAt(-31.6, 148.3)
        val thing = openSample(home, "NP1")
        val map = sampleMap(thing)

        // NP1 is the sample being viewed. It is drawn in a hue of about 280 and tagged with 104,
        // the same thing id that thingIntent(104) opens in other tests.
        val np1 = marker(map, "NP1")
        assertEquals(LatLng(-31.501, 148.201), np1.position)
        assertEquals(280f, MapDriver.hue(map, np1), 1f)
        assertEquals(104, np1.tag)
        // The block's other samples that have a location and are not deleted, drawn fainter.
        assertEquals(listOf("NP1", "NP2", "NP5"), MapDriver.markers(map).map { it.title }.sorted())
        assertEquals(0.8f, marker(map, "NP5").alpha)
        assertEquals(LatLng(-31.5035, 148.2045), marker(map, "NP5").position)

        // single() requires exactly one outline; its four corners must come in this order.
        val block = MapDriver.polygons(map).single()
        assertEquals(listOf(LatLng(-31.5, 148.2), LatLng(-31.5, 148.206), LatLng(-31.504, 148.206), LatLng(-31.504, 148.2)), block.points)
        assertEquals(Color.parseColor("#3688BF"), block.strokeColor)

        // Zoom 18 is the level used for a located sample. The tests that centre on the device
        // expect 19 instead.
        assertEquals(LatLng(-31.501, 148.201), map.cameraPosition.target)
        assertEquals(18f, map.cameraPosition.zoom)
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        assertTrue(map.isMyLocationEnabled)
        // The instructions stay hidden because NP1 has coordinates.
        assertEquals(View.GONE, thing.findViewById<View>(R.id.add_location_instructions_view).visibility)

        // A tap on a sample opens its name over it.
        MapDriver.tapMarker(map, marker(map, "NP2"))
        // infoWindow returns null when no window is open, as the last assertion of the recreate
        // test relies on.
        assertEquals("NP2", MapDriver.infoWindow(map)!!.title)
    }

    @Test
    fun sampleWithoutLocationShowsTheInstructionsAndOnceAllowedTheDeviceLocation() {
        val home = AppDriver.syncedHome()
        // Clearing NP1's coordinates before the screen opens makes the tab start in its unlocated
        // state.
        write { thing(it, "NP1").apply { latitude = null; longitude = null } }
        val thing = openSample(home, "NP1")
        val map = sampleMap(thing)

        assertEquals(View.VISIBLE, thing.findViewById<View>(R.id.add_location_instructions_view).visibility)
        assertEquals("No location set yet. Tap ... above and choose Add location.",
            thing.findViewById<TextView>(R.id.add_location_instructions_text).text.toString())
        // Only NP2 and NP3 are drawn: NP1 has no point, but the other samples still show.
        assertEquals(listOf("NP2", "NP3"), MapDriver.markers(map).map { it.title }.sorted())
        // No permission yet: the tab asks for it and the camera stays where the map starts.
        val request = shadowOf(thing).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
        assertEquals(LatLng(0.0, 0.0), map.cameraPosition.target)
        assertFalse(map.isMyLocationEnabled)

        // The user allows it in the system's dialog: the camera goes close up to the device.
        AppDriver.deviceAt(-31.52, 148.22)
        // Robolectric shows no system dialog, so the test calls the result callback itself with
        // the request code and permissions that the activity asked for.
        thing.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The camera moves some time after the grant rather than at once, so the check polls with
        // waitFor.
        assertTrue(AppDriver.waitFor { map.cameraPosition.target == LatLng(-31.52, 148.22) })
        assertEquals(19f, map.cameraPosition.zoom)
        assertTrue(map.isMyLocationEnabled)
        // The toolbar offers to add the location.
        assertEquals("Add location", thing.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_update_location).title)
    }

    @Test
    fun mapTabRedrawsWhenTheSampleGetsALocationWhileThePageIsAway() {
        AppDriver.syncedHome()
        write { thing(it, "NP1").apply { latitude = null; longitude = null } }
        // The activity is built with Robolectric's controller instead of through Home, so the test
        // can pause and resume this exact activity.
        val screen = Robolectric.buildActivity(SingleThingActivity::class.java, thingIntent(104)).setup()
        val map = sampleMap(screen.get())
        assertEquals(View.VISIBLE, screen.get().findViewById<View>(R.id.add_location_instructions_view).visibility)

        // Set meanwhile (on another screen): back in front, the tab draws the sample there.
        screen.pause()
        write { thing(it, "NP1").apply { latitude = -31.5033; longitude = 148.2022 } }
        screen.resume()
        AppDriver.idle()
        assertEquals(LatLng(-31.5033, 148.2022), marker(map, "NP1").position)
        assertEquals(listOf("NP1", "NP2", "NP3"), MapDriver.markers(map).map { it.title }.sorted())
        // Exactly one polygon after the redraw, so redrawing must replace the outline rather than
        // add a second one.
        assertEquals(1, MapDriver.polygons(map).size)
        assertEquals(LatLng(-31.5033, 148.2022), map.cameraPosition.target)
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.add_location_instructions_view).visibility)
    }

    @Test
    fun mapTabKeepsItsCameraAndOpenSampleWhenTheScreenIsRecreated() {
        AppDriver.syncedHome()
        val screen = Robolectric.buildActivity(SingleThingActivity::class.java, thingIntent(104)).setup()
        val map = sampleMap(screen.get())
        // Tapping NP3 selects it and moves the camera onto it. Both the target and the open info
        // window are what recreate() must restore.
        MapDriver.tapMarker(map, marker(map, "NP3"))
        AppDriver.idle()
        assertEquals(LatLng(-31.503, 148.205), map.cameraPosition.target)

        screen.recreate()
        AppDriver.idle()
        // recreate() replaces the activity, so the map is looked up again through screen.get().
        val again = MapDriver.map(screen.get().findViewById(R.id.map))
        assertEquals(LatLng(-31.503, 148.205), again.cameraPosition.target)
        assertEquals(18f, again.cameraPosition.zoom)
        assertEquals("NP3", MapDriver.infoWindow(again)!!.title)

        // A tap on the bare map drops the selection: recreated again, no info window opens.
        MapDriver.tap(screen.get().findViewById(R.id.map), again, LatLng(-31.5005, 148.2055))
        screen.recreate()
        AppDriver.idle()
        assertNull(MapDriver.infoWindow(MapDriver.map(screen.get().findViewById(R.id.map))))
    }

    // ---- setting a sample's location

    @Test
    fun updatingASampleLocationStoresItAndTheNextSyncSendsIt() {
        val home = AppDriver.syncedHome()
        // The device is placed just beside NP1, so the picker's starting camera differs from the
        // old pin.
        AppDriver.deviceAt(-31.5012, 148.2013)
        val thing = openSample(home, "NP1")
        thing.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_update_location, 0)
        val picker = AppDriver.follow()
        assertEquals(MapSetLocationActivity::class.java, picker.javaClass)
        // The instruction text names the sample being placed.
        assertTrue(AppDriver.texts(picker).contains("Move the map so that the pin marks NP1, then tap Done."))
        val map = pickerMap(picker)
        // The old location as a faded pin in the sample's hue, the block's other samples and its outline.
        val old = marker(map, "Previous location")
        assertEquals(LatLng(-31.501, 148.201), old.position)
        assertEquals(0.6f, old.alpha)
        assertEquals(280f, MapDriver.hue(map, old), 1f)
        // In the picker NP1 appears only as Previous location and not as a second marker under its
        // own name.
        assertEquals(listOf("NP2", "NP3", "Previous location"), MapDriver.markers(map).map { it.title }.sorted())
        assertEquals(1, MapDriver.polygons(map).size)
        // With the permission, the camera starts close up on the device.
        assertTrue(AppDriver.waitFor { map.cameraPosition.target == LatLng(-31.5012, 148.2013) })
        assertEquals(19f, map.cameraPosition.zoom)

        // pan returns the real camera target, which can differ slightly from the requested point.
        // Later checks therefore compare against chosen, not against the literal coordinates.
        val chosen = pan(picker, map, LatLng(-31.5011, 148.2014))
        done(picker)
        // done() has already followed back; front() confirms that the same thing screen is on top.
        assertEquals(thing, AppDriver.front())
        assertTrue(AppDriver.waitFor { "Location saved" in AppDriver.texts(thing) })
        val np1 = thing(realm, "NP1")
        assertEquals(chosen, LatLng(np1.latitude!!, np1.longitude!!))
        // isUpdateNeeded marks the local edit as waiting for the next sync.
        assertTrue(np1.isUpdateNeeded)

        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        // After the sync, the server's things row 104 holds the chosen coordinates and the local
        // flag is cleared.
        val row = server.rows("things").single { it.get("id").asInt == 104 }
        assertEquals(chosen, LatLng(row.get("latitude").asDouble, row.get("longitude").asDouble))
        assertFalse(thing(realm, "NP1").isUpdateNeeded)
    }

    @Test
    fun newSamplePromptOpensThePickerWhereBackStoresNothing() {
        AppDriver.syncedHome()
        write { it.insert(Thing(-1, "NP4", "SAMPLE", 1, 101, false)) }
        // As the Samples tab starts the thing screen of a sample just made.
        val thing = AppDriver.start(Intent(AppDriver.app, SingleThingActivity::class.java).putExtra("thingID", -1).putExtra("isNewSample", true))
        assertTrue(AppDriver.dialogShows("Set this monitoring point's location now?"))
        AppDriver.press("Yes")
        val picker = AppDriver.follow()
        assertEquals(MapSetLocationActivity::class.java, picker.javaClass)
        val map = pickerMap(picker)
        // No old location to show; without the permission the picker asks for it and the camera stays.
        assertEquals(listOf("NP1", "NP2", "NP3"), MapDriver.markers(map).map { it.title }.sorted())
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(picker).lastRequestedPermission.requestedPermissions.single())
        assertEquals(LatLng(0.0, 0.0), map.cameraPosition.target)

        (picker as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertEquals(thing, AppDriver.follow())
        AppDriver.idle()
        // No toast, no latitude and no pending-upload flag: cancelling must leave the sample as it
        // was inserted.
        assertFalse("Location saved" in AppDriver.texts(thing))
        val np4 = thing(realm, "NP4")
        assertNull(np4.latitude)
        assertFalse(np4.isUpdateNeeded)
    }

    // ---- an activity's location

    @Test
    fun activityLocationIsPickedShownRepickedSavedAndMarkedOnTheHomeMap() {
        val home = AppDriver.syncedHome()
        AppDriver.deviceAt(-31.502, 148.204)
        // Thing 101 and type 402 with no activity id open a new activity, so there is no location
        // yet and only the add button shows.
        val detail = openDetail(101, 402)
        assertTrue(shown(detail, R.id.add_location_button))
        assertFalse(shown(detail, R.id.location_map_fragment))

        detail.findViewById<View>(R.id.add_location_button).performClick()
        var picker = AppDriver.follow()
        assertEquals(MapSetActivityLocationActivity::class.java, picker.javaClass)
        // The thing id is passed on. The picker draws no sample markers and a single outline in
        // the selected-block stroke colour.
        assertEquals(101, picker.intent.getIntExtra("thingID", 0))
        assertTrue(AppDriver.texts(picker).contains(picker.getString(R.string.set_activity_location_instructions)))
        var map = pickerMap(picker)
        assertTrue(MapDriver.markers(map).isEmpty())
        assertEquals(ContextCompat.getColor(picker, R.color.mapBlockSelectedStroke), MapDriver.polygons(map).single().strokeColor)
        assertTrue(AppDriver.waitFor { map.cameraPosition.target == LatLng(-31.502, 148.204) })
        val first = pan(picker, map, LatLng(-31.5021, 148.2042))
        done(picker)

        // Back on the detail screen: a small map with the point and the block's outline.
        assertEquals(detail, AppDriver.front())
        assertTrue(shown(detail, R.id.location_map_fragment))
        assertTrue(shown(detail, R.id.show_location_switch_layout))
        assertFalse(shown(detail, R.id.add_location_button))
        // The small map is read-only. It has one marker at the chosen point with a hue of about
        // 115 and a camera centred on it at zoom 19, a four-cornered outline that cannot be
        // clicked, and gestures turned off.
        var small = detailMap(detail)
        val point = MapDriver.markers(small).single()
        assertEquals(first, point.position)
        assertEquals(115f, MapDriver.hue(small, point), 1f)
        assertEquals(first, small.cameraPosition.target)
        assertEquals(19f, small.cameraPosition.zoom)
        val outline = MapDriver.polygons(small).single()
        assertEquals(4, outline.points.size)
        assertFalse(outline.isClickable)
        assertFalse(small.uiSettings.isAllGesturesEnabled)

        // A tap on the small map reopens the picker at the chosen point.
        MapDriver.tap(detail.findViewById(R.id.map), small, LatLng(-31.503, 148.203))
        picker = AppDriver.follow()
        assertEquals(MapSetActivityLocationActivity::class.java, picker.javaClass)
        // Reopening shows the update wording rather than the set wording, and Previous location
        // marks the first point.
        assertTrue(AppDriver.texts(picker).contains(picker.getString(R.string.update_activity_location_instructions)))
        map = pickerMap(picker)
        assertEquals(first, marker(map, "Previous location").position)
        // The camera still starts at the device, not at the previous point.
        assertTrue(AppDriver.waitFor { map.cameraPosition.target == LatLng(-31.502, 148.204) })
        val second = pan(picker, map, LatLng(-31.5019, 148.2041))
        done(picker)
        // The map is looked up again after done() before checking that it holds only the second
        // point.
        small = detailMap(detail)
        assertEquals(second, MapDriver.markers(small).single().position)

        // Turning the switch on is what makes the saved activity not dismissed; the next test
        // shows the switch starts off.
        detail.findViewById<View>(R.id.show_location_switch).performClick()
        type(detail, R.id.value_input, "3")
        detail.findViewById<View>(R.id.save_button).performClick()
        AppDriver.idle()
        assertTrue(detail.isFinishing)
        // A new activity is stored with isUploaded false, and single() also proves only one was
        // saved. location holds the latitude at index 0 and the longitude at index 1.
        val saved = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).findAll().single()
        assertEquals(second, LatLng(saved.location[0]!!, saved.location[1]!!))
        assertFalse(saved.isDismissed)

        assertEquals(home, AppDriver.follow())
        val homeMap = homeMap(home)
        // The home map loads its markers later, so waitFor polls until a marker tagged with the
        // saved activity's id appears; only then is its position checked.
        assertTrue(AppDriver.waitFor { MapDriver.markers(homeMap).any { (it.tag as? FarmActivity)?.id == saved.id } })
        assertEquals(second, MapDriver.markers(homeMap).single { (it.tag as? FarmActivity)?.id == saved.id }.position)
    }

    @Test
    fun withoutShowOnMapTheLocationIsKeptButTheHomeMapLeavesItOut() {
        val home = AppDriver.syncedHome()
        val detail = openDetail(101, 401)
        detail.findViewById<View>(R.id.add_location_button).performClick()
        val picker = AppDriver.follow()
        val map = pickerMap(picker)
        // Without the permission the camera starts where the map does; the user pans from there.
        val chosen = pan(picker, map, LatLng(20.0, 30.0))
        done(picker)
        // The switch was never turned on, and the save below stores the activity with isDismissed
        // true.
        assertFalse(detail.findViewById<SwitchCompat>(R.id.show_location_switch).isChecked)
        detail.findViewById<View>(R.id.save_button).performClick()
        AppDriver.idle()

        val saved = realm.where(FarmActivity::class.java).equalTo("isUploaded", false).findAll().single()
        assertEquals(chosen, LatLng(saved.location[0]!!, saved.location[1]!!))
        assertTrue(saved.isDismissed)
        assertEquals(home, AppDriver.follow())
        val homeMap = homeMap(home)
        // Only the synced activities 501 and 502 are tagged on the home map; the new dismissed one
        // is left out.
        assertEquals(listOf(501, 502), MapDriver.markers(homeMap).mapNotNull { (it.tag as? FarmActivity)?.id }.sorted())
    }

    @Test
    fun editingALocatedActivityShowsItsMapAndBackFromThePickerKeepsTheLocation() {
        AppDriver.syncedHome()
        // Passing activity id 501 edits an existing located activity, so the small map shows from
        // the start and the switch is checked.
        val detail = openDetail(101, 401, 501)
        assertTrue(shown(detail, R.id.location_map_fragment))
        assertTrue(detail.findViewById<SwitchCompat>(R.id.show_location_switch).isChecked)
        val small = detailMap(detail)
        assertEquals(LatLng(-31.502, 148.203), MapDriver.markers(small).single().position)

        MapDriver.tapMarker(small, MapDriver.markers(small).single())
        val picker = AppDriver.follow()
        // The picker receives the current point as a two-value activityLocation array, latitude
        // first.
        assertArrayEquals(doubleArrayOf(-31.502, 148.203), picker.intent.getDoubleArrayExtra("activityLocation"), 0.0)
        (picker as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        assertEquals(detail, AppDriver.follow())
        assertEquals(LatLng(-31.502, 148.203), MapDriver.markers(detailMap(detail)).single().position)
        // Nothing changed: back closes the screen without the discard question.
        (detail as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        AppDriver.idle()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun aLocatedActivityStillShowsOneMapAfterTheDeviceTurned() {
        AppDriver.syncedHome()
        // The screen is recreated as a rotation would do it. Counting the fragments fails the test
        // if a second map fragment is added on top of the restored one.
        val detail = AppDriver.recreate(openDetail(101, 401, 501))
        assertEquals(1, (detail as FragmentActivity).supportFragmentManager.fragments.count { it is ActivityLocationMapFragment })
        assertEquals(LatLng(-31.502, 148.203), MapDriver.markers(detailMap(detail)).single().position)
    }

    @Test
    fun movingAnUploadedActivitysLocationMarksItForUploadAndMovesItsHomeMarker() {
        val home = AppDriver.syncedHome()
        AppDriver.deviceAt(-31.502, 148.204)
        val detail = openDetail(101, 401, 501)
        val small = detailMap(detail)
        // A tap on the small map away from the marker also opens the picker.
        MapDriver.tap(detail.findViewById(R.id.map), small, LatLng(-31.5025, 148.2035))
        val picker = AppDriver.follow()
        val moved = pan(picker, pickerMap(picker), LatLng(-31.5022, 148.2043))
        done(picker)
        detail.findViewById<View>(R.id.save_button).performClick()
        AppDriver.idle()
        assertTrue(detail.isFinishing)

        val saved = realm.where(FarmActivity::class.java).equalTo("id", 501).findFirst()!!
        // An activity that was already uploaded is flagged with isUpdateNeeded instead of being
        // stored as new, and its location list matches the moved point.
        assertEquals(listOf(moved.latitude, moved.longitude), saved.location.toList())
        assertTrue(saved.isUpdateNeeded)
        assertEquals(home, AppDriver.follow())
        val homeMap = homeMap(home)
        assertTrue(AppDriver.waitFor { MapDriver.markers(homeMap).single { (it.tag as? FarmActivity)?.id == 501 }.position == moved })

        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        // After the sync, the server's activities row 501 holds the location as a JSON array in
        // the same latitude-then-longitude order.
        val row = server.rows("activities").single { it.get("id").asInt == 501 }
        assertEquals(listOf(moved.latitude, moved.longitude), row.getAsJsonArray("location").map { it.asDouble })
    }

    // ---- helpers

    private fun write(change: (Realm) -> Unit) = realm.executeTransaction { change(it) }

    /**
     * findFirst()!! fails the test with a null-pointer error when no thing has that name.
     */
    private fun thing(realm: Realm, name: String) = realm.where(Thing::class.java).equalTo("name", name).findFirst()!!

    /**
     * single() fails if the title is missing or used twice, so the titles that tests look up must
     * be unique on the map.
     */
    private fun marker(map: GoogleMap, title: String): Marker = MapDriver.markers(map).single { it.title == title }

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Each coordinate is checked on its own against within degrees; this is not a distance.
     */
    private fun assertNear(expected: LatLng, actual: LatLng, within: Double) =
        assertTrue("$actual is not $expected", Math.abs(expected.latitude - actual.latitude) < within && Math.abs(expected.longitude - actual.longitude) < within)


    /** Taps the sample in Home's Samples tab and follows to its thing screen. */
    private fun openSample(home: Activity, name: String): Activity {
        // The Samples tab is reached by its fragment tag, and the row's thing button opens the
        // thing screen.
        val list = AppDriver.tab(home, R.id.samples_nav_bar, "SAMPLES_FRAGMENT").findViewById<RecyclerView>(R.id.recyclerView)
        AppDriver.row(list, name).findViewById<View>(R.id.thing_button).performClick()
        return AppDriver.follow().also { assertEquals(SingleThingActivity::class.java, it.javaClass) }
    }

    /** The thing screen's Map tab, selected, with its map loaded. */
    private fun sampleMap(thing: Activity): GoogleMap {
        val tabs = thing.findViewById<TabLayout>(R.id.tab_layout)
        // The check that tab 3 is Map comes before the click, so a change in tab order fails here
        // instead of opening the wrong tab.
        assertEquals("Map", tabs.getTabAt(3)!!.text)
        tabs.getTabAt(3)!!.view.performClick()
        AppDriver.idle()
        return MapDriver.map(thing.findViewById(R.id.map))
    }

    private fun pickerMap(picker: Activity): GoogleMap = MapDriver.map(picker.findViewById(R.id.map))

    private fun detailMap(detail: Activity): GoogleMap = MapDriver.map(detail.findViewById(R.id.map))

    /** Drags the picker's map until [point] lies under its fixed pin (up to the finger's rounding); returns the point there. */
    private fun pan(picker: Activity, map: GoogleMap, point: LatLng): LatLng {
        MapDriver.dragToCentre(picker.findViewById<MapView>(R.id.map), map, point)
        // 1e-4 degrees allows for the finger's rounding. The returned target, not point, is what
        // Done saves.
        assertNear(point, map.cameraPosition.target, 1e-4)
        return map.cameraPosition.target
    }

    /** The picker's Done action; follows back to the screen that opened it. */
    private fun done(picker: Activity) {
        picker.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_done, 0)
        // Following back hands the caller the opener, whose state the test reads next.
        AppDriver.follow()
    }

    private fun thingIntent(id: Int) = Intent(AppDriver.app, SingleThingActivity::class.java).putExtra("thingID", id)

    /**
     * Builds the intent through the detail screen's launch contract with a one-element thing id
     * array. A null activityId opens a new activity.
     */
    private fun openDetail(thingId: Int, typeId: Int, activityId: Int? = null): Activity =
        AppDriver.start(LaunchActivityDetailActivity().createIntent(AppDriver.app, ActivityDetailActivityInputs(intArrayOf(thingId), typeId, activityId)))

    private fun type(activity: Activity, id: Int, text: String) {
        val field = activity.findViewById<EditText>(id)
        // Focus comes first, as a user's tap would give it, and idle() then lets pending work
        // settle before the caller saves.
        field.requestFocus()
        field.setText(text)
        AppDriver.idle()
    }

    /** Home's map tab once its markers are loaded. */
    private fun homeMap(home: Activity): GoogleMap {
        // The map tab is found by its MAP_FRAGMENT tag. Waiting until it is resumed and
        // markersAreLoaded is set keeps the test from reading an empty map.
        val tab = (home as HomeActivity).supportFragmentManager.findFragmentByTag("MAP_FRAGMENT") as HomeMapFragment
        assertTrue(AppDriver.waitFor { tab.isResumed && tab.markersAreLoaded })
        return MapDriver.map(tab.binding.map)
    }
}
