/*
 * Draws a circular progress indicator: a light-gray full ring, a blue arc over it whose sweep in
 * degrees comes from setProgress, and one line of text centered in the view from setText. Both
 * setters store the value and call invalidate, so the next onDraw repaints with it. No measuring
 * is done, so the ring takes whatever width and height the layout gives the view and becomes an
 * ellipse when they differ.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scan screen's progress wheel: an arc of the scanned share (in degrees) with a text (the
 * percentage) in its middle.
 */
public final class ProgressWheel extends View {
    /**
     * The rim and bar use the same 12f stroke width, so the bar covers the rim exactly where it is
     * drawn.
     */
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every onDraw, so drawing allocates no new rectangle.
     */
    private final RectF bounds = new RectF();
    /**
     * Passed unchanged as the drawArc sweep; setProgress does not clamp it to 0..360.
     */
    private float progress;
    private String text = "";

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(12f);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(12f);
        barPaint.setColor(Color.BLUE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40f);
    }

    /** The arc of the scanned share, in degrees (0..360). */
    public void setProgress(float degrees) {
        this.progress = degrees;
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    public void setText(String text) {
        // A null text becomes empty, so drawText never receives null.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = 8f;
        // A stroke is centered on its path, so half of the 12f width (6) falls outside the oval;
        // the 8f inset keeps that half inside the view.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // Start angle -90 is twelve o'clock and a positive sweep runs clockwise, so a progress of
        // 180 fills the right half.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down and centers the glyphs vertically; with ascent -37 and descent 10 the
        // baseline sits 13.5 below the middle.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f,
                textPaint);
    }
}
