/*
 * Shows each string of the questions_eat array as a row with five indicators, a seek bar and up
 * and down buttons, and keeps the chosen value per question in a TreeMap keyed by question index.
 * Every answer path ends in a seek bar change: the buttons step it, the indicators set it from
 * their parent's tag, and the change listener updates the indicators and writes the map. Binding
 * pushes stored values back into recycled rows, and setAnswers replaces the map and redraws the
 * list. Adapter positions sit one above question indices because of the header row.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.TestEat;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TestEatAdapter extends TestAdapter {
    /** References the questions. */
    private List<String> mQuestions;

    /** Stores the user input. */
    private TreeMap<Integer, Integer> mUserAnswers;

    /** The event that handles when we are done with a user item */
    private OnAnswerDoneListener mDoneListener;

    /** The height of an item */
    private int mHeight = -1;

    public TestEatAdapter(Context context, int height, String title, String patientId,
                          View.OnClickListener infoClickListener, View.OnClickListener endClickListener,
                          OnAnswerDoneListener listener) {
        super(context, title, patientId, infoClickListener, endClickListener);

        mQuestions = Arrays.asList(context.getResources().getStringArray(R.array.questions_eat));

        // Every question starts with answer 0, so the map holds one entry per question from the
        // outset.
        mUserAnswers = new TreeMap<>();
        for(int i = 0; i < mQuestions.size(); i++) {
            mUserAnswers.put(i, 0);
        }

        mHeight = height;

        mDoneListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder parentVh = super.onCreateViewHolder(parent, viewType);
        if(parentVh != null) {
            return parentVh;
        }

        View view;
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_eat, parent, false);
                // A positive height overrides the row layout's own height; the default -1, or 0,
                // keeps the layout value.
                view.getLayoutParams().height = mHeight > 0 ? mHeight : view.getLayoutParams().height;

                return new QuestionViewHolder(view);
        }

        // This line should never be reached
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                // Adapter position 3 is question index 2 and is labelled "3"; the header at
                // position 0 causes the shift.
                int pos = position - 1;

                QuestionViewHolder vh = (QuestionViewHolder) holder;
                vh.questionNumber.setText(String.valueOf(pos + 1));

                vh.question.setText(mQuestions.get(pos));

                if(mUserAnswers == null || !mUserAnswers.containsKey(pos)) {
                    vh.seekBar.setProgress(0);
                } else {
                    // Recycled rows still carry the progress of their previous question, so the
                    // stored value replaces it; a changed progress also fires the listener, which
                    // refreshes the indicators.
                    if(mUserAnswers.get(pos) != vh.seekBar.getProgress()) {
                        vh.seekBar.setProgress(mUserAnswers.get(pos));
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Questions plus one header and one footer row: 10 questions give 12.
        return mQuestions.size() + 1 + 1;
    }

    @Override
    public void setAnswers(TreeMap<Integer, ?> answers) {
        boolean isEmpty = (mUserAnswers == null || mUserAnswers.size() == 0) &&
                          (answers == null || answers.size() == 0);
        // Returns without redrawing only when neither map has entries; an empty incoming map with
        // a filled stored map still resets every answer to 0.
        if(isEmpty) {
            return;
        }

        mUserAnswers.clear();
        // Values must be Integer. The cast is unchecked, so other types fail only when they are
        // read. A null map, like an empty one, leaves every question at 0.
        if(answers != null)
            mUserAnswers.putAll((Map<Integer, Integer>) answers);

        // Keys missing from the input are filled with 0, so every index from 0 to size minus 1 has
        // an entry, and extra input keys are kept: for 3 questions, {1=3} becomes {0=0, 1=3, 2=0}.
        if(mUserAnswers != null) {
            for (int i = 0; i < mQuestions.size(); i++) {
                if (!mUserAnswers.containsKey(i)) {
                    mUserAnswers.put(i, 0);
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public TreeMap<Integer, Integer> getAnswers() {
        // The live map is returned, so changes made by the caller alter what rows show and what
        // allQuestionsAnswered counts.
        return mUserAnswers;
    }

    @Override
    public boolean allQuestionsAnswered() {
        // Only the number of entries is passed on, not their values, and answers of 0 count as
        // entries too.
        return mUserAnswers != null &&
                TestEat.hasAllAnswers(mContext, mUserAnswers.size());
    }

    public class QuestionViewHolder extends ViewHolder {
        public TextView question;
        public TextView questionNumber;

        public ImageView indicator0;
        public ImageView indicator1;
        public ImageView indicator2;
        public ImageView indicator3;
        public ImageView indicator4;

        public SeekBar seekBar;

        public View overlay;

        public QuestionViewHolder(View view) {
            super(view);

            questionNumber = (TextView) view.findViewById(R.id.tvQuestionNumber);

            question = (TextView) view.findViewById(R.id.tvQuestion);

            overlay = view.findViewById(R.id.disableOverlay);

            indicator0 = (ImageView) view.findViewById(R.id.vIndicator0);
            indicator1 = (ImageView) view.findViewById(R.id.vIndicator1);
            indicator2 = (ImageView) view.findViewById(R.id.vIndicator2);
            indicator3 = (ImageView) view.findViewById(R.id.vIndicator3);
            indicator4 = (ImageView) view.findViewById(R.id.vIndicator4);

            // The first indicator starts selected to match a progress of 0, the value every
            // question starts with.
            indicator0.setSelected(true);

            seekBar = (SeekBar) view.findViewById(R.id.sbNumber);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // All five indicators are cleared and the one matching the progress is
                    // selected; a progress outside 0 to 4 leaves none selected.
                    indicator0.setSelected(false);
                    indicator1.setSelected(false);
                    indicator2.setSelected(false);
                    indicator3.setSelected(false);
                    indicator4.setSelected(false);

                    switch (progress) {
                        case 0:
                            indicator0.setSelected(true);
                            break;
                        case 1:
                            indicator1.setSelected(true);
                            break;
                        case 2:
                            indicator2.setSelected(true);
                            break;
                        case 3:
                            indicator3.setSelected(true);
                            break;
                        case 4:
                            indicator4.setSelected(true);
                            break;
                    }
                    // The answer is stored on every change, whether by the user or by code, under
                    // adapter position minus 1, so a bind that sets the progress also writes it
                    // back.
                    mUserAnswers.put(getAdapterPosition() - 1, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            view.findViewById(R.id.btnUp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress = seekBar.getProgress();
                    // Steps stop at 0 and at the seek bar's maximum, so the buttons never push the
                    // progress out of range.
                    if(progress < seekBar.getMax()) {
                        seekBar.setProgress(progress + 1);
                    }
                }
            });


            view.findViewById(R.id.btnDown).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int progress = seekBar.getProgress();
                    if(progress > 0) {
                        seekBar.setProgress(progress - 1);
                    }
                }
            });

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each indicator or label sits in a LinearLayout whose tag holds the value as
                    // text. Setting the progress stores the answer through the change listener,
                    // and then the done listener gets the question index.
                    seekBar.setProgress(Integer.parseInt(((LinearLayout) view.getParent()).getTag().toString()));
                    if(mDoneListener != null) {
                        mDoneListener.onDone(getAdapterPosition() - 1);
                    }
                }
            };

            indicator0.setOnClickListener(listener);
            indicator1.setOnClickListener(listener);
            indicator2.setOnClickListener(listener);
            indicator3.setOnClickListener(listener);
            indicator4.setOnClickListener(listener);
            // The labels share this listener, so a tap on a label is handled like one on an
            // indicator, using the label's parent tag.
            view.findViewById(R.id.tvIndicator0).setOnClickListener(listener);
            view.findViewById(R.id.tvIndicator1).setOnClickListener(listener);
            view.findViewById(R.id.tvIndicator2).setOnClickListener(listener);
            view.findViewById(R.id.tvIndicator3).setOnClickListener(listener);
            view.findViewById(R.id.tvIndicator4).setOnClickListener(listener);
        }
    }
}
