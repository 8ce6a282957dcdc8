/*
 * Feeds HeartRateItem rows to a ListView, showing each item's date and its rate with a bpm suffix.
 * It keeps its own items reference, which setItems can swap, and getCount, getItem and getView
 * read that reference rather than the list the base ArrayAdapter was given. Row views are reused
 * through a RateItemHolder kept in each view's tag.
 */
package com.peltania.heart_beat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltania.heart_beat.R;

import java.util.ArrayList;

public final class HeartRateAdapter extends ArrayAdapter {
    private LayoutInflater inflater;
    Context context;
    int layoutResId;
    ArrayList items = new ArrayList();  // HeartRateItem

    public HeartRateAdapter(Context context, ArrayList items) {
        super(context, R.layout.heart_rate_item, items);

        this.layoutResId = R.layout.heart_rate_item;
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final void setItems(ArrayList items) {
        this.items = items;
    }

    public final int getCount() {
        // A null list counts as empty.
        return this.items != null ? this.items.size() : 0;
    }

    public final Object getItem(int position) {
        // Elements must be HeartRateItem, or the cast fails with ClassCastException.
        return (HeartRateItem) this.items.get(position);
    }

    public final View getView(int position, View view, ViewGroup parent) {
        View convertView;
        RateItemHolder holder;
        if (view == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent still
            // supplies layout parameters.
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
            holder = new RateItemHolder();
            holder.dateView = (TextView) convertView.findViewById(R.id.beatDate);
            holder.rateView = (TextView) convertView.findViewById(R.id.beatRate);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so its views need no new
            // lookup.
            holder = (RateItemHolder) view.getTag();
            convertView = view;
        }

        HeartRateItem item = (HeartRateItem) items.get(position);
        holder.dateView.setText(item.getDate());
        holder.rateView.setText(item.getRate() + "bpm");
        return convertView;
    }
}
