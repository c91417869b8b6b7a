/*
 * Runnable that starts the animation of an EndOfTripActivity when it is run.
 */
package jalverex.casinoselfscanningframework;

import com.jalverex.casino.selfscan.activity.EndOfTripActivity;

/**
 * This runnable is called to start the EndOfTrip Animation.
 * 
 *
 */
public final class StartEndOfTripTimerRunnable implements Runnable {
	/**
	 * Reference to the activity which uses this event listener.
	 */
	private EndOfTripActivity activity;

	/**
	 * @param activity Reference to the EndOfTripActivity
	 */
	public StartEndOfTripTimerRunnable(EndOfTripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		// The animation is fetched through the activity's static accessor when run() executes, not
		// when the runnable is built.
		EndOfTripActivity.getAnimation(activity).start();
	}

}
