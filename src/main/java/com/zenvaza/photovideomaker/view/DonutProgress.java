/*
 * Ring-shaped progress indicator whose arc and percentage text are recomputed from the current
 * size on every draw.
 */
package com.zenvaza.photovideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a ring filled clockwise from the top by progress / max, with the percentage
 * in the middle.
 */
public class DonutProgress extends View {
    public int max = 100;
    public int progress;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public RectF oval = new RectF();

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is an eighth of the shorter side; a 200 by 200 view gets a stroke of 25.
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        // The oval is inset by a full stroke width, and the stroke is centred on the arc, so half
        // a stroke of margin stays on each side.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        // The sweep starts at the top; progress 25 of 100 sweeps 90 degrees, and a max of zero or
        // less draws no arc.
        canvas.drawArc(oval, -90, max <= 0 ? 0 : 360f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(getHeight() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The ascent is negative, so subtracting half of ascent plus descent centres the glyphs
        // vertically. The text shows the raw progress number, whatever max is.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
