/*
 * Shows a voucher as an inflated layout: its discount amount as formatted price text over an image
 * fetched by the shared image loader. A tap opens the voucher detail screen. Every constructor
 * ends in init, which inflates and binds only while the image view is unset. The click handler
 * reads mActivity and mVoucherData at click time, so both must be set by then.
 */
package fr.valtavik.mcasino.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.user.fid.VoucherDetailActivity;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Custom view that represent a voucher
 */
public class VoucherView extends RelativeLayout {

    // size of the small voucher image
    public static final int mWidth = 125;
    public static final int mHeight = 125;
    // imageLoader to display voucher image
    private ImageLoader imageLoader;
    // the TextView to display the voucher price
    private TextView mTextView;
    // the ImageView to display the voucher image
    private ImageView mImageView;
    // the voucher data associated to the view
    private Voucher mVoucherData;
    // the context
    private Activity mActivity;
    // the on click listener
    private OnClickListener listener;

    public VoucherView(Activity context, Voucher voucherData) {
        super(context);
        this.mVoucherData = voucherData;
        mActivity = context;
        listener = null;
        // This must be set before init runs, because init calls showVoucherData, which uses the
        // loader.
        imageLoader = MCasinoApplication.getImageLoader();
        init();
    }

    public VoucherView(Activity context, Voucher voucherData, OnClickListener listener) {
        this(context, voucherData);
        this.listener = listener;
        // The delegated constructor already ran init and set mImageView, so this call returns at
        // once.
        init();
    }

    /**
     * mActivity is never set here, so it stays null when inflating from XML.
     */
    public VoucherView(Context context, AttributeSet attrs) {
        super(context);
        // No voucher is set on this path, so the showVoucherData call inside init leaves the view
        // empty.
        init();
    }

    private void init() {
        // This guard makes repeated init calls harmless and stops the layout from being inflated
        // twice into this view.
        if (mImageView == null) {
            LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to true, the layout's children become children of this view,
            // which is why findViewById on this view finds them.
            factory.inflate(R.layout.view_voucher, this, true);
            mTextView = (TextView) findViewById(R.id.voucher_view_tv_price);
            mImageView = (ImageView) findViewById(R.id.voucher_view_iv);
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // capptain send event
                    if (mActivity instanceof HomeScreenActivity) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id_coupon", mVoucherData.getId());
                        CapptainAgent.getInstance(mActivity).sendEvent("click_home_coupons", bundle);
                    }

                    Intent i = new Intent(mActivity, VoucherDetailActivity.class);
                    try {
                        // The whole voucher travels as JSON under the Description extra. If
                        // serialization fails, the intent still starts with only the Id extra.
                        i.putExtra("Description", JsonUtils.serializeJson(mVoucherData));
                    } catch (ITException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("Id", mVoucherData.getId());
                    // The new-task flag is needed because the detail screen is started from the
                    // application context rather than from an activity.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mActivity.getApplicationContext().startActivity(i);
                }
            });
            showVoucherData();
        }
    }

    public void showVoucherData() {
        if (mVoucherData != null) {
            mTextView.setText(ToolBox.getFormattedPrice(mVoucherData.getDiscountAmount()));
            imageLoader.displayImage(mVoucherData.getImageUrl(), mImageView);
            // In the RelativeLayout, the price text is raised above the image so that the loaded
            // picture never covers it.
            mTextView.bringToFront();
        }
    }

    public Voucher getVoucherData() {
        return mVoucherData;
    }

    public void setVoucherData(Voucher mVoucherData) {
        // This is a reference comparison, so passing the same object again skips the redraw even
        // if its fields have changed.
        if (mVoucherData != this.mVoucherData) {
            this.mVoucherData = mVoucherData;
            showVoucherData();
        }
    }

    public OnClickListener getListener() {
        return listener;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void setImageView(ImageView imageView) {
        // These setters only swap the references. showVoucherData then writes into whichever views
        // are set at that time.
        this.mImageView = imageView;
    }

    public TextView getTextView() {
        return mTextView;
    }

    public void setTextView(TextView textView) {
        this.mTextView = textView;
    }

}
