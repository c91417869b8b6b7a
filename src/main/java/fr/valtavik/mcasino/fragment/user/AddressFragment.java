/*
 * The mode comes from the arguments: an AddressUser parcel means edit, otherwise a new address,
 * and a separate flag tells whether the form serves the checkout. In onCreateView the fields are
 * filled, and a zip code change loads the cities into the spinner. The validate button runs
 * validateForm, which checks the required fields, builds the AddressUser, disables the button,
 * shows the waiting dialog and sends a RoboSpice request through the host's SpiceManager.
 * SaveAddressListener then stores the returned user and navigates, or re-enables the button on
 * failure. The host must implement ICasinoActivity, and must be a CheckoutActivity when the
 * checkout flag is set.
 */
package fr.valtavik.mcasino.fragment.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.parent.ICasinoActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.user.CreateAddressRequest;
import fr.valtavik.mcasino.request.user.UserUpdateRequest;
import fr.valtavik.mcasino.ui.spinner.HintSpinner;
import fr.valtavik.mcasino.utils.AddressSuggestionUtils;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

/**
 * Address form of the account and of the checkout. Without an address it creates a new shipping
 * address; with one it edits that address of the stored user and sends the whole user back. Once
 * saved, the account screen is closed with RESULT_OK, or the checkout refreshes its address picker
 * and goes back to it.
 */
public class AddressFragment extends CasinoFragment {

    public static String TAG = AddressFragment.class.getSimpleName();

    private static final String ARG_FROM_CHECKOUT = "AddressFragment.fromCheckout";
    private static final String ARG_ADDRESS = "AddressFragment.address";

    private EditText lastNameEditText;
    private EditText firstNameEditText;
    private EditText adresseEditText;
    private EditText mobilePhoneEditText;
    private EditText codePostalEditText;
    private HintSpinner communeSpinner;
    private Button btValidate;

    /** The address being edited, null for a new one */
    private AddressUser addressToEdit;

    /**
     * New-address mode: no address is stored, so addressToEdit stays null.
     */
    public static AddressFragment newInstance(boolean fromCheckout) {
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_CHECKOUT, fromCheckout);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit mode: the checkout flag is absent and reads false, so a successful edit always takes
     * the finish path.
     */
    public static AddressFragment newInstance(AddressUser toEdit) {
        AddressFragment fragment = new AddressFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ADDRESS, toEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.create_new_address_fragment, container, false);

        // Arguments are null for a fragment built with the plain constructor, and the form then
        // acts as new-address mode.
        if (getArguments() != null) {
            addressToEdit = getArguments().getParcelable(ARG_ADDRESS);
        }

        lastNameEditText = (EditText) v.findViewById(R.id.compteCasino_edt_lastName);
        firstNameEditText = (EditText) v.findViewById(R.id.compteCasino_edt_firstName);
        adresseEditText = (EditText) v.findViewById(R.id.compteCasino_edt_adresse);
        mobilePhoneEditText = (EditText) v.findViewById(R.id.compteCasino_edt_phoneliv);
        codePostalEditText = (EditText) v.findViewById(R.id.compteCasino_edt_cdpville);

        communeSpinner = (HintSpinner) v.findViewById(R.id.compteCasino_edt_commune);
        // The spinner gets its prompt before any zip code is typed or set below.
        communeSpinner.initializeStringValues(android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, R.string.address_city_prompt, null);
        // The edited address is handed to the watcher so that its commune is selected again once
        // the cities of its zip code are loaded.
        TextWatcher suggestionWatcher = AddressSuggestionUtils.getSuggestionCityTextWatcher(getActivity(), communeSpinner, addressToEdit);
        // Must be attached before the zip code is filled in below, or the edited address would get
        // no city list.
        codePostalEditText.addTextChangedListener(suggestionWatcher);

        if (addressToEdit != null) {
            lastNameEditText.setText(addressToEdit.getLastName());
            firstNameEditText.setText(addressToEdit.getFirstName());
            adresseEditText.setText(addressToEdit.getLine1());
            mobilePhoneEditText.setText(addressToEdit.getMobilePhone());
            // Set last: it starts the city lookup.
            codePostalEditText.setText(addressToEdit.getCodePostale());
        }

