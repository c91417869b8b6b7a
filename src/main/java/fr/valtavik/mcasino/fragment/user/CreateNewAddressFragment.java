/*
 * Shows a form for a new user address, checks that postal code, address, a validated city and
 * mobile phone are filled in, and sends the address to the server. Typing a postal code feeds a
 * text watcher tied to the city spinner, and validateForm reads the selected city entry from that
 * spinner for the city name and its extra fields. The request runs on the spice manager of the
 * hosting activity, and CreateAdressListener receives the outcome: it stores the returned user and
 * then either finishes the activity or goes back to the checkout shipping screen. The validate
 * button stays disabled while a request is pending.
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
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.CreateNewAddressActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.user.CreateAddressRequest;
import fr.valtavik.mcasino.ui.spinner.HintSpinner;
import fr.valtavik.mcasino.utils.AddressSuggestionUtils;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Fragment used to display the create new address form.
 */
public class CreateNewAddressFragment extends CasinoFragment {

    /**
     * For debugging purpose
     */
    public final static String TAG = CreateNewAddressFragment.class.getSimpleName();

    /**
     * Last name field
     */
    private EditText lastNameEditText;
    /**
     * First name field
     */
    private EditText firstNameEditText;
    /**
     * Address field
     */
    private EditText adresseEditText;
    /**
     * Fixed phone field
     */
    private EditText fixedPhoneEditText;
    /**
     * Mobile phone field
     */
    private EditText mobilePhoneEditText;
    /**
     * Zip code field
     */
    private EditText codePostalEditText;
    /**
     * City spinner field
     */
    private HintSpinner communeSpinner;
    /**
     * 'VALIDATE' button
     */
    private Button btValidate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root view is returned as is and the fragment manager
        // attaches it.
        View v = inflater.inflate(R.layout.create_new_address_fragment, null);

        lastNameEditText = (EditText) v.findViewById(R.id.compteCasino_edt_lastName);
        firstNameEditText = (EditText) v.findViewById(R.id.compteCasino_edt_firstName);
        adresseEditText = (EditText) v.findViewById(R.id.compteCasino_edt_adresse);
        mobilePhoneEditText = (EditText) v.findViewById(R.id.compteCasino_edt_phoneliv);
        codePostalEditText = (EditText) v.findViewById(R.id.compteCasino_edt_cdpville);

        communeSpinner = (HintSpinner) v.findViewById(R.id.compteCasino_edt_commune);
        communeSpinner.initializeStringValues(android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, R.string.address_city_prompt, null);
        // Every edit of the postal code goes through the watcher built for communeSpinner, so the
        // city choices follow the typed code.
        TextWatcher suggestionWatcher = AddressSuggestionUtils.getSuggestionCityTextWatcher(getActivity(), communeSpinner, null);
        codePostalEditText.addTextChangedListener(suggestionWatcher);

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
     * Validate the form. If the form is validated, a new address is created and the activity ends.
     * Else, an alert is displayed
     */
    private void validateForm() {
        String firstName;
        String lastName;
        String adresse;
        String cdp;
        String mobilePhone;
        // Stays null unless the spinner holds a validated city, which makes the check below fail
        // and shows the fill-all-fields alert.
        String ville = null;

        firstName = firstNameEditText.getText().toString();
        lastName = lastNameEditText.getText().toString();
        adresse = adresseEditText.getText().toString();
        cdp = codePostalEditText.getText().toString();
        mobilePhone = mobilePhoneEditText.getText().toString();

        if (AddressSuggestionUtils.isCityValidated(getActivity(), communeSpinner)) {
            ville = communeSpinner.getCurrentAddress().getVille();
        }

        // First and last names are not checked here and may be sent empty; the fixed phone field
        // plays no part in validation.
        if (ToolBox.isNotNullOrEmpty(cdp) && ToolBox.isNotNullOrEmpty(adresse) && ToolBox.isNotNullOrEmpty(ville)
            && (ToolBox.isNotNullOrEmpty(mobilePhone))) {
            // Disabled before sending so a second tap cannot send a duplicate request;
            // onRequestFailure enables it again.
            btValidate.setEnabled(false);

            AddressUser myAddedAddress = new AddressUser("", lastName, firstName, "", mobilePhone, adresse, "", cdp, ville, "", "", "", false, 2);
            // Transport zone, INSEE code and commune are copied from the selected spinner entry
            // only when the city is validated; otherwise the address keeps the constructor values.
            if (AddressSuggestionUtils.isCityValidated(getActivity(), communeSpinner)) {
                myAddedAddress.setZoneTransport(communeSpinner.getCurrentAddress().getZoneTransport());
                myAddedAddress.setCodeInsee(communeSpinner.getCurrentAddress().getCodeInsee());
                myAddedAddress.setCommune(communeSpinner.getCurrentAddress().getCommune());
            }

            // The waiting dialog opens before the request starts and is closed in
            // onRequestSuccess.
            MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

            CreateAddressRequest request = new CreateAddressRequest(myAddedAddress);
            // Only CasinoFragmentActivity and CasinoActivity hosts are handled, each giving its
            // own spice manager.
            if (getActivity() instanceof CasinoFragmentActivity) {
                ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new CreateAdressListener());
            }
            else if (getActivity() instanceof CasinoActivity) {
                ((CasinoActivity) getActivity()).getSpiceManager().execute(request, new CreateAdressListener());
            }

        } else {
            ToolBox.displayAlert(getActivity(), R.string.error_title, R.string.error_please_fill_all_fields);
        }
    }

    /**
     * Listener when creating an address. When the address is created, the Activity ends.
     */
    class CreateAdressListener extends ShowAlertOnErrorRequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The base failure handling runs first, then the button is enabled again so the user
            // can retry.
            super.onRequestFailure(spiceException);
            btValidate.setEnabled(true);
        }

        @Override
        public void onRequestSuccess(User user) {
            // The server answers with the updated User, which replaces the stored one so the new
            // address is available elsewhere.
            PreferenceHelper.setUser(user);
            // RESULT_OK is set before choosing an exit path, so a caller waiting on this activity
            // sees success in either case.
            getActivity().setResult(Activity.RESULT_OK, null);
            MCasinoApplication.unShowWaitingDialog();
            if (getActivity() instanceof CreateNewAddressActivity) {
                getActivity().finish();
            }
            // CheckoutActivity
            else if (getActivity() instanceof CheckoutActivity) {
                ((CheckoutActivity) getActivity()).updateChangeShippingFragment();
                // The shipping fragment is refreshed first so that the screen the back action
                // returns to already shows the new address.
                getActivity().onBackPressed();
            }
        }

        @Override
        protected Activity getActivity() {
            // Resolved on each call, so the listener always uses the fragment's current host
            // rather than one captured when the request started.
            return CreateNewAddressFragment.this.getActivity();
        }
    }
}
