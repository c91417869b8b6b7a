/*
 * Keeps the clear icon in the right compound drawable slot only while the field holds text, and
 * turns an up touch over that icon into clearing the text. Every constructor runs init, which
 * picks the icon, sizes it, matches it to any initial text and installs a watcher so that each
 * edit calls updateClearButton again. onTouchEvent relies on that slot: when the slot is empty, no
 * hit test is made.
 */
package fr.valtavik.mcasino.ui.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * Search field with a clear button at its right end, shown while it holds text. A tap on the button
 * empties the field and tells the listener. The button is the right compound drawable of the layout,
 * or the platform's clear icon.
 */
public class ClearableEditText extends AutoCompleteTextView {

    public interface OnClearListener {
        void didClearText();
    }

    private Drawable mClearDrawable;
    private OnClearListener mListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setListener(OnClearListener listener) {
        mListener = listener;
    }

    private void init() {
        // Index 2 is the right slot in the left, top, right, bottom array, so a right drawable set
        // in the layout XML is reused as the icon.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // As tall as the text, square
        int size = Math.round(getTextSize() * 1.5f);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set here; a
        // 32 px text gives a 48 px square.
        mClearDrawable.setBounds(0, 0, size, size);
        // Needed once here because text set from the layout arrived before the watcher existed.
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? mClearDrawable : null;
        // The identity test avoids resetting the drawables, and the layout work that follows, on
        // edits that keep the same state.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCompoundDrawables()[2] != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            // Clearing fires the watcher, which hides the icon again.
            setText("");
            if (mListener != null) {
                mListener.didClearText();
            }
            // The event is consumed so the base class does not also handle this up event, for
            // example by moving the cursor.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
