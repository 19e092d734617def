// Stand-in for play-services-maps' GoogleMap: the real Maps SDK draws nothing and never calls back
// without Google Play services, which Robolectric lacks (see PROJECT.md). A plain map model: the
// markers and polygons added (until removed or cleared), map type, camera (Web Mercator, 256 dp
// world tiles; moves computed for real), padding, my-location flag, UI settings and listeners.
// MapView draws it and turns taps and drags into the listener calls and camera moves a user causes.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.OverlayHost;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only markers and polygons exist here; the library's circles, polylines, ground and tile
 * overlays, getProjection and setInfoWindowAdapter are absent.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * The zoom range is fixed for every map type and place. The real map's limits vary with map
     * type and location and can be narrowed with setMinZoomPreference and setMaxZoomPreference.
     */
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener { void onMapClick(LatLng point); }
    /** Returns true when it handled the click; false lets the map open the info window and centre the marker. */
    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnInfoWindowClickListener { void onInfoWindowClick(Marker marker); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }
    public interface OnMapLoadedCallback { void onMapLoaded(); }
    public interface CancelableCallback { void onFinish(); void onCancel(); }

    /** How a marker is drawn: its image and the image point on its position. */
    static final class Look {
        final Drawable image;
        final float anchorU, anchorV;

        Look(Drawable image, float anchorU, float anchorV) {
            this.image = image;
            this.anchorU = anchorU;
            this.anchorV = anchorV;
        }
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();           // in the order added
    final Map<Marker, Look> looks = new IdentityHashMap<>();
    final List<Polygon> polygons = new ArrayList<>();
    final int[] padding = new int[4];                          // left, top, right, bottom
    Marker infoWindowMarker;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnPolygonClickListener polygonClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private Runnable animation;                                // a pending animateCamera
    private CancelableCallback animationCallback;

    final OverlayHost host = new OverlayHost() {
        @Override public void overlayChanged() { view.invalidate(); }

        @Override public void overlayRemoved(Object overlay) {
            markers.remove(overlay);
            looks.remove(overlay);
            polygons.remove(overlay);
            view.invalidate();
        }

        @Override public Marker getInfoWindowMarker() { return infoWindowMarker; }

        @Override public void setInfoWindowMarker(Marker marker) {
            infoWindowMarker = marker;
            view.invalidate();
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    // ---- overlays

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) throw new IllegalArgumentException("Position must be specified");
        BitmapDescriptor icon = options.getIcon() != null ? options.getIcon() : BitmapDescriptorFactory.defaultMarker(0f);
        Marker marker = new Marker(options, host);
        markers.add(marker);
        looks.put(marker, new Look(icon.toDrawable(view.getContext()), options.getAnchorU(), options.getAnchorV()));
        view.invalidate();
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, host);
        polygons.add(polygon);
        view.invalidate();
        return polygon;
    }

    /** Removes every marker and polygon. */
    public void clear() {
        for (Marker m : new ArrayList<>(markers)) m.remove();
        for (Polygon p : new ArrayList<>(polygons)) p.remove();
    }

    // ---- map state

    public int getMapType() { return mapType; }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public UiSettings getUiSettings() { return uiSettings; }

    /** Insets, in pixels, that move the camera's centre and the fitting area of newLatLngBounds. */
    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** Needs a location permission, as the real layer does (SecurityException otherwise). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        // Only the flag changes: no location dot or my-location button is drawn, unlike the real
        // layer, which shows them once enabled.
        myLocationEnabled = enabled;
    }

    private boolean hasPermission(String permission) {
        return view.getContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- camera

    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        CameraPosition target = update.resolver.resolve(this);
        cancelAnimation();
        setCamera(target);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /** The camera arrives on the next turn of the main looper; a later move cancels the animation. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // durationMs is ignored: the camera jumps to the target in one step on the next
        // main-looper turn, where the real map moves it smoothly over that time. onFinish follows
        // the jump, and onCancel still comes from a later move.
        CameraPosition target = update.resolver.resolve(this);
        cancelAnimation();
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            setCamera(target);
            if (callback != null) callback.onFinish();
        };
        view.handler.post(animation);
    }

    private void cancelAnimation() {
        if (animation == null) return;
        view.handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    private void setCamera(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        camera = zoom == position.zoom ? position : new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        view.invalidate();
    }

    /** The camera showing the bounds whole inside the padded view, edgePadding pixels in from each side. */
    CameraPosition fitBounds(LatLngBounds bounds, int edgePadding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occurred for the map view.");
        }
        double width = view.getWidth() - padding[0] - padding[2] - 2.0 * edgePadding;
        double height = view.getHeight() - padding[1] - padding[3] - 2.0 * edgePadding;
        double spanX = ((bounds.northeast.longitude - bounds.southwest.longitude) % 360 + 360) % 360 / 360;
        double spanY = worldY(bounds.southwest.latitude) - worldY(bounds.northeast.latitude);
        double world = 256.0 * density();
        double zoom = width <= 0 || height <= 0 ? MIN_ZOOM
                : Math.log(Math.min(width / (world * spanX), height / (world * spanY))) / Math.log(2);
        return new CameraPosition(bounds.getCenter(), (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0, 0);
    }

    /** A drag by (dx, dy) pixels moves the camera target the same way. */
    void panBy(float dx, float dy) {
        if (!uiSettings.isScrollGesturesEnabled()) return;
        cancelAnimation();
        // Bearing is ignored: the drag moves the target along the screen axes as if north were up,
        // where the real map pans in the rotated frame.
        LatLng target = fromScreen(centreX() + dx, centreY() + dy);
        setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing));
    }

    // ---- projection (Web Mercator; tilt and bearing are not drawn)

    private float density() { return view.getResources().getDisplayMetrics().density; }
    private double scale() { return 256.0 * density() * Math.pow(2, camera.zoom); }
    float centreX() { return padding[0] + (view.getWidth() - padding[0] - padding[2]) / 2f; }
    float centreY() { return padding[1] + (view.getHeight() - padding[1] - padding[3]) / 2f; }

    static double worldX(double longitude) { return (longitude + 180) / 360; }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    PointF toScreen(LatLng point) {
        double dx = worldX(point.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5) dx -= 1;
        else if (dx < -0.5) dx += 1;
        double dy = worldY(point.latitude) - worldY(camera.target.latitude);
        return new PointF((float) (centreX() + dx * scale()), (float) (centreY() + dy * scale()));
    }

    LatLng fromScreen(float x, float y) {
        double wx = worldX(camera.target.longitude) + (x - centreX()) / scale();
        double wy = worldY(camera.target.latitude) + (y - centreY()) / scale();
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    // ---- listeners, and what a user's tap does

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }
    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) { infoWindowClickListener = listener; }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { polygonClickListener = listener; }

    /** Called once, on the main looper, when the map view has been laid out (at once if it already has). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        // This waits only for layout, since nothing loads here; the real callback waits until the
        // map's tiles have rendered.
        if (callback != null && view.hasSize()) view.handler.post(this::deliverMapLoaded);
    }

    boolean hasMapLoadedCallback() { return mapLoadedCallback != null; }

    void deliverMapLoaded() {
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (callback != null) callback.onMapLoaded();
    }

    void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
    }

    /** Unless the listener handles it, the marker's info window opens and the camera centres on it. */
    void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) return;
        marker.showInfoWindow();
        animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /** A tap away from markers closes the info window, then goes to the polygon hit or the map. */
    void clickMap(Polygon polygon, LatLng point) {
        host.setInfoWindowMarker(null);
        if (polygon != null) {
            if (polygonClickListener != null) polygonClickListener.onPolygonClick(polygon);
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }
}
