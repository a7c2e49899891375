package moviemaker.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * The slideshow themes: each has a thumbnail and its own transition from one photo to the next.
 */
public enum MovieTheme {

    /** Cross-fade: the next photo fades in over the current one. */
    FADE(R.drawable.theme_fade) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            // Progress 0.5 draws the next photo at alpha 127.
            paint.setAlpha((int) (255 * progress));
            canvas.drawBitmap(to, 0, 0, paint);
            // The paint is shared, so its alpha goes back to opaque for later draws.
            paint.setAlpha(255);
        }
    },

    /** Slide: the next photo pushes the current one out to the left. */
    SLIDE(R.drawable.theme_slide) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            // Width 1080 at progress 0.25: current photo at x −270, next at 810.
            float offset = canvas.getWidth() * progress;
            canvas.drawBitmap(from, -offset, 0, paint);
            canvas.drawBitmap(to, canvas.getWidth() - offset, 0, paint);
        }
    },

    /** Zoom: the next photo grows from the centre over the current one. */
    ZOOM(R.drawable.theme_zoom) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            canvas.save();
            // Scaled around the centre: at progress 0 the next photo has no size, at 1 it fills
            // the canvas. restore drops the scale.
            canvas.scale(progress, progress, canvas.getWidth() / 2f, canvas.getHeight() / 2f);
            canvas.drawBitmap(to, 0, 0, paint);
            canvas.restore();
        }
    },

    /** Circle: the next photo is revealed through a widening circle. */
    CIRCLE(R.drawable.theme_circle) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            canvas.drawBitmap(from, 0, 0, paint);
            float w = canvas.getWidth();
            float h = canvas.getHeight();
            Path circle = new Path();
            // Half the diagonal, so at progress 1 the circle reaches the corners: 300 × 400 gives
            // radius 250.
            circle.addCircle(w / 2f, h / 2f, (float) Math.hypot(w, h) / 2f * progress, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            canvas.drawBitmap(to, 0, 0, paint);
            canvas.restore();
        }
    };

    private final int themeDrawable;

    MovieTheme(int themeDrawable) {
        this.themeDrawable = themeDrawable;
    }

    public int getThemeDrawable() {
        return themeDrawable;
    }

    /**
     * Draws the frame at progress (0..1) of the change from one photo to the next; both bitmaps
     * have the canvas size.
     */
    public abstract void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint);
}
