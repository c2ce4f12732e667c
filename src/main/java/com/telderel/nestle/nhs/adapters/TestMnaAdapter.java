/*
 * Presents an MNA questionnaire as a list with one row before the questions, one row per question
 * and a footer. Each question row embeds a TestMnaAnswersAdapter list of its options. Chosen
 * options live in mUserAnswers, keyed by zero-based question index with the option index as value.
 * The map is seeded from the patient's IMC at construction, merged in by setAnswers and updated on
 * each tap. A question row is covered by an overlay until the question before it, or a later one,
 * is answered, and each tap refreshes the next row and reports to the OnAnswerDoneListener.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestImc;
import com.telderel.nestle.nhs.models.TestMna;

import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class TestMnaAdapter extends TestAdapter {

    private List<String> mQuestions;
    /**
     * Option lists keyed by zero-based question index, loaded from the array resources named
     * answers<N>_mna, where N is the index plus one.
     */
    private TreeMap<Integer, List<String>> mAnswers;
    private OnAnswerDoneListener mDoneListener;

    /**
     * Maps zero-based question index to chosen option index; the nested answer adapters write into
     * it through their click listener, and getAnswers returns it as-is.
     */
    private TreeMap<Integer, Integer> mUserAnswers;

    /**
     * Fixed row height in pixels for question rows; only values above zero override the layout
     * height.
     */
    private int mHeight = -1;

    public TestMnaAdapter(Context context, int height, String title, String subtitle, View.OnClickListener infoClickListener, View.OnClickListener endClickListener, OnAnswerDoneListener onDoneListener) {
        super(context, title, subtitle, infoClickListener, endClickListener);
        mQuestions = Arrays.asList(context.getResources().getStringArray(R.array.questions_mna));

        mAnswers = new TreeMap<>();
        for (int i=0; i < mQuestions.size(); i++) {
            // Question index 0 looks up answers1_mna, index 1 looks up answers2_mna, and so on.
            int resId = context.getResources().getIdentifier("answers" + (i + 1) + "_mna", "array" ,context.getApplicationContext().getPackageName());
            if (resId > -1)
                mAnswers.put(i, Arrays.asList(context.getResources().getStringArray(resId)));
        }

        mHeight = height;
        mDoneListener = onDoneListener;
        mUserAnswers = new TreeMap<>();
        // Runs after mUserAnswers is created, since it may store the IMC-derived answer into it.
        addImcAnswer();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // A non-null holder means the TestAdapter superclass handles this view type, so only
        // question rows are built here.
        if (holder != null) return holder;

        switch (viewType) {
            case TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_mna, parent, false);
                if (mHeight > 0)
                    view.getLayoutParams().height = mHeight;
                holder = new QuestionViewHolder(view);
                break;
            }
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
            case TYPE_ITEM: {
                // Adapter position 1 is the first question, so subtracting one gives the question
                // index.
                int pos = position - 1;
                QuestionViewHolder questionHolder = (QuestionViewHolder) holder;

                if (pos == 0) {
                    questionHolder.overlay.setVisibility(View.GONE);
                } else {
                    // A question is unlocked when its index is at most one past the highest
                    // answered index. With answers for 0 to 2, question 3 is open and question 4
                    // is covered. Once the IMC answer at index 5 is stored, questions 0 to 6 start
                    // open.
                    if (mUserAnswers == null || mUserAnswers.size() <= 0 || mUserAnswers.lastKey() + 1 < pos) {
                        questionHolder.overlay.setVisibility(View.VISIBLE);
                    } else {
                        questionHolder.overlay.setVisibility(View.GONE);
                    }
                }

                questionHolder.questionNumber.setText(String.valueOf(pos + 1));
                questionHolder.question.setText(mQuestions.get(pos));
                ((TestMnaAnswersAdapter) questionHolder.rvAnswers.getAdapter()).setData(pos, mAnswers.get(pos));
                // Rebinding always sets the selection, so a recycled holder never shows another
                // question's choice.
                if (mUserAnswers != null && mUserAnswers.containsKey(pos))
                    ((TestMnaAnswersAdapter) questionHolder.rvAnswers.getAdapter()).setSelectedItem(mUserAnswers.get(pos));
                else
                    ((TestMnaAnswersAdapter) questionHolder.rvAnswers.getAdapter()).setSelectedItem(-1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row before the questions plus one footer row.
        return 1 + mQuestions.size() + 1;
    }

    @Override
    public void setAnswers(TreeMap<Integer, ?> answers) {
        // Skips the redraw when nothing is stored and nothing new arrives.
        if ((mUserAnswers == null || mUserAnswers.size() == 0) && (answers == null || answers.size() == 0)) return;
        // Merges rather than replaces, so an IMC-derived answer at index 5 stays unless the
        // incoming map has its own.
        if (answers != null)
            mUserAnswers.putAll((TreeMap<? extends Integer, ? extends Integer>) answers);
        notifyDataSetChanged();
    }

    @Override
    public TreeMap<Integer, Integer> getAnswers() {
        return mUserAnswers;
    }

    @Override
    public boolean allQuestionsAnswered() {
        // Only the number of stored answers is passed to TestMna.hasAllAnswers.
        return mUserAnswers != null && TestMna.hasAllAnswers(mContext, mUserAnswers.size());
    }

    /**
     * Maps the IMC score to the option index for question index 5: below 19 gives 0, 19 up to 21
     * gives 1, 21 up to 23 gives 2, and anything else gives 3. For example, 22.0 gives 2. Nothing
     * is stored unless the patient's isDone is true.
     */
    private void addImcAnswer() {
        if (Patient.getInstance().isDone()) {
            double imc = TestImc.getScore(Patient.getInstance().weightNow, Patient.getInstance().height);
            int answer = 0;
            if (imc < 19)
                answer = 0;
            else if (imc >= 19 && imc < 21)
                answer = 1;
            else if (imc >= 21 && imc < 23)
                answer = 2;
            else
                answer = 3;
            mUserAnswers.put(5, answer);
        }
    }

    public class QuestionViewHolder extends ViewHolder {
        public TextView questionNumber;
        public TextView question;
        public RecyclerView rvAnswers;
        public View overlay;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            questionNumber = (TextView) itemView.findViewById(R.id.tvQuestionNumber);
            question = (TextView) itemView.findViewById(R.id.tvQuestion);
            overlay = itemView.findViewById(R.id.disableOverlay);
            rvAnswers = (RecyclerView) itemView.findViewById(R.id.rvAnswers);

            // Each holder builds its own answer list and adapter once; binding only swaps its
            // data.
            final LinearLayoutManager llm = new LinearLayoutManager(mContext);
            llm.setOrientation(LinearLayoutManager.VERTICAL);

            rvAnswers.setItemAnimator(null);
            rvAnswers.setLayoutManager(llm);
            // The options are laid out in full inside the outer list instead of scrolling on their
            // own.
            rvAnswers.setNestedScrollingEnabled(false);

            // The adapter starts empty; setData fills it when the row is bound.
            TestMnaAnswersAdapter adapter = new TestMnaAnswersAdapter(null, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mUserAnswers == null)
                        mUserAnswers = new TreeMap<>();
                    // The tapped option index becomes the answer for this row's question index.
                    mUserAnswers.put(getAdapterPosition() - 1, position);
                    // getItemCount() - 3 equals the index of the last question, so answering the
                    // last question refreshes no following row. Otherwise adapter position pos + 2
                    // is the next question's row.
                    int pos = getAdapterPosition() - 1;
                    // refresh the following question so its overlay is updated
                    if (pos < getItemCount() - 1 - 1 - 1)
                        notifyItemChanged(pos + 1 + 1);
                    // The listener receives the question index just answered.
                    if (mDoneListener != null)
                        mDoneListener.onDone(pos);
                }
            });
            rvAnswers.setAdapter(adapter);
        }
    }
}
