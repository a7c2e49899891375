// Stand-in for the side-menu library's menu entry: an entry shown by MenuSlider.
package com.menu.entry;

public interface DrawerMenuEntry {
    String getName();
}
