/*
 * Drives the email and password login screen and the sign-in sequence that follows it. A valid
 * form hides the keyboard, shows a waiting dialog and starts EncryptAsyncTask, which stores the
 * credentials in the background and then calls getUserWithBasket. That user request leads to
 * checkFid, which may push an update with the stored Fid card and then either exits or calls
 * getBasket, whose success passes through updateWithServerBasket. Each route that completes ends
 * in exitActivity, which closes through the authentication activity until setup is done and
 * otherwise finishes with RESULT_OK. The static helpers take the Activity explicitly, and the
 * request ones cast it to CasinoActivity for its SpiceManager.
 */
package fr.valtavik.mcasino.fragment.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketRequest;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.request.user.UserUpdateRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;
import fr.valtavik.mcasino.webservice.ProfilesService;

import java.util.regex.Pattern;

public class LoginMCFragment extends CasinoFragment {

	public final static String TAG = LoginMCFragment.class.getSimpleName();

	/**
	 * Status strings returned by isFormValid and matched with equals in doConnect; only their
	 * identity matters, not their text.
	 */
	private static final String USER_VALID = "valid";
	private static final String USER_EMPTY_FIELD = "user_empty_field";
	private static final String USER_INVALID_MAIL = "invalid_email_address";

	private EditText mEtLoginMailAddress, mEtPassword;
	private Button mBtConnect, mBtCreate;
	private ImageButton mButtonSkip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Login_account";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater
				.inflate(R.layout.fragment_login_mc, container, false);

		mEtLoginMailAddress = (EditText) fragmentView.findViewById(R.id.login_mc_et_login);
		mEtPassword = (EditText) fragmentView.findViewById(R.id.login_mc_et_password);
		mBtConnect = (Button)  fragmentView.findViewById(R.id.login_mc_bt_connect);
		mBtCreate = (Button)  fragmentView.findViewById(R.id.login_mc_bt_createuser);
		mButtonSkip = (ImageButton) fragmentView.findViewById(R.id.login_mc_ask_fgt_ibt_skip);

		// Get remembered login & password if yes
		if (PreferenceHelper.getUserEmail() != null)
			mEtLoginMailAddress.setText(PreferenceHelper.getUserEmail());
		// The stored value goes through ToolBox.decryptAES before it fills the password field.
		if (PreferenceHelper.getUserPassword() != null) {
			mEtPassword.setText(ToolBox.decryptAES(PreferenceHelper.getUserPassword()));
		}

		// Connect with registered login & password if yes
		if (PreferenceHelper.getUserEmail() != null && PreferenceHelper.getUserPassword() != null) {
			// Auto-login runs as soon as the view is built when both values are stored, so
			// doConnect validates the fields just prefilled above; the fragment is already
			// attached here, so getActivity() is available.
			doConnect();
		}

		mBtCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCreateUser();
			}
		});

		mBtConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doConnect();
			}
		});

		mEtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// If password input and connect pressed
				if (actionId == EditorInfo.IME_ACTION_GO) {
					doConnect();
					// Returning true only for IME_ACTION_GO consumes that action; any other editor
					// action is left to the default handling.
					handled = true;
				}
				return handled;
			}
		});

		// Requires the host to be a UserAuthenticationActivity, since the cast is made without the
		// instanceof check used in doCreateUser.
		mButtonSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((UserAuthenticationActivity) getActivity()).closeMCLogin();
			}
		});

		return fragmentView;
	}

	private void doConnect() {
		// isFormValid tests emptiness before email format, so an empty password with a malformed
		// email reports the empty-field alert, not the invalid-email one.
		String validation = isFormValid();

		if (validation.equals(USER_VALID)){
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			View currentFocus = getActivity().getCurrentFocus();
			// getCurrentFocus can return null when no view has focus, so the keyboard is hidden
			// only when there is a focused view.
			if (currentFocus != null) {
				inputManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(), R.string.progressdialog_login_classic);
			// Email and password are read on the main thread and handed to the task as params[0]
			// and params[1]; doInBackground relies on that order.
			new EncryptAsyncTask().execute(mEtLoginMailAddress.getText().toString(), mEtPassword.getText().toString());

		} else if (validation.equals(USER_EMPTY_FIELD)) {
			ToolBox.displayAlert(getActivity(), R.string.login_mc_error_validation, R.string.login_mc_error_empty_field);
		} else if (validation.equals(USER_INVALID_MAIL)) {
			ToolBox.displayAlert(getActivity(), R.string.login_mc_error_validation, R.string.login_mc_error_invalid_email);
		}
	}

	private void doCreateUser() {
		if (getActivity() instanceof UserAuthenticationActivity) {
			((UserAuthenticationActivity) getActivity()).goToMCCreateFragment();
		}
	}

	private String isFormValid() {
		boolean emptyContent = false;
		final Pattern sPattern = Pattern.compile("^.+[@].+[.].{2,}$");

		if (	StringUtils.isNullOrEmpty(mEtLoginMailAddress.getText().toString()) 
				|| StringUtils.isNullOrEmpty(mEtPassword.getText().toString()))
			emptyContent = true;

		boolean isValidEmail = sPattern.matcher(mEtLoginMailAddress.getText().toString()).matches();

		if (isValidEmail && !emptyContent)
			return USER_VALID;
		else if (emptyContent)
			return USER_EMPTY_FIELD;
		else if (!isValidEmail)
			return USER_INVALID_MAIL;
		else
			return null;
	}

	/**
	 * Static so callers can log out without this fragment; it clears favorites, stored
	 * credentials, the user and both CGV flags, purges the mCommerce store and local basket only
	 * when isCasinoShopping() is false, and finally clears the user held by the application.
	 */
	public static void logoutCasinoAccount(Activity activity) {
		// Send capptain log off event
		CapptainAgent.getInstance(activity).sendEvent("disconnect_account", null);

		MCasinoApplication itApplication = (MCasinoApplication) activity.getApplicationContext();
		// purge mCommerce store & basket
		if (!MCasinoApplication.isCasinoShopping()) {
			PreferenceHelper.setStoreMCommerceObject(null);
			LocalBasket.getInstance().makeBasketEmpty(true);
		}
		PreferenceHelper.setFavoriteProductList(null);
		PreferenceHelper.setUserPreferences(null, null);
		PreferenceHelper.setUser(null);

		// update CGV
		PreferenceHelper.setCgvMccAccepted(false);
		PreferenceHelper.setCgvCsAccepted(false);

		itApplication.cleanCasinoUser();
	}

	public static void checkFid(final Activity activity, final User user) {
		// Each application type the server reports is registered on the application; a null or
		// empty list adds nothing.
		if (user.getApplicationTypes() != null && user.getApplicationTypes().size() > 0) {
			for (final String appType : user.getApplicationTypes()) {
				MCasinoApplication.addApplicationType(appType);
			}
		}

		// Check if card Fid is already associated
		final MCasinoApplication appContext = (MCasinoApplication) activity.getApplicationContext();
		// The user is set on the application at once; if the card update below succeeds, its
		// returned user replaces it here and in preferences.
		appContext.setCasinoUser(user);

		if (ToolBox.isNotNullOrEmpty(PreferenceHelper.getFidNumber())) {
			final String cardNumber = PreferenceHelper.getFidNumber();

			user.setCardNumber(cardNumber);
			user.setBirthday(PreferenceHelper.getFidPassword());

			// The update runs asynchronously and this method does not wait for it, so the routing
			// below uses the user as received; a failed update is ignored and leaves the earlier
			// user in place.
			final UserUpdateRequest updateRequest = new UserUpdateRequest(user);
			((CasinoActivity) activity).getSpiceManager().execute(updateRequest, new RequestListener<User>() {
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					//Nothing to do
				}

				@Override
				public void onRequestSuccess(User result) {
					PreferenceHelper.setUser(result);
					appContext.setCasinoUser(result);

					Toast.makeText(appContext, R.string.login_mc_fid_associated_msg, Toast.LENGTH_LONG).show();
				}
			});
		}

		// Check if mCommerce / eCommerce is checked, if not then exist loginFragment
		if (!MCasinoApplication.getApplicationType().equals("mCasino")
				&& (user.getApplicationTypes() == null
						|| !user.getApplicationTypes().contains(MCasinoApplication.getApplicationType()))) {
			// Users not enabled for the current application type leave here, skipping the basket,
			// with the dialog hidden and setForceUpdateUserAndInitBasket(true) set first; when the
			// type is "mCasino" this branch is never taken, whatever the user's types.
			MCasinoApplication.unShowWaitingDialog();
			MCasinoApplication.setForceUpdateUserAndInitBasket(true);
			exitActivity(activity);
			return;
		}

		// Get basket for mCommerce
		if (user.getApplicationTypes() != null && user.getApplicationTypes().contains("MesCoursesCasinoSAP")) {
			// With a stored mCommerce store the basket is fetched; without one the application
			// type is still switched to MesCoursesCasinoSAP and the screen exits.
			if (!TextUtils.isEmpty(PreferenceHelper.getStoreMCommerce())) {
				getBasket(activity);
			} else {
				PreferenceHelper.setApplicationType("MesCoursesCasinoSAP");
				exitActivity(activity);
			}
		} else {
			exitActivity(activity);
		}
	}

	private static void getBasket(final Activity activity) {
		final String applicationType = PreferenceHelper.getApplicationType();
		// In CasinoShopping mode no basket is requested; the dialog is hidden and the screen exits
		// directly.
		if (!applicationType.equals("CasinoShopping")) {
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(activity);
			Toast.makeText(activity, R.string.setup_login_basketMCC, Toast.LENGTH_SHORT).show();
			BasketRequest basketRequest = new BasketRequest(
					PreferenceHelper.getStoreMCommerce(), applicationType);
			((CasinoActivity) activity).getSpiceManager().execute(
					basketRequest, new ShowAlertOnErrorRequestListener<Basket>() {

						@Override
						protected Activity getActivity() {
							return activity;
						}

						@Override
						public void onRequestFailure(SpiceException exception) {
							// Failures are handled only while the activity is still current;
							// otherwise nothing is done, not even dismissing the dialog.
							if (ToolBox.isCurrentActivity(activity)) {
								MCasinoApplication.unShowWaitingDialog();

								// Web service error code 107 exits the screen as if done instead
								// of going to the parent listener's error handling.
								if ((exception.getCause() instanceof CasinoWsError)
										&& (((CasinoWsError) exception.getCause()).getCode() == 107)) {
									exitActivity(activity);
								} else {
									super.onRequestFailure(exception);
								}
							}
						}

						@Override
						public void onRequestSuccess(Basket result) {
							MCasinoApplication.unShowWaitingDialog();
							updateWithServerBasket(result, activity);

						}
					});
		} else {
			MCasinoApplication.unShowWaitingDialog();
			exitActivity(activity);
		}
	}

	public static void getUserWithBasket(final Activity activity) {
		if ((activity != null) && (activity.getIntent() != null) && (activity.getIntent().getExtras() != null))
			activity.getIntent().getLongExtra("taskToRelaunch", 0);

		final UserRequest userRequest = new UserRequest();
		((CasinoActivity) activity).getSpiceManager().execute(userRequest,
				new ShowAlertOnErrorRequestListener<User>() {

					@Override
					protected Activity getActivity() {
						return activity;
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						// Clearing the stored credentials on failure means the next visit does not
						// find both values and so does not auto-login again with them.
						PreferenceHelper.setUserPreferences(null, null);
						
						// Send capptain error event
						Bundle capptainParams = null;
						// A NetworkException is reported with error_code "401" and a CasinoWsError
						// with its own code; any other cause sends no event.
						if (spiceException.getCause() instanceof NetworkException) {
							capptainParams = new Bundle();
							capptainParams.putString("error_code", String.valueOf(401));
						} else if (spiceException.getCause() instanceof CasinoWsError) {
							capptainParams = new Bundle();
							capptainParams.putString("error_code", String.valueOf(((CasinoWsError) spiceException.getCause()).getCode()));
						}
						if (capptainParams != null) {
							CapptainAgent.getInstance(MCasinoApplication.getItApplicationContext()).sendEvent("login_account_error", capptainParams);
						}
						
						super.onRequestFailure(spiceException);
					}

					@Override
					public void onRequestSuccess(final User user) {

						// checkFid does the routing and exit; the favorites refresh is started
						// afterwards with the same activity, returned by getActivity().
						checkFid(activity, user);
						ProfilesService.refreshFavoriteProducts(getActivity());
					}
				});
	}

	private static void updateWithServerBasket(Basket json, Activity activity) {
		PreferenceHelper.setApplicationType("MesCoursesCasinoSAP");
		// A basket without a store id is not installed, so the local basket and the force-update
		// flag stay as they were, yet the application type is still switched and the screen still
		// exits.
		if (json.getStoreId() != null) {
			LocalBasket.getInstance().resetBasket(json);
			// The local basket is reset from the server copy before saving, so shared preferences
			// hold the server state.
			LocalBasket.getInstance().saveBasketIntoSharedPreference();
			MCasinoApplication.setForceUpdateUserAndInitBasket(false);
			if (activity instanceof CasinoFragmentActivity) {
				((CasinoFragmentActivity) activity).getCasinoActivityContext().updatePersistentBasket();
			}
		}
		exitActivity(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 967 with RESULT_OK is passed up by finishing the host with result code
		// 1234; other results, other codes and a detached fragment change nothing.
		case 967:
			if (Activity.RESULT_OK == resultCode && getActivity() != null) {
				getActivity().setResult(1234);
				getActivity().finish();
			}
			break;                    
		default:
			break;
		}
	}

	static void exitActivity(Activity activity) {
		// Until setup is marked done the host must be a UserAuthenticationActivity, since
		// closeMCLogin is reached through a cast; afterwards the host finishes with RESULT_OK for
		// its caller.
		if (!PreferenceHelper.getSetupDone()) {
			((UserAuthenticationActivity) activity).closeMCLogin();
		} else {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}

	/* ************************************************************************
	 * ASYNC TASKS
	 * ***********************************************************************/

	/**
	 * AsyncTask which encrypt password on background and get user with all
	 * information in PostExecute
	 * 
	 */
	private class EncryptAsyncTask extends AsyncTask<String, Void, Void> {

		//
		// Background method
		//

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread and only stores the email and password through
			// PreferenceHelper.setUserPreferences, keeping that preference write off the main
			// thread.
			PreferenceHelper.setUserPreferences(params[0], params[1]);
			return null;
		}

		//
		// PostExecute method
		//

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// If the fragment was detached while the task ran there is no activity to continue the
			// login with, so only the waiting dialog is dismissed.
			Activity activity = getActivity();
			if (activity != null) {
				LoginMCFragment.getUserWithBasket(activity);
			} else {
				MCasinoApplication.unShowWaitingDialog();
			}
		}
	}
}
