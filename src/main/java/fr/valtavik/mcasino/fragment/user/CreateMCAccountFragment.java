/*
 * Handles the in-app account-creation form: it builds the view, checks the entered fields, then
 * sends a create-account request and reacts to the server answer. onCreateView fills the civility
 * spinner and links the postal code field to the city spinner through a suggestion watcher. A tap
 * on the validate button runs validateFields, which checks every field, colours invalid ones red
 * and records the first failure in codeErreur; a failure shows an error dialog, otherwise
 * creerCompte builds a User with one AddressUser, saves the credentials in preferences and runs
 * the request through the activity's spice manager. CreateAccountRequestListener hides the waiting
 * dialog, re-enables the button and clears the saved credentials on any outcome other than a clean
 * success.
 */
package fr.valtavik.mcasino.fragment.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.user.CreateAccountRequest;
import fr.valtavik.mcasino.ui.spinner.HintSpinner;
import fr.valtavik.mcasino.utils.AddressSuggestionUtils;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;
import fr.valtavik.mcasino.webservice.ProfilesService;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

public class CreateMCAccountFragment extends CasinoFragment implements View.OnClickListener  {

    public final static String TAG = CreateMCAccountFragment.class.getSimpleName(); 

    /**
     * First validation failure of the current attempt, or 0 when none is recorded; each check sets
     * it only while it is still 0, so the earliest failing check in validateFields wins, and only
     * the error dialog's OK button resets it.
     */
    private int codeErreur = 0;
    /**
     * Codes compared with codeErreur in onClick to pick the error message; 0 or any other value
     * falls through to the default message.
     */
    private int ERROR_CHAMP_OBLIGATOIRE = 1;
    private int ERROR_MDP_DIF = 2;
    private int ERROR_TEL = 3;
    private int ERROR_FORMATION_MDP = 4;
    /**
     * Kept as a field so the request listener can re-enable the button once the server answers.
     */
    private Button valider;
    private EditText codePostalEditText;
    /**
     * Filled with city suggestions as the postal code is typed; its current address later supplies
     * the city, transport zone, INSEE code and commune.
     */
    private HintSpinner communeSpinner;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	mCapptainFragmentName = "Account_Create";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_login_create_mc, container, false);

        // Civility choices come from an array resource; only the selected position is read later,
        // in creerCompte.
        Spinner sp_civilite = (Spinner)fragmentView.findViewById(R.id.compteCasino_edt_civilite);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.civilitearray, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        sp_civilite.setAdapter(adapter);

        valider = (Button) fragmentView.findViewById(R.id.compteCasino_btn_valider);
        valider.setOnClickListener(this);

        // Suggestion City - Code Postal
        codePostalEditText = (EditText) fragmentView.findViewById(R.id.compteCasino_edt_cdpville);
        communeSpinner = (HintSpinner)fragmentView.findViewById(R.id.compteCasino_edt_commune);
        // Gives the city spinner the standard item layouts and the city prompt, before any postal
        // code has been typed.
        communeSpinner.initializeStringValues(android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, R.string.address_city_prompt, null);

        // Each change to the postal code text goes through this watcher, which updates
        // communeSpinner; validateFields later asks AddressSuggestionUtils whether a city was
        // really chosen.
        TextWatcher suggestionWatcher = AddressSuggestionUtils.getSuggestionCityTextWatcher(getActivity(), communeSpinner, null);

        codePostalEditText.addTextChangedListener(suggestionWatcher);

        return fragmentView;
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.compteCasino_btn_valider) {
            final Button valider = (Button) getView().findViewById(R.id.compteCasino_btn_valider);
            // Disabled at once so repeated taps cannot start a second validation or request; it is
            // re-enabled by the error dialog's OK button or by the request listener.
            valider.setEnabled(false);

            // All checks run even after one fails, so every invalid field is coloured and
            // codeErreur holds the first failure.
            boolean isValid = validateFields();

            if(!isValid){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String message;

                // Some failures set no code, e.g. a non-empty but malformed email such as "a@b" or
                // a badly formed phone number, so those reach the default message.
                if(codeErreur==ERROR_CHAMP_OBLIGATOIRE){
                    message = getResources().getString(R.string.remplir_champ_obligatoire);
                }
                else if(codeErreur==ERROR_MDP_DIF){
                    message = getResources().getString(R.string.mot_de_passe_different);
                }
                else if(codeErreur==ERROR_TEL){
                    message = getResources().getString(R.string.un_numero_de_tel_obligatoire);
                }
                else if(codeErreur==ERROR_FORMATION_MDP){
                    message = getResources().getString(R.string.erreur_formation_password);
                }
                else
                    message = getResources().getString(R.string.defaut_message_creation_compte);
                
                Bundle bundle = new Bundle();
                bundle.putString("message", message);
                // Reports the shown message as an analytics event before the dialog appears.
                CapptainAgent.getInstance(getActivity()).sendEvent("validate_account_error", bundle);

                // Not cancelable, so the dialog only closes through OK, which is where the button
                // is re-enabled and codeErreur is cleared for the next attempt.
                builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            valider.setEnabled(true);
                            codeErreur = 0;
                        }
                    });
                builder.setTitle(R.string.error_title);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            else{
                // The button stays disabled here; the request listener re-enables it when the
                // answer arrives.
                creerCompte();
            }
        }
    }

    /**
     * Returns true only if every check passes; the checks run in order name, first name, email,
     * address, email format, both phone formats, at least one phone, postal code, city, password,
     * and each failing check can set codeErreur only if no earlier one did.
     */
    private boolean validateFields() {
        boolean partialValidate, validation = true;

        partialValidate = validateField((EditText)getView().findViewById(R.id.compteCasino_edt_nom));
        if(codeErreur==0 && !partialValidate){
            codeErreur = ERROR_CHAMP_OBLIGATOIRE;
        }
        // Keeps validation false once any check has failed; a later success cannot turn it back to
        // true.
        validation = partialValidate ? validation : false;

        partialValidate = validateField((EditText)getView().findViewById(R.id.compteCasino_edt_pnom));
        if(codeErreur==0 && !partialValidate){
            codeErreur = ERROR_CHAMP_OBLIGATOIRE;
        }
        validation = partialValidate ? validation : false;

        partialValidate = validateField((EditText)getView().findViewById(R.id.compteCasino_edt_email));
        // A malformed but non-empty email also fails validateField; this inner test keeps such an
        // email from being reported as a missing mandatory field.
        if(codeErreur==0 && !partialValidate){
            EditText email = (EditText)getView().findViewById(R.id.compteCasino_edt_email);
            String strEmail = email.getText().toString().trim();
            // Only an empty email counts as a missing mandatory field
            if(strEmail.length()==0){
                codeErreur = ERROR_CHAMP_OBLIGATOIRE;
            }
        }
        validation = partialValidate ? validation : false;

        //Adresse - always mandatory
        partialValidate = validateField((EditText)getView().findViewById(R.id.compteCasino_edt_adresse));
        if(codeErreur==0 && !partialValidate){
            codeErreur = ERROR_CHAMP_OBLIGATOIRE;
        }
        validation = partialValidate ? validation : false;

        //Email format
        partialValidate = validateSpecialField((EditText)getView().findViewById(R.id.compteCasino_edt_email));
        validation = partialValidate ? validation : false;

        //Phone valid format - if Stored phone
        partialValidate = validatePhoneFieldFormat((EditText)getView().findViewById(R.id.compteCasino_edt_phonefixe));
        validation = partialValidate ? validation : false;

        //Phone valid format - if Stored phone
        partialValidate = validatePhoneFieldFormat((EditText)getView().findViewById(R.id.compteCasino_edt_phonemob));
        validation = partialValidate ? validation : false;

        // Fails, and gives ERROR_TEL when no earlier error was recorded, if neither phone field is
        // hidden nor holds a number accepted by ToolBox.isTelephoneNumber.
        partialValidate = validatePhoneField((EditText)getView().findViewById(R.id.compteCasino_edt_phonefixe),((EditText)getView().findViewById(R.id.compteCasino_edt_phonemob)));
        if(codeErreur==0 && !partialValidate){
            codeErreur = ERROR_TEL;
        }
        validation = partialValidate ? validation : false;

        validation = partialValidate ? validation : false;

        //Code postale
        partialValidate = validateField(codePostalEditText);
        if(codeErreur==0 && !partialValidate){
            codeErreur = ERROR_CHAMP_OBLIGATOIRE;
        }
        validation = partialValidate ? validation : false;

        // The postal code alone is not enough; a city must also be validated from the suggestion
        // spinner.
        partialValidate = AddressSuggestionUtils.isCityValidated(getActivity(), communeSpinner);
        if (codeErreur == 0 && !partialValidate) {
            codeErreur = ERROR_CHAMP_OBLIGATOIRE;
        }
        validation = partialValidate ? validation : false;

        // Password and confirm field
        EditText pwd1 = (EditText)getView().findViewById(R.id.compteCasino_edt_password1);
        // Length is read before validatePassword because that method clears both password fields
        // when it fails.
        int lengthPwd = pwd1.getText().toString().length();

        partialValidate = validatePassword();
        // The length picks the message: e.g. "abc" (3) gives ERROR_FORMATION_MDP, while "abcdef"
        // with the confirmation "abcdeg" (6, in range) gives ERROR_MDP_DIF; an empty confirmation
        // with an 8-character password also gives ERROR_MDP_DIF.
        if(codeErreur==0 && !partialValidate){
            if(lengthPwd>=6 && lengthPwd<=15)
                codeErreur = ERROR_MDP_DIF;
            else
                codeErreur = ERROR_FORMATION_MDP;
        }
        validation = partialValidate ? validation : false;

        return validation;
    }

    /**
     * Checks if at least one field has valid format.
     *
     * @param p1 Phone number
     * @param p2 Phone number
     * @return boolean True if at least one field is valid else False
     */
    private boolean validatePhoneField(EditText p1, EditText p2) {
        boolean rep, ret1 = false, ret2 = false;

        // A field with visibility GONE counts as valid, so hiding both phone fields makes this
        // check pass.
        if (p1.getVisibility() == View.GONE || ToolBox.isTelephoneNumber(p1.getText().toString())) {
            ret1 = true;
        }
        if (p2.getVisibility() == View.GONE || ToolBox.isTelephoneNumber(p2.getText().toString())) {
            ret2 = true;
        }
        rep = ret1 || ret2;
        return rep;
    }

    /**
     * Check if the given phone number has a valid phone number format.
     *
     * @param p Phone number to check
     * @return boolean True if is valid else False
     */
    private boolean validatePhoneFieldFormat(EditText p) {
        // Starts as invalid; it becomes valid when ToolBox accepts the number or when the field is
        // blank, so a missing number is not a format error.
        boolean rep = false;
        // When getText returns null the field is left uncoloured and false is returned.
        if (p.getText() != null) {
            if (ToolBox.isTelephoneNumber(p.getText().toString())){
                rep = true;
            }
            if (p.getText().toString().trim().length() == 0) {
                rep = true;
            }

            // Both text and hint are set back to black on success so that a corrected field no
            // longer shows red.
            if (rep==false) {
                p.setHintTextColor(Color.RED);
                p.setTextColor(Color.RED);
            } else {
                p.setHintTextColor(Color.BLACK);
                p.setTextColor(Color.BLACK);
            }
        }
        return rep;
    }

    /**
     * Check if the given field is filled (and, for the email field, well formed).
     *
     * @param et Field to check
     * @return boolean False if empty or invalid else True
     */
    private boolean validateField(EditText et) {
        boolean rep = false;
        // A blank value counts as missing, because checkIfNull trims before checking the length.
        rep = !checkIfNull(et.getText().toString());
        // Only INVISIBLE fields are exempt here; a GONE field is still checked like a visible one.
        if (et.getVisibility()==View.INVISIBLE) {
            rep = true;
        } else {
            if (et != null && et.getId() == R.id.compteCasino_edt_email) {
                String regExpEmail = "^[_a-z0-9-._]+@[a-z0-9-]+(\\.[a-z0-9-]+)+$";
                String strEmail = et.getText().toString().toLowerCase(Locale.FRANCE);
                // A blank email skips the pattern, since emptiness has already made rep false.
                if (strEmail.trim().length() != 0) {
                    if (!Pattern.matches(regExpEmail, strEmail)) {
                        rep = false;
                    }
                }
            }
        }

        // Hint and text colour both change, so the red shows both when the field is empty and when
        // it holds a wrong value.
        if (!rep) {
            et.setHintTextColor(Color.RED);
            et.setTextColor(Color.RED);
        } else {
            et.setTextColor(Color.BLACK);
            et.setHintTextColor(Color.BLACK);
        }

        return rep;
    }

    /**
     * Check if a string is null or blank
     *
     * @param s string to check
     * @return boolean True if the given string is null or blank
     */
    private boolean checkIfNull(String s) {
        // Whitespace-only text such as "   " counts as empty because it is trimmed before the
        // length check.
        return (s == null || s.trim().length() == 0);
    }

    /**
     * Check if password and confirmation password corresponds
     *
     * @return boolean True if both password are good
     */
    private boolean validatePassword() {
        EditText pwd1 = (EditText)getView().findViewById(R.id.compteCasino_edt_password1);
        EditText pwd2 = (EditText)getView().findViewById(R.id.compteCasino_edt_password2);

        boolean rep = false;

        // Valid only when both fields are non-empty, equal, and 6 to 15 characters long inclusive;
        // e.g. "secret" twice passes, while a 16-character password typed twice fails.
        if (pwd1.getText().toString().length() != 0 && pwd2.getText().toString().length() != 0) {
            if (pwd1.getText().toString().equals(pwd2.getText().toString())) {
                //same password
                if (pwd1.length() >= 6 && pwd1.length() <= 15) {
                    //OK case
                    rep = true;
                }
            }
        }

        if (rep == false) {
            // On any failure both fields are emptied, so the user must retype both; the red hint
            // is then what shows.
            pwd1.setText(null);
            pwd2.setText(null);
            pwd1.setHintTextColor(Color.RED);
            pwd2.setHintTextColor(Color.RED);
        }

        return rep;
    }

    private void creerCompte() {
        // The waiting dialog is shown before the request is sent; each path of
        // CreateAccountRequestListener hides it.
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

        User user = new User();

        // Login
        String email = ((EditText) getView().findViewById(R.id.compteCasino_edt_email)).getText().toString();
        String firstname = ((EditText) getView().findViewById(R.id.compteCasino_edt_pnom)).getText().toString();
        String lastname = ((EditText) getView().findViewById(R.id.compteCasino_edt_nom)).getText().toString();
        String password = ((EditText) getView().findViewById(R.id.compteCasino_edt_password1)).getText().toString();

        // 1 pour Mr et 2 pour Mme
        int civiliteNumber;
        Spinner civilite = (Spinner) getView().findViewById(R.id.compteCasino_edt_civilite);
        // Position 0 is sent as civility "1" and any other position as "2".
        civiliteNumber = civilite.getSelectedItemPosition();
        // Adresse
        String addressL1 = ((EditText) getView().findViewById(R.id.compteCasino_edt_adresse)).getText().toString();
        String addressL2 = ((EditText) getView().findViewById(R.id.compteCasino_edt_adressecomp)).getText().toString();
        String codepostale = codePostalEditText.getText().toString();

        // The city and the address's zone, INSEE code and commune all come from the spinner's
        // current address, which validateFields has already required through isCityValidated.
        String ville = communeSpinner.getCurrentAddress().getVille();

        String phonemobile = ((EditText) getView().findViewById(R.id.compteCasino_edt_phonemob)).getText().toString();
        String phonefixe = ((EditText) getView().findViewById(R.id.compteCasino_edt_phonefixe)).getText().toString();

        user.setEmail(email);
        user.setFirstName(firstname);
        user.setLastName(lastname);
        user.setPassword(password);
        user.setMobilePhone(phonemobile);
        user.setHomePhone(phonefixe);
        user.setUseEcoBasket(false);

        if (civiliteNumber == 0) {
            user.setCivilite(String.valueOf(1));
        } else {
            user.setCivilite(String.valueOf(2));
        }

        // The single address, of type 1, copies the user's names and both phone numbers so it
        // matches the account data.
        AddressUser address = new AddressUser();
        address.setAddressType(1);
        address.setCodePostale(codepostale);
        address.setLine1(addressL1);
        address.setLine2(addressL2);
        address.setFirstName(firstname);
        address.setLastName(lastname);
        address.setVille(ville);
        address.setTelephone(phonefixe);
        address.setMobilePhone(phonemobile);
        address.setElevator(false);
        address.setZoneTransport(communeSpinner.getCurrentAddress().getZoneTransport());
        address.setCodeInsee(communeSpinner.getCurrentAddress().getCodeInsee());
        address.setCommune(communeSpinner.getCurrentAddress().getCommune());

        ArrayList<AddressUser> addressList = new ArrayList<AddressUser>();
        addressList.add(address);

        user.setAdresses(addressList);

        ArrayList<String> applicationsType = new ArrayList<String>();
        // Every account created here is tagged with the application type "mCasino".
        applicationsType.add("mCasino");
        user.setApplicationTypes(applicationsType);

        // Stays true until a response with error code 0 arrives; no failure path in the listener
        // clears it.
        MCasinoApplication.isUpdatingUserData = true;

        // Credentials are saved before the answer arrives; every failure path of the listener
        // overwrites them with nulls, so they remain only after a full success.
        PreferenceHelper.setUserPreferences(email, password);
        
        CapptainAgent.getInstance(getActivity()).sendEvent("click_validate_account_creation", null);

        // The request runs through the hosting CasinoActivity's spice manager with the request's
        // own cache key, and the answer goes to CreateAccountRequestListener.
        final CreateAccountRequest request = new CreateAccountRequest(user);
        ((CasinoActivity) getActivity()).getSpiceManager().execute(request, request.getCacheKey(),
                -1L, new CreateAccountRequestListener());
    }

    /**
     * Handles both transport failures and server answers whose user carries a non-zero error code;
     * each path hides the waiting dialog and re-enables the validate button first.
     */
    public final class CreateAccountRequestListener implements RequestListener<User> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            MCasinoApplication.unShowWaitingDialog();
            valider.setEnabled(true);

            // Any request failure discards the credentials saved just before sending.
            PreferenceHelper.setUserPreferences(null, null);

            String text = null;

            // When the exception is neither a network loss nor caused by a CasinoWsError, text
            // stays null and the dialog shows only its title.
            if (spiceException instanceof NoNetworkException) {
                text = getString(R.string.error_connection_broken_msg);
            } else if (spiceException.getCause() instanceof CasinoWsError) {
                CasinoWsError error = (CasinoWsError) spiceException.getCause();
                int code = error.getCode();

                // 101: account already exists
                if (101 == code) {
                    text = getString(R.string.un_compte_existe_deja);
                } else {
                    // Unknown server codes are shown with their number, e.g. code 205 is formatted
                    // into the message as "205".
                    text = getString(R.string.creation_compte_failed_info, String.valueOf(code));
                }
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.creation_compte_failed)
                    .setMessage(text)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }

        @Override
        public void onRequestSuccess(User user) {
            MCasinoApplication.unShowWaitingDialog();
            valider.setEnabled(true);

            // A successful call can still carry a server error code: 0 means created, 101 gets the
            // same message as the failure path, and any other value is shown as a number.
            int errorCode = user.getErrorCode();
            if (errorCode == 0) {
                // The returned user is stored in the application before its addresses are checked,
                // so it stays stored even when the address count is wrong.
                MCasinoApplication casinoApp = (MCasinoApplication) getApplicationContext();
                casinoApp.setCasinoUser(user);

                // Refresh favorite products list
                ProfilesService.refreshFavoriteProducts(getActivity());

                MCasinoApplication.isUpdatingUserData = false;

                int nbrAdresses = user.getAdresses().size();
                // Exactly one address must come back; any other count clears the saved credentials
                // and shows an invalid billing address alert instead of the success dialog.
                if (nbrAdresses == 1) {
                    final MCasinoApplication casinoApp2 = (MCasinoApplication) getActivity().getApplicationContext();
                    casinoApp2.setCasinoUser(user);

                    showSuccessDialog();
                } else {
                    // Oopss.. on efface les preferences sauvegardees
                    PreferenceHelper.setUserPreferences(null, null);

                    ToolBox.displayAlert(getActivity(),
                            R.string.error_title,
                            R.string.error_adresse_facturation_invalide);
                }
            } else if (errorCode == 101) {
                // Oopss.. on efface les preferences sauvegardees
                PreferenceHelper.setUserPreferences(null, null);

                String text = getString(R.string.un_compte_existe_deja);

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.creation_compte_failed)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
            } else {
                // Oopss.. on efface les preferences sauvegardees
                PreferenceHelper.setUserPreferences(null, null);

                String text = getString(R.string.creation_compte_failed_info, String.valueOf(errorCode));

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.creation_compte_failed)
                        .setMessage(text)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                dialog.show();
            }
        }
    }

    private void showSuccessDialog() {
        // The dialog is shown only while the hosting activity is still the current one; a late
        // answer otherwise shows nothing.
        if (ToolBox.isCurrentActivity(getActivity())) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.creation_compte_succeed)
                    .setMessage(R.string.creation_compte_succeed_info)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The host must be a UserAuthenticationActivity, because OK closes the
                            // login screen through it.
                            dialog.dismiss();

                            ((UserAuthenticationActivity)getActivity()).closeMCLogin();
                        }
                    }).create();
            dialog.show();
        }
    }

    /**
     * For the email field, a blank value passes here and a non-blank one must match the same
     * pattern as in validateField; validateFields calls this only for the email field.
     */
    public boolean validateSpecialField(EditText v) {
        boolean ret = true;

        if (R.id.compteCasino_edt_email == v.getId()) {
            String regExpEmail = "^[_a-z0-9-._]+@[a-z0-9-]+(\\.[a-z0-9-]+)+$";
            String strEmail = v.getText().toString().toLowerCase(Locale.FRANCE);
            if (strEmail.trim().length() != 0) {
                if (!Pattern.matches(regExpEmail, strEmail)) {
                    ret = false;
                }
            }
        } else if (R.id.compteCasino_edt_phonefixe == v.getId() || R.id.compteCasino_edt_phonemob == v.getId()) {
            if (ToolBox.isTelephoneNumber(v.getText().toString())) {
                ret = false;
            }
        }
        return ret;
    }
}
