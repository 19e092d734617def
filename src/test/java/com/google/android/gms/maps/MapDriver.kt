/*
 * Drives a map view from tests: it obtains the map the way app code receives it, reads what the
 * map holds (markers, polygons, the open info window, a pin's colour) and feeds taps and drags
 * through the view's own touch dispatch. Each gesture ends by running the main looper, so
 * listeners and the work they post have finished before a test looks at the outcome.
 */
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polygon
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * Test side of the map stand-in: reads what a map shows (its markers, polygons, open info window,
 * a pin's hue) and taps it the way a user's finger reaches the map's listeners.
 */
object MapDriver {
    /** The map of [view], handed out as the app gets it (getMapAsync, then the main looper runs). */
    fun map(view: MapView): GoogleMap {
        var map: GoogleMap? = null
        view.getMapAsync { map = it }
        // The callback is delivered through the main looper, so only idling it fills map; if it is
        // still null afterwards, checkNotNull fails.
        shadowOf(Looper.getMainLooper()).idle()
        return checkNotNull(map) { "the map view was destroyed" }
    }

    fun markers(map: GoogleMap): List<Marker> = map.markers.toList()

    fun polygons(map: GoogleMap): List<Polygon> = map.polygons.toList()

    /** The marker whose info window is open, or null. */
    fun infoWindow(map: GoogleMap): Marker? = map.infoWindowMarker

    /** The hue, in degrees, of a marker drawn as the default pin. */
    fun hue(map: GoogleMap, marker: Marker): Float {
        // The colour is read by reflection from the image of the marker's look, which must exist;
        // the first HSV component is the hue, from 0 up to 360.
        val colour = ReflectionHelpers.getField<Int>(map.looks[marker]!!.image, "color")
        return FloatArray(3).also { Color.colorToHSV(colour, it) }[0]
    }

    /** A tap on the marker's image. */
    fun tapMarker(map: GoogleMap, marker: Marker) = map.clickMarker(marker)

    /** A tap on the open info window. */
    fun tapInfoWindow(map: GoogleMap) = map.clickInfoWindow(checkNotNull(map.infoWindowMarker) { "no info window open" })

    /** A finger's tap on the map view at [point]: down and up, no drag. */
    fun tap(view: MapView, map: GoogleMap, point: LatLng) {
        val at = map.toScreen(point)
        val time = SystemClock.uptimeMillis()
        // Down and up carry the same screen point and time, so the finger never moves and the view
        // reads a tap.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(time, time, action, at.x, at.y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A finger's drag on the map view from [point] to the map's centre (where a fixed pin stands),
     * in one move: the map pans so that [point] comes under the centre. [point] must be further
     * from the centre than the touch slop, or the finger taps.
     */
    fun dragToCentre(view: MapView, map: GoogleMap, point: LatLng) {
        val from = map.toScreen(point)
        val time = SystemClock.uptimeMillis()
        // The move jumps to the centre in a single event, so the map pans by the whole offset and
        // the point that was under the finger ends at the centre pin.
        for ((action, x, y) in listOf(
            Triple(MotionEvent.ACTION_DOWN, from.x, from.y),
            Triple(MotionEvent.ACTION_MOVE, map.centreX(), map.centreY()),
            Triple(MotionEvent.ACTION_UP, map.centreX(), map.centreY()),
        )) {
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
