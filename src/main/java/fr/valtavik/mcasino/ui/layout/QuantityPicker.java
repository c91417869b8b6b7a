/*
 * Quantity control that inflates `quantity_picker` and reports add and remove taps to a
 * `QuantityPickerListener`; it never changes the count itself. `setQuantity` switches between two
 * looks. Below 1 there is a single add-to-basket button with the remove button and count hidden.
 * From 1 up, plus and minus icons are shown with the count. The tag on `btnAdd` records which look
 * is on screen (1 = add-to-basket, 0 = plus), so the icons are swapped only when the state
 * actually changes. The Casino Shopping variant uses pink icons and text throughout.
 */
package fr.valtavik.mcasino.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;

public class QuantityPicker extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks only report taps; the new count appears on screen only when the owner calls
     * `setQuantity`.
     */
    public static interface QuantityPickerListener {
        public void onAddClicked();
        public void onRemoveClicked();
    }

    public View lytButtons, lytAdd, lytRemove;
    public Button btnAdd, btnRemove;
    public TextView mTvQuantity;

    protected int mQuantity;
    protected QuantityPickerListener mListener;
    /**
     * When true, `setQuantity` also resizes `btnAdd` to `buttonAddToBasketSize` in the empty state
     * and to `buttonPlusLessSize` otherwise.
     */
    protected boolean bigAddButton = false;

    public QuantityPicker(Context context) {
        super(context);
        initView(context);
    }

    public QuantityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent ignores the root's `layout_*` attributes; `addView` then
        // gives it `FrameLayout`'s default `MATCH_PARENT` size.
        final View rootView = inflater.inflate(R.layout.quantity_picker, null);
        addView(rootView);

        lytButtons = findViewById(R.id.quantity_picker_lyt_buttons);
        lytAdd = findViewById(R.id.quantity_picker_lyt_boutonAddBg);
        lytRemove = findViewById(R.id.quantity_picker_lyt_boutonRemoveBg);
        btnAdd = (Button) findViewById(R.id.quantity_picker_imb_add);
        btnRemove = (Button) findViewById(R.id.quantity_picker_imb_remove);
        mTvQuantity = (TextView) findViewById(R.id.quantity_picker_txt_qte_panier);

        // `lytButtons` matches no branch in `onClick`, so taps on it are consumed without
        // notifying the listener.
        lytButtons.setOnClickListener(this);
        lytAdd.setOnClickListener(this);
        lytRemove.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnRemove.setOnClickListener(this);

        if(MCasinoApplication.isCasinoShopping()) {
            btnAdd.setBackgroundResource(R.drawable.picto_plus_list_rose);
            btnRemove.setBackgroundResource(R.drawable.picto_moins_list_rose);
            mTvQuantity.setTextColor(context.getResources().getColor(R.color.pink));
        }
    }

    public void setQuantity(int qte) {
        mQuantity = qte;
        mTvQuantity.setText(String.valueOf(qte));

        // Zero and negative values both take this branch. For example, `setQuantity(0)` shows the
        // add-to-basket icon, sets tag 1 and hides the remove button, its background and the
        // count.
        if (qte < 1) {
            if (MCasinoApplication.isCasinoShopping()) {
                btnAdd.setBackgroundResource(R.drawable.picto_ajouter_au_panier_rose);
            } else {
                btnAdd.setBackgroundResource(R.drawable.picto_ajouter_au_panier);
            }
            if (isBigAddButton()) {
                final ViewGroup.LayoutParams params = btnAdd.getLayoutParams();
                final int size = getResources().getDimensionPixelSize(R.dimen.buttonAddToBasketSize);

                params.height = size;
                params.width = size;
            }
            btnAdd.setTag(1);
            btnRemove.setVisibility(View.GONE);
            lytRemove.setVisibility(View.GONE);
            mTvQuantity.setVisibility(View.GONE);

        } else {
            // Icons are restored only when leaving the empty state, that is when the tag is 1. The
            // tag starts null, so a first call with 2 keeps the icons from `initView`. A sequence
            // of 0 then 2 swaps back to the plus icon and sets tag 0, while 2 then 3 leaves the
            // icons untouched.
            if (btnAdd != null && btnAdd.getTag() != null && btnAdd.getTag().equals(1)) {
                if (MCasinoApplication.isCasinoShopping()) {
                    btnAdd.setBackgroundResource(R.drawable.picto_plus_list_rose);
                    btnRemove.setBackgroundResource(R.drawable.picto_moins_list_rose);
                } else {
                    btnAdd.setBackgroundResource(R.drawable.picto_plus_list);
                }
                if (isBigAddButton()) {
                    final ViewGroup.LayoutParams params = btnAdd.getLayoutParams();
                    final int size = getResources().getDimensionPixelSize(R.dimen.buttonPlusLessSize);
                    params.height = size;
                    params.width = size;
                }
                btnAdd.setTag(0);
            }
            btnRemove.setVisibility(View.VISIBLE);
            lytRemove.setVisibility(View.VISIBLE);
            mTvQuantity.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == lytAdd || v == btnAdd) {
            mListener.onAddClicked();
        } else if (v == lytRemove || v == btnRemove) {
            mListener.onRemoveClicked();
        }
    }

    public QuantityPickerListener getListener() {
        return mListener;
    }

    public void setListener(QuantityPickerListener listener) {
        this.mListener = listener;
    }

    /**
     * `show` and `hide` use INVISIBLE rather than GONE, so the picker keeps its size while hidden.
     */
    public void show() {
        lytButtons.setVisibility(View.VISIBLE);
    }

    public void hide() {
        lytButtons.setVisibility(View.INVISIBLE);
    }

    public void showButtons() {
        lytRemove.setVisibility(View.VISIBLE);
        lytAdd.setVisibility(View.VISIBLE);
    }

    /**
     * Only the background layouts are hidden, with INVISIBLE so their space is kept.
     */
    public void hideButtons() {
        lytRemove.setVisibility(View.INVISIBLE);
        lytAdd.setVisibility(View.INVISIBLE);
    }

    public boolean isBigAddButton() {
        return bigAddButton;
    }

    public void setBigAddButton(boolean bigAddButton) {
        this.bigAddButton = bigAddButton;
    }
}
