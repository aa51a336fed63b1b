/*
 * Plain data holder for one drawer category; title, icon and the new badge are public fields,
 * while id and the selection flag stay package-private and only setSelected changes the selection.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One category row of the sticker drawer: its title, icon and whether it carries the new badge.
 */
public class NavItem {

    public String title;
    public int iconResId;
    int id;
    public boolean isNew = false;
    boolean selected = false;

    public NavItem(String title, int iconResId, int id) {
        this.title = title;
        this.iconResId = iconResId;
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
