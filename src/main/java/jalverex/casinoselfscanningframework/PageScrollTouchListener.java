/*
 * A touch listener that never consumes events. The constructor ignores its argument and onTouch
 * always returns false, so the view's own handling still runs.
 */
package jalverex.casinoselfscanningframework;

import android.view.MotionEvent;
import android.view.View;

import com.jalverex.casino.selfscan.PageScrollView;

public final class PageScrollTouchListener implements View.OnTouchListener {
  
  /** Constructor. */
  public PageScrollTouchListener(final PageScrollView pageScrollView) {
  }

  /** Lets the touch through. */
  @Override
  public final boolean onTouch(final View view, final MotionEvent event) {
	  
    event.getAction();
    return false;
  }
}
