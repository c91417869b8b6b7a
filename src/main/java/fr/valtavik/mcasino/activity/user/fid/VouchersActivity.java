/*
 * Shows a loyalty card's vouchers in two list fragments stacked in one container, an "all" list
 * and a "mine" list toggled by two tab buttons, and filters both lists by brand or by category
 * picked in a single-choice dialog. On each resume the card data is read from the RoboSpice cache,
 * or reloaded from the network once the cache has expired, and refreshUI pushes it into both
 * fragments. Filter state is held in two fields: mCurrentFilter is the active button and
 * mFilterIndex is the position in that button's label array, where 0 means all. Label arrays are
 * built from the loaded vouchers, so the filter dialogs rely on mSmile having been loaded first.
 * An analytics session is kept open for whichever tab is visible.
 */
package fr.valtavik.mcasino.activity.user.fid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.VoucherAdapter;
import fr.valtavik.mcasino.fragment.user.fid.VouchersListFragment;
import fr.valtavik.mcasino.listener.FoundSMilesRequestListener;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.ui.textview.HelveticaAllCapsTextView;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Screen displaying the vouchers
 */
public class VouchersActivity extends CasinoFragmentActivity implements VoucherAdapter.VouchersContainer,
		View.OnClickListener {

	/**
	 * Filter button currently applied, brand or category; null until the first switchFilterButton
	 * call made from onCreate.
	 */
	private Button mCurrentFilter;
	private Button mBtnAll;
	private Button mBtnMine;
	private Button mBtnBrand;
	private Button mBtnCategory;
	private VouchersListFragment mFragmentAll;
	private VouchersListFragment mFragmentMine;
	/**
	 * Last loaded card data; stays null until the first request succeeds, and getSmile uses that
	 * to decide whether to show the blocking waiting dialog.
	 */
	public LoyaltyCardInfo mSmile;
	private SmilesRequest mSmilesRequest;
	/**
	 * Lazily built label arrays with the "all" entry at index 0; each is built once from mSmile
	 * and reused afterwards, so mFilterIndex indexes straight into them.
	 */
	private String[] mLabelsBrand;
	private String[] mLabelsCategory;
	/**
	 * Position chosen in the current filter's labels; brand and category share it, so it only has
	 * meaning together with mCurrentFilter.
	 */
	private int mFilterIndex = 0;
	/**
	 * Brand requested through the intent, lowercased; refreshUI applies it once and then clears
	 * it.
	 */
	private String selectedBrand;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fidelity_vouchers);
		
		String selectedTab = null;
		this.selectedBrand = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A tab value of "MY" opens the screen on the "mine" list; any other value, or no
			// value, opens it on the "all" list.
			if (bundle.containsKey("CouponsSelectTab")) {
				selectedTab = bundle.getString("CouponsSelectTab");
			}
			if (bundle.containsKey("CouponsSelectBrand")) {
				// On normalise en minuscules pour la comparaison avec les marques
				this.selectedBrand = bundle.getString("CouponsSelectBrand").toLowerCase();
			}
		}

		mBtnAll = (Button) findViewById(R.id.fidelity_vouchers_act_btn_all);
		mBtnMine = (Button) findViewById(R.id.fidelity_vouchers_act_btn_mine);
		mBtnBrand = (Button) findViewById(R.id.fidelity_vouchers_act_btn_brand);
		mBtnCategory = (Button) findViewById(R.id.fidelity_vouchers_act_btn_category);
		mFragmentAll = new VouchersListFragment(false);
		mFragmentMine = new VouchersListFragment(true);

		FragmentManager fm = getSupportFragmentManager();
		// After recreation the manager restores earlier fragments tagged "frag", and both lists
		// share that tag. Each one is removed and executePendingTransactions runs so that
		// findFragmentByTag stops finding it; otherwise the loop would not end and the old lists
		// would stack under the new ones.
		if (savedInstanceState != null) {
			Fragment restored;
			while ((restored = fm.findFragmentByTag("frag")) != null) {
				fm.beginTransaction().remove(restored).commit();
				fm.executePendingTransactions();
			}
		}
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Both lists live in the same container and are switched with hide/show rather than
		// replace, so each list keeps its own state.
		fragmentTransaction.add(R.id.fidelity_vouchers_fml, mFragmentAll, "frag");
		fragmentTransaction.add(R.id.fidelity_vouchers_fml, mFragmentMine, "frag");
		if (selectedTab != null && selectedTab.equals("MY")) {
			fragmentTransaction.hide(mFragmentAll);
			mBtnMine.setSelected(true);
			mBtnMine.setTypeface(null, Typeface.BOLD);
			mBtnAll.setSelected(false);
		} else {
			fragmentTransaction.hide(mFragmentMine);
			mBtnAll.setSelected(true);
			mBtnAll.setTypeface(null, Typeface.BOLD);
			mBtnMine.setSelected(false);
		}
		fragmentTransaction.commit();

		mBtnAll.setOnClickListener(this);
		mBtnMine.setOnClickListener(this);
		mBtnBrand.setOnClickListener(this);
		mBtnCategory.setOnClickListener(this);

		// Created once and reused by every getSmile call, so the request and its cache key stay
		// the same.
		mSmilesRequest = new SmilesRequest();

		// Filter by brand by default
		onFilterClick(mBtnBrand, false);
	}

	@Override
	public void onClick(View v) {
		// Filter buttons open their dialog. Tab buttons act only when their list is hidden, so
		// tapping the visible tab commits an empty transaction and leaves analytics untouched.
		if (v == mBtnBrand || v == mBtnCategory) {
			onFilterClick((Button) v, true);
		} else if (v == mBtnAll || v == mBtnMine) {
			FragmentManager fm = getSupportFragmentManager();

			FragmentTransaction transaction = fm.beginTransaction();
			String analyticsTag = null;
			if (v == mBtnAll && mFragmentAll.isHidden()) {
				analyticsTag = "Coupons_all";
				mBtnAll.setSelected(true);
				mBtnMine.setSelected(false);
				transaction.hide(mFragmentMine);
				transaction.show(mFragmentAll);
				mBtnAll.setTypeface(null, Typeface.BOLD);
				mBtnMine.setTypeface(HelveticaAllCapsTextView.getFont(), Typeface.NORMAL);
			} else if (v == mBtnMine && mFragmentMine.isHidden()) {
				analyticsTag = "Coupons_loaded";
				mBtnAll.setSelected(false);
				mBtnMine.setSelected(true);
				transaction.hide(mFragmentAll);
				transaction.show(mFragmentMine);
				mBtnAll.setTypeface(HelveticaAllCapsTextView.getFont(), Typeface.NORMAL);
				mBtnMine.setTypeface(null, Typeface.BOLD);
			}
			
			// CapptainAgent: End activity & start new one
			if (null != analyticsTag) {
				// The analytics session is closed and reopened under the new tab's tag. This
				// matches the pair started in onResume and ended in onPause.
				CapptainAgent.getInstance(this).endActivity();
				CapptainAgent.getInstance(this).startActivity(this, analyticsTag, null);
			}

			transaction.commit();
		}
	}

	private void getSmile() {
		if (mSmile == null) {
			// Only the first load blocks the screen. Later resumes, with data already shown,
			// refresh silently; the request listener hides the dialog.
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(this);
		}

		// Cache expires after 4 hours
		getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(mSmilesRequest,
				SmilesRequest.getCacheKeyWithAccount(), 14400000L, new SMilesRequestListener());
	}

	/**
	 * Marks the given button as the active filter in bold and resets the previous one to normal.
	 * It does nothing if the button is already active, and it never changes mFilterIndex.
	 */
	private void switchFilterButton(Button onFilterClick) {
		if (mCurrentFilter != onFilterClick) {
			if (mCurrentFilter != null) {
				mCurrentFilter.setSelected(false);
				mCurrentFilter.setTypeface(null, Typeface.NORMAL);
			}

			mCurrentFilter = onFilterClick;
			mCurrentFilter.setSelected(true);
			mCurrentFilter.setTypeface(null, Typeface.BOLD);
		}

	}

	private void onFilterClick(final Button onFilterClick, boolean alertDialog) {
		// Example: with brand active at index 2, tapping brand again preselects 2; tapping
		// category instead preselects 0, the "all" entry.
		int currentFilter = 0;

		// Retrieve current filter for the button if it was already set
		// Or set it to 0 (default value, display default item "All brands",
		// "All categories", ...)
		if (mCurrentFilter == onFilterClick) {
			currentFilter = mFilterIndex;
		}

		// Need to swicth filter button directly if we don't want a popup
		if (!alertDialog) {
			// onCreate calls it this way so that brand becomes the active filter at index 0
			// without showing a dialog.
			switchFilterButton(onFilterClick);
		}

		if (alertDialog) {
			final String analyticsTag;
			String[] labels;
			if (onFilterClick == mBtnBrand) {
				analyticsTag = "filter_bybrand";
				labels = getBrandLabels();
			} else {
				analyticsTag = "filter_bycategory";
				labels = getCategoryLabels();
			}

			CapptainAgent.getInstance(this).sendEvent(analyticsTag, null);

			// A one-element array lets the anonymous listeners share a mutable pick; the pick
			// reaches mFilterIndex only when OK is pressed.
			final int[] pendingIndex = { currentFilter };
			AlertDialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(labels, currentFilter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int selectedIndex) {
							// Kept aside until OK; a cancelled choice is dropped and only OK
							// applies the filter.
							pendingIndex[0] = selectedIndex;
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}

			}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();

					mFilterIndex = pendingIndex[0];
					int selectedIndex = mFilterIndex;

					// The button becomes the active filter only on OK, so cancelling a category
					// dialog keeps the brand filter and its index.
					switchFilterButton(onFilterClick);
					if (selectedIndex >= 0) {
						refreshFragmentsWithFilter();
					}
				}
			}).create();

			dialog.show();
		}
	}

	/**
	 * Example: vouchers with brands B, A, B give distinct [B, A], sorted to [A, B], then the "all"
	 * label is prepended, so indexes 1 and 2 map to A and B. It reads mSmile, so the card must
	 * already be loaded.
	 */
	private String[] getBrandLabels() {
		if (mLabelsBrand == null) {
			ArrayList<String> brands = new ArrayList<String>();

			List<Voucher> vouchers = mSmile.getVouchers();

			for (Voucher voucher : vouchers) {
				if (!brands.contains(voucher.getBrand())) {
					brands.add(voucher.getBrand());
				}
			}

			Collections.sort(brands);
			brands.add(0, getString(R.string.vouchers_filter_brand_all));

			mLabelsBrand = brands.toArray(new String[brands.size()]);
		}

		return mLabelsBrand;

	}

	/**
	 * Same build as getBrandLabels, applied to categories: distinct values, sorted, "all" label at
	 * index 0, cached for later calls.
	 */
	private String[] getCategoryLabels() {
		if (mLabelsCategory == null) {
			ArrayList<String> categories = new ArrayList<String>();

			List<Voucher> vouchers = mSmile.getVouchers();

			for (Voucher voucher : vouchers) {
				if (!categories.contains(voucher.getCategory())) {
					categories.add(voucher.getCategory());
				}
			}

			Collections.sort(categories);
			categories.add(0, getString(R.string.vouchers_filter_category_all));

			mLabelsCategory = categories.toArray(new String[categories.size()]);
		}

		return mLabelsCategory;

	}

	/**
	 * Index 0 resets both lists to everything for the active filter. Any other index is looked up
	 * in that filter's cached labels and applied to both fragments alike.
	 */
	public void refreshFragmentsWithFilter() {
		// FilterIndex == 0 is a filter with all labels
		if (mFilterIndex == 0 && mCurrentFilter == mBtnBrand) {
			mFragmentAll.refreshVouchersWithAllBrands();
			mFragmentMine.refreshVouchersWithAllBrands();
		} else if (mFilterIndex == 0 && mCurrentFilter == mBtnCategory) {
			mFragmentAll.refreshVouchersWithAllCategories();
			mFragmentMine.refreshVouchersWithAllCategories();
		} else if (mCurrentFilter == mBtnBrand) {
			mFragmentAll.refreshVouchersWithBrand(mLabelsBrand[mFilterIndex]);
			mFragmentMine.refreshVouchersWithBrand(mLabelsBrand[mFilterIndex]);
		} else {
			mFragmentAll.refreshVouchersWithCategory(mLabelsCategory[mFilterIndex]);
			mFragmentMine.refreshVouchersWithCategory(mLabelsCategory[mFilterIndex]);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// on vérifie qu'on a bien une carte stockée
		boolean haveStoredCard = PreferenceHelper.checkSmilesCardIsStored();

		// finish() does not return from this method, so the analytics session and the card load
		// below still run on this pass.
		if (!haveStoredCard) {
			// on ferme l'activity pour enlever cette activity de la pile
			this.finish();
		}

		//CapptainAgent: Start activity
		String analyticsTag = (mFragmentMine.isHidden()) ? "Coupons_all" : "Coupons_loaded"; 
		// The tag follows whichever list is visible, so a resumed session matches the tab set in
		// onCreate or onClick.
		CapptainAgent.getInstance(this).startActivity(this, analyticsTag, null);
		
		// Runs on every resume, so data saved through saveUserAndRefresh appears when the user
		// returns to the screen.
		getSmile();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	
		//CapptainAgent: Stop activity
		CapptainAgent.getInstance(this).endActivity();		
	}

	// ******** Implementation d'interface ********
	@Override
	public void saveUserAndRefresh(LoyaltyCardInfo smiles) {
		// Callback from the voucher adapter: the updated card is written under the same cache key
		// that getSmile reads. SMilesSavedListener refreshes the screen once the write completes.
		getSpiceManager().putInCache(LoyaltyCardInfo.class, SmilesRequest.getCacheKeyWithAccount(), smiles,
				new SMilesSavedListener());
	}

	/**
	 * Receives the result of getSmile. On success the data is stored in mSmile before refreshUI
	 * runs, because refreshUI builds brand labels from mSmile.
	 */
	public final class SMilesRequestListener implements RequestListener<LoyaltyCardInfo> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			MCasinoApplication.unShowWaitingDialog();

			DialogInterface.OnClickListener onAlertBoxClick = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					VouchersActivity.this.finish();
				}
			};
			// No network shows standard error 99. A web-service error clears the stored card
			// preferences and shows its server code. Both alerts close the screen on click; any
			// other failure only hides the waiting dialog.
			if (spiceException instanceof NoNetworkException) {
				ToolBox.displayStandardErrors(VouchersActivity.this, 99, null, onAlertBoxClick);
			} else if (spiceException.getCause() instanceof CasinoWsError) {
				PreferenceHelper.setSmilesPreferences(null, null);
				ToolBox.displayStandardErrors(VouchersActivity.this, ((CasinoWsError) spiceException.getCause())
						.getCode(), null, onAlertBoxClick);
			}
		}

		@Override
		public void onRequestSuccess(LoyaltyCardInfo result) {
			mSmile = result;
			refreshUI(result);
			MCasinoApplication.unShowWaitingDialog();
		}
	}

	/**
	 * Receives the result of the cache write from saveUserAndRefresh. Failures go only to the
	 * parent listener; successes also refresh both lists and show the coupon-added message.
	 */
	public final class SMilesSavedListener extends FoundSMilesRequestListener {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			super.onRequestFailure(spiceException);
		}

		@Override
		public void onRequestSuccess(LoyaltyCardInfo result) {
			super.onRequestSuccess(result);

			refreshUI(result);
			MCasinoApplication.unShowWaitingDialog();

			ToolBox.displayAlert(VouchersActivity.this, R.string.information, R.string.ajout_coupon_message);
		}
	}

	/**
	 * Pushes the full data into both lists, then applies the intent brand if one is still pending.
	 */
	public void refreshUI(LoyaltyCardInfo smile) {
		mFragmentAll.refreshVouchers(smile);
		mFragmentMine.refreshVouchers(smile);

		// Juste after refresh UI : activate the brand filter
		if (this.selectedBrand != null) {
			String[] brandsLabels = this.getBrandLabels();
			if (brandsLabels != null) {
				// Sets the brand button as current without calling switchFilterButton and without
				// touching mFilterIndex. Matching ignores case: an extra of "ABC", lowercased in
				// onCreate, matches the label "Abc".
				this.mCurrentFilter = this.mBtnBrand;
				for (int i=0;i<this.getBrandLabels().length;i++) {
					if (this.mLabelsBrand[i].toLowerCase().equals(this.selectedBrand)) {
						mFragmentAll.refreshVouchersWithBrand(this.mLabelsBrand[i]);
						mFragmentMine.refreshVouchersWithBrand(this.mLabelsBrand[i]);
					}
				}
				// Cleared so the intent brand is applied on the first refresh only, not on every
				// later resume.
				this.selectedBrand = null;
			}
		}
	}

	/**
	 * @return the mFilterIndex
	 */
	public int getFilterIndex() {
		return mFilterIndex;
	}

	/**
	 * @param filterIndex
	 *            the mFilterIndex to set
	 */
	public void setFilterIndex(int filterIndex) {
		// Only stores the index. refreshFragmentsWithFilter must be called for the lists to
		// reflect it, and the index must fit the current filter's label array.
		this.mFilterIndex = filterIndex;
	}
}
