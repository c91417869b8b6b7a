// Stand-in for the kns scanner SDK (not served by any registry): the menu ids of the SDK's own
// sample screen (MainActivity). That screen is not part of this app and has no menu here: 0.
package kns;

public final class Menus {
	public static int activity_main = 0;

	private Menus() {
	}
}
