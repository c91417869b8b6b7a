// Stand-in for the Fabric crash-reporting SDK (no registry serves it): it starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	/**
	 * Starts no kits here and returns nothing, whereas Fabric's own with initializes the kits and
	 * returns the Fabric instance.
	 */
	public static void with(Context context, Kit... kits) {
	}
}
