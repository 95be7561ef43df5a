/*
 * Turns an array of AdapterItem into rows of the dialog_item layout, each showing the item's name
 * and drawable. Rows are reused through a ViewHolder kept as the view's tag, and an item with an
 * image id also gets that id loaded and started as an animation on its image.
 */
package com.jalbeza.app.drawanimated.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalbeza.app.drawanimated.R;

public class BrushAdapter extends ArrayAdapter {
    private static final int RESOURCE = R.layout.dialog_item;

    private LayoutInflater inflater;

    public BrushAdapter(Context context, AdapterItem[] items) {
        super(context, RESOURCE, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A new row is inflated only when there is none to reuse; the holder caches both child
        // views so later rebinds skip findViewById.
        if (convertView == null) {
            view = inflater.inflate(RESOURCE, null);

            holder = new ViewHolder();
            holder.textViewItem = (TextView) view.findViewById(R.id.textViewItem);
            holder.imageViewItem = (ImageView) view.findViewById(R.id.imageViewItem);

            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        AdapterItem item = (AdapterItem) getItem(position);
        holder.textViewItem.setText(item.getName());
        holder.imageViewItem.setImageDrawable(item.getImg());

        // Items without an id show a still image; a reused row is rebound with the new item's name
        // and drawable either way.
        if(item.getImgId() != null) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), item.getImgId());
            if (myFadeInAnimation != null) {
                holder.imageViewItem.startAnimation(myFadeInAnimation);
            }
        }

        return view;
    }

    static class ViewHolder {
        TextView textViewItem;
        ImageView imageViewItem;
    }
}
