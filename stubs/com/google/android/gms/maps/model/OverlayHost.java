// Part of the Google Maps stand-in (the real play-services-maps needs Google Play services, which
// Robolectric lacks; see PROJECT.md). Not a Maps SDK type: the link from a Marker or Polygon back
// to the GoogleMap that holds it, so that remove() and info windows reach the map across packages.
package com.google.android.gms.maps.model;

public interface OverlayHost {
    /** Something drawn changed: the map redraws. */
    void overlayChanged();

    /** The marker or polygon was removed from the map. */
    void overlayRemoved(Object overlay);

    /** The marker whose info window is shown, or null; the map shows at most one. */
    Marker getInfoWindowMarker();

    void setInfoWindowMarker(Marker marker);
}
