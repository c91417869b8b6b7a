// Stand-in for the kns scanner SDK (not served by any registry): the resource ids of the SDK's own
// sample screen (MainActivity). Merged into the app, its layout name activity_main is the app's own
// layout of that name (an app resource overrides a library's), so the id is the app's.
package kns;

public final class Layouts {
	public static int activity_main = fr.valtavik.mcasino.R.layout.activity_main;

	private Layouts() {
	}
}
