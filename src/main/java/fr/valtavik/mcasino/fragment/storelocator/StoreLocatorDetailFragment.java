/*
 * Shows one store's detail screen. The store is restored from saved state or fetched by the ID in
 * the activity's intent. A successful fetch chains a catalog request for that store, and that
 * request's listener calls showStore whether it succeeds or fails. showStore binds the photo or
 * brand logo, the favorite checkbox, address and call button, opening hours, services, the route
 * button and the catalog button, then hides the waiting dialog shown in onCreate. Favorite changes
 * go to preferences, and replacing an existing favorite after confirmation also sends a user
 * update to the server.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalix.itframework.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.OpeningHoursAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.marketing.Catalog;
import fr.valtavik.mcasino.model.marketing.Catalogs;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.model.user.Address;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.prospectus.ProspectusRequest;
import fr.valtavik.mcasino.request.store.StoreDetailRequest;
import fr.valtavik.mcasino.request.user.UserUpdateRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.Locale;

public class StoreLocatorDetailFragment extends CasinoFragment {

	/**
	 * Key for the Parcelable store, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String SAVED_STORE = "store";
	private Store store;
	private ImageView imageViewPhoto;
	private TextView textViewName;
	private TextView textViewAddress;
	private Button buttonCall;
	private Button buttonProspectus;
	private Button buttonRoute;
	private CheckBox checkboxFavorite;
	/**
	 * Read from preferences when the fragment is built; when null, a confirmed favorite change is
	 * saved locally but not sent as a user update.
	 */
	private User curCasinoUser = PreferenceHelper.getUser();
    /**
     * Set only by a successful catalog request; while null, showStore leaves the prospectus button
     * untouched.
     */
    private Catalogs catalogs;
    private StoreDetailRequest mRequest;
    
    LinearLayout layoutServices;
    LinearLayout layoutOpeningHours;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCapptainFragmentName = "Store_detail";
        
        // The store is read back from the saved state when present; otherwise the store request
        // is sent.
        if (savedInstanceState != null) {
        	store = savedInstanceState.getParcelable(SAVED_STORE);
        }
        if (store == null) { // si le fragment est cree
			
			// The store ID comes from the "_Id" extra of the hosting activity's intent.
			String storeID = getActivity().getIntent().getStringExtra("_Id");
			// show waiting dialog
	        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());
			// The detail is cached for one day under the request's cache key, and the result goes
			// to StoreDetailRequestListener.
			mRequest = new StoreDetailRequest(storeID);
	        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(mRequest, mRequest.getCacheKey(), 1 * DurationInMillis.ONE_DAY, new StoreDetailRequestListener());
		}
    }
    
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saving the fetched store lets a recreated fragment skip the detail request.
		outState.putParcelable(SAVED_STORE, store);
	}
   
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_store_locator_detail, container, false);
		imageViewPhoto = (ImageView) v.findViewById(R.id.store_imageView_photo);
	    textViewName = (TextView) v.findViewById(R.id.store_textView_name);
	    textViewAddress = (TextView) v.findViewById(R.id.store_textView_address);
	    buttonCall = (Button) v.findViewById(R.id.store_button_call);
	    buttonProspectus = (Button) v.findViewById(R.id.store_button_prospectus);
	    buttonRoute = (Button) v.findViewById(R.id.store_button_route);
	    checkboxFavorite = (CheckBox) v.findViewById(R.id.store_checkBox_favorite);
	    layoutServices = (LinearLayout) v.findViewById(R.id.store_layout_services);
	    layoutOpeningHours = (LinearLayout) v.findViewById(R.id.store_layout_opening_hours);
	    
	    // Only a restored store is shown here; a fetched one is shown later from
	    // ProspectusRequestListener, after the views exist.
	    if (store != null) {
	    	showStore();
		}
		return v;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and lets the user place the call.
	 */
	private void call(String number) {
	    String uri = "tel:" + number;
	    Intent intent = new Intent(Intent.ACTION_DIAL);
	    intent.setData(Uri.parse(uri));
	    startActivity(intent);
	}

	private void showStore() {
		
		// TODO changement pink
		boolean isCSH = false;
		if (isCSH) {
			buttonCall.setBackgroundResource(R.drawable.background_button_pink);
			buttonRoute.setBackgroundResource(R.drawable.background_button_pink);
			textViewName.setBackgroundResource(R.drawable.background_title_pink);
		} else {
			buttonCall.setBackgroundResource(R.drawable.background_button);
			buttonRoute.setBackgroundResource(R.drawable.background_button);
			textViewName.setBackgroundResource(R.drawable.background_title);
		}
		
		if (imageViewPhoto != null) {
			// With a photo URL the image loader fetches it; otherwise the brand logo found by
			// branch and banner codes is used, and with no brand the image is left as it is.
			if (StringUtils.isNullOrEmpty(store.get_PhotoUrl()) == false) {
				ImageLoader imgLoader = MCasinoApplication.getImageLoader();
				imgLoader.displayImage(store.getPhotoAbsoluteUrl(getResources()), imageViewPhoto);
			} else {
				Brand brand = Brand.getBrand(store.get_CodeBranche(), store.get_CodeEnseigne());
    			if (brand != null) {
    				imageViewPhoto.setImageResource(brand.resIDlogoBig);
	    		}
			}
    	}
		if (checkboxFavorite != null) {
			// The box is checked when the saved favorite ID matches ignoring case, before the
			// listener is attached, so this first state does not fire the listener.
			if (PreferenceHelper.getFavoriteStoreID() != null && PreferenceHelper.getFavoriteStoreID().equalsIgnoreCase(store.get_Id())) {
				checkboxFavorite.setChecked(true);
			}
			checkboxFavorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					Store favStore = PreferenceHelper.getFavoriteStoreObject();
					if (isChecked) {
						favStore = PreferenceHelper.getFavoriteStoreObject();
						// With no saved favorite, the store becomes favorite at once, with no
						// confirmation and no server update.
						if (PreferenceHelper.getFavoriteStoreID() == null || favStore == null) {
							// pas de favoris
							Toast.makeText(getActivity(), getString(R.string.store_change_fav, store.get_Name()), Toast.LENGTH_SHORT).show();
							// on change en Prefs
							PreferenceHelper.setFavoriteStore(store);

							((CasinoFragmentActivity)getActivity()).refreshActionBarLogo();
						} else {

							// Replacing another favorite asks first. Cancelling or answering no
							// unchecks the box, which fires this listener with isChecked false;
							// since the saved favorite is another store, that pass only refreshes
							// the logo.
							String title = getString(R.string.store_warning);
							String body = getString(R.string.store_locator_title_popup_would_you_really_change_store_favorite, favStore.get_Name().trim());
							//here we are displaying an alert dialog
							AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
							.setTitle(title)
							.setMessage(body)
							.setCancelable(true)
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									checkboxFavorite.setChecked(false);
								}
							})
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								// on click listener on Yes Button 
								public void onClick(DialogInterface dialog, int which) {
									// On yes, the user update is sent only when a user is known,
									// while preferences and the logo change either way, without
									// waiting for the request.
									if (which == AlertDialog.BUTTON_POSITIVE) {
										if (curCasinoUser != null) {
											curCasinoUser.setFavoriteStore(store.get_Id());
											UserUpdateRequest request = new UserUpdateRequest(curCasinoUser);
									        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new UserUpdateRequestListener());
										}
										Toast.makeText(getActivity(), getString(R.string.store_change_fav, store.get_Name()), Toast.LENGTH_SHORT).show();
										PreferenceHelper.setFavoriteStore(store);

										((CasinoFragmentActivity)getActivity()).refreshActionBarLogo();
									}
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								// on click listener on No Button
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									checkboxFavorite.setChecked(false);
								}
							}).create();

							alertDialog.show();
						}
					} else {
						// Unchecking clears the saved favorite only when it is this store.
						if (favStore.get_Id().equals(store.get_Id())) {
							// we remove favorite store
							PreferenceHelper.setFavoriteStore(null);
						}

						((CasinoFragmentActivity)getActivity()).refreshActionBarLogo();
					}

				}
			});
		}
		textViewName.setText(store.get_Name());

		final Address address = store.get_Adresse();
		if (address != null) {
			// The text starts from Address.toString, with the phone number added after a blank
			// line when there is one.
			StringBuilder addressString = new StringBuilder(address.toString());

			if (StringUtils.isNullOrEmpty(address.get_Telephone())) {
				buttonCall.setVisibility(View.GONE);
			} else {
				addressString.append("\n\n").append(address.get_Telephone());

				String trimmedNumber = address.get_Telephone().trim();
				// Every whitespace character is stripped for dialing, so " 01 23 45 " becomes
				// "012345", while the dialog still shows the number as stored.
				final String phoneNumber = trimmedNumber.replaceAll("\\s", "");
				buttonCall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event is sent on the tap, before the user confirms the call.
						CapptainAgent.getInstance(getActivity()).sendEvent("call_store_services", null);

						AlertDialog dialog = new AlertDialog.Builder(getActivity())
						.setMessage(getString(R.string.store_call_dialog, address.get_Telephone()))
						.setPositiveButton(R.string.store_call_action, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								call(phoneNumber);
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();

						dialog.show();
					}
				});
			}
			textViewAddress.setText(addressString.toString());
		} else {
			// Without an address, the address text is emptied and the call button hidden.
			textViewAddress.setText("");
			buttonCall.setVisibility(View.GONE);
		}



		// Opening hours (Sunday first, as R.array.jours) and the store's services
		OpeningHoursAdapter openingHours = new OpeningHoursAdapter(getActivity(), store.getArrayListHoraires());
		// Old rows are removed first so a later showStore call does not stack duplicate rows; each
		// row comes from the adapter's getView with no recycled view.
		layoutOpeningHours.removeAllViews();
		for (int i = 0; i < openingHours.getCount(); i++) {
			layoutOpeningHours.addView(openingHours.getView(i, null, layoutOpeningHours));
		}
		// The services layout is cleared for the same reason before the service views are added.
		layoutServices.removeAllViews();
		Service.addServiceListToLinearLayout(getActivity(), store.get_Services(), layoutServices, false);

		buttonRoute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CapptainAgent.getInstance(getActivity()).sendEvent("goto_store", null);

				// The destination is the store's latitude and longitude, and the explicit
				// component opens the maps app directly rather than through a chooser.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
						Uri.parse("http://maps.google.com/maps?f=d&daddr=" + store.get_Latitude().trim() + "," + store.get_Longitude()));
				intent.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
				startActivity(intent);
			}
		});

		// on finit
		if (catalogs != null && catalogs.getCatalogList() != null && catalogs.getCatalogList().size() > 0) {
			buttonProspectus.setVisibility(View.VISIBLE);
			String text = (String) getResources().getQuantityText(R.plurals.store_button_prospectus, catalogs.getCatalogList().size());
			buttonProspectus.setText(text.toUpperCase(Locale.FRANCE));
			buttonProspectus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CasinoFragmentActivity)getActivity()).goToProspectus((Catalog) catalogs.getCatalogList().get(0));
				}
			});
		}
		
		// Closes the waiting dialog opened in onCreate once the screen is filled.
		MCasinoApplication.unShowWaitingDialog();
	}
	
	/**
	 * Receives the catalog list and shows the store in both outcomes; on failure catalogs stays
	 * null, so no prospectus button appears.
	 */
	public final class ProspectusRequestListener implements RequestListener<Catalogs> {

		@Override
		public void onRequestFailure(SpiceException e) {
			// on fait quand meme
			showStore();
		}

		@Override
		public void onRequestSuccess(Catalogs result) {
			catalogs = result;
			showStore();
		}
	}
	
	/**
	 * Stores the user returned by the update in the application object and hides the waiting
	 * dialog; failures go to the base listener's alert.
	 */
	public final class UserUpdateRequestListener extends ShowAlertOnErrorRequestListener<User> {
		@Override
		public void onRequestSuccess(User user) {
			
			((MCasinoApplication) getActivity().getApplicationContext()).setCasinoUser(user);
			
			// hide waiting
			MCasinoApplication.unShowWaitingDialog();
		}
		
		@Override
		protected Activity getActivity() {
			return StoreLocatorDetailFragment.this.getActivity();
		}
	}
	
	/**
	 * On success keeps the store and chains the catalog request keyed by the store code, cached
	 * one day; showStore is not called here, so the screen fills only after that request ends.
	 */
	public final class StoreDetailRequestListener extends ShowAlertOnErrorRequestListener<Store> {
		@Override
		public void onRequestSuccess(Store result) {
			
			store = result;			
			
            ProspectusRequest request = new ProspectusRequest(store.get_CodeMagasin());
            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, request.getCacheKey(), 1 * DurationInMillis.ONE_DAY, new ProspectusRequestListener());
		}
		
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The flag is set before the base listener handles the failure, so that handling sees
			// it set.
			onErrorBack = true;
			super.onRequestFailure(spiceException);
		}
		
		@Override
		protected Activity getActivity() {
			// Gives the base listener the fragment's current activity for its alert.
			return StoreLocatorDetailFragment.this.getActivity();
		}
	}
	
}
