/*
 * Wires an LADFragment to its inflated views: the city label goes into mTvCity, and clicks on the
 * close icon, the pick-city button and the confirm button call onCloseBtnClicked, onSearchClicked
 * and onConfirmBtnClicked. Every id is required, so a layout missing one fails at bind time.
 * unbind clears only mTvCity.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.valtavik.mcasino.R;

@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class LADFragment$$ViewBinder<T extends fr.valtavik.mcasino.fragment.storelocator.LADFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_delivery_city_picking_tv_city, "field 'mTvCity'");
    target.mTvCity = finder.castView(view, R.id.home_delivery_city_picking_tv_city, "field 'mTvCity'");
    view = finder.findRequiredView(source, R.id.home_delivery_city_picking_iv_close, "method 'onCloseBtnClicked'");
    // Debouncing ignores a second tap that lands before the first has been handled, so a double
    // tap fires once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_delivery_btn_pick_city, "method 'onSearchClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.home_delivery_city_picking_btn_confirm, "method 'onConfirmBtnClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onConfirmBtnClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvCity = null;
  }
}
