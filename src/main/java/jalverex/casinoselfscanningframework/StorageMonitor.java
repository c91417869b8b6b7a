package jalverex.casinoselfscanningframework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.StatFs;

/**
 * Exists to hold a storage callback and a receiver; only the static size query does work.
 */
@SuppressLint("NewApi")
public final class StorageMonitor 
{ 
	

		StorageCallback storageCallback = null;
		BroadcastReceiver receiver = new BatteryLevelReceiver(this);
		
		public static long getAvailableBytes(String path)
		{
				StatFs fs = new StatFs(path); 
				// Cast to long before multiplying, so large partitions do not overflow int; e.g.
				// 1,000,000 blocks × 4096 bytes = 4,096,000,000.
				return ((long)fs.getAvailableBlocks() * fs.getBlockSize()); 
		} 

}
