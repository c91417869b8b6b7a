/*
 * Fills a city spinner from a postal code as the user types it. The text watcher passes each edit
 * to loadSuggestions, which either clears the spinner or sends a city lookup request through the
 * activity's spice manager while the spinner's progress bar is shown. The listener hides the
 * progress bar when the request ends; on success it calls initCities, which loads the returned
 * city names into the spinner and preselects the user's existing city if it is in the list.
 */
package fr.valtavik.mcasino.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;

import com.dalvalix.itframework.utils.Log;
import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.AddressUserList;
import fr.valtavik.mcasino.request.user.UserSuggestCityRequest;
import fr.valtavik.mcasino.ui.spinner.HintSpinner;

import java.util.ArrayList;
import java.util.List;

public class AddressSuggestionUtils {
	
	public static String TAG = AddressSuggestionUtils.class.getName();

	/**
	 * Every change to the text starts a new lookup with a new listener, so several requests can be
	 * pending at the same time during fast typing.
	 */
	public static TextWatcher getSuggestionCityTextWatcher(final FragmentActivity activity, final HintSpinner spinner, final AddressUser addressUser) {
		return 	new TextWatcher() {
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {

				// On charge les villes correspondant
				String zipCode = s.toString();
				loadSuggestions(activity, spinner, zipCode, new SuggestCityListener(activity, spinner, addressUser, spinner.getProgressBar()));
			}
		};
	}

	/**
	 * Returns true only when the spinner has a current address whose city name is non-empty and is
	 * not, ignoring case, the prompt text; a null spinner gives false.
	 */
	public static boolean isCityValidated(Context context, HintSpinner spinner) {
		boolean result = false;
		if (spinner != null && spinner.getCurrentAddress() != null) {
			String promptTitle = context.getString(R.string.address_city_prompt);
			String itemValue = spinner.getCurrentAddress().getCommune();
			if (!TextUtils.isEmpty(itemValue) && !itemValue.equalsIgnoreCase(promptTitle)) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	private static void loadSuggestions(FragmentActivity activity, HintSpinner spinner, String zipCode, RequestListener<AddressUserList> listRequestListener) {
		// Needs at least five characters: "7500" resets the spinner, while "75001" sends a lookup
		// for that code with country "FR".
		if( !StringUtils.isNullOrEmpty(zipCode) && zipCode.length()>4) {
			UserSuggestCityRequest request = new UserSuggestCityRequest(zipCode, "FR");

			if (spinner.getProgressBar() != null) {
				spinner.getProgressBar().setVisibility(View.VISIBLE);
			}

			// The request goes through the spice manager of the two activity types checked here;
			// no request is sent from any other activity type.
			if (activity instanceof CasinoFragmentActivity) {
				((CasinoFragmentActivity) activity).getSpiceManager().execute(request, listRequestListener);
			} else if (activity instanceof CasinoActivity) {
				((CasinoActivity) activity).getSpiceManager().execute(request, listRequestListener);
			}
		} else {
			// Si moins de 5 caractères, on réinitialise la liste des villes
			spinner.reset();
		}
	}

	/**
	 * Does nothing when the list is null or empty, so the spinner keeps its previous content.
	 */
	private static void initCities(HintSpinner communeSpinner, AddressUserList addressUsersList, AddressUser addressUser) {
		if ( addressUsersList!=null && !addressUsersList.isEmpty() ) {

			List<String> cities = new ArrayList<>();
			for (AddressUser address : addressUsersList) {
				cities.add(address.getCommune());
			}

			communeSpinner.initializeStringValues(
					android.R.layout.simple_spinner_item,
					android.R.layout.simple_spinner_dropdown_item,
					R.string.address_city_prompt,
					cities);

			// Keeps the full address objects next to the city names so that getCurrentAddress()
			// can return a selected entry.
			communeSpinner.setAddressUsersList(addressUsersList);

			if (addressUser != null
					&& !TextUtils.isEmpty(addressUser.getCommune())
					&& cities.contains(addressUser.getCommune().toUpperCase())) {
				// The saved city is upper-cased before matching, so it is found only if the
				// returned names are upper-case. The selection is one past its list index: a match
				// at index 2 selects position 3.
				int position = cities.indexOf(addressUser.getCommune().toUpperCase()) + 1;
				communeSpinner.setSelection(position);
			}
		}
	}

	/**
	 * Stores the spinner, the user's current address and the progress bar so the asynchronous
	 * result can update them.
	 */
	private static class SuggestCityListener implements RequestListener<AddressUserList> {

		Context context;
		HintSpinner communeSpinner;
		AddressUser addressUser;
		ProgressBar progressBar;

		public SuggestCityListener(Context context, HintSpinner communeSpinner, AddressUser addressUser, ProgressBar progressBar) {
			this.context = context;
			this.communeSpinner = communeSpinner;
			this.addressUser = addressUser;
			this.progressBar = progressBar;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Logs the error and hides the progress bar; the spinner keeps whatever it showed
			// before.
			Log.e(TAG, spiceException.getLocalizedMessage());
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onRequestSuccess(AddressUserList addressUsersList) {
			// Hides the progress bar before filling the spinner, whether or not any cities came
			// back.
			progressBar.setVisibility(View.GONE);
			initCities(communeSpinner, addressUsersList, addressUser);
		}
	}
}
