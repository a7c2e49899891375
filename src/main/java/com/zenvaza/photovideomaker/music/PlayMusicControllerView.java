package com.zenvaza.photovideomaker.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A song's length as a bar with a start and an end handle and the play position. Dragging a
 * handle pauses the song, moves the chosen range and plays it again from the start mark on release.
 * The range keeps 0 <= start, start + MIN_RANGE <= end and end <= duration.
 */
public class PlayMusicControllerView extends View {
    /** Shortest range that can be chosen, in ms. */
    public static final long MIN_RANGE = 1000;

    public interface OnMusicPlayControllerListener {
        void onStartTimeChanged(long startTime);

        void onEndTimeChanged(long endTime);

        void onPlay();

        void onPause();
    }

    public OnMusicPlayControllerListener listener;
    public long duration;
    public long startTime;
    public long endTime;
    public long playProgress;
    /** Handle being dragged: 0 none, 1 start, 2 end. */
    public int dragging;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public float handleRadius;

    public PlayMusicControllerView(Context context) {
        this(context, null);
    }

    public PlayMusicControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The handle radius is 10 dp in pixels. The hit area (three radii) and the line width
        // (half a radius) follow from it.
        handleRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnMusicPlayControllerListener(OnMusicPlayControllerListener listener) {
        this.listener = listener;
    }

    /** A new song: its length, the whole of it up to end chosen. */
    public void setDuration(long duration, long end) {
        this.duration = duration;
        playProgress = 0;
        startTime = 0;
        // An end past the song is cut to its length. Both marks are reported so the listener
        // matches the reset.
        endTime = Math.min(end, duration);
        if (listener != null) {
            listener.onStartTimeChanged(startTime);
            listener.onEndTimeChanged(endTime);
        }
    }

    public void updateView() {
        invalidate();
    }

    /** Play position in ms; may be called from any thread. */
    public void setPlayProgress(long ms) {
        // postInvalidate rather than invalidate, because this can run off the UI thread.
        playProgress = ms;
        postInvalidate();
    }

    /** Moves the start mark, kept between 0 and MIN_RANGE before the end mark. */
    public void setStartTime(long ms) {
        // Clamped against the end mark so the range keeps MIN_RANGE. For example, end 5000 and ms
        // 4500 gives start 4000. When end is under MIN_RANGE, the outer max gives 0.
        startTime = Math.max(0, Math.min(ms, endTime - MIN_RANGE));
        if (listener != null) {
            listener.onStartTimeChanged(startTime);
        }
        invalidate();
    }

    /** Moves the end mark, kept between MIN_RANGE after the start mark and the song's end. */
    public void setEndTime(long ms) {
        // The song's length wins over MIN_RANGE. For example, start 2000 and ms 2500 gives 3000,
        // and ms past the song gives duration.
        endTime = Math.min(duration, Math.max(ms, startTime + MIN_RANGE));
        if (listener != null) {
            listener.onEndTimeChanged(endTime);
        }
        invalidate();
    }

    public float timeToX(long ms) {
        // Handles are inset by handleRadius at both ends so the circles at 0 and at duration are
        // drawn whole. A zero duration maps every time to the left inset.
        float width = getWidth() - 2 * handleRadius;
        return handleRadius + (duration <= 0 ? 0 : width * ms / duration);
    }

    public long xToTime(float x) {
        float width = getWidth() - 2 * handleRadius;
        // Inverse of timeToX and not clamped; setStartTime and setEndTime clamp the result. A view
        // not yet laid out (width <= 0) gives 0.
        return width <= 0 ? 0 : (long) ((x - handleRadius) / width * duration);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toStart = Math.abs(x - timeToX(startTime));
                float toEnd = Math.abs(x - timeToX(endTime));
                // Touches farther than three radii from both handles, or on a song with no length,
                // are not consumed, so they reach the parent.
                if (Math.min(toStart, toEnd) > 3 * handleRadius || duration <= 0) {
                    return false;
                }
                // At equal distance, such as overlapping handles, the start handle is taken.
                dragging = toStart <= toEnd ? 1 : 2;
                if (listener != null) {
                    listener.onPause();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    setStartTime(xToTime(x));
                } else if (dragging == 2) {
                    setEndTime(xToTime(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel also resumes, so an interrupted drag does not leave the song paused. A
                // touch that took no handle resumes nothing.
                if (dragging != 0 && listener != null) {
                    listener.onPlay();
                }
                dragging = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float left = timeToX(0);
        float right = timeToX(duration);
        paint.setStrokeWidth(handleRadius / 2);
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, y, right, y, paint);
        float start = timeToX(startTime);
        float end = timeToX(endTime);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawLine(start, y, end, y, paint);
        paint.setColor(Color.WHITE);
        // Capped at the song's end so the marker stays on the bar.
        float progress = timeToX(Math.min(playProgress, duration));
        canvas.drawLine(progress, y - handleRadius, progress, y + handleRadius, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawCircle(start, y, handleRadius, paint);
        paint.setColor(Color.rgb(0xE9, 0x1E, 0x63));
        canvas.drawCircle(end, y, handleRadius, paint);
    }
}
