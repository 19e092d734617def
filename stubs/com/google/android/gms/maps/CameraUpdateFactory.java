// Stand-in for play-services-maps' CameraUpdateFactory: the real Maps SDK needs Google Play
// services, which Robolectric lacks (see PROJECT.md). Builds the camera moves the app uses; each is
// computed for real when applied (newLatLngBounds fits the bounds into the map's laid-out size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Only these four factories exist. The library's zoomIn, zoomTo, zoomBy, scrollBy and sized
 * newLatLngBounds do not, and none here needs the Maps SDK initialised first, unlike the real
 * ones.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    /** Moves the target, keeping zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
        });
    }

    /** Moves the target and sets the zoom, keeping tilt and bearing. */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> {
            CameraPosition c = map.getCameraPosition();
            return new CameraPosition(latLng, zoom, c.tilt, c.bearing);
        });
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(map -> cameraPosition);
    }

    /**
     * Centres the bounds with the largest zoom that shows them whole, padding pixels in from each
     * edge; bearing and tilt go to 0. Throws IllegalStateException while the map has no size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> map.fitBounds(bounds, padding));
    }
}
