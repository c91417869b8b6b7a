/*
 * Vertical ScrollView whose touch handling is given to a PageScrollTouchListener attached in every
 * constructor. It never intercepts touches meant for its child views.
 */
package com.jalverex.casino.selfscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import jalverex.casinoselfscanningframework.ScrollListener;
import jalverex.casinoselfscanningframework.PageScrollTouchListener;

/**
 * The PageScrollView is a vertical scroll view that never intercepts touch events
 */
public class PageScrollView extends ScrollView
{
    /**********************************
     *          CONSTRUCTOR           *
     **********************************/
    /**
     * Default constructor for the PageScrollView
     * Create everything needed for the PageScrollView to work
     * @param context Application context
     */
    public PageScrollView(Context context)
    {
        super(context);
        // Every constructor, including the ones used for XML inflation, installs the listener, so
        // no instance exists without it.
        this.setupTouchListener();
    }

    /**
     * Alternative constructor for the PageScrollView
     * Create everything needed for the PageScrollView to work
     * @param context Application context
     */
    public PageScrollView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.setupTouchListener();
    }

    public PageScrollView(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);
        this.setupTouchListener();
    }

    /***********************************
     *           METHODS               *
     ***********************************/
    public void setIsScrolling(ScrollListener isScrolling) {
    }

    /**
     * This method sets the PageScrollTouchListener as the onTouchListener
     */
    private void setupTouchListener()
    {
        // Passing this view ties the listener to this instance; a later setOnTouchListener call
        // would replace it.
        this.setOnTouchListener(new PageScrollTouchListener(this));
    }

    public void setScroll(boolean enabled) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false stops ScrollView from taking over a drag. Child views receive the whole
        // gesture, and this view's own touch handling sees only the events they leave unconsumed.
        return false;
    }
}
