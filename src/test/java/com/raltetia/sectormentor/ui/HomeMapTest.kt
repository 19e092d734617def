/*
 * Checks Home's map tab against synced seed data through the Google Maps objects: which markers
 * and block polygons it draws, how they follow Realm writes, block selection and info windows, the
 * marker and block toggles kept in DataStoreManager, where the camera goes, and the sync pill,
 * scan button and toolbar menu around the map. mapOf waits until the map fragment is resumed and
 * reports its markers loaded, and then MapDriver reads the GoogleMap behind its view. Blocks are
 * identified through their hidden centre markers at the centre of each polygon's bounds. Taps go
 * to a point inside a block near its southern edge. Tests that write to Realm and then relaunch
 * Home check the written state on the new map.
 */
package com.raltetia.sectormentor.ui

import android.Manifest
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapDriver
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import com.raltetia.sectormentor.AppDriver
import com.raltetia.sectormentor.R
import com.raltetia.sectormentor.ServerTest
import com.raltetia.sectormentor.model.realm.Thing
import com.raltetia.sectormentor.ui.activity_detail.ActivityDetailActivity
import com.raltetia.sectormentor.ui.home.HomeActivity
import com.raltetia.sectormentor.ui.map.HomeMapFragment
import com.raltetia.sectormentor.ui.scan.ScanActivity
import com.raltetia.sectormentor.ui.select_activity_type.SelectActivityTypeActivity
import com.raltetia.sectormentor.ui.select_farm.SelectFarmActivity
import com.raltetia.sectormentor.ui.settings.SettingsActivity
import com.raltetia.sectormentor.ui.thing_single.SingleThingActivity
import com.raltetia.sectormentor.ui.write_tag.WriteTagActivity
import com.raltetia.sectormentor.utils.DataStoreManager
import com.raltetia.sectormentor.utils.Utils
import io.realm.Realm
import io.realm.RealmList
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.raltetia.sectormentor.model.realm.Activity as FarmActivity

/** The home map tab, on anna's synced seed data (Hillside Farm). */
@RunWith(RobolectricTestRunner::class)
class HomeMapTest : ServerTest() {
    /**
     * Built on each use, so it reads the values stored at that moment, for example after a
     * relaunch.
     */
    private val dataStore get() = DataStoreManager(AppDriver.app)
    private val realm get() = Realm.getDefaultInstance()

    /**
     * The fragment registered under "MAP_FRAGMENT"; the casts fail the test if Home or the
     * fragment is of another class.
     */
    private fun tab(home: Activity) =
        (home as HomeActivity).supportFragmentManager.findFragmentByTag("MAP_FRAGMENT") as HomeMapFragment

    /** The map of Home's map tab once its markers are loaded. */
    private fun mapOf(home: Activity): GoogleMap {
        val tab = tab(home)
        // Both conditions are polled, because the markers are loaded after the fragment resumes.
        assertTrue(AppDriver.waitFor { tab.isResumed && tab.markersAreLoaded })
        return MapDriver.map(tab.binding.map)
    }

    private fun mapView(home: Activity) = tab(home).binding.map

    /**
     * single() fails if no marker, or more than one, has this title.
     */
    private fun marker(map: GoogleMap, title: String) = MapDriver.markers(map).single { it.title == title }

    /**
     * Hidden markers, such as the blocks' centre markers, are left out, and sorting makes lists
     * comparable.
     */
    private fun shownTitles(map: GoogleMap) = MapDriver.markers(map).filter { it.isVisible }.map { it.title }.sorted()

    /**
     * A polygon has no title, so the block is identified by the title of its centre marker.
     */
    private fun polygon(map: GoogleMap, block: String): Polygon = MapDriver.polygons(map).single { centre(map, it).title == block }

    /** The block's hidden centre marker, found by the polygon's bounds centre. */
    private fun centre(map: GoogleMap, polygon: Polygon): Marker {
        val bounds = LatLngBounds.Builder().apply { polygon.points.forEach { include(it) } }.build()
        // The match needs a Thing tag of type "THING" and the exact position, so sample and
        // activity markers never match, even at the same spot.
        return MapDriver.markers(map).single { it.tag is Thing && (it.tag as Thing).type == "THING" && it.position == bounds.center }
    }

