// Stand-in for play-services-maps' BitmapDescriptorFactory: the real Maps SDK needs Google Play
// services, which Robolectric lacks (see PROJECT.md). Makes the marker images the app asks for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {}

    /** The default pin in a hue, in degrees: 0 (inclusive) to 360 (exclusive). */
    public static BitmapDescriptor defaultMarker(float hue) {
        // The Maps SDK throws here until the maps library is initialized; this stub never does.
        if (!(hue >= 0f && hue < 360f)) throw new IllegalArgumentException("Hue must be in [0, 360): " + hue);
        return new BitmapDescriptor(hue, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        if (resourceId == 0) throw new IllegalArgumentException("Resource id 0");
        return new BitmapDescriptor(0f, resourceId);
    }
}
