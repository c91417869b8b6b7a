package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpProductCart;

/** 
 * Listener executed when a product is removed
 */
public final class CartRemoveListener implements View.OnClickListener {

	/**
	 * The popup's product and callback are read at click time, not when the listener is built.
	 */
	private PopUpProductCart cart = null;
	
	/**
	 * Default constructor
	 * @param cart the popup which is concerned by this listener
	 */
	public CartRemoveListener(PopUpProductCart cart) {
		
		this.cart = cart;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// Removal is left entirely to the callback; the popup's quantity is not changed.
		PopUpProductCart.getCallback(this.cart).removeProduct(PopUpProductCart.getProduct(this.cart));
	}

}
