package jalverex.casinoselfscanningframework;

import android.view.View;

import com.jalverex.casino.selfscan.subviews.PopUpPromotion;

/** 
 * Listener executed when the current promotion is cancelled
 */
public final class PromotionCancelListener implements View.OnClickListener {

	/**
	 * The popup's dialog and listener must both be set before the first click.
	 */
	private PopUpPromotion promotion = null;
	
	/**
	 * Default constructor
	 * @param promotion the popup which is concerned by this listener
	 */
	public PromotionCancelListener(PopUpPromotion promotion) {
		
		this.promotion = promotion;
	}

	/* (non-Javadoc)
  * @see android.view.View.OnClickListener#onClick(android.view.View)
  */
	@Override
	public void onClick(View v) {

		// The dialog is closed first, then the listener is told the popup is finished.
		PopUpPromotion.getDialog(this.promotion).cancel();
		PopUpPromotion.getListener(this.promotion).onFinished();
		
	}

}
