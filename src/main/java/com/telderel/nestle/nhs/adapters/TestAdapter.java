/*
 * Lays out a question list as a header at position 0, one row per question, and a footer at the
 * last position. The base class creates and binds only the header and footer; for item rows
 * onCreateViewHolder returns null, so a subclass calls it first and builds its own holder when the
 * result is null. The header shows the title, with a registered sign raised and shrunk, and the
 * patient id. The header's optional info button and the footer's end button forward clicks to the
 * listeners given at construction, and subclasses own answer storage through the abstract methods.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.telderel.nestle.nhs.R;

import java.util.TreeMap;

public abstract class TestAdapter extends RecyclerView.Adapter<TestAdapter.ViewHolder> {
    protected static final int TYPE_HEADER = 0;
    protected static final int TYPE_ITEM   = 1;
    protected static final int TYPE_FOOTER = 2;

    private int mLayoutHeader;

    protected Context mContext;

    private String mTitle;
    private String mPatientId;

    private View.OnClickListener mInfoClickListener;
    private View.OnClickListener mEndClickListener;

    public TestAdapter(Context context, String title, String patientId,
                       View.OnClickListener infoClickListener,
                       View.OnClickListener endClickListener) {
        // Uses the default header layout; the second constructor lets a subclass supply its own,
        // which may lack the info button.
        this(context, title, patientId, R.layout.item_test_header,
                infoClickListener, endClickListener);
    }

    public TestAdapter(Context context, String title, String patientId, int layoutHeader,
                       View.OnClickListener infoClickListener,
                       View.OnClickListener endClickListener) {
        mContext       = context;
        mTitle         = title;
        mPatientId     = patientId;
        mInfoClickListener = infoClickListener;
        mEndClickListener = endClickListener;
        mLayoutHeader  = layoutHeader;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_HEADER;
        }
        // If getItemCount is 12, position 0 is the header, 11 the footer and 1 to 10 are items; a
        // count of 2 leaves only header and footer.
        if(position >= getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(mLayoutHeader, parent, false);
                return new HeaderViewHolder(view);
            case TYPE_FOOTER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_footer, parent, false);
                return new FooterViewHolder(view);
            case TYPE_ITEM:
                // This is the responsibility of subclasses, since the layouts may vary greatly
                return null;
        }

        // This line should never be reached
        return null;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_HEADER: {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

                // Only the first ® is styled: for the title "ABC® test" the index is 3, and both
                // spans cover 3 to 4, lifting that one character and drawing it at 70% size.
                int registeredSignPos = mTitle.indexOf("®");
                if(registeredSignPos > -1) {
                    SpannableStringBuilder str =
                            new SpannableStringBuilder(mTitle);
                    SuperscriptSpan ss1 = new SuperscriptSpan();
                    str.setSpan(ss1, registeredSignPos, registeredSignPos+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    RelativeSizeSpan rss = new RelativeSizeSpan(0.7f);
                    str.setSpan(rss, registeredSignPos, registeredSignPos+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    headerViewHolder.title.setText(str);
                } else {
                    headerViewHolder.title.setText(mTitle);
                }

                ((View) headerViewHolder.patientId.getParent()).setVisibility(View.VISIBLE);
                // The parent of the id view is made visible just above, so the id row shows
                // whatever visibility the layout gave it.
                headerViewHolder.patientId.setText(mPatientId);
                break;
            }
            case TYPE_FOOTER:
                break;
            case TYPE_ITEM:
                break;
        }
    }

    public abstract boolean allQuestionsAnswered();
    /**
     * setAnswers takes a map keyed by question index, and getAnswers returns one in the same form.
     */
    public abstract void setAnswers(TreeMap<Integer, ?> answers);
    public abstract <T> TreeMap<Integer, T> getAnswers();

    public String getTitle() {
        return mTitle;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        public TextView title;
        public TextView patientId;
        public ImageButton btnInfo;

        public HeaderViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvTestTitle);
            patientId = (TextView) view.findViewById(R.id.tvTestPatientId);
            // The info button is looked up and wired only when the header layout has one;
            // otherwise btnInfo stays null.
            if(view.findViewById(R.id.btnTestInfo) != null) {
                btnInfo = (ImageButton) view.findViewById(R.id.btnTestInfo);
                btnInfo.setOnClickListener(mInfoClickListener);
            }
        }
    }

    public class FooterViewHolder extends ViewHolder {
        public View btnEnd;

        public FooterViewHolder(View view) {
            super(view);
            // Unlike the info button, the end button is wired unconditionally, so footer layouts
            // are expected to contain btnTestEnd.
            btnEnd = view.findViewById(R.id.btnTestEnd);
            btnEnd.setOnClickListener(mEndClickListener);
        }
    }

    /**
     * Callback for a finished answer; TestEatAdapter passes the question index, that is the
     * adapter position minus the header row.
     */
    public interface OnAnswerDoneListener {
        public void onDone(int position);
    }
}
