package fr.valtavik.mcasino.fragment.mcommerce.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.backelite.stats.xiti.XitiTagger;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.adapter.OrderHistoryAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.order.OrderShort;
import fr.valtavik.mcasino.model.order.OrderShortResult;
import fr.valtavik.mcasino.utils.ToolBox;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment for the list of a user order.
 *
 */
public class OrderHistoryFragment extends CasinoListFragment {
	public static String TAG = OrderHistoryFragment.class.getSimpleName();

	//-------------------//
	//--    FIELDS     --//
	//-------------------//
	public OrderShortResult mOrderShotResult;

	//-------------------------//
	//-- FRAGMENT LIFECYCLE  --//
	//-------------------------//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Mcommerce_orders";
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		XitiTagger.getInstance().tagPage("mes_courses::commandes_ajoutpanier");
		
		View view = inflater.inflate(R.layout.fragment_mcommerce_order_list, container, false);


		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This is the same object as mOrderShotResult, not a copy, so the sort reorders the field
		// itself; it must be set before the fragment is attached.
		List<OrderShort> listOrderShortCopie = mOrderShotResult;
		Collections.sort(listOrderShortCopie, new Comparator<OrderShort>()
				{
					@Override
					public int compare(OrderShort lhs, OrderShort rhs)
					{
						// -1 - less than, 1 - greater than, 0 - equal, all inversed for descending


						String date1 = lhs.getDateCommande().replace("/Date(", "");
						// Dates look like "/Date(1400000000000+0200)/": the digits before the offset
						// sign, '+' or '-', or before ')' when there is no offset, are epoch
						// milliseconds and the offset is dropped.
						int end1 = ToolBox.getJsonDateMillisEnd(date1);
						date1 = date1.substring(0, end1);
						Date date_1 = new Date(Long.valueOf(date1).longValue());

						String date2 = rhs.getDateCommande().replace("/Date(", "");
						int end2 = ToolBox.getJsonDateMillisEnd(date2);
						date2 = date2.substring(0, end2);
						Date date_2 = new Date(Long.valueOf(date2).longValue());

						// The arguments are swapped so that the newest order comes first.
						return date_2.compareTo(date_1);
					}
				});
		OrderHistoryAdapter adapter = new OrderHistoryAdapter(getActivity(),listOrderShortCopie);
		setListAdapter(adapter);

	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelling the launched activity closes the whole host activity, not just this screen.
		if(resultCode == Activity.RESULT_CANCELED) {
			getActivity().finish();
		}
	}

	/**
	 * commandeId is not used; only the order object is passed to the detail screen.
	 */
	public static void onListItemClickCustom(OrderShort order,String commandeId, Activity activity) {

		// show the order history detail
		((MCommerceActivity)activity).goToOrderHistoryDetail(OrderHistoryDetailFragment.newInstance(order));

	}

	/**
	 * Format the date in the format "dd MMMM yyyy"
	 * 
	 * @param jsonDate not format date return by json webservice
	 * @return String format date in the format "dd MMMM yyyy"
	 */
	public String formatDate(String jsonDate){
		// No locale is given, so month names follow the device locale, unlike the titles that
		// force Locale.FRANCE.
		SimpleDateFormat formatDate = new SimpleDateFormat("dd MMMM yyyy");

		String date = jsonDate.replace("/Date(", "");
		int plus = date.indexOf("+");
		// Same "/Date(millis+offset)/" parsing as the sort; the offset is ignored and the date is
		// formatted in the device time zone.
		date = date.substring(0, plus);
		Date d = new Date(Long.valueOf(date).longValue());
		String formatedDate = formatDate.format(d);

		return formatedDate;
	}
}
