/*
 * Wires a CityPickingFragment to its inflated views by id. It stores the city field and the city
 * list in the target, forwards each finished edit of the field to the target's afterTextChanged,
 * and sends clicks on the close icon to onCloseClicked. unbind clears the two view fields but
 * leaves the listeners attached.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.valtavik.mcasino.R;

@SuppressWarnings({ "unchecked", "UnusedDeclaration" })
public class CityPickingFragment$$ViewBinder<T extends fr.valtavik.mcasino.fragment.storelocator.CityPickingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from the layout, so each
    // bound id must exist.
    view = finder.findRequiredView(source, R.id.city_picking_et_city, "field 'mEtCity' and method 'afterTextChanged'");
    target.mEtCity = finder.castView(view, R.id.city_picking_et_city, "field 'mEtCity'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      @Override public void afterTextChanged(Editable s) {
        target.afterTextChanged(
          finder.<CharSequence>castParam(s, "afterTextChanged", 0, "afterTextChanged", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.city_picking_lv_cities, "field 'mLvCities'");
    target.mLvCities = finder.castView(view, R.id.city_picking_lv_cities, "field 'mLvCities'");
    view = finder.findRequiredView(source, R.id.city_picking_iv_close, "method 'onCloseClicked'");
    // The debouncing listener ignores a second tap that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mEtCity = null;
    target.mLvCities = null;
  }
}
