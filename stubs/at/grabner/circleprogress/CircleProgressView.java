/*
 * Stand-in for the circle-progress library's CircleProgressView, which no registry here serves:
 * a plain View with the members the app calls, drawing a ring filled to its value.
 */
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private float maxValue = 100f, value = 0f;
    private int barStart = Color.BLUE, barEnd = Color.BLUE, textColor = Color.BLACK;
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxValue(float maxValue) { this.maxValue = maxValue; invalidate(); }

    public float getMaxValue() { return maxValue; }

    public float getCurrentValue() { return value; }

    /** Moves the value from start to end over duration milliseconds. */
    public void setValueAnimated(float start, float end, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> { value = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    /**
     * Ignored in this stub; the library lets touch set the value.
     */
    public void setSeekModeEnabled(boolean enabled) { }

    public void setText(String text) { this.text = text; invalidate(); }

    public void setShowUnit(boolean showUnit) { }

    public void setTextColor(int color) { textColor = color; invalidate(); }

    /**
     * Keeps only the first and last colors, switching at full; the library blends all given colors
     * along the bar.
     */
    public void setBarColor(int... colors) {
        barStart = colors[0];
        barEnd = colors[colors.length - 1];
        invalidate();
    }

    /**
     * Ignored in this stub; the library then colors the text from the bar.
     */
    public void setAutoTextColor(boolean auto) { }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(value >= maxValue ? barEnd : barStart);
        canvas.drawArc(ring, -90, maxValue <= 0 ? 0 : 360f * Math.min(value, maxValue) / maxValue, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
