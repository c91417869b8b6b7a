package jalverex.casinoselfscanningframework;

/** 
 * UI callback receiving touch events on popup promotion
 */ 
public interface ProgressCallback {
	
	/** 
	 * Method called when a quantity is selected from the UI
	 */
	public void reportProgress(int progress);
	
	/** 
	 * Method called when popup should be destroyed 
	 */
	public void onFinished();
}
