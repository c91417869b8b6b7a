/*
 * Callback given the cart position of a clicked row.
 */
package jalverex.casinoselfscanningframework;

public interface ProductSelectionListener {
	public void onProductSelected( int position);	
}
