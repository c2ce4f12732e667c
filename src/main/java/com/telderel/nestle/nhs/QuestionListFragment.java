package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.telderel.nestle.nhs.adapters.TestAdapter;
import com.telderel.nestle.nhs.classes.SnappingLinearLayoutManager;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.InfoDialogFragment;

/**
 * Base for one test's question list. Answers come either from the answers table, filtered by
 * getTestType(), or from the saved instance state after a recreation.
 */
public abstract class QuestionListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    protected RecyclerView mRecyclerView;
    protected TestAdapter mAdapter;
    /**
     * The bundle keys are always prefixed with the concrete class name, so each subclass saves its
     * answers and scroll state under its own keys.
     */
    private static final String BUNDLE_ANSWERS = ".answers";
    private static final String BUNDLE_RECYCLER_LAYOUT = ".recycler.layout";
    private View.OnClickListener mInfoClickListener;
    private View.OnClickListener mEndClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_test, container, false);
        mInfoClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the dialog by tag so that repeated taps don't stack several info
                // dialogs.
                if (getActivity().getSupportFragmentManager().findFragmentByTag(InfoDialogFragment.TAG) == null) {
                    InfoDialogFragment.newInstance(getTestType()).show(getActivity().getSupportFragmentManager(), InfoDialogFragment.TAG);
                }
            }
        };
        mEndClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAdapter is still null until the first pre-draw in the full-height case, so a
                // tap that early shows the warning instead of finishing.
                if (mAdapter != null && mAdapter.allQuestionsAnswered()) {
                    onTestDone();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
                    builder.setTitle(R.string.atention);
                    builder.setMessage(R.string.error_answers_empty);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.show();
                }
            }
        };

        mRecyclerView = (RecyclerView) v.findViewById(R.id.rvTest);
        LinearLayoutManager llm = new SnappingLinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // With no item animator, answer changes rebind rows without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(llm);

        // Full-height questions need the list's measured height, so the adapter and the answers
        // wait for the first pre-draw. The listener removes itself first so this runs only once.
        if (isFullHeightQuestion()) {
            mRecyclerView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {

                            mRecyclerView.getViewTreeObserver().removeOnPreDrawListener(this);
                            initAdapter(mInfoClickListener, mEndClickListener);
                            initAnswersLoader(savedInstanceState);
                            return true;
                        }
                    });
        } else {
            initAdapter(mInfoClickListener, mEndClickListener);
        }


        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The answers are started here only for the other kind of list. Full-height lists start
        // them in onPreDraw, so each path starts them exactly once.
        if (!isFullHeightQuestion()) {
            initAnswersLoader(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Loads only this test's rows, ordered by question number and then question type. Any
        // other loader id gets null.
        if (id == getLoaderId()) {
            return new CursorLoader(getActivity(), NhsContract.AnswerEntry.CONTENT_URI, null, "test = ?",
                    new String[]{getTestType()}, "question_number ASC, question_type ASC");
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Results from other loaders are ignored.
        if (loader.getId() == getLoaderId()) {
            setAnswers(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (mRecyclerView != null) {
                // Restores the list's scroll position saved in onSaveInstanceState, but only if
                // the view exists.
                Parcelable recyclerState = savedInstanceState.getParcelable(getClass().getName() + BUNDLE_RECYCLER_LAYOUT);
                mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerState);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mRecyclerView != null) {
            if (mRecyclerView.getLayoutManager() != null) {
                outState.putParcelable(getClass().getName() + BUNDLE_RECYCLER_LAYOUT, mRecyclerView.getLayoutManager().onSaveInstanceState());
            }
        }
        // Subclasses store their answers under the class-specific key that initAnswersLoader later
        // checks for.
        onSaveInstanceStateAnswers(outState, getClass().getName() + BUNDLE_ANSWERS);
        super.onSaveInstanceState(outState);
    }

    private void initAnswersLoader(Bundle savedInstanceState) {
        //if Activity's recreated initiate from saved state otherwise from loaded answers
        if (savedInstanceState == null || !savedInstanceState.containsKey(getClass().getName() + BUNDLE_ANSWERS)) {
            // restartLoader drops any earlier result for this id, so the answers are read again
            // from the database.
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        } else {
            // Saved answers win over the database. Destroying the loader keeps a later
            // onLoadFinished from overwriting the restored answers.
            if (getLoaderManager().getLoader(getLoaderId()) != null) {
                getLoaderManager().destroyLoader(getLoaderId());
            }
            //recover state for adapter
            onRestoreInstanceStateAnswers(savedInstanceState, getClass().getName() + BUNDLE_ANSWERS);
        }
    }

    /**
     * Loader ID to be used.
     *
     * @return loader id
     */
    protected abstract int getLoaderId();

    /**
     * Unique ID for test.
     *
     * @return test acronym
     */
    protected abstract String getTestType();

    /**
     * Determines if view needs to wait for height to be calculated.
     *
     * @return true if needs to wait for real height of view
     */
    protected abstract boolean isFullHeightQuestion();

    /**
     * How do you initialize the adapter.
     *
     * @param infoClickListener info button click listener
     * @param endClickListener  finish test button click listener
     */
    protected abstract void initAdapter(View.OnClickListener infoClickListener, View.OnClickListener endClickListener);

    /**
     * Set answers to the adapter.
     *
     * @param data answers loaded from DB
     */
    protected abstract void setAnswers(Cursor data);

    /**
     * How will the adapter's data be saved.
     *
     * @param outState          activity's saved state
     * @param bundleKey key to save view state
     */
    protected abstract void onSaveInstanceStateAnswers(Bundle outState, String bundleKey);

    /**
     * How will the adapter be recreated.
     *
     * @param savedInstanceState activity's saved state
     * @param bundleKey  bundle's key to get view state
     */
    protected abstract void onRestoreInstanceStateAnswers(Bundle savedInstanceState, String bundleKey);

    /**
     * Actions to perform when last test's question has been answered.
     */
    protected abstract void onTestDone();

    /**
     * Actions to perform for saving current test's answers to data base
     */
    protected abstract void saveAnswers();
}
