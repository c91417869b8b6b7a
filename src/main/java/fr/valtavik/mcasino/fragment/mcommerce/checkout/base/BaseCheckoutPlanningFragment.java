/*
 * Runs the checkout step where the user picks a day and a time slot, then finalizes the basket for
 * that slot. A subclass fetches the planning. PlanningAvailabilityNEWRequestListener fills
 * creneauxDisponibles and the ordered set jours from the response, and hands immediate-pickup
 * slots to a subclass hook. The day and time buttons open context menus built from that shared
 * state: picking a day fills horairesDuJour and clears the time, and picking a time enables
 * submit. Validating loads the user, builds a FinalizeOrderPost and runs it through the activity's
 * spice manager; FinalizeOrderRequestListener then refreshes the local basket and opens the next
 * checkout step.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalvalix.itframework.utils.Log;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.FinalizeOrder;
import fr.valtavik.mcasino.model.basket.FinalizeOrderPost;
import fr.valtavik.mcasino.model.basket.PromoCode;
import fr.valtavik.mcasino.model.basket.bundle.PaymentBundle;
import fr.valtavik.mcasino.model.order.DisponibilityNEW;
import fr.valtavik.mcasino.model.order.TimeSlot;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.basket.FinalizeOrderRequest;
import fr.valtavik.mcasino.request.mcommerce.checkout.PlanningAvailabilityNEWRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Subclasses supply the address id, the planning fetch, the immediate-pickup handling and the
 * post-load check; btJour, btHoraire, btSubmit and isDrive are read here but never assigned in
 * this class.
 */
public abstract class BaseCheckoutPlanningFragment extends CasinoFragment implements View.OnClickListener {

	public static String TAG = BaseCheckoutPlanningFragment.class
			.getSimpleName();
	/**
	 * Stored in currentMenu when a menu opens; onContextItemSelected branches on this marker, not
	 * on the item id, to know which menu the item came from.
	 */
	private static final char CURRENT_MENU_DAY = 'd';
	private static final char CURRENT_MENU_TIME = 't';

	protected MCasinoApplication appContext;

	/**
	 * Selected day in dd/MM/yyyy form, exactly as held in jours and in each TimeSlot date field;
	 * null until a day is picked.
	 */
	protected String jour = null;

	/**
	 * Selected slot start, taken from the time menu item title; reset to null whenever the day
	 * changes, and its colons are stripped before the request is built.
	 */
	protected String horaire = null;

	protected boolean isDrive;

	protected String addressId = "";

	protected char currentMenu;

