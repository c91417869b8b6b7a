/*
 * Shows a prompt at position 0 followed by the values, and maps a selected position back to an
 * address by subtracting one. initializeStringValues stores the layouts and the prompt so that
 * reset can later rebuild the prompt-only list. setAddressUsersList must receive the addresses in
 * the same order as the values shown. The progress bar is only created and handed out here, never
 * added to a layout.
 */
package fr.valtavik.mcasino.ui.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.AddressUserList;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner whose first entry is a prompt ("choose a city"), followed by the values; entry i + 1
 * stands for the address i of the list given with setAddressUsersList. It also carries the progress
 * bar shown while the values load.
 */
public class HintSpinner extends Spinner {

    /**
     * Platform layouts used until initializeStringValues supplies others.
     */
    private int mItemLayout = android.R.layout.simple_spinner_item;
    private int mDropDownLayout = android.R.layout.simple_spinner_dropdown_item;
    /**
     * Stays 0 until initializeStringValues runs; reset uses it to know whether there is a prompt
     * to restore.
     */
    private int mPromptStringRes;
    private AddressUserList mAddressUsersList;
    private ProgressBar mProgressBar;

    public HintSpinner(Context context) {
        super(context);
    }

    public HintSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows the prompt first, then the values (none when null), and selects the prompt.
     */
    public void initializeStringValues(int itemLayout, int dropDownLayout, int promptStringRes, List<String> values) {
        mItemLayout = itemLayout;
        mDropDownLayout = dropDownLayout;
        mPromptStringRes = promptStringRes;

        List<String> entries = new ArrayList<String>();
        // The prompt is a real adapter entry, which is why every value sits one position later.
        entries.add(getContext().getString(promptStringRes));
        if (values != null) {
            entries.addAll(values);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), itemLayout, entries);
        adapter.setDropDownViewResource(dropDownLayout);
        setAdapter(adapter);
        // Selecting 0 shows the prompt rather than a value left selected from an earlier list.
        setSelection(0);
    }

    public void setAddressUsersList(AddressUserList addressUsersList) {
        mAddressUsersList = addressUsersList;
    }

    /**
     * @return the address of the selected entry, or null while the prompt is selected
     */
    public AddressUser getCurrentAddress() {
        // Position 3 gives address 2; the prompt (0) gives -1 and no selection (-1) gives -2, and
        // both of these return null.
        int index = getSelectedItemPosition() - 1;
        // Also null when the address list is shorter than the entries shown.
        if (mAddressUsersList == null || index < 0 || index >= mAddressUsersList.size()) {
            return null;
        }
        return mAddressUsersList.get(index);
    }

    /** Back to the prompt alone */
    public void reset() {
        mAddressUsersList = null;
        // Before any call to initializeStringValues there is no prompt, so the adapter is left as
        // it is.
        if (mPromptStringRes != 0) {
            initializeStringValues(mItemLayout, mDropDownLayout, mPromptStringRes, null);
        }
    }

    public ProgressBar getProgressBar() {
        // Created on the first call and reused, so every caller gets the same bar.
        if (mProgressBar == null) {
            mProgressBar = new ProgressBar(getContext());
        }
        return mProgressBar;
    }
}
