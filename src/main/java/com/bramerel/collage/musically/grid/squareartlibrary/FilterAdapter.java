/*
 * Shows a RecyclerView list of filter thumbnails, one per drawable id in filterIds, and keeps a
 * single selected position. Taps arrive at the adapter's own onClick, which moves the selected
 * background from the old row to the tapped one and reports the position first to
 * OnFilterSelectedListener through setSelectedPosition, then to OnItemClickListener. selectItem
 * makes the same selection from code. bindFilter reapplies backgrounds from selectedPosition, so
 * rows that scroll into view show the right state, and items past freeLimit get a pro badge when
 * proEnabled is set.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import animefacechanger.avatar.face.swap.R;

@SuppressLint("InflateParams")
public class FilterAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Set only in onAttachedToRecyclerView; selectItem and onClick dereference it, so the adapter
     * must be attached before they run.
     */
    RecyclerView recyclerView;
    public int[] filterIds;
    OnItemClickListener itemClickListener;
    /**
     * The row that last got the selected background; selectItem resets it to normal before
     * choosing another.
     */
    View selectedView;
    int normalBackground;
    int selectedBackground;
    /**
     * Must be set through setListener before any selection, because setSelectedPosition calls it
     * without a null check.
     */
    OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first item binds with the selected background before any tap.
     */
    private int selectedPosition;
    /**
     * The default is replaced by the constructor argument.
     */
    int freeLimit = 1000;
    boolean proEnabled = false;

    public FilterAdapter(int[] filterIds, OnItemClickListener itemClickListener, int normalBackground, int selectedBackground, int freeLimit, boolean proEnabled) {
        this.filterIds = filterIds;
        this.itemClickListener = itemClickListener;
        this.normalBackground = normalBackground;
        this.selectedBackground = selectedBackground;
        this.freeLimit = freeLimit;
        this.proEnabled = proEnabled;
    }

    @Override
    public int getItemCount() {
        return filterIds.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindFilter((FilterViewHolder) viewHolder, i);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public FilterAdapter.FilterViewHolder createHolder(ViewGroup viewGroup, int i) {

        // Inflates with a null parent, the case the InflateParams suppression covers.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_library_viewitem, null);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.setClickListener(this.itemClickListener);
        // The adapter itself handles taps, so onClick can find the position from the tapped view.
        view.setOnClickListener(this);

        return holder;
    }


    /**
     * Stores the position and then notifies the listener, so every selection made by selectItem or
     * onClick reaches it.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.listener.onFilterSelected(this.selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void bindFilter(FilterViewHolder viewHolder, int position) {

        // The comparison is strict: with freeLimit 3 and proEnabled, positions 4 and up show the
        // badge and position 3 does not.
        boolean proCheck = proEnabled && position > freeLimit;
        viewHolder.bindImage(filterIds[position], proCheck);
        if (selectedPosition == position) {
            viewHolder.itemView.setBackgroundResource(this.selectedBackground);
        } else {
            viewHolder.itemView.setBackgroundResource(this.normalBackground);
        }
    }

    public void selectItem(int position) {
        if (this.selectedView != null) {
            this.selectedView.setBackgroundResource(this.normalBackground);
        }
        // findViewByPosition returns null for a row that is not laid out; only the position is
        // stored then, and bindFilter highlights the row when it scrolls in.
        this.selectedView = this.recyclerView.getLayoutManager().findViewByPosition(position);
        if (this.selectedView != null) {
            this.selectedView.setBackgroundResource(this.selectedBackground);
        }
        this.setSelectedPosition(position);
    }

    @Override
    public void onClick(View view) {
        RecyclerView.ViewHolder viewholder;
        View previousView;
        int position = this.recyclerView.getChildAdapterPosition(view);
        // Looks up the old selection before setSelectedPosition overwrites it; a holder is found
        // only while that row is laid out.
        viewholder = this.recyclerView.findViewHolderForAdapterPosition(this.selectedPosition);
        if (viewholder != null) {
            previousView = viewholder.itemView;
            if (previousView != null) {
                previousView.setBackgroundResource(this.normalBackground);
            }
        }
        if (this.selectedView != null) {
            this.setSelectedPosition(position);
            view.setBackgroundResource(this.selectedBackground);
            this.selectedView = view;
            // The filter listener has already heard of the change through setSelectedPosition
            // before the item-click listener is called.
            this.itemClickListener.onItemClick(position);
        } else {
            this.setSelectedPosition(position);
            view.setBackgroundResource(this.selectedBackground);
            this.selectedView = view;
            this.itemClickListener.onItemClick(position);
        }
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView filterImage;
        public ImageView proImage;
        OnItemClickListener clickListener;

        public FilterViewHolder(View view) {
            super(view);
            this.filterImage = view.findViewById(R.id.filter_image);
            this.proImage = view.findViewById(R.id.pro_imageview);
        }

        public void setClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        /**
         * Sets the thumbnail from a drawable resource id; the pro badge image is set only when
         * proCheck is true.
         */
        public void bindImage(int resId, boolean proCheck) {
            this.filterImage.setImageResource(resId);
            if (proCheck) {
                this.proImage.setImageResource(R.drawable.pro);
            }
        }
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
