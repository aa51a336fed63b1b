/*
 * Binds the drawer's NavItem array to rows that show a title, an icon and a "new" badge, reusing
 * row views through a tag holder.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import animefacechanger.avatar.face.swap.R;

public class StickerNavAdapter extends BaseAdapter  {

    Context context;
    NavItem[] items;

    /**
     * The context must be an Activity, because getView casts it to get the layout inflater.
     */
    public StickerNavAdapter(Context context, NavItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; NavItemClickListener goes by position instead.
        return 0;
    }

    @Override
    public View getView(int pos, View itemView, ViewGroup parent) {

        NavViewHolder holder;
        if (itemView == null) {
            itemView = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_sticker_nav_list, parent, false);

            holder = new NavViewHolder();
            holder.label = itemView.findViewById(R.id.nav_list_text);
            holder.image = itemView.findViewById(R.id.nav_list_image);
            holder.badge = itemView.findViewById(R.id.nav_list_new_badge);
            itemView.setTag(holder);
        }
        else {
            holder = (NavViewHolder) itemView.getTag();
        }
        holder.label.setText(items[pos].title);
        holder.image.setImageResource(items[pos].iconResId);

        if ("AvatarAnimeFaceMaker".equals("FontStudioOverlay") && pos == 0) {
            holder.image.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);
        }

        // Set in both branches because a recycled row may still show the previous item's badge.
        if (items[pos].isNew) {
            holder.badge.setVisibility(View.VISIBLE);
        }
        else {
            holder.badge.setVisibility(ImageView.INVISIBLE);
        }

        return itemView;
    }

    static class NavViewHolder {
        TextView label;
        ImageView image;
        ImageView badge;
    }
}
