/*
 * Right after construction, reflection swaps ViewPager's private scroller for a Scroller subclass
 * that multiplies every duration passed to startScroll by a factor. The pager goes on driving its
 * scroller as before; only the time each page change takes differs. setScrollDurationFactor
 * forwards to that scroller, and it does nothing when the swap failed, because mScroller then
 * stays null.
 */
package fr.valtavik.mcasino.ui.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose page changes can be slowed down: ViewPager offers no setting for it, so its
 * private scroller is replaced by one that multiplies every scroll duration by a factor.
 */
public class ViewPagerCustomDuration extends ViewPager {

    private static final String TAG = ViewPagerCustomDuration.class.getSimpleName();

    /**
     * Null until the swap succeeds, and null for good if it fails.
     */
    private ScrollerCustomDuration mScroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    private void postInitViewPager() {
        try {
            // The field is looked up by name in ViewPager itself. If the library in use has no
            // field of that name, the exception lands in the catch below.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // Example: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1, so most of the
            // distance is covered early in the scroll.
            mScroller = new ScrollerCustomDuration(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    // Same quintic ease-out as ViewPager's own scroller
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            });
            // Set on this instance only; every later scroll goes through the replacement.
            scroller.set(this, mScroller);
        } catch (Exception e) {
            // The pager keeps its own scroller, at the normal speed.
            Log.e(TAG, "Cannot replace the scroller of the ViewPager", e);
        }
    }

    /**
     * @param scrollFactor 2 makes every page change take twice as long
     */
    public void setScrollDurationFactor(double scrollFactor) {
        if (mScroller != null) {
            mScroller.setScrollDurationFactor(scrollFactor);
        }
    }

    private static class ScrollerCustomDuration extends Scroller {

        /**
         * A factor of 1 leaves durations as ViewPager asks.
         */
        private double mScrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        void setScrollDurationFactor(double scrollFactor) {
            mScrollFactor = scrollFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The product is truncated to an int: 250ms with a factor of 1.5 gives 375, and with
            // 0.33 gives 82.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
        }
    }
}
