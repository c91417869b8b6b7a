/*
 * Static entry points for the order and basket web services. Each method formats a string resource
 * into a relative path and joins it to the v2 base address through ToolBox.getWsUrl. It wraps the
 * result in a RestClientUri, with a JSON body for the three basket posts, and starts a
 * CasinoWsAsyncTask typed to the expected result class. Results reach the caller only through the
 * handler, since the methods return nothing. Most methods return silently when the activity or
 * context is null, and a NullPointerException inside the try is logged rather than passed to the
 * handler.
 */
package fr.valtavik.mcasino.webservice;

import android.app.Activity;
import android.util.Log;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketCheckPost;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.basket.EcoBasket;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.model.order.OrderShortResult;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.ToolBox;

import org.json.JSONObject;

public class OrderService {

	private static String TAG = OrderService.class.getSimpleName();
	
	public static void initBasket(Activity activity, 
			String codeMagasin, 
			String deliveryType, 
			Boolean emptyBasket,
			BasketPost basketPost, 
			CasinoWsResultHandler<Basket> casinoWsResultHandler) {
		// With a null activity the call is dropped, and the handler is never called.
		if (activity != null) {
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_init_basket, 
					codeMagasin,
					deliveryType,
					emptyBasket);
			// getWsUrl runs before the try, so a NullPointerException thrown by it is not caught
			// by this method.
			sUrl = ToolBox.getWsUrl(activity, R.string.url_ws_main_v2, sUrl);
			try {
				JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(basketPost);
				// A failed conversion only logs: no request is sent and the handler gets no
				// callback.
				if (jsonObject == null) {
					Log.e(TAG, "Business object conversion to json failed");
				} else {
					RestClientUri uri = new RestClientUri(jsonObject, sUrl);
					CasinoWsAsyncTask<Basket> casinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
							activity, casinoWsResultHandler, true, true,
							Basket.class);
					casinoWsAsyncTask.executeParallel(uri);
				}
			} catch (NullPointerException ex) {
				// Only logs; the handler receives neither success nor error, so the caller's UI is
				// not notified.
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	public static void getBasketDetails(Activity activity, 
			String codeMagasin,
			CasinoWsResultHandler<Basket> casinoWsResultHandler) {
		if (activity != null) {
			// The resource's format argument is filled with an empty string.
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_basket, 
					"");
			sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
			try {
				RestClientUri uri = new RestClientUri(sUrl);
				CasinoWsAsyncTask<Basket> casinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
						activity, casinoWsResultHandler, true, true,
						Basket.class);
				casinoWsAsyncTask.executeParallel(uri);
			} catch (NullPointerException ex) {
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	public static void validateBasket(Activity activity, 
			BasketCheckPost basketCheckPost, 
			CasinoWsResultHandler<Basket> casinoWsResultHandler) {
		
		if (activity != null) {
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_validate_basket);
			try {
				// URL joining and JSON conversion both sit inside the try, so a
				// NullPointerException from either one is logged and no task starts.
				JSONObject jsonObject = ToolBox.convertBusinessObjectToJSONObject(basketCheckPost);
				sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
				RestClientUri uri = new RestClientUri(jsonObject, sUrl);
				CasinoWsAsyncTask<Basket> casinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
						activity, casinoWsResultHandler, true, true,
						Basket.class);
				casinoWsAsyncTask.executeParallel(uri);
			} catch (NullPointerException ex) {
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	/**
	 * Takes the application object instead of an activity, and that object is what gets the null
	 * check.
	 */
	public static void addProductsToBasket(final MCasinoApplication mContext, BasketPost aBasketPost, 
			CasinoWsResultHandler<Basket> casinoWsResultHandler) {
		if (mContext != null) {
			try {	
				
				String sUrl = mContext.getResources().getString(
				R.string.url_ws_orders_add_item_to_basket);
				sUrl = ToolBox.getWsUrl(mContext, R.string.url_ws_main_v2, sUrl);
				JSONObject lObjectToSend = ToolBox
				.convertBusinessObjectToJSONObject(aBasketPost);
				RestClientUri lUri = new RestClientUri(lObjectToSend, sUrl);
				
				// The task is bound to whichever activity the application reports as current, so
				// code that holds only the application object can call this.
				CasinoWsAsyncTask<Basket> lCasinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
						mContext.getCurrentActivity(), casinoWsResultHandler,
						true, true, Basket.class);
				lCasinoWsAsyncTask.executeParallel(lUri);
				
			} catch (NullPointerException ex) {
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	public static void addPromoCodeFromBasket(Activity activity, String promoCode, 
			String codeMagasin,
			CasinoWsResultHandlerDetach<Basket> casinoWsResultHandler) {
		// There is no null check on activity here, so the caller must pass a live one. The
		// application type is read from MCasinoApplication, not passed in.
		String sUrl = activity.getResources().getString(
				R.string.url_ws_orders_manage_code_promo, 
				promoCode,
				MCasinoApplication.getApplicationType(),
				codeMagasin);
		sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
		try {
			RestClientUri uri = new RestClientUri(sUrl);
			CasinoWsAsyncTask<Basket> casinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
					activity, casinoWsResultHandler, true, true,
					Basket.class);
			casinoWsAsyncTask.executeParallel(uri);
		} catch (NullPointerException ex) {
			Log.e(TAG, "WS url is not valid, cannot get results", ex);
		}
	}

	public static void deletePromoCodeFromBasket(Activity activity,
			String promoCode, CasinoWsResultHandler<Basket> casinoWsResultHandler) {

		if(activity != null){
			try{
				String sUrl = activity.getApplicationContext().getResources()
						.getString(R.string.url_ws_orders_delete_code_promo, promoCode,
								MCasinoApplication.getApplicationType());

				sUrl = ToolBox.getWsUrl(activity.getApplicationContext(),
						R.string.url_ws_main_v2, sUrl);

				RestClientUri uri = new RestClientUri(sUrl);
				CasinoWsAsyncTask<Basket> casinoWsAsyncTask = new CasinoWsAsyncTask<Basket>(
						activity, casinoWsResultHandler, true, true, Basket.class);

				casinoWsAsyncTask.executeParallel(uri);

			}catch(NullPointerException ex){
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	public static void getCommands(Activity activity, 
			String codeMagasin,
			String applicationType,
			CasinoWsResultHandler<OrderShortResult> casinoWsResultHandler) {
		if (activity != null) {
			// A null applicationType falls back to "mCasino"; any other value, including an empty
			// string, is sent as given.
			String applicationTypeToSend = applicationType == null ? "mCasino" : applicationType;
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_get_commands, 
					codeMagasin, 
					applicationTypeToSend);
			sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
			try {
				RestClientUri uri = new RestClientUri(sUrl);
				// This call and transformCasinoShoppingBasket use the task constructor with a
				// single boolean flag, unlike the other calls here.
				CasinoWsAsyncTask<OrderShortResult> casinoWsAsyncTask = new CasinoWsAsyncTask<OrderShortResult>(
						activity, casinoWsResultHandler, true,
						OrderShortResult.class);
				casinoWsAsyncTask.executeParallel(uri);
			} catch (NullPointerException ex) {
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	/**
	 * Get current casinoshopping order
	 * @param activity
	 * @param casinoWsResultHandler
	 */
	public static void getCurrentCasinoShoppingCommand(Activity activity,
			CasinoWsResultHandler<Order> casinoWsResultHandler) {
		if (activity != null) {
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_get_current_casinoshoppingorder);
			sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
			try {
				RestClientUri uri = new RestClientUri(sUrl);
				CasinoWsAsyncTask<Order> casinoWsAsyncTask = new CasinoWsAsyncTask<Order>(
						activity, casinoWsResultHandler, true, true,
						Order.class);
				casinoWsAsyncTask.executeParallel(uri);
			} catch (NullPointerException ex) {
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}
	
	/**
	 * Transform Casino shopping order into casino mobile Basket
	 * @param activity
	 * @param storeId
	 * @param casinoWsResultHandler
	 */
	public static void transformCasinoShoppingBasket(Activity activity,
			String storeId, CasinoWsResultHandler<Order> casinoWsResultHandler){
		if ( activity != null ){
			// The store id and application type fill the path, and the response is parsed as an
			// Order.
			String sUrl = activity.getResources().getString(
					R.string.url_ws_orders_transform_basket, 
					storeId, 
					MCasinoApplication.getApplicationType());
			sUrl = ToolBox.getWsUrl(activity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
			try{
				RestClientUri uri = new RestClientUri(sUrl);
				CasinoWsAsyncTask<Order> casinoWsAsyncTask = new CasinoWsAsyncTask<Order>(
						activity, casinoWsResultHandler, true, Order.class);
				casinoWsAsyncTask.executeParallel(uri);
			}catch(NullPointerException ex){
				Log.e(TAG, "WS url is not valid, cannot get results", ex);
			}
		}
	}

	/**
	 * Call WebService to get product equivalence for each item in stored basket.
	 * 
	 * @param pActivity : activity launching the call.
	 * @param pWsCallback : the callback to execute after the call.
	 */
	public static void getCasinoProductEquivalence(Activity pActivity, CasinoWsResultHandler<EcoBasket> pWsCallback){
		if(pActivity != null){
			// The store code comes from the LocalBasket singleton rather than a parameter, so it
			// reflects whatever basket is held locally when the call is made.
			String sUrl = pActivity.getResources().getString(
					R.string.url_ws_orders_get_eco_produit, 
					MCasinoApplication.getApplicationType(), 
					LocalBasket.getInstance().getCodeMagasin());
			sUrl = ToolBox.getWsUrl(pActivity.getApplicationContext(), R.string.url_ws_main_v2, sUrl);
			try{
				RestClientUri uri = new RestClientUri(sUrl);
				CasinoWsAsyncTask<EcoBasket> casinoWsAsyncTask = new CasinoWsAsyncTask<EcoBasket>(
						pActivity, pWsCallback, true, true, EcoBasket.class);
				casinoWsAsyncTask.executeParallel(uri);
			}catch(NullPointerException ex){
				Log.e(TAG, "WS url is not valid, cannot call it", ex);
			}
		}
	}
}
