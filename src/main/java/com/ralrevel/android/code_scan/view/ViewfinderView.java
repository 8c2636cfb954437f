/*
 * Draws, on every pass, a centered square two thirds of the shorter side, dims the area around it
 * and outlines it. It keeps no state beyond the shared Paint.
 */
package com.ralrevel.android.code_scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan frame over the camera preview: the square in the middle where the code belongs, with
 * the rest of the preview dimmed.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080×1920 view: side is 720, giving the frame left 180, top 600, right 900, bottom
        // 1320.
        int side = Math.min(width, height) * 2 / 3;
        Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        // Four bands cover everything outside the frame without overlap: full width above and
        // below, and side strips between frame.top and frame.bottom. 0x60000000 is black at alpha
        // 0x60.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        // The same Paint serves both fill and stroke, so style and color are set again before each
        // use; the 4 px stroke straddles the frame edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.GREEN);
        canvas.drawRect(frame, paint);
    }

    /** Redraws the frame, as a new scan begins. */
    public void drawViewfinder() {
        invalidate();
    }
}
