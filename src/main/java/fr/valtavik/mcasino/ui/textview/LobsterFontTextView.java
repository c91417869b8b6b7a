/*
 * Provides a text view that draws its initial text in the Lobster font loaded from assets. The
 * typeface is created once and cached in a static field that every instance shares.
 */
package fr.valtavik.mcasino.ui.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class LobsterFontTextView extends TextView {

    /**
     * Holds the context of the most recently constructed instance, which getFont() uses to reach
     * the assets.
     */
    private static Context mContext;
    private static Typeface mFont;

    public LobsterFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Creates the typeface only when the cache is empty; a constructor must have run before the
     * first call.
     */
    public static Typeface getFont(){
        if(mFont == null){
            mFont = Typeface.createFromAsset(mContext.getAssets(), "Lobster.otf");
        }
        return mFont;
    }

    public LobsterFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        CharSequence charSeq = getText();
        if(charSeq != null){
            setText(charSeq.toString());
        }

        // The layout editor preview skips this step, so the font asset is not loaded there.
        if (!isInEditMode()) {
            setTypeface(getFont());
        }
    }
}
