/*
 * Feeds a list from one mixed list, where String entries become section headers and every other
 * entry is treated as a Voucher row. Voucher rows show a label, a price and an image. Tapping a
 * row opens a detail screen. The add button sends an AddVoucherRequest through the hosting
 * activity's SpiceManager. Each click stores the button and voucher in fields that
 * AddVoucherRequestListener reads on success: it marks the voucher activated and asks the
 * activity, as a VouchersContainer, to save and refresh. Header rows show a reset button while a
 * brand or category filter is active, so the hosting activity must be a CasinoFragmentActivity, a
 * VouchersContainer and, for reset, a VouchersActivity.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.backelite.stats.xiti.XitiTagger;
import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.fid.VoucherDetailActivity;
import fr.valtavik.mcasino.activity.user.fid.VouchersActivity;
import fr.valtavik.mcasino.model.user.AddVoucherResult;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.user.fid.AddVoucherRequest;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VoucherAdapter extends BaseAdapter {

    /** Type of row */
    public enum RowType {
        /**
         * The ordinals, 0 and 1, are the view types the list uses, so they must stay within 0 to
         * getViewTypeCount() - 1.
         */
        LIST_ITEM, HEADER_ITEM
    }

    /**
     * Static class HeaderViewHolder to improve performances
     *
     */
    static class HeaderViewHolder
    {
        TextView mTvLabel;
        ImageButton mIbReset;
    }

    /**
     * Static class VoucherViewHolder to improve performances
     *
     */
    static class VoucherViewHolder
    {
        TextView mTvLabel;
        TextView mTvPrice;
        ImageView mImageView;
        ImageButton mButtonAdd;
    }

    /**
     * Each add click replaces it with a new request for the clicked voucher.
     */
    private AddVoucherRequest mAddVoucherRequest;
    /**
     * Passed back to the hosting activity in saveUserAndRefresh after a voucher is added.
     */
    private LoyaltyCardInfo mSMiles;

    /**
     * Each element is either a String header or a Voucher. getView casts every non-String element
     * to Voucher.
     */
    private List<Object> vouchers = Collections.emptyList();
    private final Activity mActivity;
    private boolean isBrandFiltered = false;
    private boolean isCategoryFiltered = false;

    /**
     * Set on every add click and read in onRequestSuccess. If several clicks happen before a
     * response arrives, the success handler updates the most recent button and voucher.
     */
    private View lastViewClicked;
    private Voucher lastVoucherClicked;

    /**
     * Constructor
     *
     * @param context
     * @param vouchersList
     */
    public VoucherAdapter(final Activity context, final List<Object> vouchersList, final LoyaltyCardInfo smiles, boolean isBrandFiltered, boolean isCategoryFiltered)
    {
        // The caller's list is stored as is, so later changes to it show up in the adapter.
        this.vouchers = vouchersList;
        this.mActivity = context;
        this.mSMiles = smiles;
        this.isBrandFiltered = isBrandFiltered;
        this.isCategoryFiltered = isCategoryFiltered;
    }

    /**
     * Get the vouchers list
     *
     * @return the vouchers
     */
    public List<Object> getVouchers()
    {
        return vouchers;
    }

    /**
     * Set the vouchers list
     *
     * @param vouchers the vouchers to set
     */
    public void setVouchers(final List<Object> vouchers, boolean isBrandFiltered, boolean isCategoryFiltered)
    {
        // Only swaps the data and filter flags. The caller has to notify the list for the rows to
        // redraw.
        this.vouchers = vouchers;
        this.isBrandFiltered = isBrandFiltered;
        this.isCategoryFiltered = isCategoryFiltered;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount()
    {
        return vouchers.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(final int position)
    {
        return vouchers.get(position);
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(final int position)
    {
        // The position serves as the id, so ids follow positions rather than vouchers when the
        // list changes.
        return position;
    }


    /**
     * Get item row type
     */
    @Override
    public int getItemViewType(final int position)
    {
        // For the list ["Food", voucherA], position 0 gives HEADER_ITEM (1) and position 1 gives
        // LIST_ITEM (0).
        return vouchers.get(position) instanceof String ? RowType.HEADER_ITEM.ordinal() : RowType.LIST_ITEM.ordinal();
    }

    /**
     * Row type count
     */
    @Override
    public int getViewTypeCount()
    {
        // Returns 2, one view type for each layout inflated in getView.
        return RowType.values().length;
    }

    /**
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final int type = this.getItemViewType(position);

        // The list only recycles views of the same type, so the holder cast below matches the tag
        // set here.
        if (convertView == null)
        {

            final LayoutInflater vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(type == RowType.LIST_ITEM.ordinal())
            {
                // With a null root, the layout_ params on the XML root element are not applied to
                // the inflated row.
                convertView = vi.inflate(R.layout.listviewcell_voucher, null);

                final VoucherViewHolder viewHolder = new VoucherViewHolder();
                viewHolder.mTvLabel = (TextView) convertView.findViewById(R.id.voucher_view_tv_label);
                viewHolder.mTvPrice = (TextView) convertView.findViewById(R.id.voucher_view_tv_price);
                viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.voucher_view_iv);
                viewHolder.mButtonAdd = (ImageButton) convertView.findViewById(R.id.voucher_view_btn_add);
                convertView.setTag(viewHolder);
            }
            else
            {
                convertView = vi.inflate(R.layout.listviewcell_voucher_header, null);

                final HeaderViewHolder viewHolder = new HeaderViewHolder();
                viewHolder.mTvLabel = (TextView) convertView.findViewById(R.id.voucher_header_tv_label);
                viewHolder.mIbReset = (ImageButton) convertView.findViewById(R.id.voucher_header_btn_reset);
                convertView.setTag(viewHolder);
            }
        }

        if (type == RowType.LIST_ITEM.ordinal())
        {

            final Voucher mVoucherData = (Voucher) getItem(position);

            final VoucherViewHolder viewHolder = (VoucherViewHolder) convertView.getTag();

            // The click listener below replaces this tag with the voucher.
            viewHolder.mButtonAdd.setTag(viewHolder);
            // The listener is set again on every bind so that it captures this row's voucher and
            // not the one a recycled view last showed.
            viewHolder.mButtonAdd.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    lastViewClicked = v;
                    lastVoucherClicked = mVoucherData;
                    v.setTag(mVoucherData);
                    // The dialog covers the asynchronous request; onRequestFailure dismisses it.
                    MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(mActivity);
                    mAddVoucherRequest = new AddVoucherRequest(mVoucherData);

                    ((CasinoFragmentActivity) mActivity).getSpiceManager().execute(mAddVoucherRequest, new AddVoucherRequestListener());
                }
            });
            if(mVoucherData != null)
            {
                // Both states set enabled and the icon explicitly, so a recycled button never
                // keeps the previous voucher's state.
                if(!mVoucherData.getIsActivated())
                {
                    viewHolder.mButtonAdd.setEnabled(true);
                    viewHolder.mButtonAdd.setImageResource(R.drawable.coupon_plus);
                }
                else if(mVoucherData.getIsActivated())
                {
                    viewHolder.mButtonAdd.setEnabled(false);
                    viewHolder.mButtonAdd.setImageResource(R.drawable.coupon_check);
                }
            }



            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The detail screen gets the voucher as JSON under "Description" and its id
                    // under "Id". If serialization throws, the stack trace is printed and the
                    // screen starts with the id only.
                    final Intent intent = new Intent(mActivity, VoucherDetailActivity.class);
                    try {
                        intent.putExtra("Description", JsonUtils.serializeJson(mVoucherData));
                    } catch (ITException e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("Id", mVoucherData.getId());
                    mActivity.startActivity(intent);
                }
            });

            // The voucher label is parsed as HTML before display.
            viewHolder.mTvLabel.setText(Html.fromHtml(mVoucherData.getLabel()));

            viewHolder.mTvPrice.setText(ToolBox.getFormattedPrice(mVoucherData.getDiscountAmount()));
            // The placeholder is shown first so a recycled row doesn't keep the previous image
            // while the image loader fetches this URL.
            viewHolder.mImageView.setImageResource(R.drawable.no_picture);
            MCasinoApplication.getImageLoader().displayImage(mVoucherData.getImageUrl(), viewHolder.mImageView);

        }
        else
        {

            final String stringHeader = (String) getItem(position);

            final HeaderViewHolder viewHolder = (HeaderViewHolder) convertView.getTag();
            // Upper-cased with the French locale whatever the device's locale.
            viewHolder.mTvLabel.setText(stringHeader.toUpperCase(Locale.FRANCE));

            // The header turns orange and shows the reset button only when the activity is still
            // running and a brand or category filter is active.
            if(mActivity != null && !mActivity.isFinishing() && (isBrandFiltered || isCategoryFiltered))
            {
                viewHolder.mTvLabel.setTextColor(mActivity.getResources().getColor(R.color.casino_orange));

                viewHolder.mIbReset.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        VouchersActivity vActivity = (VouchersActivity) mActivity;

                        // Filter index 0 is set before the refresh so the refreshed fragments use
                        // it.
                        vActivity.setFilterIndex(0);
                        vActivity.refreshFragmentsWithFilter();
                    }
                });

                viewHolder.mIbReset.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }


    /**
     * Runs the outcome of an add request and uses the adapter's activity and last-click fields.
     */
    public class AddVoucherRequestListener implements RequestListener<AddVoucherResult>
    {

        @Override
        public void onRequestFailure(SpiceException spiceException)
        {
            MCasinoApplication.unShowWaitingDialog();

            // No network maps to error code 99, and a CasinoWsError cause maps to its own code.
            // Any other failure only dismisses the waiting dialog.
            if (spiceException instanceof NoNetworkException)
            {
                ToolBox.displayStandardErrors(mActivity, 99, null);
            }
            else if (spiceException.getCause() instanceof CasinoWsError)
            {
                ToolBox.displayStandardErrors(mActivity, ((CasinoWsError)spiceException.getCause()).getCode(), null);
            }
        }

        @Override
        public void onRequestSuccess(AddVoucherResult addVoucherResult)
        {
            // After the analytics tag, the clicked button is disabled and given the check icon,
            // the same state getView shows for an activated voucher.
            XitiTagger.getInstance().tagPage("smiles::loyalty_couponAdded");
            lastViewClicked.setEnabled(false);
            ((ImageButton)lastViewClicked).setImageResource(R.drawable.coupon_check);
            Voucher voucher = lastVoucherClicked;
            // lastVoucherClicked is the same object held in the vouchers list, so later binds of
            // that row also show it as activated.
            voucher.setIsActivated(true);
            ((VouchersContainer)mActivity).saveUserAndRefresh(mSMiles);
        }
    }


    /**
     * The hosting activity implements this; onRequestSuccess casts mActivity to it to save the
     * loyalty info and refresh.
     */
    public interface VouchersContainer
    {
        void saveUserAndRefresh(LoyaltyCardInfo smiles);
    }

}
