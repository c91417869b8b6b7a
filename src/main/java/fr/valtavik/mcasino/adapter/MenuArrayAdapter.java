/*
 * Drives the main menu list. Each string item becomes a single-line, upper-cased row with a left
 * icon, and the selected row gets white text, the hover icon and a focused background. The adapter
 * also serves as the list's item click listener: it records the clicked position as selected, then
 * forwards the click to the listener given at construction. Icon resource ids are copied from two
 * typed arrays once, in the constructor, and are looked up by position in getView.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.ui.textview.HelveticaAllCapsTextView;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;
import java.util.Locale;

public class MenuArrayAdapter extends ArrayAdapter<String> implements AdapterView.OnItemClickListener {

    private AdapterView.OnItemClickListener mListener;
    /**
     * Icon resource ids by row position; mIconsHover holds the selected-state icon at the same
     * index.
     */
    public int[] mIcons;
    public int[] mIconsHover;
    private int mSelectedPosition = 0;
    /**
     * Row height in pixels; it stays -1 until the first getView computes it.
     */
    private int mRowHeight = -1;
    private Context mContext;

    public MenuArrayAdapter(Context context, int textViewResourceId, List<String> objects, boolean removeQRCode, boolean removeScanExpress, AdapterView.OnItemClickListener listener) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
        TypedArray icons = mContext.getResources().obtainTypedArray(R.array.menu_icons);
        TypedArray iconsHover = mContext.getResources().obtainTypedArray(R.array.menu_icons_hover);

        int len = icons.length();
        int index = 0;
        this.mIcons = new int[len];
        this.mIconsHover = new int[len];

        // When removeScanExpress is set, entry 7 is skipped and the later icons shift down one
        // slot. E.g. with 10 entries, slots 7 and 8 hold entries 8 and 9, and slot 9 stays 0.
        for (int i = 0; i < len; i++) {
            if (7 == i && removeScanExpress) {
                continue;
            }
            this.mIcons[index] = icons.getResourceId(i, 0);
            this.mIconsHover[index] = iconsHover.getResourceId(i, 0);
            index++;
        }

        this.mListener = listener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setCompoundDrawablePadding((int) mContext.getResources().getDimension(R.dimen.menu_drawable_padding));
        view.setTypeface(HelveticaAllCapsTextView.getFont(mContext));

        // The height is computed once by splitting the parent's height evenly between all items,
        // e.g. 600 px over 10 items gives 60 px rows. Later rows reuse that value.
        if (mRowHeight == -1) {
            mRowHeight = parent.getHeight() / getCount();
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = mRowHeight;
        }
        view.setLayoutParams(params);
        CharSequence seq = view.getText();
        // Upper-cases with the French locale, so the result doesn't depend on the device language.
        view.setText(seq.toString().toUpperCase(Locale.FRANCE));
        // A resource id of 0 leaves the row without a left icon, which is what positions beyond
        // the icon arrays get.
        int resID = 0;
        Drawable d;
        Resources res = mContext.getResources();
        if (position == mSelectedPosition) {
            view.setTextColor(res.getColor(R.color.white));
            if (position < mIconsHover.length) {
                resID = mIconsHover[position];
            }
            d = res.getDrawable(R.drawable.list_selector_focused);
        } else {
            if (position < mIconsHover.length) {
                resID = mIcons[position];
            }
            view.setTextColor(res.getColor(R.color.casino_dark_grey));
            d = res.getDrawable(R.drawable.selector_button_main_menu);
        }
        ToolBox.setBackground(view, d);
        view.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stores the selection first, where the next getView will draw it, then forwards the
        // click.
        mSelectedPosition = position;
        mListener.onItemClick(parent, view, position, id);
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Only changes the stored value; rows show it the next time they are bound.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

}
