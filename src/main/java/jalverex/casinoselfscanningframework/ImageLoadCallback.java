package jalverex.casinoselfscanningframework;

/**
 * Every image load outcome is reported through exactly one of these methods.
 */
public interface ImageLoadCallback
{
	/**
	 * Method called when an image cache operation fails due to lack of space
	 * @param availableBytes  The available bytes on the target partition
	 */
	public void onLowSpace(long availableBytes);
	
	/** 
	 * Method called if no url is defined
	 */
	public void onNoUrl(); 
	/** 
	 * Method called when an image has been loaded
	 */
	public void onSuccess(); 
	/** 
	 * Method called when an image load has failed due to an exception
	 * @param e The occurred exception
	 */
	public void onError(Exception e); 
	
	/** 
	 * Method called when am image load task is called with an invalid url
	 * @param url  The invalid url
	 */
	public void onInvalidUrl(String url);
	
	/** 
	 * Method called when the cache directory cannot be created
	 * @param url  The url of the image which could not be cached
	 */
	public void onCacheError(String url);

}
