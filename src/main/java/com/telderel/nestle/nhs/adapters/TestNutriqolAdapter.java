/*
 * Shows a questionnaire as a RecyclerView list on top of the rows the TestAdapter parent builds,
 * where each question row pairs an A prompt and a B prompt, each answered with one of three
 * buttons. Answers live in mUserAnswers, which maps a question index to the chosen option index
 * per part. Taps in a row's holder write into that map, and binding reads it back to restore the
 * buttons. A row stays covered by an overlay until the questions before it are reached. Finishing
 * both parts of a row refreshes the next row and tells the done listener.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.TestNutriqol;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

public class TestNutriqolAdapter extends TestAdapter {

    /**
     * Prompt texts from resources; the A and B lists are read with the same question index.
     */
    private List<String> mQuestionsA;
    private List<String> mQuestionsB;
    /**
     * Fixed row height from the caller, applied only when above zero, so the default -1 keeps the
     * layout's own height.
     */
    private int mHeight = -1;
    private OnAnswerDoneListener mDoneListener;
    /**
     * Question index (adapter position minus one) to part key (Defines.QUESTION_TYPE_A or
     * QUESTION_TYPE_B) to the chosen option 0 to 2. A key appears as soon as either part is
     * tapped, so a question can be half answered.
     */
    private TreeMap<Integer, HashMap<String, Integer>> mUserAnswers;

    public TestNutriqolAdapter(Context context, int height, String title,
                               String patientId, View.OnClickListener infoClickListener,
                               View.OnClickListener endListener, OnAnswerDoneListener doneListener) {

        super(context, title, patientId, infoClickListener, endListener);

        mQuestionsA = Arrays.asList(context.getResources().getStringArray(R.array.nutriqol_questions_a));
        mQuestionsB = Arrays.asList(context.getResources().getStringArray(R.array.nutriqol_questions_b));
        mHeight = height;
        mDoneListener = doneListener;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent builds its own row types; only the item type is handled below, and any other
        // type yields null.
        ViewHolder parentVH = super.onCreateViewHolder(parent, viewType);

        if(parentVH != null)
            return parentVH;

        switch (viewType) {
            case TYPE_ITEM:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_nutriqol, parent, false);
                if(mHeight > 0)
                    v.getLayoutParams().height = mHeight;
                return new QuestionViewHolder(v);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        super.onBindViewHolder(holder, position);

        switch (holder.getItemViewType()) {
            case TYPE_ITEM:

                QuestionViewHolder vh = (QuestionViewHolder) holder;
                // Adapter position 1 holds question index 0, so each question row sits one place
                // after its index.
                int pos = position - 1;

                if(pos == 0) {
                    vh.overlay.setVisibility(View.GONE);
                } else {
                    // A later question unlocks once the highest index with any answer is at most
                    // one behind it. For example, keys {0,1} give lastKey 1, so index 2 is open
                    // and index 3 stays covered.
                    if(mUserAnswers != null
                            && mUserAnswers.size() > 0
                            && mUserAnswers.lastKey() + 1 >= pos) {
                        vh.overlay.setVisibility(View.GONE);
                    } else {
                        vh.overlay.setVisibility(View.VISIBLE);
                    }
                }

                //Numero pregunta + Pregunta
                vh.questionNumber.setText(String.valueOf(pos + 1));
                // The tag carries the question index to the check listeners, since this holder is
                // reused for other rows.
                vh.questionNumber.setTag(pos);

                if(mQuestionsA.get(pos) != null)
                    vh.questionA.setText(mQuestionsA.get(pos));
                if(mQuestionsB.get(pos) != null)
                    vh.questionB.setText(mQuestionsB.get(pos));

                // Holders are recycled, so every button is reset before this row's answers are
                // restored; otherwise a previous row's choice would show through.
                vh.btnA1.setChecked(false);
                vh.btnA1.setEnabled(true);
                vh.btnA2.setChecked(false);
                vh.btnA2.setEnabled(true);
                vh.btnA3.setChecked(false);
                vh.btnA3.setEnabled(true);

                vh.btnB1.setChecked(false);
                vh.btnB1.setEnabled(true);
                vh.btnB2.setChecked(false);
                vh.btnB2.setEnabled(true);
                vh.btnB3.setChecked(false);
                vh.btnB3.setEnabled(true);


                //Respuestas Usuario
                if(mUserAnswers != null && mUserAnswers.containsKey(pos)) {
                    if(mUserAnswers.get(pos).containsKey(Defines.QUESTION_TYPE_A)) {
                        switch (mUserAnswers.get(pos).get(Defines.QUESTION_TYPE_A)) {
                            case 0: vh.btnA1.setChecked(true); break;
                            case 1: vh.btnA2.setChecked(true); break;
                            case 2: vh.btnA3.setChecked(true); break;
                        }
                    }
                    if(mUserAnswers.get(pos).containsKey(Defines.QUESTION_TYPE_B)) {
                        switch (mUserAnswers.get(pos).get(Defines.QUESTION_TYPE_B)) {
                            case 0: vh.btnB1.setChecked(true); break;
                            case 1: vh.btnB2.setChecked(true); break;
                            case 2: vh.btnB3.setChecked(true); break;
                        }
                    }
                }

                break;
        }
    }

    @Override
    public int getItemCount() {
        // There is one row per question, using the longer of the two prompt lists, plus two more
        // rows. The listeners subtract the same two so they never refresh past the last question.
        return Math.max(mQuestionsA.size(), mQuestionsB.size()) + 1 + 1;
    }

    @Override
    public void setAnswers(TreeMap<Integer, ?> answers) {

        // Skips the refresh when both the stored and the given answers are empty or null.
        if( (mUserAnswers == null || mUserAnswers.size() == 0) && (answers == null || answers.size() == 0) )
            return;

        // The given map itself is kept, so later taps edit the caller's map. The cast is
        // unchecked, so entries must really be maps of part key to option index.
        mUserAnswers = (TreeMap<Integer, HashMap<String, Integer>>) answers;
        notifyDataSetChanged();
    }

    @Override
    public TreeMap<Integer, HashMap<String, Integer>> getAnswers() {
        return mUserAnswers;
    }

    @Override
    public boolean allQuestionsAnswered() {
        // Every question needs a key, and getScore gives -1 when any of them lacks its A or B part.
        if(mUserAnswers == null ||
                !TestNutriqol.hasAllAnswers(mContext, mUserAnswers.size()) ||
                TestNutriqol.getScore(mUserAnswers) == -1) {
            return false;
        }

        return true;
    }

    /**
     * Holds one question row: its number, its two prompts, the three options of each part, and the
     * overlay that hides locked rows. Its listeners make each part's buttons act as a single
     * choice.
     */
    public class QuestionViewHolder extends ViewHolder {

        public TextView questionNumber;
        public TextView questionA;
        public TextView questionB;

        public CompoundButton btnA1;
        public CompoundButton btnA2;
        public CompoundButton btnA3;

        public CompoundButton btnB1;
        public CompoundButton btnB2;
        public CompoundButton btnB3;

        public View overlay;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            questionNumber = (TextView) itemView.findViewById(R.id.tvQuestionNumber);
            questionA = (TextView) itemView.findViewById(R.id.tvQuestionA);
            questionB = (TextView) itemView.findViewById(R.id.tvQuestionB);

            btnA1 = (CompoundButton) itemView.findViewById(R.id.btnAnswerA1);
            btnA2 = (CompoundButton) itemView.findViewById(R.id.btnAnswerA2);
            btnA3 = (CompoundButton) itemView.findViewById(R.id.btnAnswerA3);

            btnB1 = (CompoundButton) itemView.findViewById(R.id.btnAnswerB1);
            btnB2 = (CompoundButton) itemView.findViewById(R.id.btnAnswerB2);
            btnB3 = (CompoundButton) itemView.findViewById(R.id.btnAnswerB3);

            overlay = itemView.findViewById(R.id.disableOverlay);

            //Actualizar estado botones segun respuestas de usuario
            final CompoundButton.OnCheckedChangeListener listenerA = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a button turning on matters. It clears the group's other buttons, and
                    // disabling it stops the user toggling it off, so a part cannot go back to
                    // empty by tapping.
                    if(isChecked) {
                        changeGroupButtonsA(buttonView);
                        buttonView.setEnabled(false);

                        // isPressed separates a user tap from the programmatic setChecked calls
                        // made while binding, so restoring answers never writes them again.
                        if(buttonView.isPressed()) {
                            //Actualiza el usuario a las respuestas internas
                            if(mUserAnswers == null) {
                                mUserAnswers = new TreeMap<>();
                            }
                            if (!mUserAnswers.containsKey((int)questionNumber.getTag()))
                                mUserAnswers.put((int)questionNumber.getTag(), new HashMap<String, Integer>());
                            // The button's tag is parsed as the option index stored for part A.
                            mUserAnswers.get((int)questionNumber.getTag()).put(Defines.QUESTION_TYPE_A, Integer.valueOf(buttonView.getTag().toString()));

                            // With both parts chosen, the next question row is rebound so its
                            // overlay check sees the new key. The bound keeps it from refreshing
                            // the trailing row, and the done listener receives this row's adapter
                            // position.
                            if(hasAnswerDone()) {
                                if(getAdapterPosition() < getItemCount() - 1 - 1) {
                                    notifyItemChanged(getAdapterPosition() + 1);
                                }
                                if(mDoneListener != null)
                                    mDoneListener.onDone(getAdapterPosition());
                            }
                        }
                    }
                }
            };

            //Actualizar estado botones segun respuestas de usuario
            final CompoundButton.OnCheckedChangeListener listenerB = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Same flow as listenerA, but the option index is stored under the part B key.
                    if(isChecked) {
                        changeGroupButtonsB(buttonView);
                        buttonView.setEnabled(false);

                        if(buttonView.isPressed()) {
                            //Actualiza el usuario a las respuestas internas
                            if(mUserAnswers == null) {
                                mUserAnswers = new TreeMap<>();
                            }
                            if (!mUserAnswers.containsKey((int)questionNumber.getTag()))
                                mUserAnswers.put((int)questionNumber.getTag(), new HashMap<String, Integer>());
                            mUserAnswers.get((int)questionNumber.getTag()).put(Defines.QUESTION_TYPE_B, Integer.valueOf(buttonView.getTag().toString()));

                            if(hasAnswerDone()) {
                                if(getAdapterPosition() < getItemCount() - 1 - 1) {
                                    notifyItemChanged(getAdapterPosition() + 1);
                                }
                                if(mDoneListener != null)
                                    mDoneListener.onDone(getAdapterPosition());
                            }
                        }
                    }
                }
            };

            btnA1.setOnCheckedChangeListener(listenerA);
            btnA2.setOnCheckedChangeListener(listenerA);
            btnA3.setOnCheckedChangeListener(listenerA);

            btnB1.setOnCheckedChangeListener(listenerB);
            btnB2.setOnCheckedChangeListener(listenerB);
            btnB3.setOnCheckedChangeListener(listenerB);
        }

        /**
         * Unchecks and re-enables the part A buttons other than the given one, and leaves the
         * given one untouched.
         */
        private void changeGroupButtonsA(CompoundButton excludeButton) {
            if(excludeButton != btnA1) {
                btnA1.setChecked(false);
                btnA1.setEnabled(true);
            }
            if(excludeButton != btnA2) {
                btnA2.setChecked(false);
                btnA2.setEnabled(true);
            }
            if(excludeButton != btnA3) {
                btnA3.setChecked(false);
                btnA3.setEnabled(true);
            }
        }

        private void changeGroupButtonsB(CompoundButton excludeButton) {
            if(excludeButton != btnB1) {
                btnB1.setChecked(false);
                btnB1.setEnabled(true);
            }
            if(excludeButton != btnB2) {
                btnB2.setChecked(false);
                btnB2.setEnabled(true);
            }
            if(excludeButton != btnB3) {
                btnB3.setChecked(false);
                btnB3.setEnabled(true);
            }
        }

        /**
         * True only when each part has a checked button.
         */
        private boolean hasAnswerDone() {

            if( (btnA1.isChecked() || btnA2.isChecked() || btnA3.isChecked())
                    && (btnB1.isChecked() || btnB2.isChecked() || btnB3.isChecked()) ) {
                return true;
            }

            return false;
        }
    }
}
