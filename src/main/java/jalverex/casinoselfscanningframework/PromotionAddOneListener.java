package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpPromotion;

/** 
 * Listener executed when one item of the current promotion is validated
 */
public final class PromotionAddOneListener implements View.OnClickListener {

	/**
	 * The popup's dialog, product and listener must all be set before the first click.
	 */
	private PopUpPromotion promotion = null;
	
	/**
	 * Default constructor
	 * @param promotion the popup which is concerned by this listener
	 */
	public PromotionAddOneListener(PopUpPromotion promotion) {
		
		this.promotion = promotion;
	}

	/* (non-Javadoc)
  * @see android.view.View.OnClickListener#onClick(android.view.View)
  */
	@Override
	public void onClick(View v) {

		PopUpPromotion.getDialog(this.promotion).cancel();
		// The product quantity is raised by 1 before reportProgress(1) is called, so the listener
		// sees the new quantity.
		PopUpPromotion.getProduct(this.promotion).setQuantity(PopUpPromotion.getProduct(this.promotion).getQuantity()+1);
		PopUpPromotion.getListener(this.promotion).reportProgress(1);

	}

}
