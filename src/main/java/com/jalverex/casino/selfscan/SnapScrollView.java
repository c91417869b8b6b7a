/*
 * Horizontal scroll view that tracks which page it is on. Touch handling goes to a
 * SnapTouchListener, and flings go to a GestureDetector built around a SnapFlingListener; both are
 * created in every constructor. The page number, detector and page-change listener are private and
 * reached through static methods that take the view as an argument, so code outside the class can
 * read and set them.
 */
package com.jalverex.casino.selfscan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.HorizontalScrollView;

import jalverex.casinoselfscanningframework.ScrollListener;
import jalverex.casinoselfscanningframework.SnapFlingListener;
import jalverex.casinoselfscanningframework.SnapTouchListener;

/**
 * The SnapScrollView is used for an horizontal snap scroll
 */
public class SnapScrollView extends HorizontalScrollView
{
    /**********************************
     *          INSTANCE              *
     **********************************/
    // Is used to watch for fling movements on the scroll view
    private GestureDetector gestureDetector;

    // Keeps the page the scroll view is currently on
    private int currentPage = 0;

    // Defines if the scroll movement is enabled
    public boolean enabled = true;

    // Listener set for page changes
    private ScrollListener onPageChangeListener;

    /**********************************
     *          CONSTRUCTOR           *
     **********************************/
    /**
     * Default constructor for the SnapScrollView
     * Create everything needed for the SnapScrollView to work
     * @param context Application context
     */
    public SnapScrollView(Context context)
    {
        super(context);
        this.setupTouchListener();
    }

    /**
     * Alternative constructor for the SnapScrollView
     * Create everything needed for the SnapScrollView to work
     * @param context Application context
     */
    public SnapScrollView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.setupTouchListener();
    }

    public SnapScrollView(Context context, AttributeSet attributeSet, int style)
    {
        super(context, attributeSet, style);
        this.setupTouchListener();
    }

    /***********************************
     *           METHODS               *
     ***********************************/
    public static int getCurrentPage(SnapScrollView svs)
    {
        // Returns the stored page index, which is 0 until setCurrentPage changes it; the scroll
        // position itself is not consulted.
        return svs.currentPage;
    }

    public static GestureDetector getGestureDetector(SnapScrollView svs) {
        return svs.gestureDetector;
    }

    public static void notifyPageChange(SnapScrollView svs)
    {
        if (svs.onPageChangeListener != null) {
            ScrollListener listener = svs.onPageChangeListener;
            int page = svs.currentPage;
        }
    }

    public static void setCurrentPage(SnapScrollView svs, int page)
    {
        // Only stores the index; it does not move the scroll position.
        svs.currentPage = page;
    }

    /**
     * Sets the listener for page changes
     */
    public void setOnPageChange(ScrollListener listener)
    {
        // Passing null removes the listener; notifyPageChange checks for null before reading it.
        this.onPageChangeListener = listener;
    }

    /**
     * This method sets the SnapTouchListener as the onTouchListener and creates the fling gesture detector
     */
    private void setupTouchListener()
    {
        this.setOnTouchListener(new SnapTouchListener(this));
        // The detector is created in the constructor together with the touch listener, so
        // getGestureDetector never returns null once construction finishes.
        this.gestureDetector = new GestureDetector(new SnapFlingListener(this));
    }
}
