/*
 * Binds an ExpendableView to its inflated layout. `bind` looks up the title text, the arrow image
 * and the child container, stores them in the target's fields, and routes clicks on the title
 * container to `onTitleClicked`. `unbind` clears those three fields.
 */
package fr.valtavik.mcasino.ui.layout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import fr.valtavik.mcasino.R;

public class ExpendableView$$ViewBinder<T extends ExpendableView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // `findRequiredView` throws if the id is missing from `source`, and the quoted field
        // description is used in that error message.
        final View view1 = (View) finder.findRequiredView(source, R.id.expendable_view_tv_title, "field 'mTvTitle'");
        target.mTvTitle = finder.castView(view1, R.id.expendable_view_tv_title, "field 'mTvTitle'");

        final View view2 = (View) finder.findRequiredView(source, R.id.expendable_view_iv_arrow, "field 'mIvArrow'");
        target.mIvArrow = finder.castView(view2, R.id.expendable_view_iv_arrow, "field 'mIvArrow'");

        final View view3 = (View) finder.findRequiredView(source, R.id.expendable_view_fl_child_container, "field 'mFlContainer'");
        target.mFlContainer = finder.castView(view3, R.id.expendable_view_fl_child_container, "field 'mFlContainer'");

        final View view4 = (View) finder.findRequiredView(source, R.id.expendable_view_ll_title_container, "method 'onTitleClicked'");
        // `DebouncingOnClickListener` drops repeated clicks that arrive in quick succession, so a
        // fast double tap cannot toggle the section twice at once.
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onTitleClicked();
            }

        });
    }

    @Override
    public void unbind(T target) {
        target.mTvTitle = null;
        target.mIvArrow = null;
        target.mFlContainer = null;
    }

}
