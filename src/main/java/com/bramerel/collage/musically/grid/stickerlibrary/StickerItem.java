/*
 * Pairs one drawable id with its pick state and an isExternal flag that starts false; all fields
 * are public and set directly by callers.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

/**
 * One sticker of a group. selectionState is 1 while it is picked, 0 otherwise.
 */
public class StickerItem {

    public int drawableId;
    public int selectionState = 0;
    public boolean isExternal = false;

    public StickerItem(int drawableId) {
        this.drawableId = drawableId;
    }
}
