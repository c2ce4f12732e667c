/*
 * Lists the options for one MNA question, showing each option's text beside the value from
 * TestMna.getPunctuation for that question and option, and tracks one selected option. The owning
 * question row calls setData and setSelectedItem on bind. A tap selects the row locally and then
 * passes its position to the click listener.
 */
package com.telderel.nestle.nhs.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.TestMna;

import java.util.ArrayList;
import java.util.List;

public class TestMnaAnswersAdapter extends RecyclerView.Adapter<TestMnaAnswersAdapter.ViewHolder> {

    private AdapterView.OnItemClickListener mItemClickListener;
    private List<String> mList = new ArrayList<>();
    /**
     * Selected option position, or -1 for none.
     */
    private int mSelectedIndex;

    /**
     * Question index from setData; it is -1 until then, and binding draws nothing while it stays
     * -1.
     */
    private int mQuestionNumber;

    public TestMnaAnswersAdapter(List<String> list, AdapterView.OnItemClickListener listener) {
        if (list != null && list.size() > 0)
            mList.addAll(list);

        mItemClickListener = listener;
        mSelectedIndex = -1;
        mQuestionNumber = -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_answer_mna, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (mQuestionNumber == -1)
            return;

        holder.tvNumber.setText(String.valueOf(TestMna.getPunctuation(mQuestionNumber, position)));
        holder.tvAnswer.setText(mList.get(position));

        if (position == mSelectedIndex)
            holder.itemView.setSelected(true);
        else
            holder.itemView.setSelected(false);

        // Question index 5 takes its answer from the patient's IMC, so its options are shown but
        // disabled.
        if (mQuestionNumber == 5)
            holder.itemView.setEnabled(false);
        else
            holder.itemView.setEnabled(true);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Replaces the options for a recycled row; the whole list redraws because the count can
     * change.
     */
    public void setData(int question, List<String> answers) {
        mQuestionNumber = question;

        mList.clear();
        if (answers != null && answers.size() > 0)
            mList.addAll(answers);

        notifyDataSetChanged();
    }

    /**
     * Redraws only the previously and newly selected rows; -1 on either side is skipped.
     */
    public void setSelectedItem(int index) {
        int lastIndex = mSelectedIndex;
        mSelectedIndex = index;
        if (lastIndex > -1) notifyItemChanged(lastIndex);
        if (mSelectedIndex > -1) notifyItemChanged(mSelectedIndex);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tvNumber;
        private TextView tvAnswer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tvAnswerNumber);
            tvAnswer = (TextView) itemView.findViewById(R.id.tvAnswerText);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Selection is updated before the listener runs, so the tap shows at once, before the
            // outer adapter rebinds.
            setSelectedItem(pos);
            if (mItemClickListener != null) {
                // The parent is passed as null; the listener uses only the position, which is the
                // option index.
                mItemClickListener.onItemClick(null, v, pos, v.getId());
            }
        }
    }
}
