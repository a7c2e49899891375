// Stand-in for the side-menu library's slider: builds one row per item (icon and name) and hands
// them to the host; a tapped row is reported, then the menu is done (enableHomeButton).
package com.menu.slider;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.menu.entry.DrawerMenuEntry;
import com.menu.item.DrawerMenuItem;

import java.util.List;

public class MenuSlider {

    public interface Listener {
        void disableHomeButton();

        void enableHomeButton();

        void onDrawerItemSelected(DrawerMenuEntry drawerMenuEntry, int position);

        void addViewToContainer(View view);
    }

    private final Activity activity;
    private final List<DrawerMenuItem> items;
    private final DrawerLayout drawerLayout;
    private final Listener listener;

    public MenuSlider(Activity activity, List<DrawerMenuItem> items, DrawerLayout drawerLayout, Listener listener) {
        this.activity = activity;
        this.items = items;
        this.drawerLayout = drawerLayout;
        this.listener = listener;
    }

    /** Adds a row per item to the host's container. */
    public void showMenuContent() {
        listener.disableHomeButton();
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final DrawerMenuItem item = items.get(i);
            final int position = i;
            TextView row = new TextView(activity);
            row.setText(item.getName());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setCompoundDrawablePadding(padding);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getDrawableRes(), 0, 0, 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDrawerItemSelected(item, position);
                    listener.enableHomeButton();
                }
            });
            listener.addViewToContainer(row);
        }
    }
}
