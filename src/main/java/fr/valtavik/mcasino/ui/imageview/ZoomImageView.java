package fr.valtavik.mcasino.ui.imageview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;

/**
 * Tapping the image adds a full-size clone to the activity content that grows from this view's
 * position to fill mTarget; tapping the clone shrinks it back and hides it.
 */
public class ZoomImageView extends ImageView implements View.OnClickListener {

    // Animation Duration
    final int ANIM_DURATION = 500;

    // Define the imageView in the big layout
    private ImageView clone;

    // target to scale scaleX/scaleY of the zoomed view relative to the original
    private View mTarget;
    /**
     * Integer ratios of mTarget size to this view's size, for example 600/250 = 2; if the target
     * is smaller than this view they are 0 and 1.0 / ratio becomes infinity.
     */
    private int ratio1;
    private int ratio2;

    // current activity
    private Activity mActivity;

    // boolean which tells us if we are in zoom-in configuration or not
    private boolean zoomIn = false;

    // boolean which tells us when the image is fully loaded
    private boolean imageLoaded;

    // to load the image, set/change it when load is over
    private SimpleImageLoadingListener imageLoadingListener;

    // Override ImageView Functions to initialize every thing
    public ZoomImageView(Context context) {
        super(context);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        if(!isInEditMode()) {
            // The context must be an Activity because the clone is added with addContentView.
            mActivity = (Activity)context;
            setOnClickListener(this);
            imageLoaded = false;
            imageLoadingListener = new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only this default listener sets imageLoaded; a listener installed through
                    // setImageLoadingListener has to do it itself, or zoom-in never starts.
                    imageLoaded = true;
                }
            };
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    AnimationSet animations = null;

    /**
     * zoom out of the image
     */
    public void zoomOut() {
        playZoomOutAnim(clone, this);
    }

