// Stand-in for play-services-location's LocationServices: the real fused location provider runs
// in Google Play services, which Robolectric lacks (see PROJECT.md). Hands out the stand-in client
// that reads the device's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    /** Takes an Activity or any other Context. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }
}
