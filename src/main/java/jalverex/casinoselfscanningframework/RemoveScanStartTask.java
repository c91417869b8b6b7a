/*
 * Runnable that starts the remove-scan activity's scan animation each time it runs.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.RemoveScanActivity;

public final class RemoveScanStartTask implements Runnable {
	private RemoveScanActivity activity;

	public RemoveScanStartTask(RemoveScanActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The animation is fetched at run time, so the instance current then is started.
		RemoveScanActivity.getScanAnimation(activity).start();
	}
}