    /** A point just inside the block's southern edge, halfway across: clear of the markers, drawn above their points. */
    private fun insideNearSouthEdge(polygon: Polygon): LatLng {
        val bounds = LatLngBounds.Builder().apply { polygon.points.forEach { include(it) } }.build()
        val south = bounds.southwest.latitude
        // For North Paddock, south is -31.504 and the span is 0.004, so the point is (-31.5038,
        // 148.203).
        return LatLng(south + (bounds.northeast.latitude - south) * 0.05, bounds.center.longitude)
    }

    /** Whether two points are the same up to rounding. */
    private fun near(a: LatLng, b: LatLng) = Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9

    private fun colour(id: Int) = ContextCompat.getColor(AppDriver.app, id)

    /**
     * Runs [change] in one Realm transaction, so all its writes commit together.
     */
    private fun write(change: (Realm) -> Unit) = realm.executeTransaction { change(it) }

    private fun thing(realm: Realm, name: String) = realm.where(Thing::class.java).equalTo("name", name).findFirst()!!


    /** Waits for [done] while the main looper's clock runs on, as time passes on a device (the map polls with delay). */
    private fun waitAsTimePasses(done: () -> Boolean) =
        AppDriver.waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }

    /**
     * Takes the next started intent off the queue; null when nothing was started.
     */
    private fun startedClass() = shadowOf(AppDriver.app).nextStartedActivity?.component?.className

    @Test
    fun mapShowsSamplesLocatedActivitiesAndBlocks() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)

        val samples = MapDriver.markers(map).filter { (it.tag as? Thing)?.type == "SAMPLE" }
        assertEquals(listOf("CF1", "CF2", "CF3", "NP1", "NP2", "NP3", "SP1", "SP2", "SP3"), samples.map { it.title }.sorted())
        assertTrue(samples.all { it.isVisible })
        assertEquals("North Paddock", marker(map, "NP2").snippet)
        // A sample's marker sits at its own latitude and longitude, with its block's name as the
        // snippet.
        assertEquals(LatLng(-31.502, 148.203), marker(map, "NP2").position)
        assertEquals("Creek Flat", marker(map, "CF3").snippet)
        // A sample's pin takes the hue of its colour: CF3 is FF7F00, the others the sample default 8E4ED6.
        assertEquals(33f, MapDriver.hue(map, marker(map, "CF3")), 1f)
        assertEquals(280f, MapDriver.hue(map, marker(map, "SP1")), 1f)

        // Only the located, not dismissed activities of the farm's blocks: 501 and 502.
        val activities = MapDriver.markers(map).filter { it.tag is FarmActivity }
        // 501 and 502 are the only located, not dismissed activities, so no other activity marker
        // appears.
        assertEquals(listOf(501, 502), activities.map { (it.tag as FarmActivity).id }.sorted())
        val rainfall = activities.single { (it.tag as FarmActivity).id == 502 }
        assertEquals("Rainfall", rainfall.title)
        // An activity's snippet is its date, formatted by Utils.formatDate.
        assertEquals(Utils.formatDate((rainfall.tag as FarmActivity).date), rainfall.snippet)
        assertEquals(LatLng(-31.501, 148.202), rainfall.position)
        assertEquals(115f, MapDriver.hue(map, rainfall), 1f)

        // One clickable polygon per block, from its boundary, in the block's colour at half opacity.
        assertEquals(3, MapDriver.polygons(map).size)
        val north = polygon(map, "North Paddock")
        // The polygon's points are the block's boundary in stored order.
        assertEquals(listOf(LatLng(-31.5, 148.2), LatLng(-31.5, 148.206), LatLng(-31.504, 148.206), LatLng(-31.504, 148.2)), north.points)
        // The fill is the block colour 3688BF with alpha 80 (128 of 255); the stroke is the same
        // colour, opaque.
        assertEquals(Color.parseColor("#803688BF"), north.fillColor)
        assertEquals(Color.parseColor("#3688BF"), north.strokeColor)
        assertTrue(north.isClickable)
        // The centre marker stays hidden until its block is selected.
        assertFalse(centre(map, north).isVisible)

        // No saved camera: the camera fits the blocks' bounds.
        assertTrue(map.cameraPosition.toString(), near(LatLng(-31.505, 148.207), map.cameraPosition.target))
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType)
        // No location permission: the map asked for it and shows no location layer.
        assertFalse(map.isMyLocationEnabled)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).lastRequestedPermission.requestedPermissions.single())
        // Synced just now with nothing to upload: no sync pill.
        assertEquals(View.GONE, home.findViewById<View>(R.id.last_synced_message).visibility)
    }

    @Test
    fun markersFollowRealmChanges() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)

        write {
            thing(it, "NP1").latitude = -31.5015
            thing(it, "SP2").isDeleted = true
            // Dismissing 501 removes its marker.
            it.where(FarmActivity::class.java).equalTo("id", 501).findFirst()!!.setDismissedDate(java.util.Date())
            // -1 has a location, so it gets a marker; -2 has an empty location and gets none.
            it.insert(FarmActivity(-1, 1_735_700_000L, 102, 406, "anna", "", "", 1_735_700_000L, false, null, RealmList(-31.507, 148.204)))
            it.insert(FarmActivity(-2, 1_735_700_000L, 103, 406, "anna", "", "", 1_735_700_000L, false, null, RealmList()))
            // NP4 is a new sample under thing 101, so its snippet names North Paddock.
            it.insert(Thing(-3, "NP4", "SAMPLE", 1, 101, false).apply { latitude = -31.5035; longitude = 148.2015 })
        }
        AppDriver.idle()

        assertEquals(LatLng(-31.5015, 148.201), marker(map, "NP1").position)
        // The deleted SP2 is removed entirely, not just hidden.
        assertTrue(MapDriver.markers(map).none { it.title == "SP2" })
        assertEquals("North Paddock", marker(map, "NP4").snippet)
        assertEquals(LatLng(-31.5035, 148.2015), marker(map, "NP4").position)
        val activities = MapDriver.markers(map).filter { it.tag is FarmActivity }
        assertEquals(listOf(-1, 502), activities.map { (it.tag as FarmActivity).id }.sorted())
        val spraying = activities.single { (it.tag as FarmActivity).id == -1 }
        assertEquals("Weed spraying", spraying.title)
        assertEquals(LatLng(-31.507, 148.204), spraying.position)
    }

    @Test
    fun aSampleTheServerSendsWithoutAColourGetsTheDefaultPinOnBothMaps() {
        // The server's copy of thing 111 loses its colour before the sync, so the sync stores it
        // with none.
        server.change("things", 111, JsonObject().apply { add("colour", JsonNull.INSTANCE) })
        val home = AppDriver.syncedHome()
        val map = mapOf(home)
        assertEquals(280f, MapDriver.hue(map, marker(map, "CF2")), 1f)

        // CF1's map tab shows CF2 beside it with the default marker image.
        val thing = AppDriver.thingScreen(home, "CF1", R.id.samples_nav_bar)
        // The fourth tab of CF1's screen, whose own map then shows CF2.
        thing.findViewById<TabLayout>(R.id.tab_layout).getTabAt(3)!!.view.performClick()
        AppDriver.idle()
        assertTrue(MapDriver.markers(MapDriver.map(thing.findViewById(R.id.map))).any { it.title == "CF2" })
    }

    @Test
    fun tappingABlockSelectsItUntilTheBareMapIsTapped() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)
        val south = polygon(map, "South Paddock")
        val north = polygon(map, "North Paddock")

        MapDriver.tap(mapView(home), map, insideNearSouthEdge(south))
        // The tapped block takes the selected colours in place of its own.
        assertEquals(colour(R.color.mapBlockSelectedFill), south.fillColor)
        assertEquals(colour(R.color.mapBlockSelectedStroke), south.strokeColor)
        val southCentre = centre(map, south)
        assertTrue(southCentre.isVisible)
        assertEquals(southCentre, MapDriver.infoWindow(map))
        assertEquals("South Paddock", southCentre.title)
        // The camera moves to the selected block's centre marker.
        assertEquals(southCentre.position, map.cameraPosition.target)

        // Another block takes the selection; the first gets its own colours back.
        MapDriver.tap(mapView(home), map, insideNearSouthEdge(north))
        assertEquals(Color.parseColor("#803688BF"), south.fillColor)
        assertFalse(southCentre.isVisible)
        assertEquals(colour(R.color.mapBlockSelectedFill), north.fillColor)
        assertEquals(centre(map, north), MapDriver.infoWindow(map))

        // The block's info window opens its thing screen.
        MapDriver.tapInfoWindow(map)
        // The block's info window opens thing 101, North Paddock.
        val intent = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(SingleThingActivity::class.java.name, intent.component!!.className)
        assertEquals(101, intent.getIntExtra("thingID", 0))

        // A point off all three blocks clears the selection and closes the info window.
        MapDriver.tap(mapView(home), map, LatLng(-31.52, 148.19))
        assertEquals(Color.parseColor("#803688BF"), north.fillColor)
        assertNull(MapDriver.infoWindow(map))
    }

    @Test
    fun infoWindowOfASampleOpensItsThingAndOfAnActivityItsDetail() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)

        // Tapping a marker opens its info window.
        MapDriver.tapMarker(map, marker(map, "NP1"))
        assertEquals(marker(map, "NP1"), MapDriver.infoWindow(map))
        MapDriver.tapInfoWindow(map)
        val thing = AppDriver.follow()
        assertEquals(SingleThingActivity::class.java, thing.javaClass)
        // NP1 is thing 104.
        assertEquals(104, thing.intent.getIntExtra("thingID", 0))
        thing.finish()
        // Finishing the thing screen returns to Home.
        assertEquals(home, AppDriver.follow())

        MapDriver.tapMarker(map, marker(map, "Rainfall"))
        MapDriver.tapInfoWindow(map)
        val detail = AppDriver.follow()
        assertEquals(ActivityDetailActivity::class.java, detail.javaClass)
        assertEquals(502, detail.intent.getIntExtra("activityId", 0))
        assertEquals(402, detail.intent.getIntExtra("activityTypeId", 0))
        // Rainfall 502 was recorded on North Paddock (101), so that is its only thing.
        assertArrayEquals(intArrayOf(101), detail.intent.getIntArrayExtra("thingIDList"))
        // Opened from Home, the detail screen offers to go to its thing.
        val menu = detail.findViewById<Toolbar>(R.id.toolbar).menu
        assertEquals("Go to Paddock", menu.findItem(R.id.action_go_to_thing).title)
        menu.performIdentifierAction(R.id.action_go_to_thing, 0)
        assertEquals(101, AppDriver.follow().intent.getIntExtra("thingID", 0))
    }

    @Test
    fun markerAndBlockTogglesHideThemAndAreKept() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)
        val tab = tab(home)

        home.findViewById<View>(R.id.toggle_markers).performClick()
        // The toggle reloads the markers, so the load is awaited again.
        assertTrue(AppDriver.waitFor { tab.markersAreLoaded })
        // No marker is shown, neither samples nor activities.
        assertEquals(emptyList<String>(), shownTitles(map))
        assertFalse(dataStore.mapShowMarkers)

        home.findViewById<View>(R.id.toggle_blocks).performClick()
        assertFalse(dataStore.mapShowBlocks)
        val south = polygon(map, "South Paddock")
        assertEquals(Color.TRANSPARENT, south.fillColor)
        // A hidden block loses only its fill; its outline stays.
        assertEquals(Color.parseColor("#3688BF"), south.strokeColor)
        // A hidden block takes no taps: the tap reaches the bare map.
        MapDriver.tap(mapView(home), map, insideNearSouthEdge(south))
        assertEquals(Color.TRANSPARENT, south.fillColor)
        assertNull(MapDriver.infoWindow(map))

        // Started again, the map keeps both choices.
        val again = AppDriver.launch()
        val map2 = mapOf(again)
        assertEquals(emptyList<String>(), shownTitles(map2))
        // After the relaunch every block is drawn unfilled and takes no taps.
        assertTrue(MapDriver.polygons(map2).all { it.fillColor == Color.TRANSPARENT && !it.isClickable })

        again.findViewById<View>(R.id.toggle_markers).performClick()
        assertTrue(AppDriver.waitFor { tab(again).markersAreLoaded })
        // 11 = nine samples plus activities 501 and 502; the hidden centre markers are not
        // counted.
        assertEquals(11, shownTitles(map2).size)
        assertTrue(dataStore.mapShowMarkers)
    }

    @Test
    fun cameraKeepsTheSavedPositionAcrossASync() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)
        MapDriver.tap(mapView(home), map, insideNearSouthEdge(polygon(map, "South Paddock")))
        val moved = map.cameraPosition
        // After the tap, the target is South Paddock's centre.
        assertTrue(moved.toString(), near(LatLng(-31.508, 148.203), moved.target))

        AppDriver.sync(home)
        assertTrue(AppDriver.syncDone())
        val map2 = mapOf(home)
        // After the sync the saved position comes back exactly.
        assertEquals(moved, map2.cameraPosition)

        // Tapping the map tab again drops the saved position: the blocks frame the camera again.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.map_nav_bar
        assertTrue(map2.cameraPosition.toString(), near(LatLng(-31.505, 148.207), map2.cameraPosition.target))
    }

    @Test
    fun withoutBoundariesTheCameraFitsTheMarkersElseGoesToTheDevice() {
        AppDriver.syncedHome()
        write { r ->
            r.where(Thing::class.java).equalTo("type", "THING").findAll().forEach { it.boundaries = RealmList() }
            thing(r, "CF3").apply { latitude = -31.515; longitude = 148.223 }
        }
        // No location permission: the samples' and activities' markers frame the camera.
        val map = mapOf(AppDriver.launch())
        // The camera moves over simulated time, so each poll advances the main looper by 50 ms
        // before checking.
        assertTrue(map.cameraPosition.toString(), waitAsTimePasses { near(map.cameraPosition.target, LatLng(-31.508, 148.212)) })

        // Nothing located: the device's location, close up.
        write { r ->
            r.where(Thing::class.java).equalTo("type", "SAMPLE").findAll().forEach { it.latitude = null; it.longitude = null }
            // Activities lose their locations too, so nothing on the map is located.
            r.where(FarmActivity::class.java).findAll().forEach { it.setLocation(RealmList()) }
        }
        AppDriver.deviceAt(-33.87, 151.21)
        val home = AppDriver.launch()
        val map2 = mapOf(home)
        assertTrue(AppDriver.waitFor { map2.cameraPosition.target == LatLng(-33.87, 151.21) })
        // Zoom 17 is the close-up used for the device's location.
        assertEquals(17f, map2.cameraPosition.zoom)
        assertTrue(map2.isMyLocationEnabled)
        // The getting-started guide is dismissed first; then the no-locations hint shows.
        home.findViewById<View>(R.id.getting_started_dismiss_button).performClick()
        val hint = home.findViewById<TextView>(R.id.map_no_locations_set_text)
        assertEquals(View.VISIBLE, hint.visibility)
        assertTrue(hint.text.toString(), hint.text.startsWith("No monitoring points on the map yet"))
    }

    @Test
    fun goToMyLocationNeedsThePermission() {
        val home = AppDriver.syncedHome()
        val map = mapOf(home)
        val before = map.cameraPosition
        home.findViewById<View>(R.id.go_to_user_location).performClick()
        AppDriver.idle()
        // Without the permission the button leaves the camera where it was.
        assertEquals(before, map.cameraPosition)

        // Allowed (in the system settings), the map shows the location layer and the button goes there.
        AppDriver.deviceAt(-31.55, 148.25)
        val again = AppDriver.launch()
        val map2 = mapOf(again)
        assertTrue(map2.isMyLocationEnabled)
        again.findViewById<View>(R.id.go_to_user_location).performClick()
        assertTrue(AppDriver.waitFor { map2.cameraPosition.target == LatLng(-31.55, 148.25) })
        assertEquals(17f, map2.cameraPosition.zoom)
    }

    @Test
    fun syncPillCountsPendingChangesAndAgesTheLastSync() {
        AppDriver.syncedHome()
        // One thing has a pending change.
        write { thing(it, "NP1").isUpdateNeeded = true }
        var pill = AppDriver.launch().findViewById<TextView>(R.id.last_synced_message)
        assertEquals(View.VISIBLE, pill.visibility)
        assertEquals("1 change to upload | Last synced just now", pill.text.toString())
        // White while the last sync is recent.
        assertEquals(ColorStateList.valueOf(colour(R.color.white)), pill.backgroundTintList)

        write { thing(it, "NP2").isUpdateNeeded = true }
        // 3 * 86400 + 60 = 259260 seconds before now, just over three days.
        dataStore.setLastUpdate(System.currentTimeMillis() / 1000 - 3 * 86_400 - 60)
        pill = AppDriver.launch().findViewById(R.id.last_synced_message)
        assertEquals("2 changes to upload | Last synced 3 days ago", pill.text.toString())
        // Yellow once the last sync is three days old.
        assertEquals(ColorStateList.valueOf(colour(R.color.yellow)), pill.backgroundTintList)

        write { r -> r.where(Thing::class.java).findAll().forEach { it.isUpdateNeeded = false } }
        pill = AppDriver.launch().findViewById(R.id.last_synced_message)
        // With nothing pending, the pill shows only the sync's age.
        assertEquals("Last synced 3 days ago", pill.text.toString())
    }

    @Test
    fun scanButtonOnlyWhenTheFarmHasTaggedThings() {
        val home = AppDriver.syncedHome()
        val scan = home.findViewById<View>(R.id.scan_tag)
        assertEquals(View.VISIBLE, scan.visibility)
        scan.performClick()
        val intent = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, intent.component!!.className)
        assertEquals(102, intent.getIntExtra("scanMode", 0))

        // With every tagUUID blank, the relaunched Home hides the button.
        write { r -> r.where(Thing::class.java).findAll().forEach { it.tagUUID = "" } }
        assertEquals(View.GONE, AppDriver.launch().findViewById<View>(R.id.scan_tag).visibility)
    }

    @Test
    fun toolbarMenuAndAddActivityStartTheirJobs() {
        val home = AppDriver.syncedHome()
        val menu = home.findViewById<Toolbar>(R.id.map_toolbar).menu
        // With one farm there is nothing to switch to.
        assertFalse(menu.findItem(R.id.action_switch_account).isVisible)

        menu.performIdentifierAction(R.id.action_write_tags, 0)
        // Each startedClass() call removes the start it reads, so each check sees only the start
        // caused by the step before it.
        assertEquals(WriteTagActivity::class.java.name, startedClass())
        menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(SettingsActivity::class.java.name, startedClass())
        home.findViewById<View>(R.id.add_activity).performClick()
        assertEquals(SelectActivityTypeActivity::class.java.name, startedClass())

        // The guide is dismissed first, so it can only be showing below because of the help item.
        home.findViewById<View>(R.id.getting_started_dismiss_button).performClick()
        menu.performIdentifierAction(R.id.action_help_guide, 0)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.getting_started_guide).visibility)
        // The choice to show the guide is stored.
        assertTrue(dataStore.showHelpGuide)

        menu.performIdentifierAction(R.id.action_clean_database, 0)
        assertTrue(AppDriver.dialogShows(home.getString(R.string.clean_database_warning)))
        // Cancel closes the warning without cleaning.
        AppDriver.press(home.getString(R.string.cancel_text))

        // With no sample to record on, adding an activity shows the guide instead.
        home.findViewById<View>(R.id.getting_started_dismiss_button).performClick()
        // Every sample is marked deleted, so none is left to record on.
        write { r -> r.where(Thing::class.java).equalTo("type", "SAMPLE").findAll().forEach { it.isDeleted = true } }
        home.findViewById<View>(R.id.add_activity).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.getting_started_guide).visibility)
        // The start of the type screen earlier was already consumed, so null means this tap
        // started nothing.
        assertNull(startedClass())
    }

    @Test
    fun switchAccountWithSeveralFarmsOpensFarmSelection() {
        // ben's account has several farms, so logging in leads to farm selection.
        AppDriver.logIn("ben", "ben-pass")
        val select = AppDriver.waitForStart()
        val list = select.findViewById<RecyclerView>(R.id.select_farm_recycler_view)
        (0 until list.childCount).map { list.getChildAt(it) }.first { AppDriver.texts(it) == listOf("Dry Creek") }.performClick()
        val home = AppDriver.follow()
        val menu = home.findViewById<Toolbar>(R.id.map_toolbar).menu
        // With several farms, the switch item is shown.
        assertTrue(menu.findItem(R.id.action_switch_account).isVisible)
        menu.performIdentifierAction(R.id.action_switch_account, 0)
        assertEquals(SelectFarmActivity::class.java.name, startedClass())
    }
}
