/*
 * Applies the quantity chosen on the cart's wheel to the selected cart line when validate is
 * clicked: a wheel value of 0 removes the line, any other value becomes its quantity. Afterwards
 * the cart items are reloaded, the list adapter notified, the totals recomputed and the wheel
 * hidden, in that order, so the list and totals already show the new quantity when the wheel goes
 * away.
 */
package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.activity.CartActivity;
import com.jalverex.casino.selfscan.models.Session;

import java.util.HashMap;

/**
 * Click listener applying the quantity wheel's value to the selected product of the cart.
 * 
 *      onClick method is executed when the button is clicked.
 * 
 */
public final class QuantityValidateClickListener implements View.OnClickListener {
	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param parentActivity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity.
	 */
	public QuantityValidateClickListener(CartActivity parentActivity) {
		super();
		this.activity = parentActivity;
	}

	@Override
	public void onClick(View v) {
		if (CartActivity.getQuantityWheel(activity).getValue() == 0) {
			// if quantity to be set to wheel is 0 then remove the product from the cart.
			Session.getInstance().getCart().removeProduct(activity.getApplicationContext(), CartActivity.getSelectedProduct(activity));
		} else {
			// the parameters are built but not sent anywhere
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("barcode", CartActivity.getSelectedProduct(activity).getBarcode());
			CartActivity.getQuantityWheel(activity).getValue();
			CartActivity.getSelectedProduct(activity).getQuantity();
			// The session cart's line is found by the selected product's barcode and given the
			// wheel's value.
			Session.getInstance().getCart().getProduct(CartActivity.getSelectedProduct(activity).getBarcode())
					.setQuantity(CartActivity.getQuantityWheel(activity).getValue());
		}
		// reloading cart from local storage.
		activity.reloadCartItems();

		// Notified after the reload, so the list redraws from the reloaded items.
		CartActivity.getCartAdapter(activity).notifyDataSetChanged();
		// updating the totals
		activity.updateTotals();
		activity.hideQuantityWheel();
	}
}
