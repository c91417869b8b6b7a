// Stand-in for the Capptain analytics agent (no library serves it): it accepts the calls the app makes and sends nothing.
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evriza.capptain.CapptainConfiguration;

public class CapptainAgent {

	private static final CapptainAgent INSTANCE = new CapptainAgent();

	/** The context may be null (some callers pass an activity that is not set). */
	public static CapptainAgent getInstance(Context context) {
		// The context is ignored, and every method below is empty, so unlike the Capptain agent
		// nothing is recorded or sent.
		return INSTANCE;
	}

	public void configure(CapptainConfiguration configuration) {
	}

	public void startActivity(Activity activity, String activityName, Bundle extras) {
	}

	public void endActivity() {
	}

	public void sendEvent(String eventName, Bundle extras) {
	}

	public void sendAppInfo(Bundle appInfo) {
	}

	public void sendError(String errorName, Bundle extras) {
	}

	public void startJob(String jobName, Bundle extras) {
	}

	public void endJob(String jobName) {
	}

	public void sendJobEvent(String eventName, String jobName, Bundle extras) {
	}

	public void sendJobError(String errorName, String jobName, Bundle extras) {
	}
}
