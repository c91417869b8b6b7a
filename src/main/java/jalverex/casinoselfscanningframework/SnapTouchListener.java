/*
 * Passes touches on a SnapScrollView to its gesture detector. When no gesture is recognized,
 * release or cancel snaps the view to the nearest page.
 */
package jalverex.casinoselfscanningframework;

import android.view.MotionEvent;
import android.view.View;

import com.jalverex.casino.selfscan.SnapScrollView;

public final class SnapTouchListener implements View.OnTouchListener {
	
	private SnapScrollView scrollView;
	
	public SnapTouchListener(final SnapScrollView  sView) {
		
		scrollView = sView;
	}
	
	/** Called when there is a touch on the container. */
	@Override
	public final boolean onTouch(final View view, final MotionEvent event) {
		
		boolean returnValue = false;
		if (SnapScrollView.getGestureDetector(scrollView).onTouchEvent(event)) {
			/*
			 * A gesture has been handled by the gesture detector
			 */
			returnValue = true;
		} else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			/*
			 * A swipe occurred, figure out what page to land on
			 */
			returnValue = true;
			int scrollX = scrollView.getScrollX();
			int featureWidth = view.getMeasuredWidth();
			
			// Adding half a width rounds to the nearest page. For example, scrollX 700 and width
			// 480 give (700 + 240) / 480 = 1, so the view scrolls to 480.
			SnapScrollView.setCurrentPage(scrollView, ((scrollX + (featureWidth / 2)) / featureWidth));
			int scrollTo = SnapScrollView.getCurrentPage(scrollView) * featureWidth;
			scrollView.smoothScrollTo(scrollTo, 0);
			SnapScrollView.notifyPageChange(scrollView);
		}
		// Other events, such as moves, return false, so the scroll view keeps scrolling normally.
		return returnValue;
	}
}
