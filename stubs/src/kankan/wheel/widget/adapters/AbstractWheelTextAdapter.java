// Stand-in for the android-wheel library (kankan.wheel), which no registry serves: the base of the
// text adapters a WheelView shows. Only what this app uses.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Items of a WheelView, each shown as a line of text.
 */
public abstract class AbstractWheelTextAdapter {

	protected final Context context;

	/**
	 * Only keeps the context, whereas the library's adapter also builds and styles the item views.
	 */
	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/** @return the number of items of the wheel */
	public abstract int getItemsCount();

	/** @return the text shown for the item at index */
	public abstract CharSequence getItemText(int index);
}
