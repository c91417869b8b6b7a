/*
 * Shows one voucher's details and lets the user add it to their loyalty card. The voucher comes
 * from the constructor, or from the JSON in the activity intent's "Description" extra in
 * onActivityCreated. If it is still null in onStart, the card is loaded and the voucher whose id
 * matches the intent's "Id" extra is picked from it. Adding goes through AddVoucherRequestListener
 * and then SMilesSavedRequestListener, which disables the add button. Each of these flows opens a
 * waiting dialog that its listeners dismiss. A back press first zooms the photo out before the
 * activity may handle it.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.backelite.stats.xiti.XitiTagger;
import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.listener.FoundSMilesRequestListener;
import fr.valtavik.mcasino.listener.OnBackPressedListener;
import fr.valtavik.mcasino.model.user.AddVoucherResult;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.Voucher;
import fr.valtavik.mcasino.request.user.fid.AddVoucherRequest;
import fr.valtavik.mcasino.request.user.fid.SmilesRequest;
import fr.valtavik.mcasino.ui.imageview.ZoomImageView;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * The voucher-taking constructor triggers this lint warning; a fragment recreated by the system
 * goes through the empty constructor, so mVoucher is then only recovered from the intent or from
 * the card.
 */
@SuppressLint("ValidFragment")
public class VoucherDetailFragment extends CasinoFragment implements View.OnClickListener, OnBackPressedListener {

	/**
	 * Stays null until the constructor, the intent JSON or the loaded card provides it;
	 * showVoucherInfo and the legal and share click branches check for that.
	 */
	private Voucher mVoucher;

	private ZoomImageView mImageView;
	private TextView mTvLabel;
	private TextView mTvBrand;
	private TextView mTvDiscountAmount;
	private TextView mTvDate;
	private TextView mTvDesc;
	private TextView mTvAdd;
	private Button mBtnHowItWorks;
	private Button mBtnLegal;
    private Button mBtnShare;

	/**
	 * requests
	 */
	private SmilesRequest mSmilesRequest;
	private AddVoucherRequest mAddVoucherRequest;
	/**
	 * Set to true when the card was loaded while no smiles card is stored, so showVoucherInfo
	 * keeps the add button enabled even for a voucher flagged as activated.
	 */
	boolean isDefault =false;
	/**
	 * Card loaded in onStart; it stays null when the voucher came from the constructor or the
	 * intent, which decides whether adding re-reads the card or caches this one.
	 */
	private LoyaltyCardInfo mSMiles;

	/**
	 * Default constructor
	 */
	public VoucherDetailFragment() {
	}

