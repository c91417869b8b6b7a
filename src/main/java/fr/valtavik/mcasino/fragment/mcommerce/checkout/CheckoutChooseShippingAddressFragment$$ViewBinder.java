/*
 * Butter Knife view binder for CheckoutChooseShippingAddressFragment. bind looks up four required
 * views. It stores three of them in the fragment's public fields and attaches debouncing click
 * listeners that forward to the fragment's submit, cancel and add-address methods. unbind clears
 * only those three fields.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.valtavik.mcasino.R;

public class CheckoutChooseShippingAddressFragment$$ViewBinder<T extends fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutChooseShippingAddressFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is missing from the inflated layout,
    // so the layout must contain all four ids.
    view = finder.findRequiredView(source, R.id.change_shipping_address_btn_submit, "field 'mBtnSubmit' and method 'onClickSubmit'");
    target.mBtnSubmit = finder.castView(view, R.id.change_shipping_address_btn_submit, "field 'mBtnSubmit'");
    // The debouncing listener drops repeated taps that arrive before the next frame, so a double
    // tap submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickSubmit();
      }
    });
    view = finder.findRequiredView(source, R.id.change_shipping_address_btn_cancel, "field 'mBtnCancel' and method 'onClickCancel'");
    target.mBtnCancel = finder.castView(view, R.id.change_shipping_address_btn_cancel, "field 'mBtnCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.change_shipping_address_lv_addresses, "field 'mLvAddresses'");
    target.mLvAddresses = finder.castView(view, R.id.change_shipping_address_lv_addresses, "field 'mLvAddresses'");
    // The add button gets a click handler but no field, because the fragment declares no field for
    // it.
    view = finder.findRequiredView(source, R.id.change_shipping_address_btn_add, "method 'onClickAddAddress'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onClickAddAddress();
      }
    });
  }

  /**
   * The click listeners stay on the views; only the field references are released.
   */
  @Override public void unbind(T target) {
    target.mBtnSubmit = null;
    target.mBtnCancel = null;
    target.mLvAddresses = null;
  }
}
