// Stand-in for at.grabner:circleprogress' CircleProgressView: that library is not served by the
// package registry (see PROJECT.md, BUILD-NOTES.md). A plain View drawing a rim, a filled inner
// circle and its text (wrapped, or shrunk to fit on one line with auto text size), plus an arc on
// the rim while spinning. The spin is drawn still: an endless frame loop would keep Robolectric's
// main looper from going idle. The text is also the view's content description.
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressView extends View {
    private String text = "";
    private boolean autoTextSize;
    private boolean spinning;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final float rimWidth;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to View. None of the library's own XML attributes are read, so rim
     * width, colours and text size are the fixed values set below, whereas the library takes them
     * from the layout.
     */
    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rimWidth = 8 * getResources().getDisplayMetrics().density;
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        fillPaint.setColor(Color.TRANSPARENT);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(rimWidth);
        rimPaint.setColor(0x33000000);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(rimWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFF2196F3);
        textPaint.setColor(Color.BLACK);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        setContentDescription(this.text);
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    public void setFillCircleColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    /** On: the text is sized to fill the inner circle on one line; off: a fixed size, wrapped. */
    public void setAutoTextSize(boolean autoTextSize) {
        this.autoTextSize = autoTextSize;
        invalidate();
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(w, h) / 2 - rimWidth / 2;
        if (radius <= 0) return;
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        canvas.drawCircle(cx, cy, radius - rimWidth / 2, fillPaint);
        canvas.drawCircle(cx, cy, radius, rimPaint);
        if (spinning) canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 90, false, barPaint);
        if (text.isEmpty()) return;
        // The text keeps to the square inside the inner circle.
        int side = (int) ((radius - rimWidth) * 1.41f);
        if (side <= 0) return;
        textPaint.setTextSize(textSize);
        if (autoTextSize) textPaint.setTextSize(Math.min(side / 2f, textSize * side / textPaint.measureText(text)));
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, side)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        canvas.save();
        canvas.translate(cx - side / 2f, cy - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
