package fr.valtavik.mcasino.fragment.mcommerce.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.AbstractSelectableListProductsFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.model.order.OrderShort;
import fr.valtavik.mcasino.model.order.ProductInfoKVP;
import fr.valtavik.mcasino.request.mcommerce.history.OrderHistoryDetailRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment for displaying details of an order.
 *
 */
public class OrderHistoryDetailFragment extends AbstractSelectableListProductsFragment {

	public static String TAG = OrderHistoryDetailFragment.class.getSimpleName();
	//-------------------//
	//--    Fields     --//
	//-------------------//
	
	/** Ordershort shown */
	private OrderShort order;

	//------------------------//
	//-- "STATIC" ELEMENTS  --//
	//------------------------//
	
	/**
	 * Build a instance of {@link OrderHistoryDetailFragment}.
	 * 
	 * @param pOrder {@link Order}
	 * @return OrderHistoryDetailFragment instance
	 */
	public static OrderHistoryDetailFragment newInstance(Order pOrder) {
		OrderHistoryDetailFragment orderHistoryDetailFragment = new OrderHistoryDetailFragment();
		orderHistoryDetailFragment.setOrder(pOrder);
	
		return orderHistoryDetailFragment;
	}
	
	/**
	 * Build a instance of {@link OrderHistoryDetailFragment}.
	 * 
	 * @param pOrderShort
	 * @return OrderHistoryDetailFragment instance
	 */
	public static OrderHistoryDetailFragment newInstance(OrderShort pOrderShort) {
		OrderHistoryDetailFragment orderHistoryDetailFragment = new OrderHistoryDetailFragment();
		orderHistoryDetailFragment.setOrder(pOrderShort);
		
		return orderHistoryDetailFragment;
	}

	//-------------------------//
	//-- FRAGMENT LIFECYCLE  --//
	//-------------------------//
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (MCasinoApplication.isMCC()) {
			mCapptainFragmentName = "Mcommerce_order_detail";
		} else {
			mCapptainFragmentName = "CS_Mcommerce_order_detail";
		}
		Bundle b = new Bundle();
		// order must be set through newInstance or setOrder before onCreate runs; a fragment
		// recreated by the system has no order and fails here.
		b.putString("id_order", order.getId());
		mCapptainFragmentBundle = b;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tvTitle.setText(getString(R.string.order_product_list_title).toUpperCase(Locale.FRANCE)); 
		
		// retrieve products list + display
		if (!loadProducts()) {
			// load details
			getOrderDetail();	
		}
	}

	/**
	 * Load the products id and display them.  
	 * @return True if the products were loaded
	 */
	private boolean loadProducts() {
		boolean bOk = false;

		Map<String, Integer> productsMap = null; 

		// A non-null product info list wins even when empty, so an order with zero products is
		// shown as empty rather than fetched again.
		if (order.getProductsInfoList() != null) {
			productsMap = parseOrder(order.getProductsInfoList());
		} else {
			// case of old orders
			if ((order instanceof Order) 
					&& ((Order) order).getProductsList() != null 
					&& !((Order) order).getProductsList().isEmpty()) {
				// Only full Order objects carry basket lines; an OrderShort without product info,
				// or an Order with an empty line list, leaves the map null.
				productsMap = parseOrderCS(((Order)order).getProductsList());
			}
		}

		if (productsMap != null) {
			// The string resource is passed for the case where the map is empty, so an empty order
			// still counts as loaded.
			retrieveAndDisplayFullProducts(productsMap, R.string.aucun_produit_commande);
			bOk = true;
		}

		// False means nothing was displayed, which makes onActivityCreated fetch the order from
		// the server instead.
		return bOk;
	}

	//------------------------------------//
	//-- SERVICE ACCESSORS AND LISTENERS--//
	//------------------------------------//

	/**
	 * Get the order details from the server.
	 */
	private void getOrderDetail() {
		// perform the request and wait the response (cache duration: one minute)
		OrderHistoryDetailRequest orderHistoryDetailRequest = new OrderHistoryDetailRequest(PreferenceHelper.getStoreMCommerce(), order.getId());
		((CasinoFragmentActivity)getActivity()).getSpiceManager().execute(orderHistoryDetailRequest, orderHistoryDetailRequest.getCacheKey(), 60000L, new OrderHistoryDetailRequestListener());
	}

	/**
	 * This listener is in charge of getting the details of an order
	 * 
	 */
	public final class OrderHistoryDetailRequestListener extends ShowAlertOnErrorRequestListener<OrderShort> {

		@Override
		protected Activity getActivity() {
			return OrderHistoryDetailFragment.this.getActivity();
		}

		@Override
		public void onRequestSuccess(OrderShort orderShort) {

			//Set the order and reload the products 
			setOrder(orderShort);
			
			// The result is ignored here: if the server order still has no products, nothing is
			// shown and no further request is made.
			loadProducts();
		}
	}

	/**
	 * Build a map of the products from the order's product info list
	 *
	 * @param pListMap {@link List} of {@link ProductInfoKVP}
	 * @return HashMap
	 */
	private static Map<String, Integer> parseOrder(List<ProductInfoKVP> pListMap) {
		Map<String, Integer> productsMap = new HashMap<String, Integer>(); 
		for (ProductInfoKVP productKVP : pListMap) {
			// A repeated key keeps only the last value, so duplicate product ids are not summed.
			productsMap.put(productKVP.getKey(), productKVP.getValue()) ;
		}

		return productsMap;
	}

	/**
	 * Get the products of an order by their id and quantity.
	 * @param pListBLI list of the {@link BasketLineItem} from the order
	 * @return A map of the products where the key is the product id, and the value is the quantity
	 */
	private static Map<String, Integer> parseOrderCS(List<BasketLineItem> pListBLI) {
		Map<String, Integer> productsMap = new HashMap<String, Integer>(); 
		for (BasketLineItem bli : pListBLI) {
			// The quantity is cast to int, dropping any fractional part, for example 2.5 becomes
			// 2; duplicate product ids keep only the last line.
			productsMap.put(bli.getProductId(), (int) bli.getQuantity());
		}
		return productsMap;
	}

	/**
	 * Do nothing as we don't have this button for user order list
	 */
	@Override
	protected void onAddButtonToDialog(AlertDialog dialog) {

	}

	//---------------//
	//-- ACCESSORS --//
	//---------------//
	
	public OrderShort getOrder() {
		return order;
	}

	/**
	 * Changing the order after loading does not refresh the list; loadProducts has to be called
	 * again.
	 */
	public void setOrder(OrderShort order) {
		this.order = order;
	}
}
