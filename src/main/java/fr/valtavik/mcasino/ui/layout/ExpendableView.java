/*
 * Collapsible section with a clickable title row, an arrow icon and a container holding one
 * caller-supplied child view. The constructor inflates `view_expendable` into this layout and
 * binds the views. `setView` then sets the title, adds the child and applies the starting state at
 * once, with no animation. Each title click flips `mIsExpended` and passes it to `updateView`,
 * which swaps the chevron and slides the container in or out. `mIsExpended` starts false, so
 * `setView` should run before the first click to keep the arrow and the container in step.
 */
package fr.valtavik.mcasino.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fr.valtavik.mcasino.R;

public class ExpendableView extends LinearLayout {

    private static final String TAG = ExpendableView.class.getSimpleName();

    @Bind(R.id.expendable_view_tv_title)
    protected TextView mTvTitle;
    @Bind(R.id.expendable_view_iv_arrow)
    protected ImageView mIvArrow;
    @Bind(R.id.expendable_view_fl_child_container)
    protected FrameLayout mFlContainer;

    /**
     * True when the container is shown; the up chevron is drawn while it is true and the down
     * chevron while it is false.
     */
    private boolean mIsExpended;

    public ExpendableView(Context context) {
        this(context, null);
    }

    public ExpendableView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExpendableView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the inflated children become children of this
        // `LinearLayout` and `rootView` is this view itself, so `ButterKnife.bind` finds the ids
        // among them.
        final View rootView = inflater.inflate(R.layout.view_expendable, this, true);

        ButterKnife.bind(this, rootView);
    }

    /**
     * Each call adds `childView` to the container without removing children from earlier calls.
     */
    public void setView(String title, View childView, boolean isExpended) {

        mTvTitle.setText(title);
        mFlContainer.addView(childView);
        mIsExpended = isExpended;

        initView(mIsExpended);
    }

    @OnClick(R.id.expendable_view_ll_title_container)
    public void onTitleClicked() {

        this.mIsExpended = !this.mIsExpended;

        updateView(this.mIsExpended);
    }

    /**
     * Applies a state instantly, with no animation, so the first display does not play a slide.
     */
    private void initView(boolean isExpended) {
        int drawableResId = -1;

        if (isExpended) {
            drawableResId = R.drawable.chevron_blanc_haut;
        } else {
            drawableResId = R.drawable.chevron_blanc_bas;
        }

        mIvArrow.setImageDrawable(getResources().getDrawable(drawableResId));

        final int containerVisibility = (isExpended ? View.VISIBLE : View.GONE);
        mFlContainer.setVisibility(containerVisibility);
    }

    private void updateView(boolean isExpended) {

        int drawableResId;
        if (isExpended) {
            drawableResId = R.drawable.chevron_blanc_haut;
        } else {
            drawableResId = R.drawable.chevron_blanc_bas;
        }

        mIvArrow.setImageDrawable(getResources().getDrawable(drawableResId));

        // Stops any slide still running before the new one starts, so a quick second toggle does
        // not overlap two animations on the container.
        mFlContainer.clearAnimation();

        // On collapse the container stays visible while `slide_up` plays and becomes GONE only in
        // `onAnimationEnd`; setting GONE first would hide the slide.
        if (!isExpended) {

            final Animation anim_out = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_up);
            anim_out.reset();
            anim_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFlContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

            });
            mFlContainer.startAnimation(anim_out);
        } else {
            // On expand the container must be visible before `slide_down` starts, or the animation
            // would play on a GONE view and nothing would show.
            mFlContainer.setVisibility(View.VISIBLE);
            final Animation anim_in = AnimationUtils.loadAnimation(this.getContext(), R.anim.slide_down);
            anim_in.reset();
            mFlContainer.startAnimation(anim_in);
        }
    }
}
