/*
 * Lets the user pick up to a fixed number of stickers from grouped sets, choosing a group in a
 * navigation drawer and toggling stickers in a grid. onCreateView builds the header, buttons,
 * toggle tab and drawer list, and onActivityCreated then builds the groups and grid adapter and
 * opens the drawer after a short delay. Grid taps flip each StickerItem's selectionState and add
 * it to or remove it from selectedStickers, and the header shows baseCount plus that list's size
 * against the limit. The OK button clears every flag and hands a snapshot of the picks to the
 * StickerSelectionListener, while the menu button's reset calls that listener with no null check,
 * so it must be set first.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import animefacechanger.avatar.face.swap.R;

import com.bramerel.collage.musically.grid.sticker.StickerCatalog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the grid's own item click listener, attached in setupGrid; the nav list gets a
 * separate NavItemClickListener.
 */
public class StickerGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private LinearLayout gridContainer;
    StickerGridAdapter gridAdapter;
    GridView gridView;
    DrawerLayout drawer;
    ListView navList;
    /**
     * One row per group, catalog groups first and then the built-in StickerDrawables groups; nav
     * list position p, after the header at 0, shows row p - 1, so the nav entries and these rows
     * must be in the same order.
     */
    StickerItem[][] stickerGroups;
    /**
     * Cap on the header count, which includes baseCount as well as this fragment's own picks.
     */
    final int selectionLimit = 12;
    TextView headerText;
    StickerSelectionListener listener;
    /**
     * Picks in tap order; the entries are the same StickerItem objects held in stickerGroups, so
     * an item's selectionState and its presence here are kept in step.
     */
    List<StickerItem> selectedStickers;
    /**
     * Stickers counted from outside this fragment, set by updateHeader and added to the pick count
     * in both the limit check and the header.
     */
    int baseCount;
    /**
     * Read by the OK handler and DelayedHideRunnable: at 0 or below the picks are delivered at
     * once, above 0 nothing is delivered and the delayed runnable hides the fragment.
     */
    int pendingCount = 0;
    /**
     * The nav list position of the group shown, compared in the click listener. Clicking the
     * position already shown leaves the grid untouched.
     */
    int currentGroup = selectedGroup + 1;
    /**
     * Static, so it is shared by every instance; it selects the group setupGrid shows first and
     * the nav row checked at start, which is row selectedGroup + 1 because of the header.
     */
    public static int selectedGroup = 0;
    /**
     * Screen x of the toggle button's right edge, filled by measureToggle; 0 means it has not been
     * measured yet.
     */
    int toggleScreenX = 0;
    ImageView toggleButton;
    Context context;
    Activity activity;
    NavItem[] navItems;
    /**
     * Holds this fragment so the inner listeners can pass it to the hide transactions.
     */
    StickerGalleryFragment self = this;
    Animation slideInAnim;
    Animation slideOutAnim;
    /**
     * Last x given to the toggle button during a drawer slide.
     */
    float drawerOffset = 0;
    View progressView;
    /**
     * One listener shared by the menu and OK buttons, which it tells apart by view id.
     */
    android.view.View.OnClickListener menuClickListener = new MenuClickListener();

    public StickerGalleryFragment() {
        selectedStickers = new ArrayList<StickerItem>();
    }

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState){
        View view = mInflater.inflate(R.layout.sticker_fragment_gallery, container, false);

        progressView = view.findViewById(R.id.progress_download);
        // The null check lets a layout without this view still inflate and run.
        if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
        }

        headerText = view.findViewById(R.id.textView_header);
        // Starts from the zero-count string; later updates use a different string with the count
        // placed in front.
        headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), selectionLimit));

        ImageButton menuButton = view.findViewById(R.id.imb_fragment_sticker_menu);
        menuButton.setOnClickListener(menuClickListener);

        gridContainer = view.findViewById(R.id.grid_content_layout);

        if ("AvatarAnimeFaceMaker".equals("FontStudioOverlay")) {
            gridContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
        }

        ImageButton okButton = view.findViewById(R.id.sticker_gallery_ok);
        okButton.setOnClickListener(menuClickListener);

        toggleButton = view.findViewById(R.id.toggle_button);
        slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_galler_toggle);
        slideOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_gallery_toggle);
        // fillAfter keeps each animation's end position once it finishes instead of snapping back.
        slideInAnim.setFillAfter(true);
        slideOutAnim.setFillAfter(true);
        toggleButton.setOnTouchListener(new DrawerTouchListener());
        // Posting defers the measurement until the button has been laid out, when its width and
        // screen location are real.
        toggleButton.post(new ToggleRunnable());

        // Must run before the nav adapter is built; it relies on the context set in onAttach.
        loadNavItems();

        StickerNavAdapter navAdapter = new StickerNavAdapter(getActivity(), navItems);
        drawer = view.findViewById(R.id.layout_gallery_fragment_drawer);

        navList = view.findViewById(R.id.sticker_nav_drawer);
        // The header is added as not selectable, so every item position shifts by one and position
        // 0 cannot be clicked.
        navList.addHeaderView(mInflater.inflate(R.layout.layout_sticker_header, null, false), null, false);
        navList.setAdapter(navAdapter);
        navList.setItemChecked(selectedGroup + 1, true);

        navList.setOnItemClickListener(new NavItemClickListener());
        drawer.setDrawerListener(new DrawerCallback());

        return view;
    }

    /**
     * Example: a button at screen x 0 and 96 pixels wide gives 96, which onDrawerSlide uses as the
     * full slide distance.
     */
    void measureToggle() {
        int[] location = new int[2];
        toggleButton.getLocationOnScreen(location);
        int width = toggleButton.getWidth();
        toggleScreenX = location[0] + width;
    }

    /**
     * While the drawer is open the button works as a reset, clearing the flag of every sticker in
     * every group and the pick list and then telling the listener; while it is closed the button
     * opens the drawer.
     */
    public void onMenuClicked() {
        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            int len = stickerGroups.length;
            for (int i=0; i<len; i++) {
                StickerItem items[] = stickerGroups[i];
                int size = items.length;
                for (int j=0; j<size; j++) {
                    items[j].selectionState = 0;
                }
            }
            selectedStickers.clear();
            listener.onReset();
        }
        else {
            drawer.openDrawer(navList);
        }
    }

    /**
     * Copies data rows 0, 1, ... into stickerGroups[index] through stickerGroups[limit - 1],
     * wrapping each drawable id in a StickerItem; data needs at least limit - index rows, and a
     * null data leaves those slots untouched.
     */
    private void fillGroups(int index, int limit, int[][] data) {

        if (data != null) {
            int k = 0;
            for (int i = index; i < limit; i++) {
                int len = data[k].length;
                stickerGroups[i] = new StickerItem[len];
                for (int j=0; j<len; j++) {
                    stickerGroups[i][j] = new StickerItem(data[k][j]);
                }
                k++;
            }
        }
    }

    /**
     * Needs the fragment's view, so it runs from onActivityCreated after onCreateView, and it
     * shows group selectedGroup first.
     */
    private void setupGrid() {
        gridView = getView().findViewById(R.id.gridView);

        if (stickerGroups == null) {
            loadStickerGroups();
        }

        gridAdapter = new StickerGridAdapter(context, stickerGroups[selectedGroup], gridView);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);
    }

    /**
     * Catalog groups come first: with 2 catalog groups and 11 built-in ones the array has 13 rows,
     * catalog in 0 to 1 and built-in in 2 to 12. A null catalog gives 0 catalog rows, so the
     * built-in groups start at 0.
     */
    private void loadStickerGroups() {
        int[][] data = StickerCatalog.getStickerDrawableIds();
        int catalogGroupLen = data == null ? 0 : data.length;
        int resourceGroupLen = StickerDrawables.groups.length;
        stickerGroups = new StickerItem[resourceGroupLen + catalogGroupLen][];

        fillGroups(0, catalogGroupLen, data);
        fillGroups(catalogGroupLen, catalogGroupLen + resourceGroupLen, StickerDrawables.groups);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both fields are set here, before onCreateView, because loadNavItems and setupGrid use
        // context.
        context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // On hiding, redraws the cells so the badges match the selection flags; gridAdapter is set
        // together with gridView in setupGrid, so it is non-null whenever gridView is.
        if (gridView != null && !isVisibleToUser) {
            gridAdapter.notifyDataSetChanged();
            gridView.invalidateViews();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupGrid();
        onPrepareViews();

        if (drawer != null) {
            // Opens the drawer by itself 600 ms after the views are set up.
            drawer.postDelayed(new OpenDrawerRunnable(), 600);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void setStickerListener(StickerSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The int sum is taken before string concatenation, so baseCount 3 and two picks give "5"
     * followed by the formatted text. Before onCreateView the header is null and only baseCount is
     * stored.
     */
    public void updateHeader(int baseCount) {
        this.baseCount = baseCount;

        if (headerText != null) {
            headerText.setText(this.baseCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), selectionLimit));
        }
    }

    /**
     * Builds the list once, catalog categories first and then 11 fixed entries, so with 3 catalog
     * entries the array holds 14 and the fixed ones start at slot 3; the fixed order must match
     * StickerDrawables.groups in stickerGroups.
     */
    void loadNavItems() {
        if (navItems == null) {
            int navItemsCount = 11;
            int index = 0;
            NavItem items[] = StickerCatalog.createCategories(context);

            if (items != null) {
                index = items.length;
                navItems = new NavItem[index + navItemsCount];
                for (int i = 0; i< items.length; i++) {
                    navItems[i] = items[i];
                }
            }
            else {
                navItems = new NavItem[navItemsCount];
            }
            navItems[index + 0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory), R.drawable.list_accessory, 101);
            navItems[index + 1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face), R.drawable.list_cat_face_44, 102);
            navItems[index + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face), R.drawable.list_dog_face, 103);
            navItems[index + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji), R.drawable.list_emoji, 104);
            navItems[index + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster), R.drawable.list_monster, 105);
            navItems[index + 5] = new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses), R.drawable.list_glasses, 106);
            navItems[index + 6] = new NavItem(context.getString(R.string.sticker_navigation_name_list_hat), R.drawable.list_hat_18, 107);
            navItems[index + 7] = new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown), R.drawable.list_flower_crown_17, 108);
            navItems[index + 8] = new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow), R.drawable.list_rainbow_05, 109);
            navItems[index + 9] = new NavItem(context.getString(R.string.sticker_navigation_name_list_text), R.drawable.list_text_04, 110);
            navItems[index + 10] = new NavItem(context.getString(R.string.sticker_navigation_name_list_others), R.drawable.list_other_48, 111);

            // Without catalog entries index is 0, so slots 3, 4 and 9 are the emoji, monster and
            // text entries.
            if (items == null) {
                navItems[9].isNew = true;
                navItems[4].isNew = true;
                navItems[3].isNew = true;
            }
        }
    }

    class ToggleRunnable implements Runnable {

        @Override
        public void run() {
            measureToggle();
        }
    }

    /**
     * Maps a clicked list position to stickerGroups[position - 1] and swaps the array inside the
     * existing adapter instead of building a new one; clicking the group already shown only closes
     * the drawer.
     */
    class NavItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> list, View view, int position, long rowId) {

            drawer.closeDrawer(navList);


            if ("AvatarAnimeFaceMaker".equals("FontStudioOverlay")) {
                if (position == 1) {
                    gridContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
                }
                else {
                    gridContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.sticker_bar_background));
                }
            }
                if (currentGroup != position) {
                    if (stickerGroups == null) {
                        loadStickerGroups();
                    }

                    // list position 0 is the header view
                    gridAdapter.setStickers(stickerGroups[position - 1]);
                    // Returns the grid to its first cell for the new group.
                    gridView.smoothScrollToPosition(0);
                    gridAdapter.notifyDataSetChanged();
                }
                // Stored even when unchanged, so the next click is compared with the group now
                // shown.
                currentGroup = position;
        }
    }

    class DrawerCallback extends DrawerLayout.SimpleDrawerListener {

        @Override
        public void onDrawerStateChanged(int state) {
            if (state == DrawerLayout.STATE_SETTLING) {
                if (!drawer.isDrawerOpen(Gravity.LEFT)) {
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerClosed(View drawerView) {
            super.onDrawerClosed(drawerView);
        }

        @Override
        @SuppressLint("NewApi")
        public void onDrawerOpened(View drawerView) {
        }

        /**
         * Moves the toggle left in step with the drawer: with toggleScreenX 96 and slideOffset 0.5
         * the button's x becomes -48, and at full open it becomes -96. If the posted measurement
         * has not run yet, it is taken here.
         */
        @Override
        @SuppressLint("NewApi")
        public void onDrawerSlide(View drawerView, float slideOffset) {
            if (toggleScreenX <= 0) {
                measureToggle();
            }

            drawerOffset = -slideOffset * toggleScreenX;

            // setX needs API 11 (Honeycomb); on older devices the button stays in place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                toggleButton.setX(drawerOffset);
            }
        }
    }

    class OpenDrawerRunnable implements Runnable {

        @Override
        public void run() {
            drawer.openDrawer(navList);
        }
    }

    /**
     * Opens the drawer on any touch event, not only a tap, and returns true so the button consumes
     * the whole gesture.
     */
    class DrawerTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            drawer.openDrawer(navList);

            return true;
        }
    }

    class DialogDismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.imb_fragment_sticker_menu) {
                onMenuClicked();
            }

            if (id == R.id.sticker_gallery_ok) {
                // Scheduled on every OK press; after 30 seconds it hides the fragment, but only if
                // pendingCount is still above 0.
                new Handler().postDelayed(new DelayedHideRunnable(), 30000);

                // Clears the flags in every group, not only the one shown, because picks can come
                // from several groups.
                int len = stickerGroups.length;
                for (int i=0; i<len; i++) {
                    StickerItem items[] = stickerGroups[i];
                    int size = items.length;
                    for (int j=0; j<size; j++) {
                        items[j].selectionState = 0;
                    }
                }

                // The picks are copied into an array before the list is cleared, so the listener
                // receives them in tap order while the fragment starts over with an empty list.
                int selectedLen = selectedStickers.size();
                StickerItem[] selected = new StickerItem[selectedLen];

                for (int i=0; i<selectedLen; i++) {
                    selected[i] = selectedStickers.get(i);
                }

                selectedStickers.clear();

                // With no listener the picks are dropped and the fragment is simply hidden.
                if (listener == null) {
                    getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    return;
                }

                for (int i=0; i<selectedLen; i++) {
                    if (selected[i].isExternal) {

                    }
                }

                // Delivery happens only when pendingCount is 0 or below; otherwise nothing is
                // delivered at this point.
                if (pendingCount <= 0) {

                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }

                    if (listener != null) {
                        listener.onStickersSelected(selected);
                    }
                    else {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    }
                }
            }
        }

        class DelayedHideRunnable implements Runnable {

            @Override
            public void run() {
                if (pendingCount > 0) {

                    if (progressView != null) {
                        progressView.setVisibility(View.INVISIBLE);
                    }

                    // getActivity is checked because the fragment may have been detached during
                    // the 30 second wait.
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().hide(self).commit();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks only new picks at the limit: with baseCount 10 and 2 picks, 12 >= 12, so tapping
        // an unselected sticker shows the dialog while tapping a selected one still unselects it.
        if (baseCount + selectedStickers.size() >= selectionLimit &&
                gridAdapter.stickers[position].selectionState == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(String.format(getString(R.string.sticker_choose_limit), selectionLimit));
            builder.setPositiveButton("OK", new DialogDismissListener());
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else {
            // Any nonzero state resets to 0, so here the flag only takes the values 0 and 1.
            if (gridAdapter.stickers[position].selectionState == 0) {
                gridAdapter.stickers[position].selectionState++;
            }
            else {
                gridAdapter.stickers[position].selectionState = 0;
            }

            // Updates the tapped cell's badge directly instead of redrawing the whole grid.
            ImageView badge = view.findViewById(R.id.image_view_item_selected);

            if (badge.getVisibility() == View.INVISIBLE &&
                    gridAdapter.stickers[position].selectionState == 1) {
                badge.setVisibility(View.VISIBLE);
            }

            if (badge.getVisibility() == View.VISIBLE &&
                    gridAdapter.stickers[position].selectionState == 0) {
                badge.setVisibility(View.INVISIBLE);
            }

            StickerItem item = gridAdapter.stickers[position];
            if (gridAdapter.stickers[position].selectionState != 1) {
                // Removes by identity and stops at the first match; a sticker is added only when
                // it goes from 0 to 1, so the list holds it at most once.
                for (int i=0; i<selectedStickers.size(); i++) {
                    if (selectedStickers.get(i) == item) {
                        selectedStickers.remove(i);
                        break;
                    }
                }
            }
            else {
                selectedStickers.add(gridAdapter.stickers[position]);
            }

            headerText.setText(baseCount + selectedStickers.size() + String.format(getString(R.string.sticker_items_selected), selectionLimit));
        }
    }

    /**
     * Implemented by the host: onReset follows the menu reset, and onStickersSelected receives the
     * picks from OK.
     */
    public interface StickerSelectionListener {

        void onReset();
        void onStickersSelected(StickerItem[] items);
    }

    void onPrepareViews() {
    }
}
