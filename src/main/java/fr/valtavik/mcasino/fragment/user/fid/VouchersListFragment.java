/*
 * Turns the vouchers of a loaded loyalty card into one list of mixed String headers and Voucher
 * rows for VoucherAdapter. refreshVouchers stores the card, and the four other refresh methods
 * choose a brand or category filter or grouping. Each call rebuilds the list through showVouchers:
 * filtering, sorting, then inserting a header before each new group. In my-vouchers mode, only
 * activated vouchers are kept.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.VoucherAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment to show the smiles vouchers list
 */
public class VouchersListFragment extends CasinoListFragment {

	private VoucherAdapter mAdapter;

	// Show my vouchers only
	private boolean mShowMyVouchersOnly;

	private TextView tvEmpty;

	/**
	 * Each refresh method leaves at most one grouping active, brand or category, alone or with a
	 * filter; the initial state groups all brands.
	 */
	private String mFilterBrand;
	private boolean mFilterAllBrand = true;
	private String mFilterCategory;
	private boolean mFilterAllCategory = false;
	private LoyaltyCardInfo mSmile;

	/**
	 * @param showMyVouchersOnly true to list only the vouchers activated on the card
	 */
	public VouchersListFragment(boolean showMyVouchersOnly) {
		mShowMyVouchersOnly = showMyVouchersOnly;
	}


	/**
	 * True only for a non-empty brand; the adapter receives it alongside isCategoryFiltered.
	 */
	public boolean isBrandFiltered(){
		return !StringUtils.isNullOrEmpty(mFilterBrand);
	}
	
	private boolean isCategoryFiltered(){
		return !StringUtils.isNullOrEmpty(mFilterCategory);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.doesListContainImages = true;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_fidelity_vouchers_list, null);

		tvEmpty = (TextView) fragmentView.findViewById(android.R.id.empty);
		// In my-vouchers mode the empty view starts with the card-specific message.
		if (mShowMyVouchersOnly)
			tvEmpty.setText(R.string.vouchers_empty_on_card);
		return fragmentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setEmptyView(tvEmpty);
	}

	

		
	
	/**
	 * Show the vouchers in the list
	 * 
	 */
	private void showVouchers() {
		List<Object> vouchers = new ArrayList<Object>();
		
		if (mSmile == null)
			vouchers = new ArrayList<>();
		else {
			List<Voucher> allVouchers = mSmile.getVouchers();
			List<Voucher> filteredVouchers = new ArrayList<>();
			
			for(Voucher v : allVouchers){
				// Null entries in the card's list are skipped.
				if(v==null){
					continue;
				}
					
				boolean displayVoucher = true;
				// The brand and category filters compare case-insensitively and combine with the
				// activated check when only my vouchers are shown.
				if(mFilterBrand != null && !v.getBrand().equalsIgnoreCase(mFilterBrand)){
					displayVoucher = false;
				}
				if(mFilterCategory != null && !v.getCategory().equalsIgnoreCase(mFilterCategory)){
					displayVoucher = false;					
				}
				if(mShowMyVouchersOnly){
					if(!v.getIsActivated())
						displayVoucher = false;					
				}
				if(displayVoucher)
					filteredVouchers.add(v);
			}
			
			allVouchers=filteredVouchers;
			// The sort key is the brand when grouping by brand, or the category when grouping by
			// category, then the label; for example, (Bolt, "a"), (Acme, "z"), (Acme, "b") sort to
			// Acme "b", Acme "z", Bolt "a".
			Collections.sort(allVouchers, new Comparator<Voucher>() {
				
				@Override
				public int compare(Voucher lhs, Voucher rhs) {
					int diff = 0;

					if(mFilterBrand != null || mFilterAllBrand){
						diff = lhs.getBrand().compareToIgnoreCase(rhs.getBrand());
						if(diff != 0)
							return diff;
					}
					
					if(mFilterCategory != null || mFilterAllCategory){
						diff = lhs.getCategory().compareToIgnoreCase(rhs.getCategory());
						if(diff != 0)
							return diff;
					}
					
					return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
				}
				
			});
			// A header is inserted whenever the group value differs, ignoring case, from the
			// previous one; with the example above the list becomes Acme, v, v, Bolt, v. Because
			// it starts empty, vouchers with an empty brand or category get no header.
			String lastSeenHeader = "";
			for (Voucher v : allVouchers) {
				if(mFilterBrand != null || mFilterAllBrand){
					if(!lastSeenHeader.equalsIgnoreCase(v.getBrand())){
						vouchers.add(v.getBrand());
						lastSeenHeader = v.getBrand();					
					}
				}
				if(mFilterCategory != null || mFilterAllCategory){
					if(!lastSeenHeader.equalsIgnoreCase(v.getCategory())){
						vouchers.add(v.getCategory());
						lastSeenHeader = v.getCategory();					
					}
				}

                vouchers.add(v);
			}
		}

		if (mAdapter == null)
			setListAdapter(new VoucherAdapter(getActivity(), vouchers, mSmile, isBrandFiltered(), isCategoryFiltered()));
		else {
			mAdapter.setVouchers(vouchers, isBrandFiltered(), isCategoryFiltered());
			mAdapter.notifyDataSetChanged();
		}
		
		// An empty my-vouchers list gets a message that depends on whether a brand or category
		// filter is set.
		if (vouchers.size() == 0 && mShowMyVouchersOnly){
			
			if(ToolBox.isNotNullOrEmpty(mFilterBrand) || ToolBox.isNotNullOrEmpty(mFilterCategory))
				tvEmpty.setText(R.string.vouchers_empty_on_card_filter);
			else
				tvEmpty.setText(R.string.vouchers_empty_on_card);
		}
		// Restores the position saved by refreshVouchers; the filter methods do not save one
		// first.
		scrollToMemorizedPosition();

	}
	


	/**
	 * @param smile the smiles card holding the vouchers
	 */
	public void refreshVouchers(LoyaltyCardInfo smile) {
		mSmile=smile;
		// The scroll position is saved before the list is rebuilt, so it can be restored after a
		// new card is shown.
		memorizePositionInList();
		showVouchers();
	}
	
	public void refreshVouchersWithAllBrands() {
		mFilterAllBrand = true;
		mFilterAllCategory = false;
		mFilterCategory = null;
		mFilterBrand = null;
		showVouchers();
	}
	
	public void refreshVouchersWithAllCategories() {
		mFilterAllCategory = true;
		mFilterAllBrand = false;
		mFilterCategory = null;
		mFilterBrand = null;
		showVouchers();
	}
	
	/**
	 * Filtering on a brand also groups by brand, because the comparator and the header loop test
	 * mFilterBrand as well.
	 */
	public void refreshVouchersWithBrand(String brand) {
		mFilterBrand = brand;
		mFilterAllBrand = false;
		mFilterAllCategory = false;
		mFilterCategory = null;
		showVouchers();
	}
	
	public void refreshVouchersWithCategory(String category) {
		mFilterBrand = null;
		mFilterAllBrand = false;
		mFilterAllCategory = false;
		mFilterCategory = category;
		showVouchers();
	}

}
