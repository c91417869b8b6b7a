package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.models.Product;

/** 
 * Listener which receives actions executed on the cart popup
 */
public interface CartActionCallback {

	
	/** 
	 * Method called when a product should be added
	 * @param product the product which should be added
	 */
	public void addProduct(Product product);

	/** 
	 * Method called when a product should be removed
	 * @param product the product which should be removed
	 */
	public void removeProduct(Product product);
	
	/** 
	 * Method called when a cart should be cleared
	 */
	public void clearCart();

	/** 
	 * Method called when a product should be updated
	 * @param product the product which should be updated
	 */
	public void updateProduct(Product product);
	
	
	
}
