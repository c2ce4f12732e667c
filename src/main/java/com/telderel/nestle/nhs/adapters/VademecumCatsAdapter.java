/*
 * Lists category names under a single header row that holds a search button, and reports taps on
 * the search button and on any name to listeners given at construction. Position 0 is the header,
 * and each later position p shows list entry p - 1, so counts and lookups all carry that offset of
 * one.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;

import java.util.List;

public class VademecumCatsAdapter extends RecyclerView.Adapter<VademecumCatsAdapter.ViewHolder> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    protected Context mContext;

    private List<String> mList;
    private OnItemClickListener mItemClickListener;
    private View.OnClickListener mSearchClickListener;

    public VademecumCatsAdapter(Context context, OnItemClickListener itemClickListener,
                                View.OnClickListener searchClickListener, List<String> list) {
        super();

        mContext = context;
        mList = list;
        mItemClickListener = itemClickListener;
        mSearchClickListener = searchClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list still shows the header row on its own; three names give four rows.
        return mList != null ? 1 + mList.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0)
            return TYPE_HEADER;
        else
            return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
            case TYPE_ITEM:
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }

        // Types other than the two defined yield null.
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                // Skips the header at position 0, so position 1 shows the first entry.
                itemHolder.text.setText(mList.get(position - 1));

                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends ViewHolder {

        public ImageButton btnSearch;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_vademecum_header, parent, false));

            btnSearch = (ImageButton) itemView.findViewById(R.id.ibSearch);
            btnSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mSearchClickListener != null)
                        mSearchClickListener.onClick(view);
                }
            });
        }
    }

    public class ItemViewHolder extends ViewHolder {

        public TextView text;

        public ItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_vademecum, parent, false));

            text = (TextView) itemView.findViewById(R.id.tvText);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the adapter position together with the entry at that position minus
                    // one, the same offset used when binding.
                    if(mItemClickListener != null)
                        mItemClickListener.onItemClick(getAdapterPosition(), mList.get(getAdapterPosition() - 1));
                }
            });
        }
    }

    /**
     * Receives the tapped row's adapter position and its list entry as the category id.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, String categoryId);
    }
}
