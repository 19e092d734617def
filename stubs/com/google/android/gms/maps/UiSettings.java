// Stand-in for play-services-maps' UiSettings: the real Maps SDK needs Google Play services, which
// Robolectric lacks (see PROJECT.md). The map's UI switches the app sets; the stand-in map honours
// the scroll gesture (dragging pans the camera).
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;
    private boolean zoomGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;

    UiSettings() {}

    public boolean isMyLocationButtonEnabled() { return myLocationButtonEnabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    /** Zoom, scroll, tilt and rotate gestures together. */
    public void setAllGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
        scrollGesturesEnabled = enabled;
        tiltGesturesEnabled = enabled;
        rotateGesturesEnabled = enabled;
    }

    /**
     * Not in the Maps SDK, which has only the setter: the app writes the Kotlin property form
     * `uiSettings.isAllGesturesEnabled = false`, which needs a getter to compile.
     */
    public boolean isAllGesturesEnabled() {
        return zoomGesturesEnabled && scrollGesturesEnabled && tiltGesturesEnabled && rotateGesturesEnabled;
    }

    /**
     * The Maps SDK makes this getter public and pairs it with a public setter; here only
     * setAllGesturesEnabled changes it.
     */
    boolean isScrollGesturesEnabled() { return scrollGesturesEnabled; }
}
