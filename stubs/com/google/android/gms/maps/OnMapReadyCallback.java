// Stand-in for play-services-maps' OnMapReadyCallback: the real Maps SDK needs Google Play
// services, which Robolectric lacks (see PROJECT.md). Receives the map from getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
