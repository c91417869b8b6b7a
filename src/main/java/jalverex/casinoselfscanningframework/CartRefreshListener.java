package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpProductCart;

/** 
 * Listener executed when cart is validated
 */
public final class CartRefreshListener implements View.OnClickListener {

	/**
	 * The popup's quantity is only copied into its product when this listener runs.
	 */
	private PopUpProductCart cart = null;
	
	/**
	 * Default constructor
	 * @param cart the popup which is concerned by this listener
	 */
	public CartRefreshListener(PopUpProductCart cart) {
		
		this.cart = cart;
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	  
		// The product must hold the new quantity before updateProduct is called, since the
		// callback receives the product itself.
		PopUpProductCart.getProduct(this.cart).setQuantity(PopUpProductCart.getQuantity(this.cart));
		PopUpProductCart.getCallback(this.cart).updateProduct(PopUpProductCart.getProduct(this.cart));
	}

}