	protected Button btJour;
	protected Button btHoraire;
	protected Button btSubmit;
	/**
	 * Distinct days of the non-immediate slots, in the order the response lists them; each
	 * planning response replaces the set instead of clearing it.
	 */
	protected Set<String> jours;
	protected List<TimeSlot> creneauxDisponibles;
	/**
	 * Slots of the selected day only; it starts empty, so the time button shows the no-slot toast
	 * until a day is chosen.
	 */
	protected ArrayList<TimeSlot> horairesDuJour = new ArrayList<TimeSlot>();
	protected EditText tel;
	/**
	 * Created in calculateBasket, completed with the payment HTML when finalization succeeds, then
	 * passed to the next step.
	 */
	protected PaymentBundle mBundle;
	protected PlanningAvailabilityNEWRequest mRequest;
	protected String codeMagasin;
	protected String typeLivraison;
	protected String typePaiement;
	protected String appType;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Store code, withdrawal mode and payment modes are read once here, so this fragment
		// instance keeps the values it saw at creation.
		super.onCreate(savedInstanceState);
		if(MCasinoApplication.isMCC()){
			mCapptainFragmentName = "Slote_choice";
		} else {
			mCapptainFragmentName = "CS_Slote_choice";
		}
		appContext = (MCasinoApplication) this.getApplicationContext();
		codeMagasin = getCasinoActivityContext().getCodeMagasinBasket();
		typeLivraison = PreferenceHelper.getMCommerceStoreObject()
				.getModeRetrait();
		typePaiement = PreferenceHelper.getMCommerceStoreObject()
				.getListeModePaiement();
		appType = MCasinoApplication.getApplicationType();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The phone sent with a Casino Shopping order; both planning layouts hold the field.
		tel = (EditText) view.findViewById(R.id.mesCoursesPaiementJourHoraire_edt_tel);
		// GONE rather than INVISIBLE, so the field takes no space in other modes; its text is read
		// only in the shopping branch of onValidateClicked.
		tel.setVisibility(MCasinoApplication.isCasinoShopping() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Get the store planning from the WS.
	 */
	protected abstract void getPlanningFromWS();

	protected abstract String getAddressId();

	@Override
	public void onClick(View v) {
		// An empty day or slot list gives a toast instead of an empty menu.
		if (R.id.mesCoursesPaiementJourHoraire_btn_choose_day == v.getId()) {
			if (jours.isEmpty()) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.aucun_creneau_disponible),
						Toast.LENGTH_SHORT).show();
			} else {
				showContextualMenuForDays();
			}
		} else if (R.id.mesCoursesPaiementJourHoraire_btn_choose_hour == v
				.getId()) {
			if (horairesDuJour.isEmpty()) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.aucun_creneau_disponible),
						Toast.LENGTH_SHORT).show();
			} else {
				showContextualMenuForTimes();
			}
		} else if (R.id.mesCoursesPaiementJourHoraire_btn_submit == v.getId()) {
			onValidateClicked();
		} else if (R.id.mesCoursesPaiementJourHoraire_ib_edit == v.getId()) {
		}
	}

	protected void onValidateClicked() {
		// Does nothing unless both a day and a time have been chosen.
		if (jour != null && horaire != null) {
			CapptainAgent.getInstance(getActivity()).sendEvent("validate_slote", null);
			// The waiting dialog is closed by onError here or by FinalizeOrderRequestListener once
			// the request returns.
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(
					getActivity(), R.string.progressdialog_checkout_payment);
			appContext.getCasinoUser(new FoundCasinoUserListener() {
				@Override
				public void onFound(User user) {
					super.onFound(user);
					if (MCasinoApplication.isMCC()) {
						finishBasketAndShowCreditCards();
					} else if (MCasinoApplication.isCasinoShopping()) {
						{
							try {
								// The shopping branch sends the day in two forms: ddMMyyyy goes
								// into the request body and dd-MM-yyyy into the payment bundle.
								Date date = new SimpleDateFormat("dd/MM/yyyy")
										.parse(jour);
								SimpleDateFormat sdfDdmmYyyy = new SimpleDateFormat(
										"ddMMyyyy");
								SimpleDateFormat sdfDMY = new SimpleDateFormat(
										"dd-MM-yyyy");
								String dateJourDdmmYyyy = sdfDdmmYyyy
										.format(date);
								String dateJourDMY = sdfDMY.format(date);
								String heureFin = null;
								// The end time comes from the slot whose day and start match the
								// selection; if several match, the last one wins.
								for (TimeSlot creneau : creneauxDisponibles) {
									if (creneau.getDateField().equalsIgnoreCase(
											jour)
											&& creneau
													.getHeureDebutField()
													.equalsIgnoreCase(horaire)) {
										heureFin = creneau.getHeureFinField();
									}
								}
								String addressId = getAddressId();

								// The store code comes from the local basket here, while the other
								// branch uses codeMagasin read in onCreate.
								calculateBasket(
										LocalBasket.getInstance()
												.getCodeMagasin(),
										dateJourDdmmYyyy, dateJourDMY, horaire,
										heureFin, tel.getText().toString(),
										addressId);

							} catch (ParseException e) {
								Log.e(TAG, "", e);
							}
						}
					}
				}

				@Override
				public void onError(int code, String message) {
					// Closes the waiting dialog before showing the standard error for the returned
					// code.
					MCasinoApplication.unShowWaitingDialog();
					ToolBox.displayStandardErrors(getActivity(), code, message);
				};

			});
		}
	}

	/**
	 * For this branch, only the ddMMyyyy day is sent, with no bundle date and no phone, through
	 * the five-argument calculateBasket.
	 */
	private void finishBasketAndShowCreditCards() {

		try {
			SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
			parser.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
			Date date = parser.parse(jour);
			SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
			// The day is parsed and formatted in Europe/Paris, so the device zone does not move
			// the date. The shopping branch formats in the device zone.
			sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
			String dateJour = sdf.format(date);
			String heureFin = "";

			for (TimeSlot creneau : creneauxDisponibles) {
				if (creneau.getDateField().equalsIgnoreCase(jour)
						&& creneau.getHeureDebutField().equalsIgnoreCase(horaire)) {
					heureFin = creneau.getHeureFinField();
				}
			}
			String addressId = getAddressId();
			calculateBasket(codeMagasin, dateJour, horaire, heureFin, addressId);

		} catch (ParseException e) {
			Log.e(TAG, "", e);
		}
	}

	private void calculateBasket(String codeMagasin, String dateJour,
			String horaireDebutFormated, String heureFin, String addressId) {
		this.calculateBasket(codeMagasin, dateJour, null, horaireDebutFormated,
				heureFin, null, addressId);
	}

	private void calculateBasket(String codeMagasin, String dateJourDdmmYyyy,
			String dateJourDMY, String horaireDebutFormated, String heureFin,
			String telClient, String addressId) {
		// The bundle is built before the times are reformatted, so it keeps the colon form, e.g.
		// 10:30, while the body receives 1030.
		mBundle = new PaymentBundle(dateJourDMY, horaireDebutFormated,
				telClient);

		horaireDebutFormated = horaireDebutFormated.replace(":", "");
		heureFin = heureFin.replace(":", "");
		String code = "";
		List<PromoCode> promos = LocalBasket.getInstance().getBasket()
				.getPromoList();

		// Only the first promo code of the local basket is sent; with no promos, or a null first
		// entry, the code stays an empty string.
		if (promos != null && !promos.isEmpty()) {
			PromoCode promoCode = promos.get(0);
			if (promoCode != null) {
				code = promoCode.getPromoCode();
			}
		}

		// The same day is passed as both the start and the end date of the slot.
		FinalizeOrderPost body = new FinalizeOrderPost(codeMagasin,
				typeLivraison, dateJourDdmmYyyy, horaireDebutFormated,
				dateJourDdmmYyyy, heureFin, code);

		// The listener captures isDrive now, so later changes to the field do not affect this
		// request.
		FinalizeOrderRequest request = new FinalizeOrderRequest(body, addressId);
		((CasinoActivity) getActivity()).getSpiceManager().execute(request,
				request.getCacheKey(), -1L,
				new FinalizeOrderRequestListener(isDrive));
	}

	private void showContextualMenuForDays() {
		// openContextMenu shows a menu only for views registered for one, so the button is
		// registered right before opening.
		registerForContextMenu(btJour);

		getActivity().openContextMenu(btJour);
		// onCreateContextMenu chooses its content from the view id, so setting the marker after
		// opening only matters when an item is selected.
		currentMenu = CURRENT_MENU_DAY;

	}

	private void showContextualMenuForTimes() {
		registerForContextMenu(btHoraire);
		getActivity().openContextMenu(btHoraire);
		currentMenu = CURRENT_MENU_TIME;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		// Any view other than the day button gets the time menu, which lists the start times of
		// the selected day.
		if (R.id.mesCoursesPaiementJourHoraire_btn_choose_day == v.getId()) {
			String title = getResources().getString(
					R.string.veuillez_choisir_un_jour);
			menu.setHeaderTitle(title);
			// Each day becomes a label of weekday, day number and month name, parsed and formatted
			// in Europe/Paris so the label matches the stored day.
			for (String date : jours) {
				try {
					SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
					parser.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
					Date date2 = parser.parse(date);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEEE d MMMM");
					sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
					String formatedDate = sdf.format(date2);
					menu.add(Menu.NONE, v.getId(), Menu.NONE, formatedDate);
				} catch (ParseException e) {
					Log.e(TAG, "", e);
				}
			}
		} else {
			String title = getResources().getString(
					R.string.veuillez_choisir_un_creneau);
			menu.setHeaderTitle(title);
			for (TimeSlot creneau : horairesDuJour) {
				menu.add(Menu.NONE, v.getId(), Menu.NONE,
						creneau.getHeureDebutField());
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (currentMenu == CURRENT_MENU_DAY) {
			// The chosen day is found by rebuilding each label and comparing it to the item title,
			// so these labels must stay identical to those built in onCreateContextMenu; if two
			// days give the same label, the first wins.
			for (String date : jours) {
				try {
					SimpleDateFormat parser = new SimpleDateFormat("dd/MM/yyyy");
					parser.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
					Date date2 = parser.parse(date);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"EEEE d MMMM");
					sdf.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
					String formatedDate = sdf.format(date2);
					if (formatedDate.equals(item.getTitle())) {
						jour = date;

						// The day's slots are rebuilt from all available slots, and the previous
						// time is cleared, which keeps submit disabled until a new time is picked.
						horairesDuJour.clear();

						for (int ndx = 0; ndx < creneauxDisponibles.size(); ndx++) {
							if (creneauxDisponibles.get(ndx).getDateField()
									.equals(jour)) {
								this.horairesDuJour.add(creneauxDisponibles
										.get(ndx));

							}
						}
						Collections.sort(this.horairesDuJour,
								new Comparator<TimeSlot>() {
									@Override
									public int compare(TimeSlot lhs,
											TimeSlot rhs) {
										return lhs.getDateField().compareTo(
												rhs.getDateField());
									}
								});
						this.btJour.setText(formatedDate);
						horaire = null;
						btHoraire
								.setText(getString(R.string.veuillez_choisir_un_creneau));
						btSubmit.setEnabled(false);
						btHoraire.setEnabled(true);
						btHoraire.setOnClickListener(this);

						return true;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} else if (currentMenu == CURRENT_MENU_TIME) {
			// The selected time is the item title, i.e. the slot start shown in the menu.
			String title = item.getTitle().toString();
			this.horaire = title;
			this.btHoraire.setText(title);
			if(getCasinoActivityContext().isActivityShopping())
				{
					{
					btSubmit.setEnabled(true);
				}
			}
			else
				{
				btSubmit.setEnabled(true);
			} 

		}

		// Reports the selection as handled even when no day label matched.
		return true;

	}

	protected abstract void handleRetraitImmediat(TimeSlot creneau);

	protected abstract void checkPlanningRequirements();

	// ================================================================================
	// Inner classes
	// ================================================================================

	public final class PlanningAvailabilityNEWRequestListener extends
	ShowAlertOnErrorRequestListener<DisponibilityNEW> {

		@Override
		public void onRequestSuccess(DisponibilityNEW response) {
			MCasinoApplication.unShowWaitingDialog();
			// Slots and days are rebuilt from scratch; a null slot list in the response leaves
			// both empty.
			creneauxDisponibles = new ArrayList<TimeSlot>();
			jours = new LinkedHashSet<String>();
			List<TimeSlot> creneauxRecus = new ArrayList<TimeSlot>();
			if (response.getCreneauField() != null) {
				creneauxRecus = response.getCreneauField();
			}
			for (int ndx = 0; ndx < creneauxRecus.size(); ndx++) {
				// A slot whose immediate-pickup flag is "1" goes to the subclass hook and stays
				// out of both lists.
				if (creneauxRecus.get(ndx).getRetraitImmediat().equals("1")) {
					handleRetraitImmediat(creneauxRecus.get(ndx));
				} else {
					creneauxDisponibles.add(creneauxRecus.get(ndx));
					jours.add(creneauxRecus.get(ndx).getDateField());
				}
			}
			// Runs after the lists are complete, so subclasses see the full planning.
			checkPlanningRequirements();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);
		}

		@Override
		protected Activity getActivity() {
			// Hands the fragment's current activity to the base listener.
			return BaseCheckoutPlanningFragment.this.getActivity();
		}

	}
	
	
	public final class FinalizeOrderRequestListener extends
	ShowAlertOnErrorRequestListener<FinalizeOrder> {

		private boolean isDrive;

		public FinalizeOrderRequestListener(boolean isDrive) {
			this.isDrive = isDrive;
		}

		@Override
		protected Activity getActivity() {
			return BaseCheckoutPlanningFragment.this.getActivity();
		}

		@Override
		public void onRequestSuccess(FinalizeOrder response) {

			MCasinoApplication.unShowWaitingDialog();

			// The waiting dialog is closed first; the result is then ignored if this fragment's
			// activity is no longer the current one.
			if (ToolBox.isCurrentActivity(getActivity())) {
				// Only a value equal to OK, ignoring case, counts as success; anything else goes
				// through the failure handling with a generic exception.
				if (response != null && response.getValeur() != null
						&& response.getValeur().equalsIgnoreCase("OK")) {
					Basket basket = new Basket(response.getBasket());
					basket.setHtmlSips(response.getHtmlSips());
					
					String newBasketStoreId = basket.getStoreId();
					String localBaseketStoreId = LocalBasket.getInstance().getCodeMagasin();
					
					// The local basket is replaced only when the returned basket belongs to the
					// same store as the local one.
					if (newBasketStoreId.equals(localBaseketStoreId)) {
						BaseCheckoutPlanningFragment.this.getCasinoActivityContext().resetBasket(basket);
					}

					// The bundle gets the payment HTML, then the activity, cast to
					// CheckoutActivity, shows the next step with the isDrive captured at request
					// time.
					mBundle.setHtmlSips(response.getHtmlSips());

					((CheckoutActivity) getActivity())
							.displayCheckoutStep1CguFragment(mBundle, isDrive);

				} else {

					onRequestFailure(new SpiceException("Error"));
				}
			}
		}
	}

}
