/*
 * Lets the user pick a first pathology and, where allowed, a second one under it, then passes the
 * choice on to the products list. onActivityCreated restarts a cursor loader that queries
 * pathologies for the oral or enteral calculator type; onLoadFinished groups the rows into
 * mPathologiesList and mShowPathology2, and setDataToButtons turns those maps plus mPath1 and
 * mPath2 into button text and visibility. Each button opens a ListPathologiesDialog whose
 * selection updates the fields and redraws the buttons. Selections survive recreation through
 * saved state, while the maps are rebuilt by each load.
 */
package com.telderel.nestle.nhs;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telderel.nestle.nhs.data.NhsContract;
import com.telderel.nestle.nhs.dialogs.ListPathologiesDialog;
import com.telderel.nestle.nhs.gtm.GtmUtils;
import com.telderel.nestle.nhs.models.Patient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Fragmento para aplicar el filtrador por patologías para luego
 * mostrar los resultados
 */
public class CalculatorPathologiesFilterFragment extends HeaderedFragment implements LoaderManager.LoaderCallbacks<Cursor> {

  private final static String PATHOLOGY1 = CalculatorPathologiesFilterFragment.class.getName() + ".PATHOLOGY1";
  private final static String PATHOLOGY2 = CalculatorPathologiesFilterFragment.class.getName() + ".PATHOLOGY2";
  private final String DIALOG_PATHOLOGIES = CalculatorPathologiesFilterFragment.class.getName() + ".DIALOG_PATHOLOGIES";
  private Button mBtnPath1, mBtnPath2;
  private int mCalcType;
  private String mPath1, mPath2;
  /**
   * First-level pathology mapped to its distinct second-level names in cursor order; the tree map
   * keeps first-level keys in ascending string order for the first dialog. Null until the first
   * load finishes.
   */
  private TreeMap<String, List<String>> mPathologiesList;
  /**
   * Holds the show_pathology2 value of the first row seen for each first-level pathology;
   * setDataToButtons compares it with 1.
   */
  private HashMap<String, Integer> mShowPathology2;  // Indica para Patologías si se debe mostrar el Tipo 2 o no

  /**
   * The loader is registered on this fragment's LoaderManager, so it ends with the fragment.
   */
  private final int PATHOLOGIES_LOADER_ID = 201;

