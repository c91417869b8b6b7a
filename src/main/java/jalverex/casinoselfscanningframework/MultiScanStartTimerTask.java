/*
 * Runnable that starts the multi-scan activity's animation each time it runs.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.MultiScanActivity;

public final class MultiScanStartTimerTask implements Runnable {
	private MultiScanActivity activity;

	public MultiScanStartTimerTask(MultiScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The animation is fetched at run time, so the instance current then is started.
		MultiScanActivity.getAnimation(activity).start();
	}
}
