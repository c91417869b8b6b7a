/*
 * Lets the user type a city, pick a store from a filtered list and hand the choice to the host
 * activity. newInstance puts the store list into the arguments bundle, and initUI, run from
 * onCreateView after binding, builds the adapter from those arguments, so the fragment must be
 * created through newInstance. Typing more than two characters filters the adapter and shows the
 * list. A tap on a row hides the keyboard and passes the store to the host's
 * ILADManager.onStoreSelected, while the close icon hides the keyboard and goes back.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.StoreAutoCompleteAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.interfaces.ILADManager;
import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.ArrayList;
import java.util.List;

public class CityPickingFragment extends CasinoFragment {

    private static final String ARGS_STORE_LIST = "args_store_list";
    public static final String TAG = CityPickingFragment.class.getSimpleName();
    @Bind(R.id.city_picking_et_city) protected EditText mEtCity;
    @Bind(R.id.city_picking_lv_cities) protected ListView mLvCities;
    private StoreAutoCompleteAdapter mCityAdapter;

    /**
     * An ArrayList is stored as is and any other List is copied, since a Bundle only takes
     * parcelable lists as ArrayList.
     */
    public static CityPickingFragment newInstance(List<StoreNew> mStoreList) {
        CityPickingFragment cityPickingFragment = new CityPickingFragment();
        Bundle args = cityPickingFragment.getArguments();

        // A freshly constructed fragment has no arguments, so a new Bundle is made here.
        if (args == null) {
            args = new Bundle();
        }

        final ArrayList<StoreNew> storeArrayList;
        if (mStoreList instanceof ArrayList) {
            storeArrayList = (ArrayList<StoreNew>) mStoreList;
        } else {
            storeArrayList = new ArrayList<StoreNew>(mStoreList);
        }

        args.putParcelableArrayList(ARGS_STORE_LIST, storeArrayList);
        cityPickingFragment.setArguments(args);

        return cityPickingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_city_picking, container, false);
        // Binding must come before initUI, which uses mEtCity and mLvCities.
        ButterKnife.bind(this, view);
        initUI();

        return view;
    }

    private void initUI() {
        setHideActionBar(true);

        // Reads the list stored by newInstance; without those arguments getArguments returns null
        // here.
        final List<StoreNew> mStoreList = getArguments().getParcelableArrayList(ARGS_STORE_LIST);
        mCityAdapter = new StoreAutoCompleteAdapter(getActivity(), android.R.layout.simple_list_item_1, mStoreList);
        mLvCities.setAdapter(mCityAdapter);
        mLvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The store is read from the adapter, the object the text filter is applied to,
                // rather than from the original list.
                onStoreSelected(mCityAdapter.getItem(position));
            }
        });
        // Letters are turned to upper case as they are typed.
        mEtCity.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // Open keyboard
        mEtCity.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @OnClick(R.id.city_picking_iv_close)
    public void onCloseClicked() {
        hideKeyboard();
        // The keyboard is hidden first because it needs the city field's window token, which is
        // lost once the view goes away.
        getActivity().onBackPressed();
    }

    /**
     * Called after each edit through the generated binder's TextWatcher.
     */
    @OnTextChanged(callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED, value = R.id.city_picking_et_city)
    public void afterTextChanged(CharSequence s) {
        // At least three characters are needed: "PA" hides the list, while "PAR" shows it and
        // filters by that text.
        if (s.length() > 2) {
            mLvCities.setVisibility(View.VISIBLE);
            mCityAdapter.getFilter().filter(s);
        } else {
            mLvCities.setVisibility(View.INVISIBLE);
        }
    }

    private void onStoreSelected(StoreNew selectedStore) {
        // If the host does not implement ILADManager, a tap does nothing, and the keyboard stays
        // open.
        if (getActivity() instanceof ILADManager) {
            hideKeyboard();
            ((ILADManager) getActivity()).onStoreSelected(selectedStore);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the city field's window token, so it only has an effect while that view is
        // attached.
        imm.hideSoftInputFromWindow(mEtCity.getWindowToken(), 0);
    }
}
