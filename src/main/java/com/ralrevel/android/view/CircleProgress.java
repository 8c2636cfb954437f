/*
 * Draws a full light-grey ring, then an arc in the primary colour over it, starting at the top,
 * whose sweep is progress's share of MAX, and centres the number inside. setProgress stores the
 * value, updates the content description and requests a redraw. onDraw reads the view's size on
 * every pass, so the ring follows layout changes.
 */
package com.ralrevel.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevel.android.R;

/**
 * The credit ring: a grey circle with the part the score fills (of 200, the highest score) drawn
 * over it, and the score written in the middle.
 */
public class CircleProgress extends View {

    private static final int MAX = 200;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40 * density);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Screen readers speak the score that the ring draws.
        setContentDescription(String.valueOf(progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // ring inside the view.
        float inset = ringPaint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // Angle -90 is twelve o'clock, and a progress of 100 sweeps 180°. The value is not clamped
        // to 0 to MAX.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        // drawText places a baseline, so shifting by half of descent plus ascent centres the
        // digits vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(progress), getWidth() / 2f, y, textPaint);
    }
}
