/*
 * Shows one product's name and final price, then builds an optional promotion banner and up to
 * three extra buttons from the product's detail map. A banner_type of "0" means an image loaded by
 * ImageLoader2, and any other value means text on a coloured background, with colours parsed by
 * PatchUtils.parseRgb. The dialog is its own image-load callback, and the onNoUrl and onInvalidUrl
 * callbacks hide the banner. Button listeners reach the dialog, product and progress callback
 * through the static accessors. When the detail map has no button entries, the button row is
 * hidden and a PromotionCountDownTimer is started instead.
 */
package com.jalverex.casino.selfscan.subviews;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;

import java.security.InvalidParameterException;
import java.text.DecimalFormat;
import java.util.Map;

import jalverex.casinoselfscanningframework.PatchUtils;
import jalverex.casinoselfscanningframework.DetailInfo;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.ImageLoadCallback;
import jalverex.casinoselfscanningframework.ImageLoader2;
import jalverex.casinoselfscanningframework.ProgressCallback;
import jalverex.casinoselfscanningframework.PromotionAddOneListener;
import jalverex.casinoselfscanningframework.PromotionAddThreeListener;
import jalverex.casinoselfscanningframework.PromotionAddTwoListener;
import jalverex.casinoselfscanningframework.PromotionCancelListener;
import jalverex.casinoselfscanningframework.PromotionCountDownTimer;

/**
 * This class represents all popup component in application promotion zone.
 */
public class PopUpPromotion extends AlertDialog implements ImageLoadCallback {

	private TextView productNameView;
	private TextView priceView;
	private TextView promoTextView;
	private ImageView promoBgView;
	private Button cancelButton;
	private LinearLayout buttonsLayout;
	private Context context;
	private Product product;
	private ProgressCallback listener;
	private RelativeLayout promoLayout;
	/**
	 * The same object as this, exposed as an AlertDialog to listeners through getDialog.
	 */
	private AlertDialog dialog = this;
	private final String logTag = PopUpPromotion.class.getName();

    /**
     * Constructor.
     */
	public PopUpPromotion(Context context, Product product,ProgressCallback listener) {
		super(context);
		this.context = context;
		this.product = product;
		this.listener = listener;
		
		// The fields are assigned first, then a null product or listener makes the constructor
		// throw InvalidParameterException.
		if (product == null || listener == null || context == null) {
			
			throw new InvalidParameterException();
		}
	}	

	// Accessors used by the button listeners.
	public static AlertDialog getDialog(PopUpPromotion promotion) {
		return promotion.dialog;
	}

	public static ProgressCallback getListener(PopUpPromotion promotion) {
		return promotion.listener;
	}

	public static Product getProduct(PopUpPromotion promotion) {
		return promotion.product;
	}