    /**
     * Play a zoomOut animation
     * @param zoomedImage - the big view to zoom out of it
     * @param initialImage - the initial view to where place this big view
     */
    private void playZoomOutAnim(final ImageView zoomedImage, ImageView initialImage) {

        // Cleared before the animation runs, so a tap during zoom-out starts a new zoom-in rather
        // than a second zoom-out.
        zoomIn = false;

        int[] targetLocation = new int[2];
        initialImage.getLocationOnScreen(targetLocation);
        float targetX = targetLocation[0];
        float targetY = targetLocation[1];

        // create the scale animation
        animations = new AnimationSet(false);

        ScaleAnimation scaleanimation =
                new ScaleAnimation(1f, (float) 1.0 / ratio1, 1f, (float) 1.0 / ratio2);
        scaleanimation.setDuration(ANIM_DURATION);
        animations.addAnimation(scaleanimation);

        int[] sourceLocation = new int[2];
        zoomedImage.getLocationOnScreen(sourceLocation);

        // The clone's offset from this view, in screen pixels, is used to slide it back onto the
        // original.
        int initialX = getIntFromFloat(sourceLocation[0] - targetX);
        int initialY = getIntFromFloat(sourceLocation[1] - targetY);

        // translations animations
        TranslateAnimation ta = new TranslateAnimation(1f, -initialX, 1f, 1f);
        ta.setDuration(ANIM_DURATION);
        animations.addAnimation(ta);

        TranslateAnimation ta2 = new TranslateAnimation(1f, 1f, 1f, -initialY);
        ta2.setDuration(ANIM_DURATION);
        animations.addAnimation(ta2);

        // alpha animation
        AlphaAnimation fade_out = new AlphaAnimation(1.0f, 0.0f);
        fade_out.setDuration(ANIM_DURATION);
        animations.addAnimation(fade_out);

        // start animation
        animations.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The clone is only hidden, not removed, so each zoom-in leaves another hidden
                // view in the content.
                zoomedImage.setVisibility(View.GONE);
            }
        });

        zoomedImage.startAnimation(animations);
    }

    /**
     * zoom in the image
     */
    private void playZoomInAnim() {
        if(mTarget == null) {
            Log.e("ZoomImageView", "Be sure to set Target to a view !");

        } else {

            // Define the imageView in the big layout
            clone = new ImageView(getActivity());

            // Before the image is loaded the clone stays blank; onClick already blocks this case.
            if(imageLoaded) {
                // replace the clone drawable by the initial image
                clone.setImageDrawable(getDrawable());

                // change the scale type and the cache parameters to load the big image
                if(getUrlImageToReload() != null) {
                    // The larger image is loaded unscaled and uncached, replacing the copied
                    // drawable once it arrives.
                    MCasinoApplication.getImageLoader().displayImage(getUrlImageToReload(), clone,
                            new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE)
                                    .cacheInMemory(false).cacheOnDisc(false).build());
                }
            }
            clone.setAdjustViewBounds(true);
            clone.setBackgroundColor(getResources().getColor(R.color.white));
            clone.setOnClickListener(this);

            int contentViewTop =
                    getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            int[] targetLocation = new int[2];
            mTarget.getLocationOnScreen(targetLocation);

            // Integer division rounds down, so a target 1.5 times larger gives ratio 1 and no
            // visible scaling.
            ratio1 = mTarget.getWidth() / getWidth();
            ratio2 = mTarget.getHeight() / getHeight();

            float targetX = 0;
            float targetY = 0;

            // parameter for the ClonedView
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mTarget.getWidth(),
                    mTarget.getHeight());
            params.gravity = Gravity.TOP;
            // The height passed to the constructor is overridden so the clone fills the content
            // height.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // create the scale animation
            animations = new AnimationSet(false);

            ScaleAnimation scaleanimation =
                    new ScaleAnimation((float) 1.0 / ratio1, 1f, (float) 1.0 / ratio2, 1f);
            scaleanimation.setDuration(ANIM_DURATION);
            animations.addAnimation(scaleanimation);

            int[] sourceLocation = new int[2];
            getLocationOnScreen(sourceLocation);

            int initialX = getIntFromFloat(sourceLocation[0] - targetX);
            // The content view's top is subtracted because the clone is placed in content
            // coordinates while getLocationOnScreen includes the status and action bars.
            int initialY =
                    getIntFromFloat(sourceLocation[1] - contentViewTop - targetY);

            // translations animations
            TranslateAnimation animation = new TranslateAnimation(initialX, 1f, 1f, 1f);
            animation.setDuration(ANIM_DURATION);
            animations.addAnimation(animation);

            TranslateAnimation animation1 = new TranslateAnimation(1f, 1f, initialY, 1f);
            animation1.setDuration(ANIM_DURATION);
            animations.addAnimation(animation1);

            // alpha animation
            AlphaAnimation fade_in = new AlphaAnimation(0.0f, 1.0f);
            // The fade finishes in half the time, 250 ms, so the clone is opaque while it is still
            // growing.
            fade_in.setDuration(ANIM_DURATION / 2);
            animations.addAnimation(fade_in);

            // start animation
            clone.setAnimation(animations);
            animations.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // zoomIn is set only when the animation actually starts, so a tap before that
                    // starts another zoom-in.
                    zoomIn = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });

            getActivity().addContentView(clone, params);

        }
    }

    /**
     * Convert a float to an Integer
     * @param value - the float value to convert
     */
    private int getIntFromFloat(float value) {
        String val = String.valueOf(value);
        // Truncates toward zero by cutting the text at the dot, for example -12.7 gives -12; it
        // relies on String.valueOf always writing a dot, and a value printed in exponent form,
        // such as 1.0E7, gives 1.
        int newVal = Integer.valueOf(val.substring(0, val.indexOf(".")));
        return newVal;
    }

    /**
     * On click Action
     */
    @Override
    public void onClick(View v) {
        if (zoomIn) {
            zoomOut();
        } else {
            if(imageLoaded) {
                playZoomInAnim();
            }
        }
    }

    /**
     * return the target to scale clone view to
     */
    public View getmTarget() {
        return mTarget;
    }

    /**
     * set the zoom target to scale clone relative to
     */
    public void setmTarget(View target) {
        mTarget = target;
    }

    /**
     * return the image loading listener
     */
    public SimpleImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    /**
     * set the image loading listener
     * @param imageLoadingListener - to know when the big image is fully loaded
     */
    public void setImageLoadingListener(SimpleImageLoadingListener imageLoadingListener) {
        this.imageLoadingListener = imageLoadingListener;
    }

    /**
     * Check is the current image is zoomed or not
     */
    public boolean isZoomIn() {
        return zoomIn;
    }

    /**
     * set whether the current image is zoomed in
     */
    public void setZoomIn(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    // the new url of the big image
    private String mUrlImageToReload = null;

    /**
     * get the url to replace the current image with the big one
     */
    public String getUrlImageToReload() {
        return mUrlImageToReload;
    }

    /**
     * set the url to replace the current image with the big one
     */
    public void setUrlImageToReload(String urlImageToReload) {
        this.mUrlImageToReload = urlImageToReload;
    }

}
