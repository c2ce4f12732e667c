/*
 * Drives a scrolling intake questionnaire: a header row, one row per question from the
 * questions_intake string array, and a footer row with a button. getItemViewType maps each adapter
 * position to a row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * restores each row's controls from mUserAnswers. The holders' click and check listeners write
 * answers back into mUserAnswers through the addAnswer helpers, keyed by question index (adapter
 * position minus one for the header). Answering a Yes/No question refreshes the next row so its
 * disabling overlay is lifted, which makes the questions unlock in order.
 */
package com.telderel.nestle.nhs.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telderel.nestle.nhs.Defines;
import com.telderel.nestle.nhs.R;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.TestIntake;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class TestIntakeAdapter extends TestAdapter {

    /**
     * Values chosen so they do not collide with the header and footer view types the base adapter
     * handles in its own onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_ITEM_CONSUMPTION = 4,
            TYPE_ITEM_SUPPLEMENTS = 5,
            TYPE_ITEM_HYDRATION = 6,
            TYPE_FOOTER_CUSTOM = 7;

    /**
     * Formats hydration totals in litres with two decimals, for example 75 becomes "0.75".
     */
    private DecimalFormat mDecimalFormat;
    private List<String> mQuestions;
    /**
     * Answers keyed by question index, starting at 0 for the first question. It stays null until
     * setAnswers receives data or the first answer is recorded.
     */
    private TreeMap<Integer, Answer> mUserAnswers;
    /**
     * Told the adapter position of a consumption row once it has a Yes or No answer. Supplements
     * rows do not call it.
     */
    private OnAnswerDoneListener mDoneListener;

    public TestIntakeAdapter(Context context, String header, String subheader, int layoutHeader,
                             View.OnClickListener headerClickListener, View.OnClickListener buttonListener, OnAnswerDoneListener mDoneListener) {
        super(context, header, subheader, layoutHeader, headerClickListener, buttonListener);

        // The question texts fix both the row count and each row's title, so the array order must
        // match the fixed index layout used in getItemViewType.
        this.mQuestions = Arrays.asList(context.getResources().getStringArray(R.array.questions_intake));
        this.mDoneListener = mDoneListener;
        mDecimalFormat = new DecimalFormat("##0.00");
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return TYPE_HEADER;

        // The last position is always the footer, because getItemCount adds one row after the
        // questions.
        if (position >= getItemCount() - 1)
            return TYPE_FOOTER_CUSTOM;
        // Turns the adapter position into a question index: adapter position 5 becomes index 4, a
        // supplements row.
        position--;

        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                return TYPE_ITEM_CONSUMPTION;
            case 4:
                return TYPE_ITEM_SUPPLEMENTS;
            case 5:
                return TYPE_ITEM_HYDRATION;
            default:
                // Indices past 5 have no layout here, so onCreateViewHolder returns null for them.
                return -1;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The base class builds the header and its other shared holders. A non-null result means
        // this view type is not one of this adapter's own kinds.
        ViewHolder holder = super.onCreateViewHolder(viewGroup, viewType);
        if (holder != null)
            return holder;

        View itemView;
        switch (viewType) {
            case TYPE_ITEM_CONSUMPTION:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_question_intake_consumption, viewGroup, false);
                return new QuestionConsumptionViewHolder(itemView);

            case TYPE_ITEM_SUPPLEMENTS:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_question_intake_supplements, viewGroup, false);
                return new QuestionSummplementsViewHolder(itemView);

            case TYPE_ITEM_HYDRATION:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_question_intake_hydration, viewGroup, false);
                return new QuestionHydrationViewHolder(itemView);

            case TYPE_FOOTER_CUSTOM:
                itemView = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.item_test_footer_button_text, viewGroup, false);
                // Uses the base FooterViewHolder class, but with a layout that has both a button
                // and text.
                return new FooterViewHolder(itemView);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The base bind runs first for every row, and the switch below then fills only this
        // adapter's own question kinds.
        super.onBindViewHolder(viewHolder, i);
        // Question index for this row, the same key used in mUserAnswers.
        int position = i - 1;
        int value;
        ViewGroup vgData;

        switch (viewHolder.getItemViewType()) {
            case TYPE_ITEM_CONSUMPTION:
                value = 0;
                boolean btnConsumedNo = false, btn25 = false, btn50 = false, btn75 = false, btn100 = false;

                QuestionConsumptionViewHolder holder = ((QuestionConsumptionViewHolder) viewHolder);
                // The first question is always open. A later row opens once the highest answered
                // index is at most one below it: with answers keyed 0 and 1, lastKey is 1, so
                // index 2 opens and index 3 keeps its overlay.
                if (position == 0)
                    holder.overlay.setVisibility(View.GONE);
                else {
                    if (mUserAnswers != null && mUserAnswers.size() > 0 && mUserAnswers.lastKey() + 1 >= position)
                        holder.overlay.setVisibility(View.GONE);
                    else
                        holder.overlay.setVisibility(View.VISIBLE);
                }

                holder.tvTitle.setText(mQuestions.get(position));
                if (mUserAnswers != null && mUserAnswers.containsKey(position)) {
                    // Portion buttons fill cumulatively: a stored 75 checks 25, 50 and 75 but not
                    // 100. Any other number, including 0, leaves all four unchecked.
                    switch (mUserAnswers.get(position).number) {
                        case 25:
                            btn25 = true;
                            break;
                        case 50:
                            btn25 = btn50 = true;
                            break;
                        case 75:
                            btn25 = btn50 = btn75 = true;
                            break;
                        case 100:
                            btn25 = btn50 = btn75 = btn100 = true;
                            break;
                    }
                    // extra1 holds the Yes/No answer as text: "true" selects Yes, any other
                    // non-empty text selects No, and empty leaves both off.
                    if (!TextUtils.isEmpty(mUserAnswers.get(position).extra1))
                        if (mUserAnswers.get(position).extra1.equals(String.valueOf(true)))
                            value = 1;
                        else
                            btnConsumedNo = true;
                }

                // Every button is set on each bind because recycled holders keep the checked state
                // from the row they last showed.
                holder.btn25.setChecked(btn25);
                holder.btn50.setChecked(btn50);
                holder.btn75.setChecked(btn75);
                holder.btn100.setChecked(btn100);
                // These setChecked calls are not user presses, so the listener's isPressed check
                // stops them from recording answers again.
                holder.btnYes.setChecked(value != 0);
                holder.btnNo.setChecked(btnConsumedNo);
                break;

            case TYPE_ITEM_SUPPLEMENTS:
                value = 0;
                String comments = "";
                boolean btnSupplementsNo = false;

                QuestionSummplementsViewHolder holderSupplements = ((QuestionSummplementsViewHolder) viewHolder);
                if (position == 0)
                    holderSupplements.overlay.setVisibility(View.GONE);
                else {
                    if (mUserAnswers != null && mUserAnswers.size() > 0 && mUserAnswers.lastKey() + 1 >= position)
                        holderSupplements.overlay.setVisibility(View.GONE);
                    else
                        holderSupplements.overlay.setVisibility(View.VISIBLE);
                }

                holderSupplements.tvTitle.setText(mQuestions.get(position));
                if (mUserAnswers != null && mUserAnswers.containsKey(position)) {
                    // extra2 stores the free-text supplements comment.
                    if (!TextUtils.isEmpty(mUserAnswers.get(position).extra2))
                        comments = mUserAnswers.get(position).extra2;
                    if (!TextUtils.isEmpty(mUserAnswers.get(position).extra1))
                        if (mUserAnswers.get(position).extra1.equals(String.valueOf(true)))
                            value = 1;
                        else
                            btnSupplementsNo = true;
                }

                holderSupplements.btnYes.setChecked(value != 0);
                holderSupplements.btnNo.setChecked(btnSupplementsNo);
                // The watcher is detached while the stored text is put back, so that setText does
                // not fire afterTextChanged and write the text again under this holder's position.
                // It is then reattached for real typing.
                holderSupplements.etComments.removeTextChangedListener(holderSupplements.twComments);
                holderSupplements.etComments.setText(comments);
                holderSupplements.etComments.addTextChangedListener(holderSupplements.twComments);
                break;

            case TYPE_ITEM_HYDRATION:
                value = 0;
                QuestionHydrationViewHolder holderHydration = ((QuestionHydrationViewHolder) viewHolder);
                if (position == 0)
                    holderHydration.overlay.setVisibility(View.GONE);
                else {
                    if (mUserAnswers != null && mUserAnswers.size() > 0 && mUserAnswers.lastKey() + 1 >= position)
                        holderHydration.overlay.setVisibility(View.GONE);
                    else
                        holderHydration.overlay.setVisibility(View.VISIBLE);
                }

                holderHydration.tvTitle.setText(mQuestions.get(position));
                // For hydration, number holds the total in glass units of 25, so 3 glasses are
                // stored as 75.
                if (mUserAnswers != null && mUserAnswers.containsKey(position))
                    value = mUserAnswers.get(position).number;

                // Walks the sibling glasses through btn1's parent. Each glass's tag is its glass
                // number, so with value 75, glasses tagged 1 to 3 are fully opaque and the rest
                // are dimmed.
                vgData = ((ViewGroup) holderHydration.btn1.getParent());
                for (int y = 0; y < vgData.getChildCount(); y++)
                    if (vgData.getChildAt(y) instanceof ImageView)
                        if (!TextUtils.isEmpty(vgData.getChildAt(y).getTag().toString()))
                            if (Integer.parseInt(vgData.getChildAt(y).getTag().toString()) * 25 <= value)
                                vgData.getChildAt(y).setAlpha(1f);
                            else
                                vgData.getChildAt(y).setAlpha(0.5f);

                // The large glass icon is dimmed only when nothing has been drunk.
                holderHydration.ivGlass.setAlpha(value > 0 ? 1f : 0.5f);
                // value 75 gives 0.75 and shows "0.75 l". Ten glasses at most give 250, shown as
                // "2.50 l".
                holderHydration.tvIndicator.setText(mDecimalFormat.format(value / 100f) + " l");
                break;
        }
    }

    @Override
    public int getItemCount() {
        // One row for each question, plus the header and the footer.
        return mQuestions.size() + 1 + 1;
    }

    @Override
    public void setAnswers(TreeMap<Integer, ?> treeMap) {
        // When there were no answers before and the new map is also empty or null, nothing
        // changes, so the full refresh is skipped.
        if ((mUserAnswers == null || mUserAnswers.size() == 0) &&
                (treeMap == null || treeMap.size() == 0))
            return;

        // Keeps a reference to the caller's map and rebinds every row, so its checks, texts and
        // overlays show the new answers.
        mUserAnswers = (TreeMap<Integer, Answer>) treeMap;
        notifyDataSetChanged();
    }

    @Override
    public TreeMap<Integer, Answer> getAnswers() {
        return mUserAnswers;
    }

    @Override
    public boolean allQuestionsAnswered() {
        // Completeness is decided by TestIntake.hasAllAnswers. Until any answer exists, the result
        // is false.
        if (mUserAnswers != null)
            return TestIntake.hasAllAnswers(mContext, mUserAnswers);
        return false;
    }

    /**
     * Records a portion or glass total. An existing Answer keeps its Yes/No and comment fields,
     * and a new Answer starts with both of them null.
     */
    private void addAnswerNumber(int position, int number) {
        if (mUserAnswers == null)
            mUserAnswers = new TreeMap<>();

        // getQuestionType expects an adapter position, so the header offset is added back to the
        // question index.
        String questionType = getQuestionType(position + 1);
        if (mUserAnswers.containsKey(position))
            mUserAnswers.get(position).number = number;
        else
            mUserAnswers.put(position, new Answer(number, null, null, questionType, position));
    }

    /**
     * Stores the Yes/No choice as the text "true" or "false" in extra1, which onBindViewHolder
     * compares against String.valueOf(true).
     */
    private void addAnswerBoolean(int position, boolean value) {
        if (mUserAnswers == null)
            mUserAnswers = new TreeMap<>();

        String questionType = getQuestionType(position + 1);
        if (mUserAnswers.containsKey(position))
            mUserAnswers.get(position).extra1 = String.valueOf(value);
        else
            mUserAnswers.put(position, new Answer(0, String.valueOf(value), null, questionType, position));
    }

    /**
     * Empty text is ignored, so it neither creates an Answer nor changes a stored extra2.
     */
    private void addAnswerString(int position, String value) {
        if (TextUtils.isEmpty(value))
            return;

        String questionType = getQuestionType(position + 1);
        if (mUserAnswers == null)
            mUserAnswers = new TreeMap<>();

        if (mUserAnswers.containsKey(position))
            mUserAnswers.get(position).extra2 = value;
        else
            mUserAnswers.put(position, new Answer(0, null, value, questionType, position));
    }

    /**
     * Takes an adapter position, not a question index. Header, footer and unknown rows return
     * null.
     */
    private String getQuestionType(int position) {
        switch (getItemViewType(position)) {
            case TYPE_ITEM_CONSUMPTION:
                return Defines.QUESTION_INTAKE_TYPE_CONSUMPTION;
            case TYPE_ITEM_SUPPLEMENTS:
                return Defines.QUESTION_INTAKE_TYPE_SUPPLEMENTS;
            case TYPE_ITEM_HYDRATION:
                return Defines.QUESTION_INTAKE_TYPE_HYDRATION;
        }

        return null;
    }

    /**
     * Hydration row: ten glass images, each tagged with its glass number, set the amount drunk in
     * steps of 25.
     */
    public class QuestionHydrationViewHolder extends ViewHolder {
        public ImageView ivGlass;
        public ImageView btn1;
        public ImageView btn2;
        public ImageView btn3;
        public ImageView btn4;
        public ImageView btn5;
        public ImageView btn6;
        public ImageView btn7;
        public ImageView btn8;
        public ImageView btn9;
        public ImageView btn10;
        public TextView tvIndicator;
        public TextView tvTitle;
        public View overlay;

        public QuestionHydrationViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvQuestionTitle);
            tvIndicator = itemView.findViewById(R.id.tvTotalGlasses);
            ivGlass = itemView.findViewById(R.id.ivGlassIndicator);
            btn1 = itemView.findViewById(R.id.btnGlass1);
            btn2 = itemView.findViewById(R.id.btnGlass2);
            btn3 = itemView.findViewById(R.id.btnGlass3);
            btn4 = itemView.findViewById(R.id.btnGlass4);
            btn5 = itemView.findViewById(R.id.btnGlass5);
            btn6 = itemView.findViewById(R.id.btnGlass6);
            btn7 = itemView.findViewById(R.id.btnGlass7);
            btn8 = itemView.findViewById(R.id.btnGlass8);
            btn9 = itemView.findViewById(R.id.btnGlass9);
            btn10 = itemView.findViewById(R.id.btnGlass10);
            overlay = itemView.findViewById(R.id.disableOverlay);

            // One listener serves all ten glasses. It works out the total from the tapped glass's
            // tag and redraws the row by alpha, the same way onBindViewHolder does.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value;

                    ViewGroup vgData;
                    // Tapping glass 1 while it is the only lit glass (glass 1 opaque and glass 2
                    // dimmed) clears the row to zero, so an answer of one glass can be undone.
                    if (v.getTag().equals("1") && v.getAlpha() == 1f && btn2.getAlpha() == 0.5f) {
                        value = 0;
                        vgData = ((ViewGroup) v.getParent());
                        for (int y = 0; y < vgData.getChildCount(); y++)
                            if (vgData.getChildAt(y) instanceof ImageView)
                                if (!TextUtils.isEmpty(vgData.getChildAt(y).getTag().toString()))
                                    vgData.getChildAt(y).setAlpha(0.5f);
                    } else {
                        // A glass tagged 4 gives 100 and lights glasses 1 to 4.
                        value = Integer.parseInt(v.getTag().toString()) * 25;

                        vgData = ((ViewGroup) v.getParent());
                        for (int y = 0; y < vgData.getChildCount(); y++)
                            if (vgData.getChildAt(y) instanceof ImageView)
                                if (!TextUtils.isEmpty(vgData.getChildAt(y).getTag().toString()))
                                    if (Integer.parseInt(vgData.getChildAt(y).getTag().toString()) <= Integer.parseInt(v.getTag().toString()))
                                        vgData.getChildAt(y).setAlpha(1f);
                                    else
                                        vgData.getChildAt(y).setAlpha(0.5f);
                    }

                    // Saves at once by adapter position minus the header. Unlike the Yes/No rows,
                    // this neither unlocks the next row nor tells mDoneListener.
                    addAnswerNumber(getAdapterPosition() - 1, value);
                    ivGlass.setAlpha(value > 0 ? 1f : 0.5f);
                    tvIndicator.setText(mDecimalFormat.format(value / 100f) + " l");
                }
            };
            btn1.setOnClickListener(listener);
            btn2.setOnClickListener(listener);
            btn3.setOnClickListener(listener);
            btn4.setOnClickListener(listener);
            btn5.setOnClickListener(listener);
            btn6.setOnClickListener(listener);
            btn7.setOnClickListener(listener);
            btn8.setOnClickListener(listener);
            btn9.setOnClickListener(listener);
            btn10.setOnClickListener(listener);
        }
    }

    /**
     * Supplements row: a Yes/No pair plus a comments field whose text is saved as the user types.
     */
    public class QuestionSummplementsViewHolder extends ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public ToggleButton btnYes;
        public ToggleButton btnNo;
        public EditText etComments;
        public TextView tvTitle;
        public TextWatcher twComments;
        public View overlay;

        public QuestionSummplementsViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvQuestionTitle);
            etComments = itemView.findViewById(R.id.etSupplements);
            btnYes = itemView.findViewById(R.id.btnSupplementsYes);
            btnNo = itemView.findViewById(R.id.btnSupplementsNo);
            overlay = itemView.findViewById(R.id.disableOverlay);
            twComments = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit overwrites extra2 with the full current text.
                    addAnswerString(getAdapterPosition() - 1, s.toString());
                }
            };
            btnYes.setOnCheckedChangeListener(this);
            btnNo.setOnCheckedChangeListener(this);
        }

        /**
         * True once either toggle is on. onCheckedChanged uses it to decide whether to unlock the
         * next question.
         */
        private boolean hasAnswerDone() {
            return btnYes.isChecked() || btnNo.isChecked();
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A checked toggle is disabled, so the user cannot uncheck it directly. It is released
            // only when the other toggle is picked and unchecks it.
            buttonView.setEnabled(!isChecked);
            // Only real taps record answers. Checks made during binding, or by the other toggle's
            // handler, are not pressed and are skipped.
            if (isChecked && buttonView.isPressed()) {
                // Tag "1" marks Yes and "0" marks No. Checking one unchecks the other, so at most
                // one stays on.
                switch (buttonView.getTag().toString()) {
                    case "1":
                        btnNo.setChecked(false);
                        break;
                    case "0":
                        btnYes.setChecked(false);
                        break;
                }

                // Saves true for Yes and false for No.
                addAnswerBoolean(getAdapterPosition() - 1, buttonView.getTag().toString().equals("1"));

                // Enable next question button
                if (hasAnswerDone() && getAdapterPosition() < getItemCount() - 1 - 1)
                    notifyItemChanged(getAdapterPosition() + 1);
            }
        }
    }

    /**
     * Consumption row: cumulative portion toggles for 25, 50, 75 and 100 plus a Yes/No pair.
     */
    public class QuestionConsumptionViewHolder extends ViewHolder implements CompoundButton.OnCheckedChangeListener {
        public TextView tvTitle;
        public ToggleButton btn25;
        public ToggleButton btn50;
        public ToggleButton btn75;
        public ToggleButton btn100;
        public ToggleButton btnYes;
        public ToggleButton btnNo;
        public View overlay;

        public QuestionConsumptionViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvQuestionTitle);
            btn25 = itemView.findViewById(R.id.btnIntake25);
            btn50 = itemView.findViewById(R.id.btnIntake50);
            btn75 = itemView.findViewById(R.id.btnIntake75);
            btn100 = itemView.findViewById(R.id.btnIntake100);
            btnYes = itemView.findViewById(R.id.btnConsumedYes);
            btnNo = itemView.findViewById(R.id.btnConsumedNo);
            overlay = itemView.findViewById(R.id.disableOverlay);

            // Choosing 100 implies the item was consumed, so Yes is set as well. setYesNoAnswer is
            // called directly because this programmatic check is not a press and onCheckedChanged
            // would skip it.
            btn100.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn25.setChecked(true);
                    btn75.setChecked(true);
                    btn50.setChecked(true);
                    btn100.setChecked(true);
                    addAnswerNumber(getAdapterPosition() - 1, 100);

                    btnNo.setChecked(false);
                    btnYes.setChecked(true);
                    setYesNoAnswer(btnYes);
                }
            });
            // Each portion handler checks every button up to its own amount and unchecks those
            // above it, so 75 leaves 25, 50 and 75 on.
            btn75.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn100.setChecked(false);
                    btn25.setChecked(true);
                    btn50.setChecked(true);
                    btn75.setChecked(true);
                    addAnswerNumber(getAdapterPosition() - 1, 75);
                }
            });
            btn50.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn100.setChecked(false);
                    btn75.setChecked(false);
                    btn25.setChecked(true);
                    btn50.setChecked(true);
                    addAnswerNumber(getAdapterPosition() - 1, 50);
                }
            });
            // Unlike the other portions, 25 toggles: tapping it when 25 is already stored clears
            // all portions and stores 0.
            btn25.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn100.setChecked(false);
                    btn75.setChecked(false);
                    btn50.setChecked(false);

                    boolean checked = true;
                    if (mUserAnswers != null && mUserAnswers.containsKey(getAdapterPosition() - 1) && mUserAnswers.get(getAdapterPosition() - 1).number == 25)
                        checked = false;

                    btn25.setChecked(checked);
                    addAnswerNumber(getAdapterPosition() - 1, checked ? 25 : 0);
                }
            });
            btnYes.setOnCheckedChangeListener(this);
            btnNo.setOnCheckedChangeListener(this);
        }

        private boolean hasAnswerDone() {
            return btnYes.isChecked() || btnNo.isChecked();
        }

        /**
         * Same rule as the supplements row: a checked toggle becomes disabled, and only user
         * presses are saved.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.setEnabled(!isChecked);
            if (isChecked && buttonView.isPressed())
                setYesNoAnswer(buttonView);
        }

        /**
         * Shared by user presses and the 100 button. It makes the pair exclusive, stores the
         * choice, and once an answer exists it unlocks the next question and notifies
         * mDoneListener.
         */
        private void setYesNoAnswer(CompoundButton buttonView) {
            switch (buttonView.getTag().toString()) {
                case "1":
                    btnNo.setChecked(false);
                    break;
                case "0":
                    btnYes.setChecked(false);
                    break;
            }

            addAnswerBoolean(getAdapterPosition() - 1, buttonView.getTag().toString().equals("1"));

            // Enable next question button
            if (hasAnswerDone()) {
                // The bound excludes the footer: with 6 questions there are 8 items, so only
                // positions below 6 refresh the next row, and the next row is always a question.
                if (getAdapterPosition() < getItemCount() - 1 - 1)
                    notifyItemChanged(getAdapterPosition() + 1);

                if (mDoneListener != null)
                    mDoneListener.onDone(getAdapterPosition());
            }
        }
    }
}
