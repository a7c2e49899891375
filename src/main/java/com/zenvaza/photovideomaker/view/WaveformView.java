/*
 * Draws a waveform and turns touches into listener calls. setSoundFile loads the frame gains and
 * their maximum. setParameters and setPlayback supply pixel positions, which onDraw reads each
 * frame to paint one column per screen pixel, a grid every five seconds and a playback line, and
 * then onDraw calls waveformDraw. zoomIn and zoomOut rescale the stored selection and offset so
 * they keep their times. The time conversions all go through framesPerSecond times the current
 * factor, so their results change with the zoom level. Every touch feeds the pinch detector;
 * flings and plain drags go to the listener as separate calls.
 */
package com.zenvaza.photovideomaker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import common.codec.audio.SoundFile;

/**
 * Draws a song's frame gains as a waveform, scrolled by an offset, with the selection between the
 * start and end positions highlighted and a playback line. Positions are pixels at the current
 * zoom level; one pixel is one frame times the level's factor. Touches, flings and pinches are
 * handed to the listener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    /** Pixels per frame at each zoom level. */
    private static final double[] ZOOM_FACTORS = {0.25, 0.5, 1.0, 2.0, 4.0};
    /**
     * Level 2 selects factor 1.0, one pixel per frame.
     */
    private static final int DEFAULT_ZOOM_LEVEL = 2;

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint playbackPaint = new Paint();
    private final Paint textPaint = new Paint();

    private WaveformListener listener;
    private SoundFile soundFile;
    private int[] gains;
    private int maxGain;
    private int zoomLevel = DEFAULT_ZOOM_LEVEL;
    private int selectionStart;
    private int selectionEnd;
    private int offset;
    private int playbackPos = -1;
    private float density = 1f;
    private boolean initialized;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Horizontal finger span at the last zoom step, the base for the next 40-pixel threshold.
     */
    private float initialSpan;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
        selectedPaint.setColor(Color.rgb(0x3F, 0xA9, 0xF5));
        unselectedPaint.setColor(Color.rgb(0x80, 0x80, 0x80));
        gridPaint.setColor(Color.rgb(0x40, 0x40, 0x40));
        playbackPaint.setColor(Color.rgb(0xFF, 0x40, 0x40));
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(12);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null) {
                    listener.waveformFling(vx);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector d) {
                initialSpan = Math.abs(d.getCurrentSpanX());
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float span = Math.abs(d.getCurrentSpanX());
                // Example: a pinch starting at span 100 fires zoomIn at 141, then with the base
                // moved to 141 again at 182. The threshold is in raw pixels and is not scaled by
                // density.
                if (listener != null && span - initialSpan > 40) {
                    listener.waveformZoomIn();
                    initialSpan = span;
                } else if (listener != null && span - initialSpan < -40) {
                    listener.waveformZoomOut();
                    initialSpan = span;
                }
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    public void setSoundFile(SoundFile soundFile) {
        this.soundFile = soundFile;
        gains = soundFile.getFrameGains();
        // Starting at 1 keeps the division in onDraw defined when every gain is 0. Only the first
        // getNumFrames entries are scanned, the same frames onDraw reads.
        maxGain = 1;
        for (int i = 0; i < soundFile.getNumFrames(); i++) {
            maxGain = Math.max(maxGain, gains[i]);
        }
        initialized = true;
    }

    public boolean hasSoundFile() {
        return soundFile != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Scales the labels to the screen density. */
    public void applyDensity(float density) {
        this.density = density;
        textPaint.setTextSize(12 * density);
    }

    private double factor() {
        return ZOOM_FACTORS[zoomLevel];
    }

    private double framesPerSecond() {
        // With SoundFile's 44100 Hz and 1024-sample frames this is about 43.07 frames a second.
        // With no file it is 1, so the conversions never divide by zero.
        return soundFile == null ? 1 : (double) soundFile.getSampleRate() / soundFile.getSamplesPerFrame();
    }

    /** Last pixel of the song at the current zoom. */
    public int maxPos() {
        return soundFile == null ? 0 : (int) (soundFile.getNumFrames() * factor());
    }

    public int secondsToPixels(double seconds) {
        // Rounds to the nearest pixel: 10 s gives 431 at level 2 and 1723 at level 4.
        return (int) (seconds * framesPerSecond() * factor() + 0.5);
    }

    public int millisecsToPixels(int msecs) {
        // Example: 1500 ms at factor 1.0 is 64.6 + 0.5, so 65 pixels.
        return (int) (msecs * framesPerSecond() * factor() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // Example: 431 pixels at factor 1.0 gives 10007.8 + 0.5, so 10008 ms.
        return (int) (pixels * 1000.0 / (framesPerSecond() * factor()) + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        // Unrounded, unlike the other conversions; onDraw truncates it to find the first whole
        // second on screen.
        return pixels / (framesPerSecond() * factor());
    }

    public int secondsToFrames(double seconds) {
        // Independent of zoom: 10 s gives 431 frames.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    /** Selection and scroll offset, in pixels. */
    public void setParameters(int start, int end, int offset) {
        selectionStart = start;
        selectionEnd = end;
        this.offset = offset;
    }

    /** Pixel of the playback line; -1 hides it. */
    public void setPlayback(int pos) {
        playbackPos = pos;
    }

    public int getStart() {
        return selectionStart;
    }

    public int getEnd() {
        return selectionEnd;
    }

    public int getOffset() {
        return offset;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int level) {
        // Clamps into 0..4, so 7 becomes 4 and -1 becomes 0. Unlike zoomIn and zoomOut, it leaves
        // selection and offset in the old level's pixels.
        zoomLevel = Math.max(0, Math.min(ZOOM_FACTORS.length - 1, level));
    }

    public boolean canZoomIn() {
        return zoomLevel < ZOOM_FACTORS.length - 1;
    }

    public boolean canZoomOut() {
        return zoomLevel > 0;
    }

    /** Doubles the scale; selection and offset keep their times, the centre stays put. */
    public void zoomIn() {
        if (canZoomIn()) {
            rescale(zoomLevel + 1);
        }
    }

    /** Halves the scale; selection and offset keep their times, the centre stays put. */
    public void zoomOut() {
        if (canZoomOut()) {
            rescale(zoomLevel - 1);
        }
    }

    private void rescale(int level) {
        // The ratio must be taken before zoomLevel changes. Example with width 1000, going from
        // level 2 to 3: the ratio is 2, an offset of 300 puts the screen centre at pixel 800,
        // which becomes 1600, so the new offset is 1100. Zooming out from the same offset gives
        // 400 - 500, clamped to 0.
        double ratio = ZOOM_FACTORS[level] / ZOOM_FACTORS[zoomLevel];
        int half = getMeasuredWidth() / 2;
        zoomLevel = level;
        // Int casts truncate, so a start of 5 halved becomes 2.
        selectionStart = (int) (selectionStart * ratio);
        selectionEnd = (int) (selectionEnd * ratio);
        offset = Math.max(0, (int) ((offset + half) * ratio) - half);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first, so pinches are tracked even while the same
        // events go on to the fling detector or the listener.
        scaleDetector.onTouchEvent(event);
        // When onFling consumes the release, that gesture ends with waveformFling and no
        // waveformTouchEnd. With no listener, events are still consumed.
        if (gestureDetector.onTouchEvent(event) || listener == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                listener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                listener.waveformTouchEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (soundFile == null) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int center = height / 2;
        int max = maxPos();
        for (int x = 0; x < width && offset + x < max; x++) {
            int pos = offset + x;
            // Maps each column back to a frame. At factor 0.25 it samples every fourth frame; at
            // factor 4 one frame fills four columns. The clamp keeps the last column inside the
            // array.
            int frame = Math.min((int) (pos / factor()), soundFile.getNumFrames() - 1);
            // The loudest gain reaches center - 1 each way, so a height of 101 gives center 50 and
            // a bar from y 1 to 100.
            float half = (float) gains[frame] / maxGain * (center - 1);
            // The selection is half-open: start is included, end is excluded.
            Paint paint = pos >= selectionStart && pos < selectionEnd ? selectedPaint : unselectedPaint;
            canvas.drawRect(x, center - half, x + 1, center + half + 1, paint);
        }
        // A line and label each second that falls on screen.
        int firstSecond = (int) pixelsToSeconds(offset);
        // The truncated first second can lie left of the screen, and such x values are skipped.
        // The loop stops at the first second past the right edge or the song's end. Only seconds
        // divisible by 5 get a line and label.
        for (int s = firstSecond; ; s++) {
            int x = secondsToPixels(s) - offset;
            if (x >= width || secondsToPixels(s) > max) {
                break;
            }
            if (x >= 0 && s % 5 == 0) {
                canvas.drawLine(x, 0, x, height, gridPaint);
                canvas.drawText(String.valueOf(s), x + 2 * density, height - 2 * density, textPaint);
            }
        }
        // A position of -1 lies before any offset of 0 or more, so it hides the line.
        if (playbackPos >= offset && playbackPos < offset + width) {
            canvas.drawLine(playbackPos - offset, 0, playbackPos - offset, height, playbackPaint);
        }
        // Called after each complete draw, and not at all while no sound file is set.
        if (listener != null) {
            listener.waveformDraw();
        }
    }
}
