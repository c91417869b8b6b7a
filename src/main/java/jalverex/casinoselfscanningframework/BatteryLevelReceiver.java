/*
 * Turns a battery broadcast into a percentage for the monitor's callback, then stops listening.
 */
package jalverex.casinoselfscanningframework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A callback reacting when receiving BatteryLevelActions 
 *	
 */
final class BatteryLevelReceiver extends BroadcastReceiver {
	
	private StorageMonitor monitor =  null;
	BatteryLevelReceiver(StorageMonitor monitor) 
	{
			this.monitor = monitor;
	} 
	
	
	@Override
	public void onReceive (Context context,Intent intent) {
		
			// A missing extra reads as -1, and the check below filters it out.
			int rawlevel = intent.getIntExtra("level",-1);
			int scale = intent.getIntExtra("scale",-1);
			// The receiver is unregistered before reporting, so each registration yields at most
			// one reading. For example, level 45 and scale 50 give 45*100/50 = 90.
			context.unregisterReceiver(this.monitor.receiver);
			if (rawlevel >= 0 && scale > 0) {
				this.monitor.storageCallback.onBatteryLevel(rawlevel * 100 / scale);
			}



		
	}
	
	
}
