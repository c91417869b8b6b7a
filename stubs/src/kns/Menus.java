// Stand-in for the kns scanner SDK (not served by any registry): the menu ids of the SDK's own
// sample screen (MainActivity), the menu activity_main shipped in the app's resources.
package kns;

public final class Menus {
	public static int activity_main = fr.valtavik.mcasino.R.menu.activity_main;

	private Menus() {
	}
}
