// Stand-in for play-services-maps' PolygonOptions: the real Maps SDK needs Google Play services,
// which Robolectric lacks (see PROJECT.md). The outline and colours of a polygon to add, with the
// real defaults: black 10 px stroke, transparent fill, not clickable.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the Maps SDK's PolygonOptions, this stub has no holes, geodesic, visible or z-index
 * settings and no getters.
 */
public final class PolygonOptions {
    final List<LatLng> points = new ArrayList<>();
    int fillColor = Color.TRANSPARENT;
    int strokeColor = Color.BLACK;
    float strokeWidth = 10f;
    boolean clickable = false;

    public PolygonOptions add(LatLng... points) {
        this.points.addAll(Arrays.asList(points));
        return this;
    }

    public PolygonOptions fillColor(int color) { fillColor = color; return this; }
    public PolygonOptions strokeColor(int color) { strokeColor = color; return this; }
    /** Stroke width in screen pixels. */
    public PolygonOptions strokeWidth(float width) { strokeWidth = width; return this; }
    public PolygonOptions clickable(boolean clickable) { this.clickable = clickable; return this; }
}
