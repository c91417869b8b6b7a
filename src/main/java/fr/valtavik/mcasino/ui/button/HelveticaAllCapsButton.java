/*
 * A button that upper-cases its text with French locale rules unless the attribute at index 0 of
 * its styleable is false. Every instance uses one condensed Helvetica font loaded from assets.
 */
package fr.valtavik.mcasino.ui.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import fr.valtavik.mcasino.R;

import java.util.Locale;

/**
 * This class extends the Button class and allow to personalize each button individually
 * with All caps mode and apply a different font if needed
 */
public class HelveticaAllCapsButton extends Button {

    /**
     * Holds the context of the most recently built button, and is used only for the one-time font
     * load in getFont.
     */
    private static Context mContext;

    private static Typeface mFont;
    private boolean allCaps = true;

    public HelveticaAllCapsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.HelveticaAllCapsTextView, 0, 0);
        // When the attribute is absent, the default of true applies.
        allCaps = ta.getBoolean(0, true);
        ta.recycle();
        init();
    }

    public static Typeface getFont() {

        if (mFont == null) {
            // The font is created once and cached in a static field, so all buttons share it.
            mFont = Typeface.createFromAsset(mContext.getAssets(), "hhelveticaneueltstd47lightcondensed.ttf");
        }
        return mFont;
    }

    private void init() {

        CharSequence charSeq = getText();

        if (charSeq != null) {
            if (allCaps) {
                // The text is converted only once, at construction, so later setText calls are not
                // upper-cased.
                setText(charSeq.toString().toUpperCase(Locale.FRANCE));
            } else {
                setText(charSeq.toString());
            }
        }
        // The custom font is skipped in the layout editor preview.
        if (!isInEditMode())
            setTypeface(getFont());
    }
}
