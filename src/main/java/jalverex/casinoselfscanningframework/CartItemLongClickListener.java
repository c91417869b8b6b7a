/*
 * Long-press handler for the cart list: the activity's cart adapter turns the pressed row's
 * position into a product, and the activity removes that product from the cart.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.jalverex.casino.selfscan.activity.CartActivity;

/**
 * Click listener associated to the listview.
 * 
 * OnItemLongClick is executed when an item on a list is long clicked.
 * 
 * In our case, we remove the selected item from the cart.
 * 
 */

public final class CartItemLongClickListener implements AdapterView.OnItemLongClickListener {
	/**
	 * {@link com.jalverex.casino.selfscan.activity.CartActivity} instance representing the activity this listener is in.
	 */
	private CartActivity activity;

	/**
	 * Constructor
	 * 
	 * @param parentActivity
	 *            : the {@link com.jalverex.casino.selfscan.activity.CartActivity} instance referring to the current activity
	 */
	public CartItemLongClickListener(CartActivity parentActivity) {
		super();
		this.activity = parentActivity;
	}

	/**
	 * This method is executed when an item on a list is long clicked.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View convertView, int selectedIndex, long id) {
		CartActivity parentActivity = this.activity;
		Context applicationContext = this.activity.getApplicationContext();
		// selectedIndex is the adapter position, so row and product match only while the adapter
		// returned by getCartAdapter is the one backing the list; the application context, not the
		// activity, is passed to removeProductFromCart.
		parentActivity.removeProductFromCart(applicationContext, CartActivity.getCartAdapter(this.activity).getProduct(selectedIndex));
		// Returning true marks the long press as consumed, so the list does not also report an
		// ordinary item click for it.
		return true;
	}
}
