package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpProductCart;

/** 
 * Listener executed when cart is cleared
 */
public final class CartClearListener implements View.OnClickListener {

	/**
	 * Only the popup's callback is used; it must be set before the first click.
	 */
	private PopUpProductCart cart = null;
	
	/**
	 * Default constructor
	 * @param cart the popup which is concerned by this listener
	 */
	public CartClearListener(PopUpProductCart cart) {
		
		this.cart = cart;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		// Clearing is left entirely to the callback; the popup state is not reset here.
		PopUpProductCart.getCallback(this.cart).clearCart();
	}

}
