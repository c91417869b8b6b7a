/*
 * Home-delivery date step of checkout. Once the view exists, it loads the user and splits the
 * addresses: type 1 becomes the billing address and every other type goes into the shipping list.
 * It then asks the server which addresses are valid for the store. The listener stores that valid
 * list and calls bindAddresses, which picks or re-checks a shipping address and shows both
 * addresses. Only when the shipping address is valid does it request the planning, using that
 * address's transport zone. The edit button hands the shipping list and current id to the
 * activity's chooser, and setIdxAddress is the way back in: it rebuilds the list and reruns the
 * server check.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvalix.itframework.utils.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.base.BaseCheckoutPlanningFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.order.TimeSlot;
import fr.valtavik.mcasino.model.user.AddressList;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.checkout.PlanningAvailabilityNEWRequest;
import fr.valtavik.mcasino.request.user.CheckAddressesRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CheckoutLadDateFragment extends BaseCheckoutPlanningFragment implements OnClickListener {

    public static String TAG = CheckoutLadDateFragment.class.getSimpleName();

    private TextView mTvShippingTitle;
    private TextView mTvShippingLine1;
    private TextView mTvShippingLine2;
    private TextView mTvShippingLine3;
    private TextView mTvShippingLine4;
    private TextView mTvShippingError;
    private TextView mTvBillingLine1;
    private TextView mTvBillingLine2;
    private TextView mTvBillingLine3;
    private TextView mTvBillingLine4;
    private ImageButton mBtnEditShipping;

    private AddressUser billingAddress;
    private List<AddressUser> validAddressList;

    /**
     * Initialised here so the clear, add and copy calls below never see null.
     */
    private List<AddressUser> userShippingAddressList = new ArrayList<AddressUser>();
    private AddressUser shippingAddress;

    /**
     * Id of the last bound shipping address; it is handed to the address chooser.
     */
    private String idxAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_planning_lad, container, false);
        // Marks this as the non-drive variant before any request starts.
        isDrive = false;

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.mesCoursesPaiementJourHoraire_llt_bg);
        layout.requestFocus();

        btJour = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
        btJour.setOnClickListener(this);
        btHoraire = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
        btHoraire.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolBox.displayAlert(getActivity(), R.string.info_title, R.string.DriveDate_error_choose_day);
            }
        });

        btSubmit = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_submit);
        btSubmit.setOnClickListener(this);

        mTvShippingTitle = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_title);
        mTvShippingLine1 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_line1);
        mTvShippingLine2 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_line2);
        mTvShippingLine3 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_line3);
        mTvShippingLine4 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_line4);
        mTvShippingError = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_shippingaddress_error);
        mTvBillingLine1 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_billingaddress_line1);
        mTvBillingLine2 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_billingaddress_line2);
        mTvBillingLine3 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_billingaddress_line3);
        mTvBillingLine4 = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_lad_billingaddress_line4);

        mBtnEditShipping = (ImageButton) v.findViewById(R.id.mesCoursesPaiementJourHoraire_ib_edit);
        mBtnEditShipping.setOnClickListener(this);

        btJour.setEnabled(false);
        btHoraire.setEnabled(false);
        btSubmit.setEnabled(false);

        // jour holds the slot day as the base class keeps it, for example "24/05/2024".
        if (jour != null) {
            // Unlike the drive fragment, the stored day is reformatted here. Any exception clears
            // both jour and horaire and puts the prompt text back, so no half-restored selection
            // survives.
            try {
                Date day = new SimpleDateFormat("dd/MM/yyyy").parse(jour);
                SimpleDateFormat formatter = new SimpleDateFormat("EEEE d MMMM");
                formatter.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
                String dateTxt = formatter.format(day);
                btJour.setText(dateTxt);
            } catch (Exception ex) {
                Log.w(TAG, "Error while parsing day : " + ex.getMessage());
                jour = null;
                horaire = null;
                btJour.setText(R.string.veuillez_choisir_un_jour);
            }
        }

        if (horaire != null) {
            btHoraire.setText(horaire);
        }

        if (jours != null && creneauxDisponibles != null) {
            btHoraire.setEnabled(true);
            btSubmit.setEnabled(true);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Planning is not requested here; it waits until bindAddresses has a valid shipping
        // address.
        this.initUserAddresses();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the day and submit buttons; only the edit button is specific to
        // this fragment.
        super.onClick(v);

        if (R.id.mesCoursesPaiementJourHoraire_ib_edit == v.getId()) {
            // A copy is passed, so the chooser never holds the same list object that setIdxAddress
            // later clears and refills.
            this.showChangeShippingAddressFragment(this.idxAddress,
                    new ArrayList<AddressUser>(this.userShippingAddressList));
        }
    }

    private void showChangeShippingAddressFragment(String idAddress, ArrayList<AddressUser> addresses) {
        ((CheckoutActivity) this.getActivity()).displayCheckoutLadChooseShippingAddressFragment(addresses,
                idAddress);
    }

    /**
     * The waiting dialog shown here is dismissed in onFound or onError. getShippingAddresses shows
     * none of its own, and its listener dismisses again on success.
     */
    private void initUserAddresses() {
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(),
                R.string.progressdialog_checkout_drivedate);

        this.appContext.getCasinoUser(new FoundCasinoUserListener() {
            @Override
            public void onFound(User user) {
                super.onFound(user);

                MCasinoApplication.unShowWaitingDialog();

                // The user is cached so setIdxAddress can read its addresses later without another
                // fetch.
                PreferenceHelper.setUser(user);

                List<AddressUser> allAddresses = user.getAdresses();
                // Clearing first keeps repeated loads from duplicating entries.
                userShippingAddressList.clear();
                for (AddressUser addressUser : allAddresses) {
                    // If several type 1 addresses exist, the last one wins. Every other type
                    // counts as shipping here, while setIdxAddress keeps only type 2.
                    if (addressUser.getAddressType().equals(1)) {
                        billingAddress = addressUser;
                    } else {
                        userShippingAddressList.add(addressUser);
                    }
                }

                getShippingAddresses();
            }

            @Override
            public void onError(int responseCode, String responseMessage) {
                MCasinoApplication.unShowWaitingDialog();
                ToolBox.displayStandardErrors(getActivity(), responseCode, responseMessage);
            }
        });
    }

    protected void getShippingAddresses() {
        // The server's validity check is scoped to the store code.
        CheckAddressesRequest request = new CheckAddressesRequest(codeMagasin);
        ((CasinoActivity) getActivity()).getSpiceManager().execute(request, new CheckAddressesRequestListener());
    }

    /**
     * Error handling comes from ShowAlertOnErrorRequestListener; the getActivity override gives it
     * this fragment's activity.
     */
    public final class CheckAddressesRequestListener extends ShowAlertOnErrorRequestListener<AddressList> {
        @Override
        protected Activity getActivity() {
            return CheckoutLadDateFragment.this.getActivity();
        }

        @Override
        public void onRequestSuccess(final AddressList addresses) {
            MCasinoApplication.unShowWaitingDialog();

            // The result is ignored once the activity is no longer current. A null body is routed
            // through onRequestFailure so it is handled like any other error.
            if (ToolBox.isCurrentActivity(getActivity())) {
                if (addresses == null) {
                    onRequestFailure(new SpiceException("Error"));
                } else {
                    validAddressList = addresses.getAddressList();
                    bindAddresses();
                }
            }
        }
    }

    @Override
    protected void getPlanningFromWS() {
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(),
                R.string.progressdialog_checkout_drivedate);

        // shippingAddress must be set. In this file the method is called only from bindAddresses,
        // after the address is found valid.
        mRequest = new PlanningAvailabilityNEWRequest(codeMagasin, typeLivraison, this.shippingAddress.getZoneTransport());
        ((CasinoActivity) this.getActivity()).getSpiceManager().execute(mRequest, new PlanningAvailabilityNEWRequestListener());
    }

    @Override
    protected void handleRetraitImmediat(TimeSlot timeSlot) {
        // not handle in LAD
    }

    @Override
    protected void checkPlanningRequirements() {
        // Without a shipping address, day and hour stay disabled, since the planning depends on
        // its transport zone.
        if (shippingAddress == null) {
            this.btJour.setEnabled(false);
            this.btHoraire.setEnabled(false);
        } else {
            if (btHoraire != null && btSubmit != null) {
                this.btJour.setEnabled(true);
                this.btHoraire.setEnabled(true);
            }
        }
    }

    @Override
    protected String getAddressId() {
        // Null until bindAddresses or setIdxAddress has chosen an address.
        return this.shippingAddress == null ? null : this.shippingAddress.getId();
    }

    /**
     * Shows the billing address, then settles the shipping address. If none is chosen yet, it
     * takes the first valid address flagged "O", or else the first valid one, preferring the
     * user's own copy with the same id over the server's. For example, valid [A "N", B "O"]
     * selects B. If the server returned none, it falls back to the first user shipping address,
     * which is still treated as invalid. An address already chosen is valid only if its id appears
     * in the server list.
     */
    private void bindAddresses() {
        // Billing is shown whatever the state of the shipping address.
        if (this.billingAddress == null) {
            Log.e(TAG, "Billing address is null, can't bind");
        } else {
            this.updateBillingAddress(this.billingAddress);
        }

        boolean isShippingAddressValid = false;
        if (this.shippingAddress == null) {
            if (this.validAddressList != null && (!this.validAddressList.isEmpty())) {
                for (AddressUser address : this.validAddressList) {
                    if (address.getDefaultAddress().equals("O")) {
                        this.shippingAddress = this.getUserShippingAddressById(address.getId());
                        if (this.shippingAddress == null) {
                            this.shippingAddress = address;
                        }
                        isShippingAddressValid = true;
                        break;
                    }
                }

                // No entry carried the default flag, so the first valid entry is used.
                if (this.shippingAddress == null) {
                    AddressUser defaultAddress = this.validAddressList.get(0);
                    this.shippingAddress = this.getUserShippingAddressById(defaultAddress.getId());
                    if (this.shippingAddress == null) {
                        this.shippingAddress = defaultAddress;
                    }
                    isShippingAddressValid = true;
                }
            }

            // This fallback leaves isShippingAddressValid false: the id is remembered for the
            // chooser, but the error panel is shown.
            if (this.shippingAddress == null) {
                if (this.userShippingAddressList != null && (!this.userShippingAddressList.isEmpty())) {
                    this.shippingAddress = this.userShippingAddressList.get(0);
                }
            }
        } else { // shipping address can be invalid
            // Ids are compared ignoring case. A null id or an empty valid list leaves the address
            // invalid.
            if (this.shippingAddress.getId() != null
                    && this.validAddressList != null
                    && (!this.validAddressList.isEmpty())) {
                for (AddressUser address : this.validAddressList) {
                    if (this.shippingAddress.getId().equalsIgnoreCase(address.getId())) {
                        isShippingAddressValid = true;
                        break;
                    }
                }
            }
        }

        // Updated even for an invalid address, so the edit button opens the chooser on it.
        if (this.shippingAddress != null) {
            this.idxAddress = this.shippingAddress.getId();
        }

        // An invalid address shows the error and never requests planning, so the day and hour
        // buttons stay disabled.
        if (!isShippingAddressValid) {
            this.showInvalidShippingAddress();
        } else if (this.shippingAddress == null) {
            Log.e(TAG, "Can't find a shipping address, can't bind");
        } else {
            this.updateShippingAddress(this.shippingAddress);

            this.getPlanningFromWS();
        }
    }

    /**
     * Makes all four lines visible again and hides the error, undoing showInvalidShippingAddress.
     * When line1 or the postcode/city pair is empty, the previous text in that view stays.
     */
    private void updateShippingAddress(AddressUser addressUser) {

        mTvShippingLine1.setVisibility(View.VISIBLE);
        mTvShippingLine2.setVisibility(View.VISIBLE);
        mTvShippingLine3.setVisibility(View.VISIBLE);
        mTvShippingLine4.setVisibility(View.VISIBLE);

        mTvShippingError.setVisibility(View.GONE);

        mTvShippingTitle.setText(getString(R.string.planning_lad_shipping_address));
        mTvShippingLine1.setText(String.format("%1$s %2$s", addressUser.getFirstName(), addressUser.getLastName()));
        if (!TextUtils.isEmpty(addressUser.getLine1())) {
            mTvShippingLine2.setText(String.format("%1$s", addressUser.getLine1()));
        }

        if (TextUtils.isEmpty(addressUser.getLine2()) && TextUtils.isEmpty(addressUser.getFloor())) {
            mTvShippingLine3.setVisibility(View.GONE);
        } else {
            mTvShippingLine3.setText(String.format("%1$s. Et. %2$s", addressUser.getLine2(), addressUser.getFloor()));
        }

        // Needs both postcode and city; the city is shown in upper case.
        if (!TextUtils.isEmpty(addressUser.getCodePostale()) && !TextUtils.isEmpty(addressUser.getVille())) {
            mTvShippingLine4.setText(String.format("%1$s %2$s", addressUser.getCodePostale(), addressUser
                    .getVille().toUpperCase()));
        }

    }

    /**
     * Shows the error state in place of the address lines; nothing else is requested afterwards.
     */
    private void showInvalidShippingAddress() {
        mTvShippingLine1.setVisibility(View.GONE);
        mTvShippingLine2.setVisibility(View.GONE);
        mTvShippingLine3.setVisibility(View.GONE);
        mTvShippingLine4.setVisibility(View.GONE);

        mTvShippingError.setVisibility(View.VISIBLE);

        mTvShippingTitle.setText(getString(R.string.planning_lad_shipping_address_error));
    }

    private void updateBillingAddress(AddressUser addressUser) {

        mTvBillingLine1.setText(String.format("%1$s %2$s", addressUser.getFirstName(), addressUser.getLastName()));
        if (!TextUtils.isEmpty(addressUser.getLine1())) {
            mTvBillingLine2.setText(String.format("%1$s", addressUser.getLine1()));
        }

        if (TextUtils.isEmpty(addressUser.getLine2()) && TextUtils.isEmpty(addressUser.getFloor())) {
            mTvBillingLine3.setVisibility(View.GONE);
        } else {
            mTvBillingLine3.setText(String.format("%1$s. Et. %2$s", addressUser.getLine2(), addressUser.getFloor()));
        }

        if (!TextUtils.isEmpty(addressUser.getCodePostale()) && !TextUtils.isEmpty(addressUser.getVille())) {
            mTvBillingLine4.setText(String.format("%1$s %2$s", addressUser.getCodePostale(), addressUser
                    .getVille().toUpperCase()));
        }

    }

    /**
     * Looks only in the user's shipping list, matching ids ignoring case; returns null when
     * nothing matches.
     */
    private AddressUser getUserShippingAddressById(String addressId) {
        if (this.userShippingAddressList != null) {
            for (AddressUser address : this.userShippingAddressList) {
                if (address.getId() != null && address.getId().equalsIgnoreCase(addressId)) {
                    return address;
                }
            }
        }
        return null;
    }

    /**
     * Entry point after the chooser returns. It rebuilds the shipping list from the cached user's
     * type 2 addresses and selects the one matching the id, then reruns the server check so
     * bindAddresses validates it. If no id matches, the previous shippingAddress is kept. It
     * relies on PreferenceHelper already holding the user, which initUserAddresses sets.
     */
    public void setIdxAddress(String idxAddress) {
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(),
                R.string.progressdialog_checkout_drivedate_checkaddress);

        this.idxAddress = idxAddress;
        // Copy of the cached user's address list, so the loop below does not iterate the cached
        // list itself.
        List<AddressUser> allAddresses = new ArrayList<AddressUser>(PreferenceHelper.getUser().getAdresses());

        // update all shipping address list to user
        this.userShippingAddressList.clear();
        for (AddressUser addressUser : allAddresses) {
            if (addressUser.getAddressType().intValue() == 2) {
                this.userShippingAddressList.add(addressUser);

                if (addressUser.getId() != null && addressUser.getId().equalsIgnoreCase(idxAddress)) {
                    this.shippingAddress = addressUser;
                }
            }
        }

        this.getShippingAddresses();
    }

}
