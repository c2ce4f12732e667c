/*
 * Shows a flat product list in which some entries act as section titles, telling them apart by an
 * id of -1 rather than by position. Data enters only through changeData, which replaces the
 * contents of the adapter's own list. Product names have their first character 174 raised and
 * shrunk when drawn. Taps on product rows pass the row's position and entry to the listener; title
 * rows take no taps.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.ProductList;

import java.util.ArrayList;
import java.util.List;

public class VademecumProdsAdapter extends RecyclerView.Adapter<VademecumProdsAdapter.ViewHolder> {

    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM = 1;
    protected Context mContext;

    private List<ProductList> mList;
    private OnItemClickListener mItemClickListener;

    public VademecumProdsAdapter(Context context, OnItemClickListener itemClickListener) {

        super();

        mContext = context;
        // The adapter owns this list, and changeData copies into it rather than keeping the
        // caller's list, so it is never null here.
        mList = new ArrayList<>();
        mItemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Section title entries are marked by id -1; any other id makes a product row.
        if(mList.get(position).id == -1)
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

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

                headerHolder.text.setText(mList.get(position).name);

                break;
            case TYPE_ITEM:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;

                // indexOf finds only the first match, so a second such character keeps normal
                // styling; -1 means there is none.
                int indexOfTrademark = mList.get(position).name.indexOf((char)174);
                SpannableStringBuilder strBuilder =
                        new SpannableStringBuilder(mList.get(position).name);

                // Both spans cover just that one character. For example, at index 6 they span 6 to
                // 7, raising the character and drawing it at 70% of the text size.
                // EXCLUSIVE_EXCLUSIVE keeps the spans from growing over inserted text.
                if(indexOfTrademark > -1) {
                    SuperscriptSpan supSpan = new SuperscriptSpan();
                    strBuilder.setSpan(
                            supSpan, indexOfTrademark, indexOfTrademark + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );

                    RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
                    strBuilder.setSpan(
                            sizeSpan, indexOfTrademark, indexOfTrademark + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }

                itemHolder.text.setText(strBuilder);

                break;
        }
    }

    /**
     * Clears before adding so a null list leaves the adapter empty, then rebinds every row.
     */
    public void changeData(List<ProductList> list) {
        mList.clear();

        if(list != null)
            mList.addAll(list);

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends ViewHolder {

        public TextView text;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.item_vademecum_title, parent, false));

            text = (TextView) itemView.findViewById(R.id.tvText);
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
                    // The position is unknown (NO_POSITION) between changeData and the next layout.
                    if(mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(getAdapterPosition(), mList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }

    /**
     * Receives the adapter position and the product entry at it; positions count title rows too.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, ProductList item);
    }
}
