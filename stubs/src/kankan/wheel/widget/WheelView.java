// Stand-in for the android-wheel library (kankan.wheel), which no registry serves: a vertical
// picker drawing the current item between its neighbours. Dragging scrolls one item per row
// height; a tap above or below the middle row steps back or forward. Only what this app uses.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends View {

	/** Rows shown: the current item and one neighbour above and below. */
	private static final int VISIBLE_ROWS = 3;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	private boolean cyclic;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private float downY;
	private int downItem;
	private boolean dragged;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
		bandPaint.setColor(Color.rgb(0xFF, 0xE0, 0x82));
		setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
		setClickable(true);
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		setCurrentItem(currentItem);
	}

	public AbstractWheelTextAdapter getViewAdapter() {
		return adapter;
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return cyclic;
	}

	/**
	 * Selects an item; out of range indexes wrap round on a cyclic wheel and stop at the first or
	 * last item otherwise.
	 */
	public void setCurrentItem(int index) {
		// With no items, the index is kept here (a negative one becomes 0). On a wheel that is not
		// cyclic, an index out of range is clamped: with 5 items, index 7 gives 4. The library
		// ignores the call in both of these cases. On a cyclic wheel, -1 with 5 items gives ((-1 %
		// 5) + 5) % 5 = 4.
		int count = itemsCount();
		if (count == 0) {
			currentItem = Math.max(index, 0);
		} else if (cyclic) {
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * @return the value picked: the index of the current item, which is the number shown by a wheel
	 *         counting from 0
	 */
	public int getValue() {
		return currentItem;
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private float rowHeight() {
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		return (metrics.descent - metrics.ascent) * 1.5f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth() + (int) (rowHeight() * 2), widthMeasureSpec);
		int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float row = rowHeight();
		float middle = getHeight() / 2f;
		canvas.drawRect(0, middle - row / 2, getWidth(), middle + row / 2, bandPaint);
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float baseline = middle - (metrics.ascent + metrics.descent) / 2;
		for (int offset = -1; offset <= 1; offset++) {
			int index = currentItem + offset;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			textPaint.setTypeface(offset == 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline + offset * row, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float row = rowHeight();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downItem = currentItem;
			dragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves in whole rows as the finger passes them, with no animation or fling, whereas
			// the library's wheel scrolls smoothly and keeps moving after a fling.
			int steps = (int) ((downY - event.getY()) / row);
			if (steps != 0 || dragged) {
				dragged = true;
				setCurrentItem(downItem + steps);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragged) {
				float middle = getHeight() / 2f;
				if (event.getY() < middle - row / 2) {
					setCurrentItem(currentItem - 1);
				} else if (event.getY() > middle + row / 2) {
					setCurrentItem(currentItem + 1);
				}
				performClick();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
