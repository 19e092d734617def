// Stand-in for com.andremion:counterfab's CounterFab: that library is not served by the package
// registry (see PROJECT.md, BUILD-NOTES.md). A Material FloatingActionButton that keeps a count
// and, while it is above zero, draws it as a badge (up to "99+") at its top right corner.
package com.andremion.counterfab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CounterFab extends FloatingActionButton {
    private int count;
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CounterFab(Context context) {
        super(context);
        init();
    }

    public CounterFab(Context context, AttributeSet attrs) {
        // Only FloatingActionButton reads attrs here. The library's own badge attributes for
        // background colour, text colour and position are ignored, so the badge is always white
        // text on red at the top right.
        super(context, attrs);
        init();
    }

    public CounterFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float dp = getResources().getDisplayMetrics().density;
        badgePaint.setColor(0xFFE53935);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * dp);
    }

    public int getCount() {
        return count;
    }

    /** The count shown; below zero counts as zero, and zero shows no badge. */
    public void setCount(int count) {
        count = Math.max(0, count);
        if (count == this.count) return;
        this.count = count;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count == 0) return;
        String label = count > 99 ? "99+" : String.valueOf(count);
        float dp = getResources().getDisplayMetrics().density;
        float radius = Math.max(9 * dp, textPaint.measureText(label) / 2 + 3 * dp);
        float cx = getWidth() - radius, cy = radius;
        canvas.drawCircle(cx, cy, radius, badgePaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(label, cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
