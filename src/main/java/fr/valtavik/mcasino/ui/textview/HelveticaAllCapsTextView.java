/*
 * Provides a self-resizing text view that, by default, shows its initial text upper-cased and
 * drawn in a condensed Helvetica face loaded from the app's assets. Each constructor reads the
 * case option from XML attributes, then calls init(), which rewrites the text and applies the
 * font. The typeface is cached in a static field shared by every instance, so the asset is loaded
 * only once per process.
 */
package fr.valtavik.mcasino.ui.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import fr.valtavik.mcasino.R;

import java.util.Locale;

public class HelveticaAllCapsTextView extends AutoResizeTextView{

    /**
     * Static, so it holds the context of whichever instance was constructed last; the no-argument
     * getFont() depends on it being set first.
     */
    private static Context mContext;
    private static Typeface mFont;
    private boolean allCaps = true;

    public HelveticaAllCapsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HelveticaAllCapsTextView, 0, 0);
        // Reads the first attribute of the styleable set; when the XML does not set it, the text
        // is upper-cased.
        allCaps = ta.getBoolean(0, true);
        ta.recycle();
        init();
    }

    public HelveticaAllCapsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HelveticaAllCapsTextView, 0, 0);
        allCaps = ta.getBoolean(0, true);
        ta.recycle();
        init();
    }

    /**
     * Loads the typeface on first call and returns the cached one afterwards; a constructor must
     * have run first, or mContext is still null.
     */
    public static Typeface getFont(){
        if(mFont == null){
            mFont = Typeface.createFromAsset(mContext.getAssets(), "hhelveticaneueltstd47lightcondensed.ttf");
        }
        return mFont;
    }
    /**
     * Same caching as getFont(), but takes its assets from the given context, so it can be called
     * before any view exists.
     */
    public static Typeface getFont(Context context){
        if(mFont == null){
            mFont = Typeface.createFromAsset(context.getAssets(), "hhelveticaneueltstd47lightcondensed.ttf");
        }
        return mFont;
    }

    private void init() {
        CharSequence charSeq = getText();
        if(charSeq != null){

            if(allCaps){
                // Upper-cases with French rules, so the result does not depend on the device's
                // default locale.
                setText(charSeq.toString().toUpperCase(Locale.FRANCE));
            } else {
                setText(charSeq.toString());
            }

        }

        // Skipped in the layout editor preview, where the asset font is not loaded.
        if (!isInEditMode()) {
            setTypeface(getFont());
        }
    }
}
