// Stand-in for the side-menu library's menu item: a name and an icon.
package com.menu.item;

import com.menu.entry.DrawerMenuEntry;

public class DrawerMenuItem implements DrawerMenuEntry {

    private final String name;
    private final int drawableRes;

    public DrawerMenuItem(String name, int drawableRes) {
        this.name = name;
        this.drawableRes = drawableRes;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getDrawableRes() {
        return drawableRes;
    }
}
