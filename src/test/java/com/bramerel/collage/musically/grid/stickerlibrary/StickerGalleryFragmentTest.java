/*
 * Attaches a StickerGalleryFragment to a Robolectric activity and drives its sticker grid with
 * item clicks, checking the selection header, the limit dialog and deselection. Stickers already
 * placed, given to updateHeader, count toward the limit of 12 together with new picks.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerGalleryFragmentTest {

    private void tap(StickerGalleryFragment fragment, int position) {
        GridView grid = fragment.gridView;
        // The position also serves as the item id; getChildAt(position) matches the adapter
        // position only while the grid sits at its top and the cell is laid out.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void limitCountsBaseCountAndStillAllowsRemoving() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        StickerGalleryFragment fragment = new StickerGalleryFragment();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // Runs the work posted to the main looper so the grid has laid out its cells before the
        // taps.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first category starts selected.
        assertTrue(fragment.navItems[0].selected);
        assertFalse(fragment.navItems[1].selected);

        fragment.updateHeader(5);
        assertEquals("5/12 selected", fragment.headerText.getText().toString());
        // 5 placed plus 7 new picks make 12, which is still allowed.
        for (int i = 0; i < 7; i++) {
            tap(fragment, i);
        }
        assertEquals("12/12 selected", fragment.headerText.getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The eighth new pick reaches the limit of 12 with the 5 already placed.
        tap(fragment, 7);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, fragment.gridAdapter.stickers[7].selectionState);
        assertEquals(7, fragment.selectedStickers.size());

        // Removing still works at the limit: 12 - 1 gives 11.
        tap(fragment, 0);
        assertEquals(0, fragment.gridAdapter.stickers[0].selectionState);
        assertEquals("11/12 selected", fragment.headerText.getText().toString());
    }
}