  public static CalculatorPathologiesFilterFragment newInstance(Bundle args) {

    CalculatorPathologiesFilterFragment fragment = new CalculatorPathologiesFilterFragment();
    if (args != null) {
      fragment.setArguments(args);
    }
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Called after super.onCreate, so it overrides any flag BaseFragment restored and base
    // animation handling always applies here.
    setRunBaseBehaviour(true);

    // Stays -1 without an argument; the loader then queries the enteral type, since only the oral
    // constant selects the oral value.
    mCalcType = -1;
    if (getArguments() != null) {
      mCalcType = getArguments().getInt(MainActivity.BUNDLE_CALCULATOR_TYPE, -1);
    }

    mPath1 = null;
    mPath2 = null;
    if (savedInstanceState != null) {
      mPath1 = savedInstanceState.getString(PATHOLOGY1, null);
      mPath2 = savedInstanceState.getString(PATHOLOGY2, null);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);

    mBtnPath1 = (Button) v.findViewById(R.id.btnPathology1);
    mBtnPath2 = (Button) v.findViewById(R.id.btnPathology2);

    // Stays disabled until setDataToButtons runs after the first load, because the click handler
    // reads mPathologiesList, which is null before then.
    mBtnPath1.setEnabled(false);
    mBtnPath1.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Both buttons use the same dialog tag, so a tap while any pathology dialog is showing
        // opens nothing.
        if (getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_PATHOLOGIES) == null) {

          ListPathologiesDialog dialog = ListPathologiesDialog.newInstance(
              getContext().getString(R.string.calculator_pathologies_dialog_title),
              mPathologiesList.keySet().toArray(new String[mPathologiesList.size()])
          );

          dialog.setOnSelectItemListener(new ListPathologiesDialog.OnSelectItemListener() {

            @Override
            public void onSelectItem(String selectedItem) {
              // A new first-level choice clears the second one, since the second list depends on
              // the first.
              mPath2 = null;
              mPath1 = selectedItem;
              setDataToButtons();
            }

          });

          dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PATHOLOGIES);
        }
      }


    });

    // Hidden until setDataToButtons finds second-level options allowed for the chosen first
    // pathology.
    mBtnPath2.setVisibility(View.INVISIBLE);
    mBtnPath2.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        if (getActivity().getSupportFragmentManager().findFragmentByTag(DIALOG_PATHOLOGIES) == null) {

          // Reachable only while the button is visible, which requires mPath1 to be a key with a
          // non-empty list; the dialog title is the first-level name.
          ListPathologiesDialog dialog = ListPathologiesDialog.newInstance(
              mPath1,
              mPathologiesList.get(mPath1).toArray(new String[mPathologiesList.get(mPath1).size()])
          );

          dialog.setOnSelectItemListener(new ListPathologiesDialog.OnSelectItemListener() {

            @Override
            public void onSelectItem(String selectedItem) {
              mPath2 = selectedItem;
              setDataToButtons();
            }

          });

          dialog.show(getActivity().getSupportFragmentManager(), DIALOG_PATHOLOGIES);

        }
      }
    });

    if (mBtnReturn != null) {
      mBtnReturn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (getActivity() instanceof MainActivity) {
            Bundle bundle = new Bundle();
            bundle.putInt(MainActivity.BUNDLE_CALCULATOR_TYPE, mCalcType);
            // Hands the calculator type and both selections to the products list. Either selection
            // may be null.
            bundle.putString(CalculatorProductsListFragment.PATHOLOGY1, mPath1);
            bundle.putString(CalculatorProductsListFragment.PATHOLOGY2, mPath2);
            ((MainActivity) getActivity()).showFragment(false, Defines.FRAGMENT_TYPE_CALCULATOR_PRODUCTS, bundle);
          }
        }
      });
    }

    return v;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    // restartLoader discards any existing loader with this id, so the query runs again and the
    // maps are rebuilt each time this is called.
    getLoaderManager().restartLoader(PATHOLOGIES_LOADER_ID, null, this);
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onStart() {
    super.onStart();

    GtmUtils.pushOpenScreenEvent(getContext(), Defines.GA_SCREEN_CALCULATOR_PATHOLOGIES_PATH);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    Loader<Cursor> cursorLoader = null;
    switch (id) {
      case PATHOLOGIES_LOADER_ID:
        // (Patologia1, Patologia2, etc...)
        cursorLoader = new CursorLoader(getActivity(),
            NhsContract.PathologyEntry.CONTENT_URI,
            null,
            "type = ?",
            new String[]{(mCalcType == Defines.CALCULATOR_TYPE_ORAL) ? Defines.CALCULATOR_TYPE_ORAL_DB : Defines.CALCULATOR_TYPE_ENTERAL_DB},
            "pathology1 ASC, pathology2 ASC"
        );
        break;
    }

    return cursorLoader;
  }

  /**
   * Acá se arma un hashmap con dos niveles de patologías relacionadas
   */
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    switch (loader.getId()) {
      case PATHOLOGIES_LOADER_ID:

        mPathologiesList = new TreeMap<>();

        mShowPathology2 = new HashMap<>();

        // A null or empty cursor leaves both maps empty, so the first button is enabled with no
        // options to pick.
        if (data != null && data.getCount() > 0 && data.moveToFirst()) {
          do {
            // Example: rows (A, x, 0), (A, y, 0), (B, null, 1) give {A: [x, y], B: []} and flags
            // {A: 0, B: 1}; a null pathology2 only registers the key, and a repeated pathology2 is
            // added once.
            String path1 = data.getString(data.getColumnIndex("pathology1"));
            String path2 = data.getString(data.getColumnIndex("pathology2"));
            int showPath2 = data.getInt(data.getColumnIndex("show_pathology2"));

            if (!mPathologiesList.containsKey(path1)) {
              mPathologiesList.put(path1, new ArrayList<String>());
            }

            if (path2 != null && !mPathologiesList.get(path1).contains(path2)) {
              mPathologiesList.get(path1).add(path2);
            }

            if (!mShowPathology2.containsKey(path1)) {
              mShowPathology2.put(path1, showPath2);
            }

          } while (data.moveToNext());
        }

        this.setDataToButtons();

        break;
      default:
        data.close();
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    switch (loader.getId()) {
      case PATHOLOGIES_LOADER_ID:
        break;
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

    // Empty selections are not written, so after recreation onCreate reads them back as null.
    if (!TextUtils.isEmpty(mPath1)) {
      outState.putString(PATHOLOGY1, mPath1);
    }

    if (!TextUtils.isEmpty(mPath2)) {
      outState.putString(PATHOLOGY2, mPath2);
    }

    super.onSaveInstanceState(outState);
  }

  @Override
  protected int getHeaderLayout() {
    return R.layout.item_calculator_header;
  }

  @Override
  protected int getResultLayout() {
    return R.layout.item_calculator_pathologies;
  }

  @Override
  protected String getTestType() {
    return null;
  }

  /**
   * Despliega el texto de las patologias seleccionadas en los botones
   */
  private void setDataToButtons() {
    // If mPath1 is set but is not a key of the latest load, both buttons keep their previous text
    // and visibility; only the enable below still happens.
    if (TextUtils.isEmpty(mPath1)) {
      mBtnPath1.setText(R.string.select_option);
      mBtnPath2.setVisibility(View.INVISIBLE);
      mBtnPath2.setText(R.string.select_option);
    } else if (mPathologiesList.containsKey(mPath1)) {
      mBtnPath1.setText(mPath1);
      // The second button shows when the first pathology has second-level entries and either the
      // patient's age is at most 65 or its flag is 1. With the example load, A shows it only for
      // age 65 or under, and B never does because its list is empty.
      if (mPathologiesList.get(mPath1).size() > 0 &&
          (
              Patient.getInstance().age <= 65
                  || mShowPathology2.get(mPath1) == 1
          )
          ) {
        mBtnPath2.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mPath2)) {
          mBtnPath2.setText(R.string.select_option);
        } else {
          mBtnPath2.setText(mPath2);
        }
      } else {
        mBtnPath2.setVisibility(View.INVISIBLE);
        mBtnPath2.setText(R.string.select_option);
      }
    }

    mBtnPath1.setEnabled(true);
  }
}