        btValidate = (Button) v.findViewById(R.id.compteCasino_btn_valider);
        btValidate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateForm();
            }
        });

        return v;
    }

    /**
     * The zip code, the address line, a city chosen in the spinner and the mobile phone are
     * required, as in the account creation form.
     */
    private void validateForm() {
        // Last and first names are read but not required, so empty names are sent as empty
        // strings.
        String lastName = lastNameEditText.getText().toString();
        String firstName = firstNameEditText.getText().toString();
        String adresse = adresseEditText.getText().toString();
        String cdp = codePostalEditText.getText().toString();
        String mobilePhone = mobilePhoneEditText.getText().toString();
        // ville stays null unless the spinner choice is accepted, and a null ville makes the check
        // below fail.
        String ville = null;
        if (AddressSuggestionUtils.isCityValidated(getActivity(), communeSpinner)) {
            ville = communeSpinner.getCurrentAddress().getVille();
        }

        // Example: zip "75001", an address line and a phone, but no city chosen; ville is null, so
        // the alert shows and nothing is sent.
        if (!(ToolBox.isNotNullOrEmpty(cdp) && ToolBox.isNotNullOrEmpty(adresse) && ToolBox.isNotNullOrEmpty(ville)
                && ToolBox.isNotNullOrEmpty(mobilePhone))) {
            ToolBox.displayAlert(getActivity(), R.string.error_title, R.string.error_please_fill_all_fields);
            return;
        }

        AddressUser address;
        if (addressToEdit == null) {
            // Fields the form does not collect are passed as empty strings; the other constructor
            // arguments are kept as they stand.
            address = new AddressUser("", lastName, firstName, "", mobilePhone, adresse, "", cdp, ville, "", "", "", false, 2);
        } else {
            // The setters act on this new object; addressToEdit itself is not changed, and its id
            // is still used for matching below.
            address = new AddressUser(addressToEdit);
            address.setLastName(lastName);
            address.setFirstName(firstName);
            address.setLine1(adresse);
            address.setMobilePhone(mobilePhone);
            address.setCodePostale(cdp);
            address.setVille(ville);
        }
        // In both modes the transport zone, INSEE code and commune come from the selected spinner
        // entry. That entry is non-null here, since its city was already read to pass the check.
        AddressUser city = communeSpinner.getCurrentAddress();
        address.setZoneTransport(city.getZoneTransport());
        address.setCodeInsee(city.getCodeInsee());
        address.setCommune(city.getCommune());

        // Prevents a second submit while the request runs; only a failure enables the button
        // again.
        btValidate.setEnabled(false);
        MCasinoApplication.showWaitingDialog(getActivity());
        if (addressToEdit == null) {
            ((ICasinoActivity) getActivity()).getSpiceManager().execute(new CreateAddressRequest(address), new SaveAddressListener());
        } else {
            // The stored user's list is edited in place, and every entry with the same id is
            // replaced. With a null or unmatched id the list is unchanged, but the user is still
            // sent.
            User user = PreferenceHelper.getUser();
            List<AddressUser> addresses = user.getAdresses();
            for (int i = 0; i < addresses.size(); i++) {
                if (addressToEdit.getId() != null && addressToEdit.getId().equals(addresses.get(i).getId())) {
                    addresses.set(i, address);
                }
            }
            ((ICasinoActivity) getActivity()).getSpiceManager().execute(new UserUpdateRequest(user), new SaveAddressListener());
        }
    }

    /** Both requests answer with the whole updated user, which replaces the stored one. */
    class SaveAddressListener extends ShowAlertOnErrorRequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The parent listener handles the error first; re-enabling the button lets the user
            // retry.
            super.onRequestFailure(spiceException);
            btValidate.setEnabled(true);
        }

        @Override
        public void onRequestSuccess(User user) {
            // The flag is cleared and the user stored before the activity check, so the data is
            // saved even if the fragment was detached meanwhile.
            MCasinoApplication.isUpdatingUserData = false;
            PreferenceHelper.setUser(user);
            MCasinoApplication.unShowWaitingDialog();
            Activity activity = getActivity();
            // The fragment is detached, so there is no screen left to navigate.
            if (activity == null) {
                return;
            }
            if (getArguments() != null && getArguments().getBoolean(ARG_FROM_CHECKOUT)) {
                ((CheckoutActivity) activity).updateChangeShippingFragment();
                activity.onBackPressed();
            } else {
                // RESULT_OK tells the calling activity that the address was saved.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }

        @Override
        protected Activity getActivity() {
            // Gives the parent listener the fragment's current activity, which is null after
            // detach.
            return AddressFragment.this.getActivity();
        }
    }
}
