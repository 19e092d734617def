// Stand-in for play-services-maps' CameraUpdate: the real Maps SDK needs Google Play services,
// which Robolectric lacks (see PROJECT.md). A camera move, worked out against the map it is applied
// to (its camera, size and padding) when moveCamera or animateCamera is called.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Resolver {
        CameraPosition resolve(GoogleMap map);
    }

    final Resolver resolver;

    CameraUpdate(Resolver resolver) {
        this.resolver = resolver;
    }
}
