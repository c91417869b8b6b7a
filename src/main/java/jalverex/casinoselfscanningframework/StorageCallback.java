package jalverex.casinoselfscanningframework;

/**
 * Receives the battery level read by the BatteryLevelReceiver of a StorageMonitor.
 */
public interface StorageCallback {

	/**
	 * @param level battery level in percent
	 */
	public void onBatteryLevel(int level);
}
