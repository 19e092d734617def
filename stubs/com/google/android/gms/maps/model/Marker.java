// Stand-in for play-services-maps' Marker: the real Maps SDK needs Google Play services, which
// Robolectric lacks (see PROJECT.md). A marker on the stand-in map: position, texts, tag,
// visibility and its info window (at most one open per map), until remove() takes it off the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final OverlayHost host;
    private LatLng position;
    private final String title;
    private final String snippet;
    /**
     * Title, snippet, alpha and z-index are fixed at creation here, while the Maps SDK's Marker
     * has setters for all four.
     */
    private final float alpha;
    private final float zIndex;
    private boolean visible;
    private Object tag;
    private boolean removed;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options, OverlayHost host) {
        // This constructor is public, unlike the Maps SDK, where a Marker comes only from
        // addMarker.
        this.host = host;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        alpha = options.alpha;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        host.overlayChanged();
    }

    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
    public float getAlpha() { return alpha; }
    public float getZIndex() { return zIndex; }
    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
    public boolean isVisible() { return visible; }

    /** Hiding a marker also closes its info window. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) hideInfoWindow();
        host.overlayChanged();
    }

    /** Opens this marker's info window, closing any other; a hidden, removed or untitled marker has none. */
    public void showInfoWindow() {
        if (removed || !visible || (title == null && snippet == null)) return;
        host.setInfoWindowMarker(this);
    }

    public void hideInfoWindow() {
        if (isInfoWindowShown()) host.setInfoWindowMarker(null);
    }

    public boolean isInfoWindowShown() { return host.getInfoWindowMarker() == this; }

    public void remove() {
        if (removed) return;
        hideInfoWindow();
        removed = true;
        host.overlayRemoved(this);
    }
}
