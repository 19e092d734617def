// Stand-in for play-services-maps' MapView: the real one draws nothing and never calls back without
// Google Play services, which Robolectric lacks (see PROJECT.md). A FrameLayout holding one
// GoogleMap: getMapAsync posts its callback to the main looper once onCreate has run (never
// synchronously); the view draws the polygons, markers and open info window over a plain
// background, and a user's taps and drags do what they do on a real map: a tap on the open info
// window, a marker (topmost first), a clickable polygon or the bare map reaches the map's
// listeners; a drag pans the camera when scroll gestures are on.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MapView extends FrameLayout {
    final Handler handler = new Handler(Looper.getMainLooper());
    private final GoogleMap map = new GoogleMap(this);
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private boolean destroyed;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        dp = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        titlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        titlePaint.setColor(Color.BLACK);
        snippetPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        snippetPaint.setColor(Color.DKGRAY);
    }

    // ---- lifecycle

    /** Callbacks asked for before onCreate wait for it; the map is always delivered by a post. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        if (created) post(callback);
        else waiting.add(callback);
    }

    private void post(OnMapReadyCallback callback) {
        handler.post(() -> {
            if (!destroyed) callback.onMapReady(map);
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        for (OnMapReadyCallback callback : waiting) post(callback);
        waiting.clear();
    }

    // The stand-in has no tiles, network or renderer to start, pause or free: it draws with the view.
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onLowMemory() {}

    /** Pending map callbacks and camera animations are dropped. */
    public void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    boolean hasSize() {
        return isLaidOut() && getWidth() > 0 && getHeight() > 0;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right > left && bottom > top && map.hasMapLoadedCallback()) handler.post(map::deliverMapLoaded);
    }

    // ---- drawing

    private List<Marker> markersBottomUp() {
        List<Marker> list = new ArrayList<>(map.markers);
        list.sort(Comparator.comparingDouble(Marker::getZIndex));   // stable: later ones on top
        return list;
    }

    private Rect iconRect(Marker marker) {
        GoogleMap.Look look = map.looks.get(marker);
        PointF p = map.toScreen(marker.getPosition());
        int w = look.image.getIntrinsicWidth() > 0 ? look.image.getIntrinsicWidth() : Math.round(24 * dp);
        int h = look.image.getIntrinsicHeight() > 0 ? look.image.getIntrinsicHeight() : Math.round(24 * dp);
        int left = Math.round(p.x - look.anchorU * w), top = Math.round(p.y - look.anchorV * h);
        return new Rect(left, top, left + w, top + h);
    }

    /** The info window box: title over snippet, centred above the top of the marker's image. */
    private RectF infoWindowRect(Marker marker) {
        Rect icon = iconRect(marker);
        float pad = 8 * dp;
        float width = Math.max(textWidth(titlePaint, marker.getTitle()), textWidth(snippetPaint, marker.getSnippet()));
        float height = lineHeight(titlePaint, marker.getTitle()) + lineHeight(snippetPaint, marker.getSnippet());
        float bottom = icon.top - pad;
        return new RectF(icon.exactCenterX() - width / 2 - pad, bottom - height - 2 * pad, icon.exactCenterX() + width / 2 + pad, bottom);
    }

    private static float textWidth(Paint paint, String text) {
        return text == null ? 0 : paint.measureText(text);
    }

    private static float lineHeight(Paint paint, String text) {
        return text == null ? 0 : paint.getFontMetrics().descent - paint.getFontMetrics().ascent;
    }

    /**
     * Holes and geodesic edges, which the library supports, are ignored: the outline joins the
     * points with straight lines on screen.
     */
    private Path path(Polygon polygon) {
        Path path = new Path();
        List<LatLng> points = polygon.getPoints();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.toScreen(points.get(i));
            if (i == 0) path.moveTo(p.x, p.y);
            else path.lineTo(p.x, p.y);
        }
        path.close();
        return path;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int type = map.getMapType();
        if (type != GoogleMap.MAP_TYPE_NONE) {
            // Every map type is one flat colour, with satellite and hybrid sharing one, and no
            // tiles, roads or labels are drawn, unlike the real view.
            canvas.drawColor(type == GoogleMap.MAP_TYPE_NORMAL ? 0xFFF1EEE8
                    : type == GoogleMap.MAP_TYPE_TERRAIN ? 0xFFE6E2CF : 0xFF3D4A33);
        }
        // Polygons are drawn in the order added, ignoring any z-index, where the real map stacks
        // polygons by z-index.
        for (Polygon polygon : map.polygons) {
            Path path = path(polygon);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polygon.getStrokeWidth());
            paint.setColor(polygon.getStrokeColor());
            canvas.drawPath(path, paint);
        }
        for (Marker marker : markersBottomUp()) {
            if (!marker.isVisible()) continue;
            Drawable image = map.looks.get(marker).image;
            // The rotation, flat and info-window anchor settings the library offers for markers
            // are not applied here.
            image.setBounds(iconRect(marker));
            image.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha()))));
            image.draw(canvas);
        }
        Marker shown = map.infoWindowMarker;
        if (shown != null) {
            // The info window is a fixed white box with title and snippet. The real map's
            // InfoWindowAdapter has no counterpart here, so custom windows cannot be shown.
            RectF box = infoWindowRect(shown);
            float pad = 8 * dp;
            Path pointer = new Path();
            pointer.moveTo(box.centerX() - pad, box.bottom - 1);
            pointer.lineTo(box.centerX(), box.bottom + pad);
            pointer.lineTo(box.centerX() + pad, box.bottom - 1);
            pointer.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(box, 2 * dp, 2 * dp, paint);
            canvas.drawPath(pointer, paint);
            float y = box.top + pad;
            if (shown.getTitle() != null) {
                canvas.drawText(shown.getTitle(), box.centerX() - titlePaint.measureText(shown.getTitle()) / 2, y - titlePaint.getFontMetrics().ascent, titlePaint);
                y += lineHeight(titlePaint, shown.getTitle());
            }
            if (shown.getSnippet() != null) {
                canvas.drawText(shown.getSnippet(), box.centerX() - snippetPaint.measureText(shown.getSnippet()) / 2, y - snippetPaint.getFontMetrics().ascent, snippetPaint);
            }
        }
    }

    // ---- touch

    @Override public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) dragging = true;
                if (dragging) map.panBy(lastX - x, lastY - y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    tap(x, y);
                }
                break;
            default:
                // Any other action, a second finger included, only ends a drag. The real map's
                // pinch and double-tap zoom, rotate and tilt gestures do nothing here.
                dragging = false;
        }
        return true;
    }

    @Override public boolean performClick() {
        return super.performClick();
    }

    private void tap(float x, float y) {
        Marker shown = map.infoWindowMarker;
        if (shown != null && infoWindowRect(shown).contains(x, y)) {
            map.clickInfoWindow(shown);
            return;
        }
        List<Marker> markers = markersBottomUp();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && iconRect(marker).contains(Math.round(x), Math.round(y))) {
                map.clickMarker(marker);
                return;
            }
        }
        for (int i = map.polygons.size() - 1; i >= 0; i--) {
            Polygon polygon = map.polygons.get(i);
            if (polygon.isClickable() && inside(polygon, x, y)) {
                map.clickMap(polygon, null);
                return;
            }
        }
        map.clickMap(null, map.fromScreen(x, y));
    }

    /** Even-odd ray test on the polygon's screen outline. */
    private boolean inside(Polygon polygon, float x, float y) {
        List<LatLng> points = polygon.getPoints();
        boolean in = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            PointF a = map.toScreen(points.get(i)), b = map.toScreen(points.get(j));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) in = !in;
        }
        return in;
    }
}
