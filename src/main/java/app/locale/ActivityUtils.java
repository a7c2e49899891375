package app.locale;

import android.content.Intent;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;

/**
 * Starts activities with a transition that grows from the tapped view.
 */
public class ActivityUtils {

    public static void startActivityFromView(View view, Intent intent) {
        // The new activity grows from the view's full bounds, starting at its top-left corner (0,
        // 0).
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                view.getWidth(), view.getHeight());
        ContextCompat.startActivity(view.getContext(), intent, options.toBundle());
    }
}
