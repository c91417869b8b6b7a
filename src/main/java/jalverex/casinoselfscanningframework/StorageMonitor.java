package jalverex.casinoselfscanningframework;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.StatFs;

/**
 * Holds a receiver of the battery level and the callback it tells the level to; also answers the
 * free space query.
 */
@SuppressLint("NewApi")
public final class StorageMonitor 
{ 
	

		public StorageCallback storageCallback = null;
		public BroadcastReceiver receiver = new BatteryLevelReceiver(this);
		
		public static long getAvailableBytes(String path)
		{
				StatFs fs = new StatFs(path); 
				// Cast to long before multiplying, so large partitions do not overflow int; e.g.
				// 1,000,000 blocks × 4096 bytes = 4,096,000,000.
				return ((long)fs.getAvailableBlocks() * fs.getBlockSize()); 
		} 

}
