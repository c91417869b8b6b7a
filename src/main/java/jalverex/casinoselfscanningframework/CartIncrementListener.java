package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpProductCart;

/** 
 * Listener executed when a product is incremented
 */
public final class CartIncrementListener implements View.OnClickListener {

	/**
	 * Only the popup's quantity field and its quantity text are touched.
	 */
	private PopUpProductCart cart = null;
	
	/**
	 * Default constructor
	 * @param cart the popup which is concerned by this listener
	 */
	public CartIncrementListener(PopUpProductCart cart) {
		
		this.cart = cart;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	
		// The quantity has no upper bound here and is only pushed to the product when the refresh
		// listener runs.
		PopUpProductCart.setQuantity(this.cart, PopUpProductCart.getQuantity(this.cart) + 1);
		this.cart.updateQuantityText();
	}

}
