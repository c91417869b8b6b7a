/*
 * Lets the user choose a shipping address from a list passed in by the caller and report the
 * choice to CheckoutActivity. newInstance stores the list and the current address id as arguments.
 * onCreateView inflates the layout and binds the annotated fields through the generated Butter
 * Knife binder. onActivityCreated, which runs after that, reads the arguments and fills the list
 * view. Tapping a row makes it the current address in the adapter. Submit passes the current id to
 * the activity and goes back, while cancel goes back without passing it. updateUserAddresses
 * refills the list from the stored user, keeping only addresses of type 2.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.adapter.AddressListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class CheckoutChooseShippingAddressFragment extends CasinoFragment {

    public static String TAG = CheckoutChooseShippingAddressFragment.class.getSimpleName();

    private final static String ARGS_ADDRESS_LIST = "ARGS_ADDRESS_LIST";
    private final static String ARGS_CURRENT_ADDRESS_ID = "ARGS_CURRENT_ADDRESS_ID";

    /**
     * A new adapter is created on each call to bindAddressList; it highlights the row whose id
     * matches mCurrentAddressId.
     */
    private AddressListAdapter mAddressListAdapter;
    private ArrayList<AddressUser> mAddressList;
    /**
     * Starts as the id passed in and is replaced by each tap; submit sends whatever value it holds
     * at that moment.
     */
    private String mCurrentAddressId;

    @Bind(R.id.change_shipping_address_btn_submit)
    public Button mBtnSubmit;
    @Bind(R.id.change_shipping_address_btn_cancel)
    public Button mBtnCancel;
    @Bind(R.id.change_shipping_address_lv_addresses)
    public ListView mLvAddresses;

    // Life cycle

    public static CheckoutChooseShippingAddressFragment newInstance(ArrayList<AddressUser> addressUserList, String currentAddressId) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ARGS_ADDRESS_LIST, addressUserList);
        args.putString(ARGS_CURRENT_ADDRESS_ID, currentAddressId);
        CheckoutChooseShippingAddressFragment fragment = new CheckoutChooseShippingAddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_change_shipping_address, null);
        // Must run before bindAddressList, which uses mLvAddresses and mBtnCancel assigned here.
        ButterKnife.bind(this, v);

        initUI();

        return v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The arguments are read here, after onCreateView, so the bound views already exist when
        // the list is filled.
        if (getArguments() != null) {
            mAddressList = getArguments().getParcelableArrayList(ARGS_ADDRESS_LIST);
            mCurrentAddressId = getArguments().getString(ARGS_CURRENT_ADDRESS_ID);
        }

        bindAddressList();
        super.onActivityCreated(savedInstanceState);
    }


    private void bindAddressList() {

        // With a null or empty list, no adapter or item listener is set and the list view stays
        // empty.
        if(mAddressList != null && !mAddressList.isEmpty()) {
            mAddressListAdapter = new AddressListAdapter(getActivity(), R.layout.listviewcell_address, mAddressList, mCurrentAddressId);
            mLvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The cancel button is made visible on the first selection; before that its
                    // visibility comes from the layout.
                    mBtnCancel.setVisibility(View.VISIBLE);
                    AddressUser currentAddress = mAddressListAdapter.getItem(position);
                    if (currentAddress != null) {
                        mCurrentAddressId = currentAddress.getId();
                        // The adapter is given the new id and redrawn, so the highlight moves to
                        // the tapped row.
                        mAddressListAdapter.setmCurrentAddressId(mCurrentAddressId);
                        mAddressListAdapter.notifyDataSetChanged();
                    }
                }
            });

            mLvAddresses.setAdapter(mAddressListAdapter);
        }
    }

     // UI

    private void initUI() {
    }

    public void updateUserAddresses(){
        if (PreferenceHelper.getUser() != null) {
            // Copies the user's addresses and clears mAddressList in place. This requires
            // mAddressList to be non-null, which holds only if the arguments supplied a list.
            List<AddressUser> allAddresses = new ArrayList<>(PreferenceHelper.getUser().getAdresses());
            mAddressList.clear();
            for (AddressUser addressUser : allAddresses) {
                // Only addresses whose type is 2 are kept; intValue unboxes the type, so a null
                // type throws.
                if (addressUser.getAddressType().intValue() == 2) {
                    mAddressList.add(addressUser);
                }
            }
            // Rebinds with a fresh adapter while keeping mCurrentAddressId, so the previous
            // selection stays highlighted if it is still in the list.
            bindAddressList();
        }
    }


    // Events

    @OnClick(R.id.change_shipping_address_btn_add)
    public void onClickAddAddress() {
        ((CheckoutActivity) getActivity()).displayCreateAddressFragment();
    }

    @OnClick(R.id.change_shipping_address_btn_cancel)
    public void onClickCancel() {
        // The selection is discarded; the activity's current address is left as it was.
        getActivity().onBackPressed();
    }

    @OnClick(R.id.change_shipping_address_btn_submit)
    public void onClickSubmit() {
        ((CheckoutActivity) getActivity()).setCurrentAddressId(mCurrentAddressId);
        // The id is handed over before navigating back, so the previous screen sees the new
        // choice; if nothing was tapped, the initial argument is sent.
        getActivity().onBackPressed();
    }

}
