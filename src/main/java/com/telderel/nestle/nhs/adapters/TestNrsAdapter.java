/*
 * Presents an NRS questionnaire as a list with one row before the questions, one row per yes/no
 * question and a footer. Answers live in mUserAnswers, keyed by zero-based question index with 1
 * for yes and 0 for no, and come from setAnswers or from taps on the toggle buttons.
 * TestNrs.showLastAnswer decides from the IMC and the answers whether the last question is shown.
 * That result is held in mLastItemVisible and re-checked after each tap and each setAnswers. The
 * TestAdapter superclass builds the other rows, and only the footer's top margin is adjusted here.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.TestNrs;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class TestNrsAdapter extends TestAdapter {

    private List<String> mQuestions;
    private TreeMap<Integer, Integer> mUserAnswers;

    /**
     * IMC value passed into every TestNrs check together with the answers.
     */
    private double mImc;
    /**
     * When false, the last question row stays in the list but is drawn invisible and empty.
     */
    private boolean mLastItemVisible;

    public TestNrsAdapter(Context context, String title, String subtitle, double imc, View.OnClickListener infoClickListener, View.OnClickListener endClickListener) {
        super(context, title, subtitle, infoClickListener, endClickListener);
        mQuestions = Arrays.asList(context.getResources().getStringArray(R.array.questions_nrs));

        mImc = imc;
        // Computed before any answers are set.
        mLastItemVisible = TestNrs.showLastAnswer(mContext, mImc, mUserAnswers);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder built by super is kept. The footer only gets a doubled top margin, so super
        // must create it.
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_nrs, parent, false);
                holder = new QuestionViewHolder(view);
                break;
            }
            case TYPE_FOOTER:
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.topMargin = mContext.getResources().getDimensionPixelSize(R.dimen.question_margin_double);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_ITEM:
                // Adapter position 1 is the first question, so subtracting one gives the question
                // index.
                int pos = position - 1;
                QuestionViewHolder questionHolder = (QuestionViewHolder) holder;

                // Rows before the last question, which sits at adapter position getItemCount() -
                // 2, are always shown; the last one is shown only when mLastItemVisible is true.
                if (mLastItemVisible || position < getItemCount() - 1 - 1) {
                    questionHolder.itemView.setVisibility(View.VISIBLE);
                    questionHolder.tvQuestion.setText(mQuestions.get(pos));

                    boolean yesChecked = false;
                    boolean noChecked = false;
                    if (mUserAnswers != null && mUserAnswers.containsKey(pos)) {
                        // A stored 1 checks yes and a stored 0 checks no; a question with no entry
                        // shows both buttons unchecked.
                        yesChecked = mUserAnswers.get(pos) == 1;
                        noChecked = mUserAnswers.get(pos) == 0;
                    }
                    questionHolder.btnYes.setChecked(yesChecked);
                    questionHolder.btnNo.setChecked(noChecked);
                } else {
                    // INVISIBLE keeps the row's space, and clearing the buttons stops a recycled
                    // holder from showing old answers.
                    questionHolder.itemView.setVisibility(View.INVISIBLE);
                    questionHolder.tvQuestion.setText("");
                    questionHolder.btnYes.setChecked(false);
                    questionHolder.btnNo.setChecked(false);
                }

                // highlight the last question
                if (position == getItemCount() - 1 - 1) {
                    // Every other question row is reset to transparent because holders are
                    // recycled.
                    questionHolder.itemView.setBackgroundColor(0x80DCC458);
                } else
                    questionHolder.itemView.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return 1 + mQuestions.size() + 1;
    }

    @Override
    public void setAnswers(TreeMap<Integer, ?> answers) {
        if ((mUserAnswers == null || mUserAnswers.size() == 0) && (answers == null || answers.size() == 0)) return;
        // Replaces the stored map with the caller's map instead of merging, so later taps write
        // into that same map.
        mUserAnswers = (TreeMap<Integer, Integer>) answers;
        // Visibility is recomputed against the new answers before the redraw.
        mLastItemVisible = TestNrs.showLastAnswer(mContext, mImc, mUserAnswers);
        notifyDataSetChanged();
    }

    @Override
    public TreeMap<Integer, Integer> getAnswers() {
        return mUserAnswers;
    }

    @Override
    public boolean allQuestionsAnswered() {
        // hasAllAnswers also receives the IMC, since whether the last question counts depends on
        // it.
        return mUserAnswers != null && TestNrs.hasAllAnswers(mContext, mImc, mUserAnswers);
    }

    /**
     * Creates the map on the first tap when setAnswers has not supplied one.
     */
    private void addAnswer(int pos, int answer) {
        if (mUserAnswers == null)
            mUserAnswers = new TreeMap<>();
        mUserAnswers.put(pos, answer);
    }

    public class QuestionViewHolder extends ViewHolder {
        public TextView tvQuestion;
        public ToggleButton btnYes;
        public ToggleButton btnNo;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            tvQuestion = (TextView) itemView.findViewById(R.id.tvQuestion);
            btnYes = (ToggleButton) itemView.findViewById(R.id.btnYes);
            btnNo = (ToggleButton) itemView.findViewById(R.id.btnNo);

            btnYes.setChecked(false);
            btnNo.setChecked(false);

            CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A checked button is disabled, so tapping it again cannot clear the answer.
                    // Only the other button changes the answer, and being unchecked re-enables
                    // this one.
                    buttonView.setEnabled(!isChecked);
                    // isPressed limits this to user taps. setChecked calls from binding, and from
                    // unchecking the other button, also fire this listener and must not record
                    // answers.
                    if (isChecked && buttonView.isPressed()) {
                        // The tag is the stored answer value: "1" marks the button that clears
                        // btnNo, and "0" marks the one that clears btnYes.
                        switch (buttonView.getTag().toString()) {
                            case "1":
                                btnNo.setChecked(false);
                                break;
                            case "0":
                                btnYes.setChecked(false);
                                break;
                        }
                        // Stored under the question index, which is the adapter position minus
                        // one.
                        addAnswer(getAdapterPosition() - 1, Integer.parseInt(buttonView.getTag().toString()));
                        if (hasAnswerDone()) {
                            // When the answers now call for the last question, its row at
                            // getItemCount() - 2 is redrawn as visible.
                            if (!mLastItemVisible && TestNrs.showLastAnswer(mContext, mImc, mUserAnswers)) {
                                mLastItemVisible = true;
                                notifyItemChanged(getItemCount() - 1 - 1);
                            } else if (mLastItemVisible && !TestNrs.showLastAnswer(mContext, mImc, mUserAnswers)) {
                                mLastItemVisible = false;
                                mUserAnswers.remove(getItemCount() - 1 - 1 - 1);
                                notifyItemChanged(getItemCount() - 1 - 1);
                            }
                        }
                    }
                }
            };

            btnYes.setOnCheckedChangeListener(checkChangeListener);
            btnNo.setOnCheckedChangeListener(checkChangeListener);
        }

        private boolean hasAnswerDone() {
            return (btnYes.isChecked() || btnNo.isChecked());
        }
    }
}
