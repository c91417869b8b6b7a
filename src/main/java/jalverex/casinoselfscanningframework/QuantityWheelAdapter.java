/*
 * Feeds the cart's quantity wheel the whole numbers from min to max, as text.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Quantities from min to max for the cart's quantity wheel; item i shows min + i.
 */
public class QuantityWheelAdapter extends AbstractWheelTextAdapter {

	private final int min;
	private final int max;

	public QuantityWheelAdapter(Context context, int min, int max) {
		super(context);
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included: min 1 and max 10 give 10 items, and index 9 shows "10".
		return max - min + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(min + index);
	}
}
