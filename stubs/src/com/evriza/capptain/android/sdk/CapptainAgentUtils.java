// Stand-in for the Capptain analytics agent's utilities (no library serves it): the stand-in agent runs no process of its own.
package com.evriza.capptain.android.sdk;

import android.content.Context;

public class CapptainAgentUtils {

	public static boolean isInDedicatedCapptainProcess(Context context) {
		// Always false in this stub, unlike the real agent, which reports whether the code runs in
		// the agent's own process.
		return false;
	}
}
