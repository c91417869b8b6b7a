// Stand-in for the Crashlytics crash-reporting kit (no registry serves it): it reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The body is empty: nothing is collected or reported, unlike the Crashlytics kit.
 */
public class Crashlytics extends Kit {
}
