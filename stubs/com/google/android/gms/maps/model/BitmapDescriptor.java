// Stand-in for play-services-maps' BitmapDescriptor: the real Maps SDK needs Google Play services,
// which Robolectric lacks (see PROJECT.md). A marker image: either the default pin in a hue or a
// drawable resource. toDrawable is the stand-in map's own way to draw it (not a Maps SDK member).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    final float hue;        // the default pin's hue, when resId is 0
    final int resId;

    /**
     * The Maps SDK exposes no hue or resource id on this type; the stub keeps them so that
     * toDrawable can draw the marker.
     */
    BitmapDescriptor(float hue, int resId) {
        this.hue = hue;
        this.resId = resId;
    }

    /** The image the map draws: the resource's drawable or a pin in the hue. */
    public Drawable toDrawable(Context context) {
        if (resId != 0) return context.getDrawable(resId).mutate();
        return new Pin(Color.HSVToColor(new float[] {hue, 0.85f, 0.95f}), context.getResources().getDisplayMetrics().density);
    }

    /** The default marker: a round-headed pin pointing down at its anchor, 27 x 43 dp. */
    private static final class Pin extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int color;
        private final float density;

        Pin(int color, float density) {
            this.color = color;
            this.density = density;
        }

        @Override public void draw(Canvas canvas) {
            float l = getBounds().left, t = getBounds().top, w = getBounds().width(), h = getBounds().height();
            float r = w / 2;
            Path path = new Path();
            path.addCircle(l + r, t + r, r, Path.Direction.CW);
            path.moveTo(l + w * 0.08f, t + r * 1.4f);
            path.lineTo(l + r, t + h);
            path.lineTo(l + w * 0.92f, t + r * 1.4f);
            path.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setAlpha(Math.round(Color.alpha(color) * alpha / 255f));
            canvas.drawPath(path, paint);
            paint.setColor(Color.BLACK);
            paint.setAlpha(alpha / 2);
            canvas.drawCircle(l + r, t + r, r / 3, paint);
        }

        private int alpha = 255;
        @Override public void setAlpha(int alpha) { this.alpha = alpha; }
        @Override public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }
        @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
        @Override public int getIntrinsicWidth() { return Math.round(27 * density); }
        @Override public int getIntrinsicHeight() { return Math.round(43 * density); }
    }
}
