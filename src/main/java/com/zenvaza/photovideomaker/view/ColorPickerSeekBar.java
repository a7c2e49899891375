/*
 * SeekBar that picks a fully saturated, full-brightness hue and reports each move as a colour
 * through ColorChangeListener.
 */
package com.zenvaza.photovideomaker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * SeekBar over the colour wheel: the left end is red, the hue grows to the right.
 */
public class ColorPickerSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * Progress runs from 0 to 359, one degree of hue per step.
     */
    private static final int STEPS = 359;
    private ColorChangeListener listener;

    public interface ColorChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ColorPickerSeekBar(Context context) {
        super(context);
        init();
    }

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setMax(STEPS);
        // Seven stops at 0, 60, and so on up to 360 degrees, so the drawn gradient starts and ends
        // on red.
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        setProgressDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors));
        // Registers itself as the bar's only listener and forwards each call to the
        // ColorChangeListener, which may be null.
        super.setOnSeekBarChangeListener(this);
    }

    public void setOnColorSeekbarChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    /** Colour at the given progress. */
    public int getColor(int progress) {
        // Dividing by STEPS + 1, which is 360, gives progress 120 a hue of 120 degrees, which is
        // green, and keeps the right end at 359 degrees.
        return Color.HSVToColor(new float[]{progress * 360f / (STEPS + 1), 1f, 1f});
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onColorChanged(seekBar, getColor(progress), fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
