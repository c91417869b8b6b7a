package jalverex.casinoselfscanningframework;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalverex.casino.selfscan.activity.SimpleScanActivity;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

/**
 * Handler used when a product scan has been done. It should update the UI and show a popup for the scanned product. 
 */
public final class ScanResultHandler extends Handler {


	private SimpleScanActivity activity = null;

	/**
	 * The scanned product shown when no cart entry is used.
	 */
	private final Product product;
	
	/**
	 * Default constructor
	 */
	public ScanResultHandler(SimpleScanActivity activity,final Product product) {
		
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void handleMessage(Message result) {
		// Only code 1 reads the cart; every other code shows the scanned product's popup.
		switch(result.what) 
		{
				case 1 :

					// Assumes the barcode is already in the cart; findProduct returning null would
					// throw on the next line.
					Product productToDisplay = Session.getInstance().getCart().getProduct(this.product.getBarcode()); 
					Log.d(SimpleScanActivity.getClassName(this.activity), "Le discount id du produit est : "+productToDisplay.getDiscountToDisplay());
					// A nonzero discount shows the cart entry in the promotion popup instead of
					// the scanned product.
					if(productToDisplay.getDiscountToDisplay()!=0)
					{
							activity.showPromotionPopup(productToDisplay);
					} 
					else
					{
							// Display the new PopUpProductScan
							activity.showProductPopup(this.product); 
					}
					return;
				
				case 0 :
					
					// Display the new PopUpProductScan
						activity.showProductPopup(this.product);
						return;
						
				case 6:

					// Display the new PopUpProductScan
						activity.showProductPopup(this.product);
						return;						
						
				// Falls through to default after logging, so the product popup is still shown.
				case 2:
					Log.e(SimpleScanActivity.getClassName(this.activity), "impossibleToExecuteSQLRequest : result");
					
				default:

					// Display the new PopUpProductScan
					activity.showProductPopup(this.product);
					return;

			
		}		
	}
	
	
}
