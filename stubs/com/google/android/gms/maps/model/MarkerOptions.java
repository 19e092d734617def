// Stand-in for play-services-maps' MarkerOptions: the real Maps SDK needs Google Play services,
// which Robolectric lacks (see PROJECT.md). The settings of a marker to add, with the real
// defaults: visible, opaque, anchored at the bottom centre of its image, z-index 0.
package com.google.android.gms.maps.model;

/**
 * Unlike the Maps SDK's MarkerOptions, this stub is not Parcelable and has no getters for title,
 * snippet, alpha, visibility or z-index.
 */
public final class MarkerOptions {
    LatLng position;
    String title;
    String snippet;
    BitmapDescriptor icon;
    boolean visible = true;
    float alpha = 1f;
    float zIndex = 0f;
    private float anchorU = 0.5f;
    private float anchorV = 1f;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }
    public MarkerOptions alpha(float alpha) { this.alpha = alpha; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }

    /** The point of the image, as fractions of its width and height, that sits on the position. */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public LatLng getPosition() { return position; }

    /** The image set, or null for the default (red) pin. */
    public BitmapDescriptor getIcon() { return icon; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
}
