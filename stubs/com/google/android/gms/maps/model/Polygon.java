// Stand-in for play-services-maps' Polygon: the real Maps SDK needs Google Play services, which
// Robolectric lacks (see PROJECT.md). A polygon on the stand-in map whose colours and
// clickability can change until remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final OverlayHost host;
    private final List<LatLng> points;
    /**
     * Points and stroke width are fixed here, while the Maps SDK's Polygon can change both with
     * setPoints and setStrokeWidth.
     */
    private final float strokeWidth;
    private int fillColor;
    private int strokeColor;
    private boolean clickable;
    private boolean removed;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(PolygonOptions options, OverlayHost host) {
        this.host = host;
        points = new ArrayList<>(options.points);
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
        clickable = options.clickable;
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public float getStrokeWidth() { return strokeWidth; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
    public boolean isClickable() { return clickable; }

    public void setFillColor(int color) {
        fillColor = color;
        host.overlayChanged();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        host.overlayChanged();
    }

    public void setClickable(boolean clickable) { this.clickable = clickable; }

    public void remove() {
        if (removed) return;
        removed = true;
        host.overlayRemoved(this);
    }
}
