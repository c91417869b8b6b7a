/*
 * Signs the user in to a loyalty card account with the card number and a birth date, which is sent
 * as an eight-character yyyyMMdd password. Stored credentials prefill both fields, and while setup
 * is not done and both values are stored, the connection starts at once from onCreateView. The
 * birth date can only be entered through a DatePickerDialog, and the year, monthOfYear and
 * dayOfMonth fields are shared by the picker callback, the focus and click handlers, and
 * doFidConnect, which builds the password from them. doFidConnect checks the form with isFormValid
 * and then runs a SmilesRequest on the host's spice manager with LoginSMilesRequestListener, which
 * saves the card data and decides which screen comes next. A scanner activity can fill the card
 * number from an EAN-13 barcode.
 */
package fr.valtavik.mcasino.fragment.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.backelite.stats.xiti.XitiTagger;
import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.FoundSMilesRequestListener;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class LoginFideliteFragment extends CasinoFragment implements View.OnClickListener {
    /** For debugging purpose */
    public static final String TAG = LoginFideliteFragment.class.getSimpleName();
    
    /**
     * Argument flag read by LoginSMilesRequestListener: when true, a successful login moves on to
     * the MC card screen instead of ending the activity.
     */
    public static final String ARG_KEY_IS_SETUP_LOGIN = "ArgKeyIsSetupLogin";
    
    /** Fidelity number */
    private EditText mEtFidCardNumber;
    /** Birthday */
    private EditText mEtBirthday;
    /** Connection button */
    private Button mBtConnect;
    /** Scan button for scanning the fidelity number */
    private ImageButton mBtScan;
    /** Help button */
    private ImageButton mBtHelp;
    
    /**
     * Skip button; like the help button, it casts the host to UserAuthenticationActivity, so those
     * two buttons need that host.
     */
    private ImageButton mButtonSkip;
    
    /** save year yyyy */
    private String year;
    /** save month mm */
    private String monthOfYear;
    /** save day dd */
    private String dayOfMonth;

    /**
     * Card number with every non-digit character stripped, set by doFidConnect.
     */
    private String mSmileUser;

    /**
     * Password built as year + month + day, or null when any part is missing; on success it is
     * saved together with the card number.
     */
    private String mSmilePwd;

    private SmilesRequest mSMilesRequest;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCapptainFragmentName = "Login_fidelity";
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        
        final View fragmentView = inflater.inflate(R.layout.fragment_login_fid, null);
        
        mButtonSkip = (ImageButton) fragmentView.findViewById(R.id.login_fid_ask_fgt_ibt_skip);
        mEtFidCardNumber = (EditText) fragmentView.findViewById(R.id.login_fid_et_login);
        mEtBirthday = (EditText) fragmentView.findViewById(R.id.login_fid_et_birthdate);
        mBtConnect = (Button) fragmentView.findViewById(R.id.login_fid_bt_connect);
        mBtScan = (ImageButton) fragmentView.findViewById(R.id.login_fid_bt_scan);
        mBtScan.setOnClickListener(this);
        mBtHelp = (ImageButton) fragmentView.findViewById(R.id.login_fid_bt_help);
        mBtHelp.setOnClickListener(this);
        
        String fidNumber = PreferenceHelper.getFidNumber();
        if (ToolBox.isNotNullOrEmpty(fidNumber)) {
            mEtFidCardNumber.setText(fidNumber);
        }
        
        /* initial setup for time dd/mm/yyyy*/
        String fidPassword = PreferenceHelper.getFidPassword();
        if (ToolBox.isNotNullOrEmpty(fidPassword)) {
            final String passWordTmp = fidPassword;
            // The stored password is split by position: characters 0–3 are the year, 4–5 the
            // month, 6–7 the day. It must be at least eight characters long or substring throws.
            year = passWordTmp.substring(0, 4);
            monthOfYear = passWordTmp.substring(4, 6);
            dayOfMonth = passWordTmp.substring(6, 8);
            // Shown as dd/mm/yyyy, the order the date picker callback also uses.
            mEtBirthday.setText(dayOfMonth + "/" + monthOfYear + "/" + year);
        }
        
        mButtonSkip.setOnClickListener(this);
        mBtConnect.setOnClickListener(this);
        
        /* make birthday not accessible by keyboard */
        mEtBirthday.setInputType(InputType.TYPE_NULL);
        // The focus listener opens the picker on the first tap, since the field takes no keyboard
        // input; a focus change fires only when focus is gained, so later taps on the already
        // focused field go through onClick.
        mEtBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    /*
                     * hide keyboard when bringing up the birthday date picker
                     */
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    /* initial time to current date time */
                    if (year == null || dayOfMonth == null || monthOfYear == null) {
                        // The yyyy/MM/dd pattern puts the year at indices 0–4, the month at 5–7
                        // and the day at 8–10, which the substrings below read, all zero-padded.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        Calendar cal = Calendar.getInstance();
                        String dd = dateFormat.format(cal.getTime());
                        year = dd.substring(0, 4);
                        monthOfYear = dd.substring(5, 7);
                        dayOfMonth = dd.substring(8, 10);
                    }
                    // DatePickerDialog counts months from 0, so the stored month (01–12) is
                    // lowered by one here and raised again in onDateSet.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerCallback, Integer.parseInt(year),
                            Integer.parseInt(monthOfYear) - 1, Integer.parseInt(dayOfMonth));
                    datePickerDialog.show();
                }
            }
        });
        mEtBirthday.setOnClickListener(this);
        
        // Automatic sign-in while setup is not done and both credentials are already stored.
        if (!PreferenceHelper.getSetupDone() && PreferenceHelper.getFidNumber() != null && PreferenceHelper.getFidPassword() != null) {
            doFidConnect();
        }
        
        // The IME GO action on the birth date field starts the connection just like the connect
        // button.
        mEtBirthday.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    doFidConnect();
                    handled = true;
                }
                return handled;
            }
        });
        
        return fragmentView;
    }

    @Override
    public void onClick(final View v) {
        // Depending on the button pressed
        if (R.id.login_fid_et_birthdate == v.getId()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Integer.parseInt needs year, month and day already filled, either from the stored
            // password or by the focus listener when the field first gained focus.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), datePickerCallback, Integer.parseInt(year),
                    Integer.parseInt(monthOfYear) - 1, Integer.parseInt(dayOfMonth));
            datePickerDialog.show();
        }
        // Scan button -> open the code scanner and send an intent with the card number scanned
        else if (mBtScan == v) {
            final Intent intent = new Intent(getActivity(), ScanActivity.class);
            intent.putExtra("isFidScanner", true);
            // Request code 1006 is matched again in onActivityResult.
            startActivityForResult(intent, 1006);
        }
        // Help button
        else if (mBtHelp == v) {
            ((UserAuthenticationActivity) getActivity()).goToHelpFid();
        }
        // Skip button -> close
        else if (mButtonSkip == v) {
            ((UserAuthenticationActivity) getActivity()).closeFidLogin();
        }
        // Connect button -> connect to loyalty server
        else if (mBtConnect == v) {
            doFidConnect();
        }
    }

    /**
     * Listener when date has been set
     */
    DatePickerDialog.OnDateSetListener datePickerCallback = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            LoginFideliteFragment.this.year = String.valueOf(year);
            // Month and day are padded to two digits so the password keeps eight characters; month
            // 3 arrives as 2, becomes "3", then "03".
            LoginFideliteFragment.this.monthOfYear = String.valueOf(monthOfYear + 1);
            if (LoginFideliteFragment.this.monthOfYear.length() == 1) {
                LoginFideliteFragment.this.monthOfYear = "0" + LoginFideliteFragment.this.monthOfYear;
            }
            LoginFideliteFragment.this.dayOfMonth = String.valueOf(dayOfMonth);
            if (LoginFideliteFragment.this.dayOfMonth.length() == 1) {
                LoginFideliteFragment.this.dayOfMonth = "0" + LoginFideliteFragment.this.dayOfMonth;
            }
            mEtBirthday.setText(LoginFideliteFragment.this.dayOfMonth + "/" + LoginFideliteFragment.this.monthOfYear + "/" + LoginFideliteFragment.this.year);
        }
    };

   

    /**
     * Try to do the fidelity connection.
     */
    private void doFidConnect() {
        /* strip all characters exept digits */
        mSmileUser = ToolBox.getDigitsOnly(mEtFidCardNumber.getText().toString());
        // Without a chosen or stored date the password is null, and isFormValid then shows the
        // missing-password toast.
        if (!StringUtils.isNullOrEmpty(year) && !StringUtils.isNullOrEmpty(monthOfYear) && !StringUtils.isNullOrEmpty(dayOfMonth)) {
            mSmilePwd = year + monthOfYear + dayOfMonth;
        } else {
            mSmilePwd = null;
        }
        if (isFormValid(mSmileUser, mSmilePwd)) {
            // The soft keyboard is hidden before the waiting dialog appears, and only when some
            // view holds focus.
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocus = getActivity().getCurrentFocus();
            if (currentFocus != null) {
                IBinder windowToken = currentFocus.getWindowToken();
                inputManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            
            MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(), R.string.progressdialog_login_fidelity);
            // Executed with the request's cache key and a four-hour cache duration, so a repeated
            // login with the same request inside that window can be answered from the RoboSpice
            // cache.
            mSMilesRequest = new SmilesRequest(mSmileUser, mSmilePwd);
            ((CasinoActivity) getActivity()).getSpiceManager().execute(mSMilesRequest, mSMilesRequest.getCacheKey(), DurationInMillis.ONE_HOUR * 4, new LoginSMilesRequestListener());
        }
    }
    
    private void getDataUser(final LoyaltyCardInfo user) {
        boolean isSM = false;
        // Smiles mode counts as active only when the nested value is present and true; a null
        // getActive reads as inactive.
        if (user.getSmiles() != null && user.getSmiles().getActive() != null && user.getSmiles().getActive()) {
            isSM = true;
        }
        if (isSM) {
            // The amount is truncated to an int before being shown, so 12.9 points show as 12.
            String smilesPoints = String.format("%d", user.getSmiles().getAmount().intValue());
            Toast.makeText(getActivity(), getString(R.string.login_fid_successful, user.getFirstName(), user.getLastName(), smilesPoints), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.login_fid_successful_smilesmode_off, user.getFirstName(), user.getLastName()), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Check if the field are correctly formatted
     *
     * @param smileUser the Smiley number typed by the user
     * @param smilePwd the Smiley password typed by the user
     * @return <ul>
     * <li>{@code false} if the smiley number OR the Smiley password
     * is incorrectly formed</li>
     * <li>{@code true} else</li>
     * </ul>
     */
    private boolean isFormValid(final String smileUser, final String smilePwd) {
        /* check for Smiley Number validity */
        if (StringUtils.isNullOrEmpty(smileUser)) {
            // An empty number falls through to the final return false.
            Toast.makeText(getActivity(), R.string.login_fid_error_no_number, Toast.LENGTH_SHORT).show();
        } else if (smileUser.length() != 17 || !ToolBox.isValid(smileUser)) {
            // A 13-digit number is accepted without the ToolBox.isValid check, whereas a 17-digit
            // one has to pass it; any other length, or 17 digits failing the check, gives the
            // incorrect-number toast.
            if (smileUser.length() != 13) {
                Toast.makeText(getActivity(), R.string.login_fid_error_incorrect_number, Toast.LENGTH_SHORT).show();
            } else if (StringUtils.isNullOrEmpty(smilePwd)) {
                Toast.makeText(getActivity(), R.string.login_fid_error_no_pwd, Toast.LENGTH_SHORT).show();
            } else {
                // A 13-digit number with a password is valid; for example "1234567890123" plus an
                // eight-character date returns true.
                return true;
            }
            return false;
        } else if (StringUtils.isNullOrEmpty(smilePwd)) {
            Toast.makeText(getActivity(), R.string.login_fid_error_no_pwd, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
        return false;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case 1006:
            switch (resultCode) {
            case Activity.RESULT_OK:
                // The scanner returns the barcode format and content as extras; only the EAN_13
                // format is put into the card number field.
                final String type = data.getStringExtra("SCAN_RESULT_FORMAT");
                final String codebarre = data.getStringExtra("SCAN_RESULT");
                
                if ("EAN_13".equals(type)) {
                    mEtFidCardNumber.setText(codebarre);
                    XitiTagger.getInstance().tagPage("smiles::loyalty_cardScanned");
                } else {
                    ToolBox.displayAlert(getActivity(), R.string.info_title, R.string.info_invalid_smiles_scan);
                }
                break;
                
            case Activity.RESULT_CANCELED:
                // Handle cancel
                break;
                
            default:
                // Any result code other than OK or cancel counts as an invalid scan.
                ToolBox.displayAlert(getActivity(), R.string.info_title, R.string.info_invalid_smiles_scan);
                break;
            }
            break;
        }
    }
    
    /**
     * Listener used when login to Fid Server.<br />
     * When successful, a loyalty card is associated to the user.
     * The application then goes to the Asking MC Card screen during setup,
     * or to the fidelity screen otherwise.
     */
    public final class LoginSMilesRequestListener extends FoundSMilesRequestListener {
        
        @Override
        public void onRequestFailure(final SpiceException spiceException) {
            // The inherited mActivity is set to the current host before the base failure handling
            // runs, since that handling relies on it.
            mActivity = LoginFideliteFragment.this.getActivity();
            super.onRequestFailure(spiceException);
        }
        
        @Override
        public void onRequestSuccess(final LoyaltyCardInfo smile) {
            // Base success handling runs first; the response is checked only afterwards.
            super.onRequestSuccess(smile);
            
            if (smile != null && smile.getCardNumber() != null) {
                // The password saved is the one built for this request, so the next onCreateView
                // can split it back into the date fields.
                PreferenceHelper.setSmilesPreferences(smile.getCardNumber(), mSmilePwd);
                getDataUser(smile);
                PreferenceHelper.setLoyaltyCardInfo(smile);
                // With no arguments, or the setup flag false, this activity ends: a screen that
                // asked for the sign-in gets RESULT_OK and opens what it was waiting for, otherwise
                // the fidelity screen opens.
                if (getArguments() == null || !getArguments().getBoolean(ARG_KEY_IS_SETUP_LOGIN, false)) {
                    if (getActivity().getCallingActivity() != null) {
                        getActivity().setResult(Activity.RESULT_OK);
                    } else {
                        // only for fidelity
                        final Intent intent = new Intent(getApplicationContext(), FidelityActivity.class);
                        startActivity(intent);
                    }
                    LoginFideliteFragment.this.getActivity().finish();
                } else {
                    ((UserAuthenticationActivity) LoginFideliteFragment.this.getActivity()).goToAskMCFragment(true);
                }
            } else {
                // A response without a card number goes through the same failure path as a request
                // error, with a CasinoWsError code of 103.
                onRequestFailure(new SpiceException(new CasinoWsError(103, null)));
            }
        }
    }
}