    /**
     * This function initialize user interface components.
     */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Every id is resolved by name against the application package name, so the layout must
	    // contain all the views fetched below, including the three extra button ids used in
	    // setupExtraButtons.
	    setContentView(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"layout","kns_popup_promotion"));
	    this.productNameView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_product_name_tv"));
	    this.priceView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_product_price_tv"));
	    this.promoTextView = (TextView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_promo_text_tv"));
	    this.promoBgView = (ImageView) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_promo_bg_iv"));
	    this.cancelButton = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_cancel_bt"));
	    this.buttonsLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_buttons_layout"));
	    this.promoLayout = (RelativeLayout) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_promo_layout"));
	    this.productNameView.setText(product.getName());
	    // The pattern keeps at least one integer digit and exactly two decimals, so 3.5 prints
	    // "3.50" and 0.4 prints "0.40"; a space and the euro sign are appended.
	    DecimalFormat decimalFormat = new DecimalFormat("#############################0.00");
	    this.priceView.setText(decimalFormat.format(product.getFinalPrice()) + " €"); 
	    
	    // Cancel is wired before any banner check, so it has a listener on every path.
	    cancelButton.setOnClickListener(new PromotionCancelListener(this));
	    // A missing detail map means no promotion, and hideBanner removes both the banner and the
	    // button row.
	    if (this.product == null || this.getContext() == null || this.product.getDetailMap() == null) { // pas de promo
	    	
	    	hideBanner();	
		} else {
			
			Map<String, DetailInfo> detailMap = this.product.getDetailMap();
			
			if (!detailMap.containsKey("banner_type")) { // pas de promo
				
				hideBanner();
			} else {

				// The background view is made visible before branching: "0" selects the image
				// banner, and any other banner_type value selects the text banner.
				promoBgView.setVisibility(View.VISIBLE);

				if (detailMap.get("banner_type").value.equals("0")) {
					Log.i(logTag, "La promotion est sous forme d'une image");
					// The text view is hidden so only the image shows; load problems come back
					// through the callback methods of this dialog.
					if (detailMap.containsKey("banner_image")) {
						promoTextView.setVisibility(View.INVISIBLE);
						ImageLoader2 imLoader = new ImageLoader2();
						imLoader.loadImage(getContext(), detailMap.get("banner_image").value, promoBgView,
								true, GlobalConfig.imagesDirectory, this, 10485760L);
					} else {
						hideBanner();
					}
				} else { // text  display
					Log.i(logTag, "La promotion est sous forme d'une image en bg et d'un texte");
					// If any of the three text keys is missing, nothing further changes, and the
					// background view stays visible with the text view in its layout state.
					if (!detailMap.containsKey("banner_text_color") ||
							!detailMap.containsKey("banner_text_value") ||
							!detailMap.containsKey("banner_background")) { // pas de promo
					} else {
						promoTextView.setVisibility(View.VISIBLE);
						Map<String, Integer> bannerBackground = PatchUtils.parseRgb(detailMap.get("banner_background").value);
						Map<String, Integer> bannerColor = PatchUtils.parseRgb(detailMap.get("banner_text_color").value);

						if (this.product.getExtraDetails() != null) {

							// The template's "%@" is replaced by extraDetails parsed as an
							// integer, which throws NumberFormatException if it is not numeric. If
							// the template contains a euro sign, the number is divided by 100
							// first: 250 with "Save %@ €" gives "Save 2.50 €". Without a euro sign
							// the raw "250" is inserted.
							int price = Integer.parseInt(this.product.getExtraDetails());
							String textToModify = detailMap.get("banner_text_value").value;
							String text;
							if (textToModify.contains("€")) {
								
								DecimalFormat decimalFormat2 = new DecimalFormat("#############################0.00");
								text = textToModify.replace("%@",decimalFormat2.format(price/100.0f));
							} else {
								
								String i = String.valueOf(price);
								text = textToModify.replace("%@",i);
							}

							promoTextView.setText(text);	
						} else {

							promoTextView.setText(detailMap.get("banner_text_value").value);		

						}

						// parseRgb can return null, so colours are applied only when parsed; the
						// map is read by the keys RED, GREEN and BLUE.
						if (bannerColor != null) {

							promoTextView.setTextColor(Color.rgb(bannerColor.get("RED"), bannerColor.get("GREEN"), bannerColor.get("BLUE")));
						}

						if (bannerBackground != null) {

							promoBgView.setBackgroundColor(Color.rgb(bannerBackground.get("RED"), bannerBackground.get("GREEN"), bannerBackground.get("BLUE")));
						}
					}
				}
			}
		}
	    // Runs last. hideBanner has already set buttonsLayout to GONE and setupExtraButtons never
	    // makes it visible again, so a hidden banner also leaves the extra buttons hidden.
	    setupExtraButtons();
	}
	
    /**
     * This function export extra buttons to application UI.
     */
	private void setupExtraButtons() {
		
		if (product.getDetailMap() != null) {
		Map<String, DetailInfo> detailMap = product.getDetailMap();
		
			// Extra buttons are handled only if at least one button_N_type key exists for N from 1
			// to 3.
			if (detailMap.containsKey("button_1_type") || detailMap.containsKey("button_2_type") || detailMap.containsKey("button_3_type")) {
				
				// i selects both the key prefix, such as "button_2", and the matching layout
				// button with its listener; the listener is attached even when the button is
				// hidden afterwards.
				for (int i = 1; i <= 3; i++) {
					
					String buttonName = "button_" + i;
					Button button = null;
					switch (i) {
						case 1:
							button = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_plus_one_bt"));
							button.setOnClickListener(new PromotionAddOneListener(this));
							break;
							
						case 2:
							button = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_plus_two_bt"));
							button.setOnClickListener(new PromotionAddTwoListener(this));
							break;
							
						case 3:
							button = (Button) this.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(),"id","ui_plus_three_bt"));
							button.setOnClickListener(new PromotionAddThreeListener(this));
							break;
						default:
							break;
					}
					
					// The rules per button mirror the banner rules: type "0" means an image, and
					// any other type means text with colours.
					if (detailMap.containsKey(buttonName+"_type")) {
						
						if (detailMap.get(buttonName + "_type").value.equals("0")) {
							
							if (detailMap.containsKey(buttonName + "_image")) {
								
								ImageLoader2 loader = new ImageLoader2();
								ImageLoadCallback listener = this; 

								// The image is loaded into promoBgView with this dialog as the
								// callback, so a bad URL hides the banner through onNoUrl or
								// onInvalidUrl.
								loader.loadImage(getContext(), detailMap.get(buttonName + "_image").value, promoBgView, true, GlobalConfig.imagesDirectory, listener, 10485760L);
							} else {

								// A button of image type with no _image key hides the whole banner
								// and button row.
								hideBanner();
							}
						} else {
							
							// If any of the three text keys is missing, the button keeps the text
							// and colours set by the layout.
							if (!detailMap.containsKey(buttonName + "_text_value") ||
									!detailMap.containsKey(buttonName + "_text_color") ||
									!detailMap.containsKey(buttonName + "_background")) { // pas de promo
							} else {
								
								Map<String, Integer> bannerBackground = PatchUtils.parseRgb(detailMap.get(buttonName + "_background").value);
								Map<String, Integer> bannerColor = PatchUtils.parseRgb(detailMap.get(buttonName + "_text_color").value);
								
								button.setText(detailMap.get(buttonName + "_text_value").value);		
								
								if (bannerColor != null) {
									
									button.setTextColor(Color.rgb(bannerColor.get("RED"), bannerColor.get("GREEN"), bannerColor.get("BLUE")));
								}
								
								if (bannerBackground != null) {
									
									button.setBackgroundColor(Color.rgb(bannerBackground.get("RED"), bannerBackground.get("GREEN"), bannerBackground.get("BLUE")));
								}
							}
						}
					} else {
						// A button with no _type key of its own is removed from the layout.
						button.setVisibility(View.GONE);
					}
				} 
			} else {
				
				// With no button entries at all, cancel and the whole row disappear and a
				// PromotionCountDownTimer is started with this dialog and the values 1000 and
				// 1000.
				this.cancelButton.setVisibility(View.GONE);
				this.buttonsLayout.setVisibility(View.GONE);
				
				new PromotionCountDownTimer(this, 1000, 1000).start();
			}  
		} else {

			// A null detail map hides the row here, and onCreate has already hidden the banner for
			// the same case.
			this.buttonsLayout.setVisibility(View.GONE);
		}
	}

	/**
     * This function hide banner when error occur.
     */
	private void hideBanner() {

		// Used both while building the dialog and from the image-load callbacks when a URL cannot
		// be used.
		this.buttonsLayout.setVisibility(View.GONE);			
		this.promoLayout.setVisibility(View.GONE);
	}
	/**
     * Image Loader call back.
     */
	@Override
	public final void onNoUrl() {
		
		Log.e("getPromoImage", "badURL entered");
		hideBanner();
	}

	/**
     * Image Loader call back.
     */
	@Override
	public final void onLowSpace(long usableSpace) {
		
		// Only logs; the banner stays visible.
		Log.e("getPromoImage", "impossibleToSaveMediaInCacheDirectory : " + usableSpace);
	}
	/**
     * Image Loader call back.
     */
	@Override
	public final void onError(Exception ioException) {

		// Only logs; the banner stays visible.
		Log.e("getPromoImage", "impossibleToSaveImageInCacheDirectory : " + ioException);
	}

	/**
     * Image Loader call back.
     */
	@Override
	public final void onInvalidUrl(String savePath) {
		
		// An unusable URL hides the banner and the button row, just as onNoUrl does.
		Log.e("getPromoImage", "badURL entered : " + savePath);
		hideBanner();
	}

	/**
     * Image Loader call back.
     */
	@Override
	public final void onSuccess() {
		
		// Nothing else is needed, since the loader has already filled promoBgView.
		Log.d("getPromoImage", "imageLoadedFromURL");
	}

	/**
     * Image Loader call back.
     */
	@Override
	public final void onCacheError(String dir) {
		
		Log.e("getPromoImage", "impossibleToCreateCacheDirectory : " + dir);
	}
	
}
