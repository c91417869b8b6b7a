/*
 * Quantity picker that keeps the plus and minus buttons and the count on screen for every value,
 * including 0. `QuantityPicker` instead switches to a single add-to-basket button below 1. The
 * overridden `setQuantity` never enters that empty state.
 */
package fr.valtavik.mcasino.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;

public class ZeroQuantityPicker extends QuantityPicker {

    public ZeroQuantityPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZeroQuantityPicker(Context context) {
        super(context);
    }

    @Override
    public void setQuantity(int qte) {
        // Outside casino shopping the plain plus icon is set on every call; in casino shopping the
        // rose icons set by QuantityPicker.initView are kept.
        if (!MCasinoApplication.isCasinoShopping()) {
            btnAdd.setBackgroundResource(R.drawable.picto_plus_list);
        }
        // These are shown before `qte` is checked, so a negative value also shows the count and
        // the remove button; it only skips the tag branch.
        btnRemove.setVisibility(View.VISIBLE);
        lytRemove.setVisibility(View.VISIBLE);
        mTvQuantity.setVisibility(View.VISIBLE);

        mQuantity = qte;
        mTvQuantity.setText(String.valueOf(qte));
        if (qte >= 0) {
            // If `btnAdd` still carries tag 1 from an add-to-basket state, the plus and minus
            // icons and the small size are restored and the tag is set to 0; otherwise the icons
            // are left unchanged.
            if (btnAdd != null && btnAdd.getTag() != null && btnAdd.getTag().equals(1)) {
                if(MCasinoApplication.isCasinoShopping()) {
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
}
