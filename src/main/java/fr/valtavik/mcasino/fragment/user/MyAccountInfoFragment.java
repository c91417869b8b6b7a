/*
 * Shows the signed-in user's account screen as one list. A header holds name, billing address,
 * email and phone, the rows are the user's addresses, and a footer holds preference checkboxes. On
 * each resume the user is fetched through the application, passed through PreferenceHelper into
 * curCasinoUser, and getUserInfo fills the header and footer and rebuilds the adapter. A checkbox
 * click changes curCasinoUser in place and sends a UserUpdateRequest through the host activity's
 * SpiceManager. Success fetches the user again, and failure flips the last clicked box back and
 * undoes the model change. Address creation and editing go through AddressActivity for a result,
 * and deleteAddress and editAddress are public for callers such as the adapter, which receives
 * this fragment.
 */
package fr.valtavik.mcasino.fragment.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.AddressActivity;
import fr.valtavik.mcasino.adapter.MyAccountAddressListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.marketing.MarketingOption;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.user.DeleteAddressRequest;
import fr.valtavik.mcasino.request.user.UserUpdateRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyAccountInfoFragment extends CasinoFragment {

	public static final String TAG = MyAccountInfoFragment.class.getSimpleName();
	/**
	 * The two request codes let onActivityResult tell a new address from an edited one; both fit
	 * in 16 bits, so the masked comparison there can match them.
	 */
	private static final int REQUEST_CODE_CREATION_ADDRESS = 8421;
	private static final int REQUEST_CODE_UPDATE_ADDRESS = 8422;

	private View headerView = null;
	private ViewGroup footerView = null;
	/**
	 * Null until the first successful fetch; updateView and the newsletter checks dereference it
	 * unchecked, so they may only run after onFound.
	 */
	private User curCasinoUser = null;
	private AddressUser curBillingAddress = null;
	protected MCasinoApplication appContext;
	private ListView listView = null;
	/**
	 * Copies of the user's addresses with the billing address moved first; deleteAddress uses its
	 * size to refuse deleting the last remaining address.
	 */
	private List<AddressUser> clone;
	/**
	 * Holds only the most recently clicked preference box, which UserUpdateListener flips back if
	 * the update fails.
	 */
	private CheckBox checkBox;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Account_Information";
		appContext = (MCasinoApplication) getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		final View currentView = inflater.inflate(R.layout.fragment_myaccount_myaccountinfo, container, false);

		final Button addressButton = (Button) currentView.findViewById(R.id.parametresCasino_btn_address);
		addressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				intent = AddressActivity.newIntent(getActivity());
				startActivityForResult(intent, REQUEST_CODE_CREATION_ADDRESS);
			}
		});

		listView = (ListView) currentView.findViewById(android.R.id.list);
		// The header and footer are inflated with listView as parent only for layout parameters,
		// then added as list header and footer; updateView finds its widgets inside them, so this
		// must run before any getUserInfo call.
		headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parametres_casino_adresse_header, listView, false);
		listView.addHeaderView(headerView);
		footerView = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.parametres_preference, listView, false);
		listView.addFooterView(footerView);

		return currentView;
	}

	/**
	 * The probe carries a null value, so finding the stored option depends on MarketingOption
	 * equality not comparing values. Boolean.valueOf gives true only for "true" in any case:
	 * "TRUE" gives true, "yes" or null gives false, and an absent option also gives false.
	 */
	private boolean checkPartnersNewsletterEnable() {
		final List<MarketingOption> curMarketingOptionList = curCasinoUser.getMarketingCharacteristics();
		boolean booleanValue;
		if (curMarketingOptionList.contains(new MarketingOption("SAP_0000012522", null))) {
			final int inx = curMarketingOptionList.indexOf(new MarketingOption("SAP_0000012522", null));
			final MarketingOption curMktOpt = curMarketingOptionList.get(inx);
			booleanValue = Boolean.valueOf(curMktOpt.getValue());
		} else
			booleanValue = false;
		return booleanValue;
	}

	/**
	 * Same lookup as checkPartnersNewsletterEnable, for the other option code; this result sets
	 * the first newsletter box.
	 */
	private boolean checkNewsletterEnable() {
		final List<MarketingOption> curMarketingOptionList = curCasinoUser.getMarketingCharacteristics();
		boolean booleanValue;
		if (curMarketingOptionList.contains(new MarketingOption("SAP_0000012521", null))) {
			final int inx = curMarketingOptionList.indexOf(new MarketingOption("SAP_0000012521", null));
			final MarketingOption curMktOpt = curMarketingOptionList.get(inx);
			booleanValue = Boolean.valueOf(curMktOpt.getValue());
		} else
			booleanValue = false;
		return booleanValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from AddressActivity, so the screen always
		// reflects a fresh fetch.
		refreshUserData();
	}

	private void refreshUserData() {

		// The waiting dialog opened here is closed in both onFound and onError.
		MCasinoApplication.showWaitingDialog(getActivity());
		appContext.getCasinoUser(new FoundCasinoUserListener() {
			@Override
			public void onFound(User user) {
				super.onFound(user);

				MCasinoApplication.unShowWaitingDialog();
				PreferenceHelper.setUser(user);
				// curCasinoUser is whatever PreferenceHelper hands back after storing, which all
				// later edits and update requests then use.
				curCasinoUser = PreferenceHelper.getUser();

				getUserInfo();
			}

			@Override
			public void onError(int code, String msg) {
				MCasinoApplication.unShowWaitingDialog();
				ToolBox.displayStandardErrors(getActivity(), code, msg);
			}

		}, true);
	}

	private void getUserInfo() {

		// Found before updateView because the header's address lines are read from
		// curBillingAddress.
		curBillingAddress = findBillingAddress(curCasinoUser);

		this.updateView();

		// Copies each address so reordering for the adapter leaves the user's own list untouched.
		clone = new ArrayList<>(curCasinoUser.getAdresses().size());
		for (final AddressUser item : curCasinoUser.getAdresses())
			clone.add(new AddressUser(item));

		// Example: addresses [A, B, C] with B the billing one become [B, A, C], so the billing
		// address is the first row.
		if (curBillingAddress != null) {
			clone.remove(curBillingAddress);
			clone.add(0, curBillingAddress);
		}

		final MyAccountAddressListAdapter adapter = new MyAccountAddressListAdapter(this, clone);
		listView.setAdapter(adapter);
	}

	// The billing address is the one whose address type is 1
	private AddressUser findBillingAddress(User user) {
		// A null user or null address list yields null; otherwise the first address whose type is
		// 1 wins, and later matches are ignored.
		if (user != null && user.getAdresses() != null) {
			for (AddressUser address : user.getAdresses()) {
				if (address.getAddressType().intValue() == 1) {
					return address;
				}
			}
		}
		return null;
	}

	private void updateView() {
		boolean isCasinoShopping = MCasinoApplication.isUserCasinoShopping();
		boolean isMCC = MCasinoApplication.isUserMCC();
		CheckBox chNewsLetter;
		CheckBox chPartnerNewsLetter;
		// With neither flag set, only the footer title is hidden and no checkbox listeners are
		// attached.
		if (!isCasinoShopping && !isMCC) {
			final TextView tv = (TextView) footerView.findViewById(R.id.parametresCasino_tv_header_para);
			tv.setVisibility(View.GONE);
		} else {
			if (isMCC) {
				final LinearLayout lytEco = (LinearLayout) footerView.findViewById(R.id.parametresCasino_llt_mcceco);
				lytEco.setVisibility(View.VISIBLE);
				final TextView txtInfo = (TextView) footerView.findViewById(R.id.parametresCasino_txt_infoeco);
				txtInfo.setVisibility(View.VISIBLE);

				final CheckBox checkEco = (CheckBox) footerView.findViewById(R.id.parametresCasino_cb_eco);
				// The state is set before a click listener, not a checked-change listener, is
				// attached, so this programmatic setChecked never sends an update request.
				checkEco.setChecked(curCasinoUser.getUseEcoBasket());

				checkEco.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						CompoundButton buttonView = (CompoundButton) v;
						checkBox = (CheckBox) v;
						// The model is changed before the request goes out; on failure
						// restoreModelValue writes the box's restored state back.
						curCasinoUser.setUseEcoBasket(buttonView.isChecked());

						MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

						UserUpdateRequest request;
						request = new UserUpdateRequest(curCasinoUser);
						((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new UserUpdateListener());
					}
				});
			}

			if (isCasinoShopping) {

				// The two newsletter rows are shown only when the static
				// CasinoFragment.isSAPActivated flag is set, even for a shopping user.
				if (CasinoFragment.isSAPActivated) {
					final LinearLayout lytNewsCS = (LinearLayout) footerView.findViewById(R.id.parametresCasino_llt_casinoshopnewsletter);
					final LinearLayout lytPartNewsCS = (LinearLayout) footerView.findViewById(R.id.parametresCasino_llt_casinopartnewsletter);
					lytNewsCS.setVisibility(View.VISIBLE);
					lytPartNewsCS.setVisibility(View.VISIBLE);
					chNewsLetter = (CheckBox) footerView.findViewById(R.id.parametresCasino_cb_casinoshopnewsletter);
					chPartnerNewsLetter = (CheckBox) footerView.findViewById(R.id.parametresCasino_cb_casinopartnewsletter);
					chNewsLetter.setChecked(checkNewsletterEnable());
					chPartnerNewsLetter.setChecked(checkPartnersNewsletterEnable());

					chNewsLetter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final CheckBox buttonView = (CheckBox) v;
							checkBox = (CheckBox) v;
							final List<MarketingOption> curMarketingOptionList = curCasinoUser.getMarketingCharacteristics();

							final String value = String.valueOf(buttonView.isChecked());
							MarketingOption curMktOpt = new MarketingOption("SAP_0000012521", value);

							// An existing option has its value overwritten in place; a missing one
							// is appended with the clicked value. Unchecking when the option is
							// absent appends it as "false".
							if (curCasinoUser.getMarketingCharacteristics().contains(curMktOpt)) {
								final int inx = curMarketingOptionList.indexOf(curMktOpt);
								curMktOpt = curMarketingOptionList.get(inx);
								curMktOpt.setValue(value);
							} else
								curMarketingOptionList.add(curMktOpt);

							MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());
							final UserUpdateRequest request = new UserUpdateRequest(curCasinoUser);
							((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new UserUpdateListener());
						}
					});

					chPartnerNewsLetter.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final CheckBox buttonView = (CheckBox) v;
							checkBox = (CheckBox) v;
							final List<MarketingOption> curMarketingOptionList = curCasinoUser.getMarketingCharacteristics();

							final String value = String.valueOf(buttonView.isChecked());

							MarketingOption curMktOpt = new MarketingOption("SAP_0000012522", value);

							// Same update-or-append rule as the first newsletter box, under the
							// partner option code.
							if (curMarketingOptionList.contains(curMktOpt)) {
								final int inx = curMarketingOptionList.indexOf(curMktOpt);
								curMktOpt = curMarketingOptionList.get(inx);
								curMktOpt.setValue(value);
							} else
								curCasinoUser.getMarketingCharacteristics().add(curMktOpt);

							MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());
							final UserUpdateRequest request = new UserUpdateRequest(curCasinoUser);
							((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new UserUpdateListener());
						}
					});
				}
			}

		}

		final TextView curTextView = (TextView) headerView.findViewById(R.id.parametresCasino_tv_lastname);
		curTextView.setText(curCasinoUser.getLastName());

		final TextView curTextView1 = (TextView) headerView.findViewById(R.id.parametresCasino_tv_firstname);
		curTextView1.setText(curCasinoUser.getFirstName());

		final TextView curTextView2 = (TextView) headerView.findViewById(R.id.parametresCasino_tv_cpville);
		// Without a billing address the city, postcode and address lines are not set, so they keep
		// whatever text they already had.
		if (curBillingAddress != null) {
			curTextView2.setText(curBillingAddress.getVille() + " " + curBillingAddress.getCodePostale());

			final TextView curTextView3 = (TextView) headerView.findViewById(R.id.parametresCasino_tv_address);
			curTextView3.setText(curBillingAddress.getLine1());
		}

		final TextView curTextView3 = (TextView) headerView.findViewById(R.id.parametresCasino_tv_email);
		curTextView3.setText(curCasinoUser.getEmail());

		final TextView curTextView4 = (TextView) headerView.findViewById(R.id.parametresCasino_tv_telephone);

		// The phone line is written only for a non-empty home phone; otherwise it keeps its
		// previous text.
		if (ToolBox.isNotNullOrEmpty(curCasinoUser.getHomePhone())) {
			curTextView4.setText(curCasinoUser.getHomePhone());
		}

	}

	/**
	 * Returns null once a delete request is sent, or a message to show otherwise. With 3 addresses
	 * the request goes out; with 1 it returns the at-least-one message; with none, or before the
	 * list is built, the no-address message.
	 */
	public String deleteAddress(int id) {
		String returnMessage = null;
		if (clone != null && clone.size() > 1) {

			MCasinoApplication.showWaitingDialog(getActivity());
			DeleteAddressRequest request = new DeleteAddressRequest(String.valueOf(id));

			((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new DeleteAddressRequestListener());

		} else {
			if (clone != null && clone.size() == 1) {
				returnMessage = getString(R.string.delete_address_at_least_one_address_return);
			} else {
				returnMessage = getString(R.string.delete_address_no_address_set_return);
			}
		}
		return returnMessage;
	}

	/**
	 * The result returns to onActivityResult under REQUEST_CODE_UPDATE_ADDRESS, where a success
	 * rebuilds the list.
	 */
	public void editAddress(AddressUser address) {
		Intent intent;
		intent = AddressActivity.newIntent(getActivity(), address);
		startActivityForResult(intent, REQUEST_CODE_UPDATE_ADDRESS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful create or edit rebuilds the address list from the current user. onResume
		// also calls refreshUserData on return, which fetches the user again. The host activity
		// hands the result on once more with the fragment's index in the upper bits: it is the same
		// request.
		if ((requestCode & 0xffff) == REQUEST_CODE_CREATION_ADDRESS || (requestCode & 0xffff) == REQUEST_CODE_UPDATE_ADDRESS) {
			if (resultCode == Activity.RESULT_OK && getActivity() != null) {
				getUserInfo();
			}
		} else {
			// Any other request code that comes back canceled closes the host activity.
			if (resultCode == Activity.RESULT_CANCELED && getActivity() != null) {
				getActivity().finish();
			}
		}
	}

	/**
	 * On success it closes the waiting dialog and fetches the user again, which rebuilds the list
	 * without the deleted address; errors go to the base listener, which reaches the activity
	 * through the getActivity override.
	 */
	public final class DeleteAddressRequestListener extends ShowAlertOnErrorRequestListener<User> {

		@Override
		public void onRequestSuccess(User result) {
			MCasinoApplication.unShowWaitingDialog();
			refreshUserData();
		}

		@Override
		protected Activity getActivity() {
			return MyAccountInfoFragment.this.getActivity();
		}

	}

	/**
	 * Runs after the box has already been toggled back, so box.isChecked() is the state before the
	 * click. Example: a box goes from false to true, the request fails, the toggle returns it to
	 * false, and the option value is set to "false". Any id other than the two newsletter boxes is
	 * treated as the eco basket box.
	 */
	private void restoreModelValue(CheckBox box) {
		if (curCasinoUser == null)
			return;
		final String code;
		if (box.getId() == R.id.parametresCasino_cb_casinoshopnewsletter)
			code = "SAP_0000012521";
		else if (box.getId() == R.id.parametresCasino_cb_casinopartnewsletter)
			code = "SAP_0000012522";
		else {
			curCasinoUser.setUseEcoBasket(box.isChecked());
			return;
		}
		final List<MarketingOption> list = curCasinoUser.getMarketingCharacteristics();
		final int inx = list.indexOf(new MarketingOption(code, null));
		// An option appended by the click is still in the list, so it is found here and reset
		// rather than removed.
		if (inx >= 0)
			list.get(inx).setValue(String.valueOf(box.isChecked()));
	}

	public final class UserUpdateListener extends ShowAlertOnErrorRequestListener<User> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The base listener handles the error display before the rollback.
			super.onRequestFailure(spiceException);
			// Rolls back the on-screen checkbox and the matching model value. checkBox stays null
			// until a box has been clicked.
			if (checkBox != null) {
				checkBox.toggle();
				restoreModelValue(checkBox);
			}
		}

		@Override
		public void onRequestSuccess(User result) {

			// The server's returned user is stored in the application, then refreshUserData closes
			// the loop by reloading the screen.
			MCasinoApplication currentApplication = (MCasinoApplication) getActivity().getApplicationContext();
			currentApplication.setCasinoUser(result);
			MCasinoApplication.unShowWaitingDialog();

			refreshUserData();
		}

		@Override
		protected Activity getActivity() {
			return MyAccountInfoFragment.this.getActivity();
		}

	}
}
