/*
 * Handles every touch on a placed text or sticker view and reports the gesture to a
 * TextTouchListener. Each event is copied and mapped into the parent's frame. A down records the
 * start point and translation, and a second finger records distance, angle, scale and rotation as
 * a baseline. Later moves then drag, pinch or turn relative to those baselines. Once a drag starts
 * the listener is told, it hears when the finger enters or leaves the delete icon, and on release
 * the view is either removed or handed back.
 */
package app.media.editor.touch;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import app.text.TextTouchListener;

import com.yellowchillymobileapps.videoeditorphototovideomaker.R;

/**
 * Moves a text or sticker with one finger, scales and turns it with two, and removes it when it
 * is dropped on the card's delete icon (ivRemoveView). A touch that does not move is a click.
 */
public class StickerTouchListener implements View.OnTouchListener {
    private final TextTouchListener listener;
    private float downX, downY, startTransX, startTransY;
    /**
     * Baseline of a two-finger gesture, taken at each second-finger down.
     */
    private float startDistance, startAngle, startScale, startRotation;
    /**
     * moving turns true once the drag passes the touch slop or a second finger lands; overDelete
     * remembers the last hover state reported.
     */
    private boolean moving, overDelete;

    public StickerTouchListener(TextTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Coordinates in the parent's frame, so they do not follow the view as it moves or turns.
        MotionEvent ev = MotionEvent.obtain(event);
        ev.transform(view.getMatrix());
        // The masked action is used, so pointer-index bits do not stop the second-finger cases
        // from matching.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTransX = view.getTranslationX();
                startTransY = view.getTranslationY();
                moving = false;
                overDelete = false;
                listener.onTextFocusChanged(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(ev);
                startAngle = angle(ev);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                // A pinch counts as a move, so the touch will not end as a click.
                if (!moving) {
                    moving = true;
                    listener.onTextHoldAndMove(view);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays leads the drag from where the view now is.
                int keep = ev.getActionIndex() == 0 ? 1 : 0;
                downX = ev.getX(keep);
                downY = ev.getY(keep);
                startTransX = view.getTranslationX();
                startTransY = view.getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() > 1) {
                    // A zero start distance, from two fingers on one point, would divide by zero,
                    // so scaling is skipped then. E.g. start scale 1, with fingers 200 px apart
                    // growing to 300 px, gives scale 1.5.
                    if (startDistance > 0) {
                        float scale = startScale * distance(ev) / startDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Rotation adds the change in the angle of the line between the fingers:
                    // turning that line from 0° to 30° adds 30 degrees.
                    view.setRotation(startRotation + angle(ev) - startAngle);
                    break;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                if (!moving && Math.hypot(dx, dy) > slop) {
                    moving = true;
                    listener.onTextHoldAndMove(view);
                }
                if (moving) {
                    view.setTranslationX(startTransX + dx);
                    view.setTranslationY(startTransY + dy);
                    // Uses the raw screen position of the original event to match the icon's
                    // screen rectangle; the listener hears only when the state changes.
                    boolean over = isOverDelete(view, event);
                    if (over != overDelete) {
                        overDelete = over;
                        listener.setEditable(over);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moving) {
                    view.performClick();
                } else if (isOverDelete(view, event)) {
                    listener.setEditable(false);
                    listener.onTextRemoved(view);
                    listener.onRemoveHold(null);
                } else {
                    listener.onRemoveHold(view);
                }
                moving = false;
                break;
            // A cancelled drag ends like a drop outside the icon.
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    listener.onRemoveHold(view);
                }
                moving = false;
                break;
        }
        // Recycles the copy made by obtain; the original event belongs to the caller.
        ev.recycle();
        // Consuming every event keeps the rest of the gesture coming here.
        return true;
    }

    /** True when the finger is over the delete icon of the card holding the view. */
    private static boolean isOverDelete(View view, MotionEvent event) {
        View delete = findDeleteIcon(view);
        if (delete == null || delete.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] loc = new int[2];
        delete.getLocationOnScreen(loc);
        Rect rect = new Rect(loc[0], loc[1], loc[0] + delete.getWidth(), loc[1] + delete.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /** The nearest ivRemoveView above the view: each card has its own. */
    private static View findDeleteIcon(View view) {
        // findViewById searches each ancestor's subtree, so the first ancestor holding an
        // ivRemoveView wins.
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            View delete = ((View) p).findViewById(R.id.ivRemoveView);
            if (delete != null) {
                return delete;
            }
        }
        return null;
    }

    private static float distance(MotionEvent ev) {
        // Distance and angle use pointers 0 and 1 only; any third finger is ignored.
        return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
    }

    private static float angle(MotionEvent ev) {
        return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
    }
}
