/*
 * Hosts the app's single content frame and moves between screens by swapping fragments in it,
 * mainly through showFragment, which pops back to an instance already held by the fragment manager
 * instead of stacking a second one. Two cursor loaders watch the patient and answer tables. The
 * patient loader refreshes the Patient singleton and shows or hides the user button. The answers
 * loader groups rows by test and rebuilds mTestsDone, which fragments query through the
 * TestsCallbacks methods and which showNextCalculatorStep uses to skip finished calculator steps.
 * The patient form runs as a separate activity, and the screen requested before it opened waits in
 * mPendingFragmentType until onResume or the delete-all task shows it.
 */
package com.telderel.nestle.nhs;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telderel.nestle.nhs.adapters.DrawerMenuAdapter;
import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.interfaces.TestsCallbacks;
import com.telderel.nestle.nhs.models.Answer;
import com.telderel.nestle.nhs.models.Patient;
import com.telderel.nestle.nhs.models.TestEat;
import com.telderel.nestle.nhs.models.TestGet;
import com.telderel.nestle.nhs.models.TestIntake;
import com.telderel.nestle.nhs.models.TestMna;
import com.telderel.nestle.nhs.models.TestNutriqol;
import com.telderel.nestle.nhs.tasks.DeleteAllTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Implements TestsCallbacks so hosted fragments can ask which tests are complete and ask for the
 * next calculator step; it also acts as the drawer's click listener and the callback for both
 * loaders.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, TestsCallbacks {

    /**
     * Passed to startActivityForResult in showPatientForm and matched again in onActivityResult to
     * recognise the patient form's result.
     */
    private final int PATIENT_REQUEST_CODE = 1;

    /**
     * Loader ids; onCreateLoader and onLoadFinished switch on them to choose the content URI and
     * how the returned cursor is read.
     */
    private final int PATIENT_LOADER_ID = 0;
    private final int ANSWERS_LOADER_ID = 1;

    /**
     * Bundle key under which showNextCalculatorStep hands the calculator type to the next step's
     * fragment; the class-name prefix keeps it apart from other extras in the same bundle.
     */
    public static final String BUNDLE_CALCULATOR_TYPE = MainActivity.class.getName() + ".CALCULATOR_TYPE";

    private Toolbar mToolbar;

    private ImageButton mBtnHeaderUser;
    private ImageButton mBtnHeaderMenu;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerOptions;

    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Fragment type to show once the patient form returns, or -1 for none. Set only by
     * showPatientForm, consumed by onResume or runDeleteAllTask, and reset when the form is
     * cancelled.
     */
    private int mPendingFragmentType;
    /**
     * Names of the tests whose answers count as complete, rebuilt on every answers load. It stays
     * null until the first load finishes; isTestDone and someTestDone then report no test done,
     * while getTestsDone returns the null.
     */
    private List<String> mTestsDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts with no pending screen, so onResume does nothing until showPatientForm stores a
        // type.
        mPendingFragmentType = -1;

        /*
         *  TOOLBAR
         */
        mToolbar = (Toolbar) findViewById(R.id.mainToolbar);
        setSupportActionBar(mToolbar);
        // The title and home/up affordances are turned off; navigation goes through the header
        // buttons wired up below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);

        /*
         *  DRAWER
         */
        mDrawerLayout = (DrawerLayout) findViewById(R.id.menuDrawerLayout);

        mDrawerOptions = (ListView) findViewById(R.id.menuDrawer);
        // The order of R.array.menu_items must match the positions onItemClick switches on, from 0
        // for home to 8 for exit.
        String[] menuItems = getResources().getStringArray(R.array.menu_items);
        mDrawerOptions.setAdapter(new DrawerMenuAdapter(this, R.layout.listview_item_drawer, menuItems));
        mDrawerOptions.setOnItemClickListener(this);

        mBtnHeaderMenu = (ImageButton) findViewById(R.id.btnHeaderMenu);
        // The icon follows the back-stack depth because a recreated activity may already hold
        // entries. A menu-level screen sits one entry above the root, so only a depth above one,
        // such as Tools then a test, shows the back arrow.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1)
            mBtnHeaderMenu.setImageResource(R.drawable.back);
        else
            mBtnHeaderMenu.setImageResource(R.drawable.menu);

        mBtnHeaderMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same depth rule as the icon: with the back arrow it pops one screen,
                // and otherwise it opens or closes the drawer.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1)
                    onBackPressed();
                else {
                    if (mDrawerLayout.isDrawerOpen(mDrawerOptions))
                        mDrawerLayout.closeDrawers();
                    else
                        mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            }
        });

        // The overrides only call through to super; the indicator is disabled below so the
        // toolbar's own menu button drives the drawer while the toggle still tracks the drawer's
        // state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.openDrawer,
                R.string.closeDrawer) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.syncState();

        /*
         *  USER
         */
        mBtnHeaderUser = (ImageButton) mToolbar.findViewById(R.id.btnHeaderUser);
        mBtnHeaderUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing -1 opens the patient form with no screen to show afterwards.
                showPatientForm(-1);
            }
        });

        /*
         *  HOME
         */
        mToolbar.findViewById(R.id.btnHeaderHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the stack is more than one deep does the fragment in the frame, if it
                // is a BaseFragment, get its base behaviour turned off, and, unless it is a
                // HeaderedFragment, get a white background before the stack unwinds to Home.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1
                        && getSupportFragmentManager().findFragmentById(R.id.contentFrame) != null
                        && getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof BaseFragment) {
                    ((BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame))
                            .setRunBaseBehaviour(false);

                    if (!(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof HeaderedFragment)) {
                        getSupportFragmentManager().findFragmentById(R.id.contentFrame).getView()
                                .setBackgroundColor(getResources().getColor(android.R.color.white));
                    }
                }
                // With fromMenu false and Home found by tag, showFragment clears the whole stack
                // when two or more entries exist, because no entry is ever named after Home; with
                // one entry it pops once, which lands on Home.
                showFragment(false, Defines.FRAGMENT_TYPE_HOME);
            }
        });

        /*
         *  FIRST FRAGMENT IF NECESSARY
         */
        if (savedInstanceState == null)
            showFragment(false, Defines.FRAGMENT_TYPE_HOME);

        /*
         *  DATABASE
         */
        getSupportLoaderManager().initLoader(PATIENT_LOADER_ID, null, this);
        // initLoader reconnects to loaders that survive recreation and delivers their last cursor
        // again, so the user button and mTestsDone are restored without a new query.
        getSupportLoaderManager().initLoader(ANSWERS_LOADER_ID, null, this);

        /*
         * ACTION BAR
         */
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Deeper screens lock the drawer closed so a swipe cannot open the menu over them;
                // menu-level screens unlock it again.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    mBtnHeaderMenu.setImageResource(R.drawable.back);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    mBtnHeaderMenu.setImageResource(R.drawable.menu);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back press and only closes.
        if (mDrawerLayout.isDrawerOpen(mDrawerOptions))
            mDrawerLayout.closeDrawers();
        else {
            boolean onBackRun = false;
            // The last non-null entry of getFragments is treated as the visible fragment; the scan
            // walks down past null slots and stops at index 0. A BaseFragment may consume the
            // press by returning true.
            List<Fragment> fgList = getSupportFragmentManager().getFragments();

            if (fgList != null) {
                int i = fgList.size() - 1;

                while (fgList.get(i) == null && i > 0)
                    i--;

                if (fgList.get(i) instanceof BaseFragment)
                    onBackRun = ((BaseFragment) fgList.get(i)).onBackPressed();
            }

            // Otherwise one entry is popped, and with an empty stack, where only the root fragment
            // remains, the default behaviour finishes the activity.
            if (!onBackRun) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStackImmediate();
                else
                    super.onBackPressed();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Positions follow R.array.menu_items. Each screen item other than Home does nothing if
        // that screen is already in the frame; otherwise it clears the stack first so the menu
        // screen lands one entry above the root.
        switch (position) {
            case 0: // home
                // fromMenu true makes showFragment clear the whole stack when Home is found by
                // tag, so it lands on the root.
                showFragment(true, Defines.FRAGMENT_TYPE_HOME);
                break;
            case 1: // tools
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null
                        || !(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ToolsFragment)) {
                    clearBackStack();
                    showFragment(true, Defines.FRAGMENT_TYPE_TOOLS);
                }
                break;
            case 2: // calculator
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null
                        || !(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof CalculatorPreviewFragment)) {
                    clearBackStack();

                    // The calculator needs a complete patient; otherwise the patient form fragment
                    // opens with BUNDLE_NEXT_FRAGMENT so it can continue to the calculator
                    // preview.
                    if (Patient.getInstance().isDone())
                        showFragment(true, Defines.FRAGMENT_TYPE_CALCULATOR_PREVIEW);
                    else {
                        Bundle extras = new Bundle();
                        extras.putInt(PatientFormFragment.BUNDLE_NEXT_FRAGMENT, Defines.FRAGMENT_TYPE_CALCULATOR_PREVIEW);

                        showFragment(true, Defines.FRAGMENT_TYPE_PATIENT, extras);
                    }
                }
                break;
            case 3: // vademecum
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null
                        || !(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof VademecumCatsListFragment)) {
                    clearBackStack();
                    showFragment(true, Defines.FRAGMENT_TYPE_VADEMECUM_LIST);
                }
                break;
            case 4: // Bibliography
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null
                        || !(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof BibliographyFragment)) {
                    clearBackStack();
                    showFragment(true, Defines.FRAGMENT_TYPE_BIBLIOGRAPHY);
                }
                break;
            case 5: // Legal
                // Legal opens an external URL in whichever app handles ACTION_VIEW, with no change
                // to the fragments.
                String url = getString(R.string.legal_url);
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri.parse(url));
                startActivity(in);
                break;
            case 6: // Contact
                if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null
                        || !(getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof ContactFragment)) {
                    clearBackStack();
                    showFragment(true, Defines.FRAGMENT_TYPE_CONTACT);
                }
                break;
            case 7: // delete all
                // The dialog cannot be cancelled, so only OK or Cancel closes it; OK runs
                // runDeleteAllTask, which returns to Home on success.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(R.string.home_alert_title);
                builder.setMessage(R.string.home_alert_text);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runDeleteAllTask();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                break;
            case 8: // exit
                builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                builder.setTitle(R.string.home_exit_title);
                builder.setMessage(R.string.home_exit_text);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exit wipes all stored data first and finishes the activity once the task
                        // reports, whatever its success flag.
                        new DeleteAllTask(MainActivity.this, new DeleteAllTask.OnExecuteRequestDataTask() {
                            @Override
                            public void finishTask(boolean success) {
                                MainActivity.this.finish();
                            }
                        }).execute(new ContentValues[0]);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
                break;
        }

        // CERRAMOS EL MENU
        mDrawerLayout.closeDrawers();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Both queries read every column of every row, since projection, selection and arguments
        // stay null.
        String sortOrder = null;
        String[] projection = null;
        String selection = null;
        String[] selectionArgs = null;
        Uri table = null;

        switch (id) {
            case PATIENT_LOADER_ID:
                table = NhsContract.PatientEntry.CONTENT_URI;
                break;
            case ANSWERS_LOADER_ID:
                table = NhsContract.AnswerEntry.CONTENT_URI;
                // Rows come grouped by test, then question number and type; for single-valued
                // tests such as intake, the last row in this order is the one kept.
                sortOrder = "test, question_number ASC, question_type ASC";
                break;
            default:
                // An unknown id yields no loader.
                return null;
        }

        return new CursorLoader(this, table, projection,
                selection, selectionArgs, sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case PATIENT_LOADER_ID:
                // A patient row shows the user button, and the singleton is rewritten only when
                // changedData reports a difference; no row resets the patient and hides the
                // button.
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    if (Patient.getInstance().changedData(data))
                        Patient.getInstance().setValues(data);

                    mBtnHeaderUser.setVisibility(View.VISIBLE);
                } else {
                    Patient.getInstance().reset();
                    mBtnHeaderUser.setVisibility(View.INVISIBLE);
                }

                // Enable/disable options buttons
                if (getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) != null
                        && getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()) instanceof HomeFragment)
                    ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName())).setButtonsEnabled(true);

                break;
            case ANSWERS_LOADER_ID:
                // The maps are keyed by question number, so a repeated question keeps the last
                // row's value. Nutriqol keeps a map per question keyed by question type, so one
                // question can hold several typed answers. A value of -1 in the two integers means
                // no row was seen.
                TreeMap<Integer, HashMap<String, Integer>> nutriqolAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> mnaAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> eatAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> getAnswers = new TreeMap<>();
                TreeMap<Integer, Answer> proteinAnswers = new TreeMap<>();
                TreeMap<Integer, Answer> intakeAnswers = new TreeMap<>();
                TreeMap<Integer, Integer> nrsAnswers = new TreeMap<>();
                Integer intakeQuestion = -1, nrsDiseaseSeverity = -1;
                boolean imcDone = false;

                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    do {
                        // Columns are looked up by name on each row; "number" holds the chosen
                        // answer.
                        String test = data.getString(data.getColumnIndex("test"));
                        int question = data.getInt(data.getColumnIndex("question_number"));
                        String questionType = data.getString(data.getColumnIndex("question_type"));
                        int questionAnswer = data.getInt(data.getColumnIndex("number"));

                        // The String switch compares with equals; rows whose test matches no case
                        // are skipped.
                        switch (test) {
                            case Defines.TEST_NUTRIQOL:
                                if (!nutriqolAnswers.containsKey(question))
                                    nutriqolAnswers.put(question, new HashMap<String, Integer>());

                                nutriqolAnswers.get(question).put(questionType, questionAnswer);

                                break;
                            case Defines.TEST_MNA:
                                mnaAnswers.put(question, questionAnswer);
                                break;
                            case Defines.TEST_EAT:
                                eatAnswers.put(question, questionAnswer);
                                break;
                            case Defines.TEST_IMC:
                                imcDone = true;
                                break;
                            case Defines.TEST_GET:
                                getAnswers.put(question, questionAnswer);
                                break;
                            case Defines.TEST_INTAKE:
                                intakeQuestion = questionAnswer;
                                break;
                            case Defines.TEST_INTAKE_HELP:
                                // Intake-help and protein rows keep a whole Answer, with extra1,
                                // extra2 and question type set to null where the column is null,
                                // rather than just the number.
                                intakeAnswers.put(data.getInt(data.getColumnIndex("question_number")), new Answer(data.getInt(data.getColumnIndex("number")),
                                        data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")),
                                        data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")),
                                        data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")),
                                        data.getInt(data.getColumnIndex("question_number"))));
                                break;
                            case Defines.TEST_PROTEIN_NEEDS:
                                proteinAnswers.put(data.getInt(data.getColumnIndex("question_number")), new Answer(data.getInt(data.getColumnIndex("number")),
                                        data.isNull(data.getColumnIndex("extra1")) ? null : data.getString(data.getColumnIndex("extra1")),
                                        data.isNull(data.getColumnIndex("extra2")) ? null : data.getString(data.getColumnIndex("extra2")),
                                        data.isNull(data.getColumnIndex("question_type")) ? null : data.getString(data.getColumnIndex("question_type")),
                                        data.getInt(data.getColumnIndex("question_number"))));
                                break;
                            case Defines.TEST_NRS_DISEASE_SEVERITY:
                                nrsDiseaseSeverity = questionAnswer;
                                break;
                            case Defines.TEST_NRS:
                                nrsAnswers.put(question, questionAnswer);
                                break;
                        }
                    } while (data.moveToNext());
                }

                // Each test has its own completion rule. Nutriqol, MNA and EAT pass their question
                // counts to hasAllAnswers; for example three MNA rows for different questions pass
                // 3. IMC needs any row, GET checks its whole map, intake needs a single intake row
                // or complete help answers, protein needs any row, and NRS counts as done once a
                // disease-severity row exists.
                mTestsDone = new ArrayList<>();
                if (TestNutriqol.hasAllAnswers(getApplicationContext(), nutriqolAnswers.size()))
                    mTestsDone.add(Defines.TEST_NUTRIQOL);
                if (TestMna.hasAllAnswers(getApplicationContext(), mnaAnswers.size()))
                    mTestsDone.add(Defines.TEST_MNA);
                if (TestEat.hasAllAnswers(getApplicationContext(), eatAnswers.size()))
                    mTestsDone.add(Defines.TEST_EAT);
                if (imcDone)
                    mTestsDone.add(Defines.TEST_IMC);
                if (TestGet.hasAllAnswers(getAnswers))
                    mTestsDone.add(Defines.TEST_GET);
                if (intakeQuestion > -1 || TestIntake.hasAllAnswers(getApplicationContext(), intakeAnswers))
                    mTestsDone.add(Defines.TEST_INTAKE);
                if (proteinAnswers.size() > 0)
                    mTestsDone.add(Defines.TEST_PROTEIN_NEEDS);
                if (nrsDiseaseSeverity > -1)
                    mTestsDone.add(Defines.TEST_NRS);

                // enable or disable tools buttons; a menu that is not added, as one restored on the
                // back stack, sets them when its view is created again
                Fragment tools = getSupportFragmentManager().findFragmentByTag(ToolsFragment.class.getName());
                if (tools instanceof ToolsFragment && tools.isAdded())
                    ((ToolsFragment) tools).setButtonsState();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the patient loader's reset hides the user button; an answers reset leaves
        // mTestsDone as it was.
        if (loader.getId() == PATIENT_LOADER_ID) {
            mBtnHeaderUser.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PATIENT_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Only a result flagged NEW wipes earlier data; the pending screen then opens
                    // once the wipe is done, else onResume opens it. A cancelled form clears the
                    // pending screen instead.
                    if (data.getBooleanExtra("NEW", false)) {
                        super.onActivityResult(requestCode, resultCode, data);
                        runDeleteAllTask();
                    }
                } else
                    mPendingFragmentType = -1;

                break;
            default:
                // Other request codes go to the base class; the patient code reaches it only in
                // the NEW branch.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs after the patient form closes and the activity is back in front; fromMenu false
        // gives the slide-in animation, and clearing the type stops a later resume from showing it
        // again.
        if (mPendingFragmentType > -1) {
            showFragment(false, mPendingFragmentType);
            mPendingFragmentType = -1;
        }
    }

    private void clearBackStack() {
        // A static flag read by BaseFragment to skip animations while the whole stack pops at
        // once; it can be reset straight after because popBackStackImmediate finishes
        // synchronously. A null name with POP_BACK_STACK_INCLUSIVE removes every entry, leaving
        // only the fragment that was added without one.
        BaseFragment.sDisableFragmentAnimations = true;
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        BaseFragment.sDisableFragmentAnimations = false;
    }

    public void showFragment(boolean fromMenu, int fragmentType) {
        // Shorthand for screens that need no extras.
        showFragment(fromMenu, fragmentType, null);
    }

    /**
     * Each type maps to a new fragment plus a tag equal to its class name, used both as the
     * fragment tag and as the back-stack entry name. An unknown type leaves fg null and the tag
     * empty, so nothing is shown.
     */
    public void showFragment(boolean fromMenu, int fragmentType, Bundle extras) {
        Fragment fg = null;
        String fragmentTag = "";
        FragmentManager fm = getSupportFragmentManager();
        // The depth is read before any pop, and the checks below rely on it.
        int bscount = fm.getBackStackEntryCount();

        switch (fragmentType) {
            case Defines.FRAGMENT_TYPE_HOME:
                fragmentTag = HomeFragment.class.getName();
                fg = HomeFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOLS:
                fragmentTag = ToolsFragment.class.getName();
                fg = ToolsFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_PATIENT:
                fragmentTag = PatientFormFragment.class.getName();
                fg = PatientFormFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_BIBLIOGRAPHY:
                fragmentTag = BibliographyFragment.class.getName();
                fg = BibliographyFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_CALCULATOR_PREVIEW:
                fragmentTag = CalculatorPreviewFragment.class.getName();
                fg = CalculatorPreviewFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_CALCULATOR_PATHOLOGIES:
                fragmentTag = CalculatorPathologiesFilterFragment.class.getName();
                fg = CalculatorPathologiesFilterFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCTS:
                fragmentTag = CalculatorProductsListFragment.class.getName();
                fg = CalculatorProductsListFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCTS_PREVIEW:
                fragmentTag = CalculatorProductsPreviewFragment.class.getName();
                fg = CalculatorProductsPreviewFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCT:
                fragmentTag = CalculatorProductDetailFragment.class.getName();
                fg = CalculatorProductDetailFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_VADEMECUM_LIST:
                fragmentTag = VademecumCatsListFragment.class.getName();
                fg = VademecumCatsListFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_VADEMECUM_PRODS_LIST:
                fragmentTag = VademecumProdsListFragment.class.getName();
                fg = VademecumProdsListFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_VADEMECUM_PROD:
                fragmentTag = VademecumProdPdfFragment.class.getName();
                fg = VademecumProdPdfFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_CONTACT:
                fragmentTag = ContactFragment.class.getName();
                fg = ContactFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL:
                fragmentTag = NutriqolQuestionListFragment.class.getName();
                fg = NutriqolQuestionListFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL_RESULT:
                fragmentTag = NutriqolResultFragment.class.getName();
                fg = NutriqolResultFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NUTRIQOL_INSTRUCTIONS:
                fragmentTag = NutriqolInstructionsFragment.class.getName();
                fg = NutriqolInstructionsFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_MNA:
                fragmentTag = MnaQuestionListFragment.class.getName();
                fg = MnaQuestionListFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_MNA_RESULT:
                fragmentTag = MnaResultFragment.class.getName();
                fg = MnaResultFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_EAT:
                fragmentTag = EatQuestionListFragment.class.getName();
                fg = EatQuestionListFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_EAT_RESULT:
                fragmentTag = EatResultFragment.class.getName();
                fg = EatResultFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_IMC:
                fragmentTag = ImcFragment.class.getName();
                fg = ImcFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_GET:
                fragmentTag = GetFragment.class.getName();
                fg = GetFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_TOOL_INTAKE:
                fragmentTag = IntakeQuestionListFragment.class.getName();
                fg = IntakeQuestionListFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_TOOL_INTAKE_RESULT:
                fragmentTag = IntakeResultFragment.class.getName();
                fg = IntakeResultFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW:
                fragmentTag = IntakePreviewFragment.class.getName();
                fg = IntakePreviewFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_TOOL_PROTEIN_NEEDS:
                fragmentTag = ProteinNeedsFragment.class.getName();
                fg = ProteinNeedsFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_EMAIL:
                fragmentTag = EmailFragment.class.getName();
                fg = EmailFragment.newInstance(extras);
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NRS:
                fragmentTag = NrsQuestionListFragment.class.getName();
                fg = NrsQuestionListFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NRS_RESULT:
                fragmentTag = NrsResultFragment.class.getName();
                fg = NrsResultFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NRS_WEIGHT_LOSS:
                fragmentTag = NrsWeightLossFragment.class.getName();
                fg = NrsWeightLossFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NRS_INTAKE:
                fragmentTag = NrsIntakeFragment.class.getName();
                fg = NrsIntakeFragment.newInstance();
                break;
            case Defines.FRAGMENT_TYPE_TOOL_NRS_DISEASE_SEVERITY:
                fragmentTag = NrsDiseaseSeverityFragment.class.getName();
                fg = NrsDiseaseSeverityFragment.newInstance();
                break;
        }

        // The requested screen is already in the frame, so nothing changes and the new instance is
        // dropped.
        if (fm.findFragmentById(R.id.contentFrame) != null
                && fm.findFragmentById(R.id.contentFrame).getClass().getName().equals(fragmentTag))
            return;

        // From the menu, or when the entry below the top is not this screen, it pops back to the
        // held instance: the whole stack for Home, or down to the entry named by the tag and
        // keeping it. Example: with Tools then Mna stacked and Tools requested from a screen, the
        // entry below the top is Tools, so a single pop reaches it.
        if (fm.findFragmentByTag(fragmentTag) != null) {
            // si el fragmento ya está en la pila...
            if (fromMenu || (bscount >= 2 && !fm.getBackStackEntryAt(bscount - 2).getName().equals(fragmentTag))) {
                if (fragmentTag.equals(HomeFragment.class.getName()))
                    clearBackStack();
                else {
                    BaseFragment.sDisableFragmentAnimations = true;
                    fm.popBackStackImmediate(fragmentTag, 0);
                    BaseFragment.sDisableFragmentAnimations = false;
                }
            } else
                fm.popBackStackImmediate();
        } else if (fg != null) {
            FragmentTransaction ft = fm.beginTransaction();

            // An empty frame gets the fragment added without a back-stack entry, making it the
            // root that clearBackStack leaves in place.
            if (fm.findFragmentById(R.id.contentFrame) != null) {
                // Slide animation on enter only when not opened from the menu
                if (!fromMenu)
                    ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                else
                    ft.setCustomAnimations(0, 0, R.anim.slide_in_left, R.anim.slide_out_right);

                // The entry is named after the tag, which the pop-by-name above relies on.
                ft.replace(R.id.contentFrame, fg, fragmentTag);
                ft.addToBackStack(fragmentTag);
            } else
                ft.add(R.id.contentFrame, fg, fragmentTag);

            ft.commit();
            // Runs the transaction at once, so findFragmentById and the back-stack count read
            // right afterwards already see the new screen.
            fm.executePendingTransactions();
        }
    }

    /**
     * Stores the screen to open once the form returns, -1 for none, then opens PatientActivity
     * sliding up over a held frame.
     */
    public void showPatientForm(int nextFragmentType) {
        mPendingFragmentType = nextFragmentType;
        startActivityForResult(new Intent(this, PatientActivity.class), PATIENT_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
    }

    @Override
    public List<String> getTestsDone() {
        return mTestsDone;
    }

    @Override
    public boolean isTestDone(String test) {
        return mTestsDone != null && mTestsDone.contains(test);
    }

    @Override
    public boolean someTestDone() {
        return mTestsDone != null && mTestsDone.size() > 0;
    }

    @Override
    public void showNextCalculatorStep(int calculatorType, String currentStep) {
        int next = -1;
        int cs = -1;

        if (currentStep.equals(GetFragment.class.getName()))
            cs = 1;
        else if (currentStep.equals(ProteinNeedsFragment.class.getName()))
            cs = 2;
        else if (currentStep.equals(IntakePreviewFragment.class.getName()) || currentStep.equals(IntakeResultFragment.class.getName()))
            cs = 3;

        if (!mTestsDone.contains(Defines.TEST_GET) && cs < 1)
            next = Defines.FRAGMENT_TYPE_TOOL_GET;
        else if (!mTestsDone.contains(Defines.TEST_PROTEIN_NEEDS) && cs < 2)
            next = Defines.FRAGMENT_TYPE_TOOL_PROTEIN_NEEDS;
        else if (!mTestsDone.contains(Defines.TEST_INTAKE) && calculatorType == Defines.CALCULATOR_TYPE_ORAL && cs < 3)
            next = Defines.FRAGMENT_TYPE_TOOL_INTAKE_PREVIEW;
        else
            next = Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCTS_PREVIEW;

        if (next > -1) {
            Bundle b = new Bundle();
            // The calculator type rides along so each step can pass it on to the next call.
            b.putInt(BUNDLE_CALCULATOR_TYPE, calculatorType);

            showFragment(false, next, b);
        }
    }

    private void runDeleteAllTask() {
        // The pending type is copied and cleared before the task runs, so onResume, which follows
        // the form's result, shows nothing; the callback shows the screen only if the wipe
        // succeeds, and drops it on failure.
        final int pendingFragmentType = mPendingFragmentType;
        mPendingFragmentType = -1;
        new DeleteAllTask(this, new DeleteAllTask.OnExecuteRequestDataTask() {
            @Override
            public void finishTask(boolean success) {
                // On failure the current screen stays; on success the stack is cleared back to
                // Home, and a screen pending from the patient form opens on top of it.
                if (success) {
                    showFragment(true, Defines.FRAGMENT_TYPE_HOME);
                    if (pendingFragmentType > -1)
                        showFragment(false, pendingFragmentType);
                }
            }
        }).execute(new ContentValues[0]);
    }
}
