/*
 * Turns horizontal flings on a SnapScrollView into moves of exactly one page. A fling counts when
 * it spans more than 4 pixels sideways and its horizontal speed is over 200. The page index stays
 * between 0 and the last child of the scroll view's first child. The view scrolls to the index
 * times its measured width, and page listeners are notified.
 */
package jalverex.casinoselfscanningframework;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.jalverex.casino.selfscan.SnapScrollView;

/** Gesture recognizer handling snap workflow. */
public final class SnapFlingListener extends GestureDetector.SimpleOnGestureListener {
	
	  /** Scrollview. */
	  private SnapScrollView scrollView;
	
	  /** Constructor setting the snap view. */
	  public SnapFlingListener(final SnapScrollView sView) {
	    
	    scrollView = sView;
	  }
	  
	  /** onFling implementation for handling fling and scroll. */
	  @Override
	  public final boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY) {
	    
	    try {
	      /*
	       * Prevent swiping if disabled
	       */
	      if (!scrollView.enabled) {
	        return false;
	      }
	      if ((event1.getX() - event2.getX()) > 4) { // right to left swipe
	        if (Math.abs(velocityX) > 200) {
	          int featureWidth = scrollView.getMeasuredWidth();
	          // Pages are the children of the scroll view's first child.
	          int pageCount = ((ViewGroup) scrollView.getChildAt(0)).getChildCount();
	          if (SnapScrollView.getCurrentPage(scrollView) < (pageCount - 1)) {
	            SnapScrollView.setCurrentPage(scrollView, SnapScrollView.getCurrentPage(scrollView) + 1);
	            // With a width of 480, page 2 scrolls to x = 960.
	            scrollView.smoothScrollTo(featureWidth * SnapScrollView.getCurrentPage(scrollView), 0);
	            SnapScrollView.notifyPageChange(scrollView);
	          }
	          // Returns true even on the last page, so the fling is consumed without any move.
	          return true;
	        }
	      } else if ((event2.getX() - event1.getX()) > 4) { // left to right swipe
	        if (Math.abs(velocityX) > 200) {
	          int featureWidth = scrollView.getMeasuredWidth();
	          if (SnapScrollView.getCurrentPage(scrollView) > 0) {
	            SnapScrollView.setCurrentPage(scrollView, SnapScrollView.getCurrentPage(scrollView) - 1);
	            scrollView.smoothScrollTo(featureWidth * SnapScrollView.getCurrentPage(scrollView), 0);
	            SnapScrollView.notifyPageChange(scrollView);
	          }
	          return true;
	        }
	      }
	    } catch (Exception e) {
	      //Nothing happens
	    }
	    return false;
	  }
}
