package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpProductCart;

/** 
 * Listener executed when a product is decremented
 */
public final class CartDecrementListener implements View.OnClickListener {

	/**
	 * Only the popup's quantity, product and callback are used; a null popup fails on the first
	 * click.
	 */
	private PopUpProductCart cart = null;
	
	/**
	 * Default constructor
	 * @param cart the popup which is concerned by this listener
	 */
	public CartDecrementListener(PopUpProductCart cart) {
		
		this.cart = cart;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		
		// A quantity of 1 is never lowered to 0; the click is passed to the callback as addProduct
		// instead.
		if( PopUpProductCart.getQuantity(this.cart) > 1 ) {
			
			PopUpProductCart.setQuantity(this.cart, PopUpProductCart.getQuantity(this.cart) - 1);
			this.cart.updateQuantityText();
		} else {
			
			PopUpProductCart.getCallback(this.cart).addProduct(PopUpProductCart.getProduct(this.cart));
		}
	}

}
