/*
 * Runnable that starts the simple-scan activity's scan animation each time it runs.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.SimpleScanActivity;

public final class SimpleScanStartTask implements Runnable {
	private SimpleScanActivity activity;

	public SimpleScanStartTask(SimpleScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The animation is fetched at run time, so the instance current then is started.
		SimpleScanActivity.getScanAnimation(activity).start();
	}
}
