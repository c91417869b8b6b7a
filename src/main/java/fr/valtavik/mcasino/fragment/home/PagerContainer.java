/*
 * A frame that turns off child clipping so that a pager's neighbouring pages can draw beyond its
 * bounds. After inflation it finds the pager and the circle indicator among its direct children,
 * or creates them. Touches that land on the frame outside the pager reach onTouchEvent here and
 * are shifted into the pager's coordinates before being dispatched to it.
 */
package fr.valtavik.mcasino.fragment.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.viewpagerindicator.CirclePageIndicator;

import fr.valtavik.mcasino.ui.viewpager.ViewPagerCustomDuration;

/**
 * Frame holding a pager and its page indicator. It draws outside the pager (the neighbouring pages
 * show at its sides) and hands the touches made there to the pager. The pager and the indicator are
 * the ones of the layout, or made here when the layout has none.
 */
public class PagerContainer extends FrameLayout {

    private ViewPager mPager;
    private CirclePageIndicator mIndicator;

    public PagerContainer(Context context) {
        super(context);
        // Set in every constructor, so the frame never clips its children however it is built.
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClipChildren(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are examined, and if several match, the last one of each type wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewPager) {
                mPager = (ViewPager) child;
            } else if (child instanceof CirclePageIndicator) {
                mIndicator = (CirclePageIndicator) child;
            }
        }
        if (mPager == null) {
            // Built as ViewPagerCustomDuration so that getViewPagerCustomDuration's cast holds for
            // a pager created here; a pager from the layout must be of that class for the cast to
            // hold.
            mPager = new ViewPagerCustomDuration(getContext());
            // A pager created in code has no id otherwise; generateViewId gives one that does not
            // clash with the ids of the resources.
            mPager.setId(View.generateViewId());
            // Inserted at index 0 so that it is drawn beneath the indicator and any other child.
            addView(mPager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // The pager must not clip either, or the neighbouring pages would be cut off at its edges.
        mPager.setClipChildren(false);
        if (mIndicator == null) {
            mIndicator = new CirclePageIndicator(getContext());
            // 8 dp converted to pixels; for example, a density of 2.0 gives 16 px of padding on
            // each side.
            int padding = Math.round(8 * getResources().getDisplayMetrics().density);
            mIndicator.setPadding(padding, padding, padding, padding);
            addView(mIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    public ViewPagerCustomDuration getViewPagerCustomDuration() {
        return (ViewPagerCustomDuration) mPager;
    }

    public CirclePageIndicator getIndicator() {
        return mIndicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches beside the pager are moved into its frame
        ev.offsetLocation(-mPager.getLeft(), -mPager.getTop());
        // The pager's answer is returned, so when the pager consumes the down event the frame
        // keeps receiving the rest of the gesture.
        return mPager.dispatchTouchEvent(ev);
    }
}
