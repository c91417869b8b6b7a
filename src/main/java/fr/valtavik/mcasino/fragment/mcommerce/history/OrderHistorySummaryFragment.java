package fr.valtavik.mcasino.fragment.mcommerce.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.storelocator.StoreLocatorDetailFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.order.OrderShort;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment to display an Order at the end of the order process.
 *
 */
public class OrderHistorySummaryFragment extends CasinoFragment {
	public static String TAG = OrderHistorySummaryFragment.class.getSimpleName();

	//--------------//
	//-- ELEMENTS --//
	//--------------//

	private ScrollView mScrollViewInfo;
	private TextView mTvDetail;
	private TextView mTvSumArticles;
	private TextView mTvSumCost;
	private TextView mBtnDetail;
	private TextView mBtnStore;

	//-------------//
	//-- OBJECTS --//
	//-------------//

	/**
	 * Current order to print.
	 */
	private OrderShort mOrder;

	//------------------------//
	//-- "STATIC" ELEMENTS  --//
	//------------------------//

	/**
	 * Build a new instance of {@link OrderHistorySummaryFragment}.
	 * 
	 * @param pOrder
	 * @return OrderHistorySummaryFragment
	 */
	public static OrderHistorySummaryFragment newInstance(OrderShort pOrder ) {
		OrderHistorySummaryFragment orderHistorySummaryFragment = new OrderHistorySummaryFragment();

		// The order is kept only in a field, not in the arguments bundle, so it is null after the
		// system recreates the fragment; pOrder must not be null here.
		orderHistorySummaryFragment.mOrder = pOrder;
		Bundle b = new Bundle();
		b.putString("id_order", pOrder.getId());
		orderHistorySummaryFragment.mCapptainFragmentBundle = b;
		return orderHistorySummaryFragment;
	}

	//-------------------------//
	//-- FRAGMENT LIFECYCLE  --//
	//-------------------------//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "CS_Mcommerce_order_detail";
		
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters from the root of the layout file
		// are not applied.
		View v = inflater.inflate(R.layout.fragment_mcommerce_order_summary, null);

		mScrollViewInfo = (ScrollView) v.findViewById(R.id.mcommerce_order_summary_fgt_sv_info);
		mTvDetail = (TextView) v.findViewById(R.id.mcommerce_order_summary_fgt_tv_detail);
		mTvSumArticles = (TextView) v.findViewById(R.id.mcommerce_order_summary_fgt_tv_sum_articles);
		mTvSumCost = (TextView) v.findViewById(R.id.mcommerce_order_summary_fgt_tv_sum_cost);
		mBtnDetail = (TextView) v.findViewById(R.id.mcommerce_order_summary_fgt_btn_detail);
		mBtnStore = (TextView) v.findViewById(R.id.mcommerce_order_summary_fgt_btn_store);

		// show info
		if (mOrder != null) {
			// showInfo reads mOrder again; it is never null on this path, so the empty-text branch
			// there is not reached from here.
			showInfo();

		} else {
			// hide
			mScrollViewInfo.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * Format the date in the format "kk:mm, le dd MMMM yyyy"
	 * 
	 * @param jsonDate not format date return by json webservice
	 * @return String format date in the format "kk:mm, le dd MMMM yyyy"
	 */
	public String formatDate(String jsonDate){
		// "kk" gives hours 1 to 24, so midnight prints as 24:00.
		SimpleDateFormat formatDateHour = new SimpleDateFormat("kk:mm");
		SimpleDateFormat formatDateDay = new SimpleDateFormat("dd MMMM yyyy");

		String date = jsonDate.replace("/Date(", "");
		int plus = ToolBox.getJsonDateMillisEnd(date);
		date = date.substring(0, plus);
		// The offset is discarded and the time is shown in the device time zone.
		Date d = new Date(Long.valueOf(date).longValue());
		String textHour = formatDateHour.format(d);
		String textDay = formatDateDay.format(d);


		return textHour + ", le " + textDay;
	}

	/**
	 * Show result of the order
	 */
	private void showInfo() {

		if (mOrder == null) {
			TextView tv = (TextView) getView().findViewById(R.id.mcommerce_order_summary_fgt_tv_empty);
			tv.setVisibility(View.VISIBLE);
		} else {
			mScrollViewInfo.setVisibility(View.VISIBLE);

			String formatDate = formatDate(mOrder.getDateCommande());

			// set label
			mTvDetail.setText(getString(R.string.order_history_summary, mOrder.getNumeroCommande(), formatDate));
			// This label is replaced a few lines below.
			mTvSumArticles.setText(getResources().getQuantityString(R.plurals.number_of_articles, mOrder.getNombreArticles()));

			int quantity = mOrder.getNombreArticles();
			// A quantity of 0 uses the form for 1 to pick the plural text while still printing 0
			// as the number.
			String qty = getResources().getQuantityString(R.plurals.number_of_articles,
					(quantity == 0 ? 1 : quantity), quantity);// quantity 0 Erreur plural
			mTvSumArticles.setText(qty);

			mTvSumCost.setText(ToolBox.getPrice(mOrder.getMontantTotal()) + getString(R.string.euro));

			// store name
			String storeName = null;
			// The store name comes from the current local basket, not from the order, so it can
			// differ from the order's store; without a valid basket the button keeps its layout
			// text.
			if (LocalBasket.getInstance().isValid()) {
				storeName = LocalBasket.getInstance().getBasket().getStoreName();
			}
			if (ToolBox.isNotNullOrEmpty(storeName)) {
				mBtnStore.setText(storeName.toUpperCase(Locale.FRANCE));// store name
			}

			// store detail
			mBtnStore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The store id is read at click time, so a basket changed since display
					// changes the target, and without a valid basket nothing opens; it is passed
					// through the activity intent under "_Id".
					if (!LocalBasket.getInstance().isValid()) {
						return;
					}
					Fragment frag = new StoreLocatorDetailFragment();
					getActivity().getIntent().putExtra("_Id", LocalBasket.getInstance().getBasket().getStoreId());
					((CasinoFragmentActivity) getActivity()).setFragment(frag, true);
				}
			});

			// order detail
			mBtnDetail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MCommerceActivity)getActivity()).goToOrderHistoryDetail(OrderHistoryDetailFragment.newInstance(mOrder));

				}
			});
		}
	}
}
