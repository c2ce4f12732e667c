/*
 * Shows each string of an array as one drawer row, placing it in the TextView tvItemDrawer of the
 * given row layout. Count and lookup read a list view of the array, and each inflated row keeps
 * its TextView in a holder stored as the view's tag, so recycled rows skip the lookup.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;

import java.util.Arrays;
import java.util.List;

public class DrawerMenuAdapter extends ArrayAdapter<String> {
    private List<String> items;

    private LayoutInflater mInflater;

    private int mLayout;

    // CONSTRUCTOR
    public DrawerMenuAdapter(Context context, int layoutResource, String[] items) {
        super(context, layoutResource, items);
        // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes to
        // that array show up in the rows.
        this.items = Arrays.asList(items);
        this.mLayout = layoutResource;
        this.mInflater = LayoutInflater.from(context);
    }

    // GETTERS
    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public String getItem(int i) {
        if (items == null) {
            return null;
        }
        // An index past the end yields null instead of an exception.
        if (i >= items.size()) {
            return null;
        }

        return items.get(i);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = this.mInflater.inflate(mLayout, null);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.tv.setText(items.get(position));

        return view;
    }

    // MISCEALLANEOUS
    private class ViewHolder {
        public final TextView tv;

        public ViewHolder(View view) {
            tv = (TextView) view.findViewById(R.id.tvItemDrawer);
        }
    }
}