	/**
	 * @param voucher the voucher to display
	 */
	public VoucherDetailFragment(Voucher voucher) {

		mVoucher = voucher;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Coupon_detail";

        // Built once and reused by every onStart that still has no voucher.
        mSmilesRequest = new SmilesRequest();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The intent JSON takes priority over a voucher given to the constructor; a
		// deserialization failure only prints the stack trace and keeps the previous value.
		Intent parentIntent = getActivity().getIntent();
		String voucherInfo = parentIntent.getStringExtra("Description");
		if (voucherInfo != null) {
			try {
				mVoucher = JsonUtils.deserializeJson(voucherInfo, Voucher.class);
			} catch (ITException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Add the displayed voucher to the user's card.
	 */
	public void addVoucherToMyCard() {
		// Dismissed by AddVoucherRequestListener on failure, or by SMilesSavedRequestListener once
		// the card has been refreshed or cached.
		MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());
		// Add voucher to my vouchers cards for the webservice
		mAddVoucherRequest = new AddVoucherRequest(mVoucher);
		((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(mAddVoucherRequest,
				new AddVoucherRequestListener());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated without a parent, so its root layout params are not taken from
		// the container.
		View fragmentView = inflater.inflate(R.layout.fragment_fidelity_vouchers_detail, null);

		// set view
		mImageView = (ZoomImageView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_iv_photo);
		mTvLabel = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_tv_label);
		mTvBrand = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_tv_brand);
		mTvDiscountAmount = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_tv_discount_amount);
		mTvDate = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_tv_date);
		mTvDesc = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_tv_desc);
		mTvAdd = (TextView) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_btn_add);
		mBtnHowItWorks = (Button) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_btn_help);
		mBtnLegal = (Button) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_btn_legal);
        mBtnShare = (Button) fragmentView.findViewById(R.id.fidelity_voucher_detail_fmt_btn_share);

		// All four views share onClick, which tells them apart by identity.
		mTvAdd.setOnClickListener(this);
		mBtnHowItWorks.setOnClickListener(this);
		mBtnLegal.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// With no voucher yet, the card is read from the cache under the account key; the 14400000
		// ms limit is 4 hours, after which it is reloaded from the network, and the listener then
		// picks the voucher by id.
		if (mVoucher == null) {
			MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

			((CasinoFragmentActivity) getActivity()).getSpiceManager().getFromCacheAndLoadFromNetworkIfExpired(
					mSmilesRequest, SmilesRequest.getCacheKeyWithAccount(), 14400000L,
					new SMilesRequestListener());
		} else {
			showVoucherInfo();
		}
	}

	/**
	 * Show the voucher info
	 */
	private void showVoucherInfo() {

		if (mVoucher != null) {
			// If voucher is already added
			if (mVoucher.getIsActivated() && !isDefault) {
				mTvAdd.setEnabled(false);
				mTvAdd.setText(R.string.voucher_details_btn_added);
			}

			// set the values
			mTvLabel.setText(mVoucher.getLabel());
			mTvDiscountAmount.setText(ToolBox.getFormattedPrice(mVoucher.getDiscountAmount()));
			// The placeholder string is filled with the publication start and end dates, each
			// reformatted by ToolBox from its reversed form.
			mTvDate.setText(getString(R.string.voucher_details_placeholder_date,
					ToolBox.getFormattedDateFromReversedDate(mVoucher.getPublicationStartDate()),
					ToolBox.getFormattedDateFromReversedDate(mVoucher.getPublicationEndDate())));
			mTvBrand.setText(mVoucher.getBrand());
			mTvDesc.setText(mVoucher.getDescription());

			// Hide the condition
			if (!ToolBox.isNotNullOrEmpty(mVoucher.getConditions())) {
				mBtnLegal.setVisibility(View.GONE);
			}

			// The view is useful to zoom by clicking on it
			mImageView.setmTarget(getView());

			// The URL is kept on the image view for reloading before the image loader fills it.
			mImageView.setUrlImageToReload(mVoucher.getImageUrl());
			MCasinoApplication.getImageLoader().displayImage(mVoucher.getImageUrl(), mImageView,
					mImageView.getImageLoadingListener());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTvAdd) {
			// Adding needs a stored smiles card; otherwise an alert offers "later" (no action) or
			// a login that opens FidelityActivity.
			if (PreferenceHelper.checkSmilesCardIsStored())
				addVoucherToMyCard();
			else {
				AlertDialog alert = new AlertDialog.Builder(getActivity())
						.setMessage(R.string.vouchers_alert_login_first).setNegativeButton(R.string.button_later, null)
						.setPositiveButton(R.string.alert_button_login, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								((CasinoFragmentActivity) getActivity()).startActivityWithLoginSmiles(new Intent(
										getApplicationContext(), FidelityActivity.class));
							}
						}).create();

				alert.show();
			}
		} else if (v == mBtnHowItWorks) {
			((CasinoFragmentActivity) getActivity()).setFragment(new HowDoesWorksFragment(), true);
		} else if (v == mBtnLegal) {
			// The conditions are inserted as HTML into a page that links two stylesheets by
			// relative path, then shown in a web view fragment.
			if (mVoucher != null && ToolBox.isNotNullOrEmpty(mVoucher.getConditions())) {
				// Display conditions in a web view
				CasinoWebViewFragment webViewFragment = new CasinoWebViewFragment();
				webViewFragment.mCapptainFragmentName = "Coupon_disclaimer";
				webViewFragment.setTitle(getString(R.string.voucher_details_mentions_legales));


                webViewFragment.setHtmlContent("<HTML><HEAD>"+
                        "<LINK href=\"css-fonts/reset.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                                "<LINK href=\"css-fonts/style_legal_voucher.css\" type=\"text/css\" rel=\"stylesheet\"/>" +
                                "</HEAD><body>" + mVoucher.getConditions() + "</body></HTML>", true);
                ((CasinoFragmentActivity) getActivity()).setFragment(webViewFragment, true);
			}
		} else if (v == mBtnShare && mVoucher != null) {
            // An analytics event records the voucher id, brand and discount amount before the
            // share chooser opens.
            Bundle bundle = new Bundle();
            bundle.putInt("coupon_id", mVoucher.getId());
            bundle.putString("Brand_name", mVoucher.getBrand());
            bundle.putDouble("montant_reduction", mVoucher.getDiscountAmount());
            CapptainAgent.getInstance(getActivity()).sendEvent("share_coupon", bundle);

            // The shared text is built from the price and the label; the subject and chooser title
            // are fixed strings.
            String shareBody = getString(R.string.voucher_share_text, ToolBox.getPrice(mVoucher.getDiscountAmount()),
                    mVoucher.getLabel());
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Coupon de reduction Casino");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Partager via"));
        }
	}

	@Override
	public boolean onBackPressed() {
		boolean backPressed = false;
		// The back press is consumed only to zoom out a zoomed image; returning false lets the
		// activity handle a normal back press.
		if (mImageView.isZoomIn()) {
			mImageView.zoomOut();
			backPressed = true;
		}
		return backPressed;
	}


	/**
	 * Request listener executed when the smiles card has been loaded
	 */
	public final class SMilesRequestListener extends FoundSMilesRequestListener {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// The parent listener is given the fragment's current activity before its failure
			// handling runs.
			mActivity = VoucherDetailFragment.this.getActivity();
			super.onRequestFailure(spiceException);
		}


		@Override
		public void onRequestSuccess(LoyaltyCardInfo smiles) {
			super.onRequestSuccess(smiles);
			// With no stored card, isDefault keeps activation flags from this card from disabling
			// the add button.
			if(!PreferenceHelper.checkSmilesCardIsStored())
				isDefault = true;
			mSMiles = smiles;
			
			// A missing extra gives -1, which matches no voucher unless one has that id; mVoucher
			// then stays null and showVoucherInfo shows nothing.
			int voucherID = VoucherDetailFragment.this.getActivity().getIntent().getIntExtra("Id", -1);
			
			
			// The loop stops at the first voucher whose id matches.
			if (smiles != null && smiles.getVouchers().size() > 0) {
				for (Voucher v : smiles.getVouchers()) {
					if (v.getId() == voucherID) {
						mVoucher = v;
						break;
					}
				}
			}	


			MCasinoApplication.unShowWaitingDialog();

			showVoucherInfo();
		}
		
		
	}
	
	
	/**
	 * Request listener executed when the voucher has been added to the my cards list
	 */
	public final class AddVoucherRequestListener implements RequestListener<AddVoucherResult> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			// Failure only dismisses the waiting dialog, leaving the add button enabled so the
			// user can try again.
			MCasinoApplication.unShowWaitingDialog();
		}

		@Override
		public void onRequestSuccess(AddVoucherResult voucherResult) {
			// XiTi tag
			XitiTagger.getInstance().tagPage("smiles::loyalty_couponAdded");
			
			// Update capptain profile
			AddVoucherRequest.updateCapptain(mVoucher, getActivity());

			// The voucher has been added
			mVoucher.setIsActivated(true);

			// Save the smile card to update the voucher card; opened with the voucher alone, the
			// card was not loaded: it is read again, with the voucher on it, into the cache
			if (mSMiles == null) {
				((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(new SmilesRequest(),
						SmilesRequest.getCacheKeyWithAccount(), DurationInMillis.ALWAYS_EXPIRED, new SMilesSavedRequestListener());
			} else {
				((CasinoFragmentActivity) getActivity()).getSpiceManager().putInCache(LoyaltyCardInfo.class,
						SmilesRequest.getCacheKeyWithAccount(), mSMiles, new SMilesSavedRequestListener());
			}
		}
	}


	/**
	 * Request listener executed when the smiles card has been saved in the cache
	 */
	public final class SMilesSavedRequestListener implements RequestListener<LoyaltyCardInfo> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {	
			MCasinoApplication.unShowWaitingDialog();
			// The failure is logged with the parent's tag after dismissing the dialog.
			Log.e(CasinoFragment.TAG, spiceException.getLocalizedMessage());
		}

		@Override
		public void onRequestSuccess(LoyaltyCardInfo result) {
			MCasinoApplication.unShowWaitingDialog();
			// Same disabled "added" state that showVoucherInfo sets for an activated voucher,
			// followed by a confirmation alert.
			mTvAdd.setEnabled(false);
			mTvAdd.setText(R.string.voucher_details_btn_added);
			ToolBox.displayAlert(VoucherDetailFragment.this.getActivity(), R.string.information, R.string.ajout_coupon_message);
			
		}
	}

	

}
