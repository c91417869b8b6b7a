/*
 * Shows one catalog product. onCreate sends a RoboSpice ProductDetailsRequest, and
 * ProductDetailsRequestListener passes the result to productObtained. That method binds the
 * picture, promo, name, price, stock, brand, complementary sections and nutrition table into the
 * views created in onCreateView, using the imageLoader set in onActivityCreated. mProduct, set by
 * productObtained, is shared by the binding methods, the favorite checkbox listener, the quantity
 * picker, refresh and the tracking call. isFavAvailable gates the checkbox listener so that
 * checkbox states set by code send no add or remove favorite requests. The refreshWithProduct
 * overloads reuse the same instance to load another product and reset the title.
 */
package fr.valtavik.mcasino.fragment.mcommerce.catalog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.OnBackPressedListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.product.ProductDetailsListArray;
import fr.valtavik.mcasino.model.product.ProductFull;
import fr.valtavik.mcasino.model.product.ProductShort;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.catalog.ProductDetailsRequest;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.ui.imageview.ZoomImageView;
import fr.valtavik.mcasino.ui.layout.ExpendableView;
import fr.valtavik.mcasino.ui.layout.QuantityPicker;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ProductNewConverter;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandlerDetach;
import fr.valtavik.mcasino.webservice.ProfilesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A fragment showing the details of a single product.
 */
public class ProductDetailsFragment extends CasinoFragment implements OnBackPressedListener {

    /**
     * Extra key set to true in the activity result each time updateProduct changes the basket, so
     * the calling activity can tell that the basket was modified.
     */
    public static final String EXTRA_BASKET_CHANGED = "basketchanged";
    /**
     * Favorite star. It starts hidden and productObtained makes it visible only when
     * MCasinoApplication.isMCC() is true; otherwise it is made INVISIBLE, which keeps its space in
     * the layout.
     */
    private CheckBox mCheckboxFav; // mcc
    private TextView tvTitle;
    private ZoomImageView mIvProductPicture;
    private ImageView mIvPromo;
    private TextView mTvBrand;
    private TextView mTvLibelle;
    private TextView mTvPrice;
    private QuantityPicker mQuantityPicker;
    private LinearLayout mLlComplementaryDataLayout;
    private TextView mTvProductNotAvailable;
    public static String TAG = ProductDetailsFragment.class.getSimpleName();
    /**
     * Product identifier or URL passed to ProductDetailsRequest together with isGuid and
     * isSparkowUrl; fetchProduct sends nothing while it is null or empty.
     */
    private String mProductID = null;
    /**
     * Forwarded to the request with mProductID. The search-term factory and both refresh overloads
     * leave it unchanged, so it stays false unless a factory set it.
     */
    private boolean isGuid = false;
    /**
     * Last known user. setProductData reads it from PreferenceHelper, and the favorite add and
     * remove callbacks replace it with the user the service returns.
     */
    private User curUser;
    /**
     * Sent as "category" metadata in startCapptainActivity and passed to ProductNewConverter when
     * the product is converted for the basket.
     */
    private String mCategoryId;
    /**
     * When non-null it becomes the upper-cased title, and it takes priority over mSearchTerm in
     * resetViewState.
     */
    private String mCategoryLabel;
    /**
     * Product on screen. It stays null until productObtained runs with the fragment's activity
     * still current.
     */
    private ProductFull mProduct;

    /**
     * Background container of the whole content. onCreateView hides it, productObtained reveals
     * it, and bindBaseData finds the same view again to use as the zoom target of the picture.
     */
    private View maxiView;
    /**
     * Search term formatted into the title when no category label is set.
     */
    private String mSearchTerm;
    private ImageLoader imageLoader;
    private String mPhotoUrl;
    /**
     * Forwarded to ProductDetailsRequest. The search-term factory sets it to true, and the
     * two-argument factory also passes true.
     */
    private boolean isSparkowUrl;
    private ImageButton mIbBack;
    
    /**
     * Root view from onCreateView. Later lookups of the product image and the unit price text go
     * through it, so those calls need onCreateView to have run first.
     */
    private View mView = null;
    
    /**
     * While false, the favorite checkbox listener sends nothing. setProductList sets it to false
     * around its own setChecked call and back to true afterwards. Until setProductList has run at
     * least once, user taps on the star send no request either.
     */
    boolean isFavAvailable = false;
    
    /**
     * Delegates to the full factory with isSparkowURL true and no category id or label, so the
     * title stays hidden unless a search term is set later.
     */
    public static ProductDetailsFragment newInstance(String productID, boolean isGuid) {
    	return newInstance(productID, isGuid, true, null, null);
    }
    
    /**
     * Factory for a product reached through a search. The search term becomes the title,
     * isSparkowUrl is true, isGuid stays false and no category is kept, so tracking sends a null
     * category.
     */
    public static ProductDetailsFragment newInstance(String productID, String searchTerm) {
    	ProductDetailsFragment pdf = new ProductDetailsFragment();
        pdf.mProductID = productID;
        pdf.mSearchTerm = searchTerm;
        pdf.isSparkowUrl = true;
    	return pdf;
    }
    
    /**
     * The values are stored in fields of the new instance, not in an arguments Bundle. The log
     * line prints an empty string in place of a null category id or label.
     */
    public static ProductDetailsFragment newInstance(String productURL, boolean isGuid, boolean isSparkowURL, String categoryId, String categoryLabel) {
    	Log.v(TAG, "newInstance, productUrl: " + productURL + ", categoryId: " + (categoryId == null ? "" : categoryId) + ", categoryLabel: " + (categoryLabel == null ? "" : categoryLabel));
    	ProductDetailsFragment pdf = new ProductDetailsFragment();
        pdf.mProductID = productURL;
        pdf.isSparkowUrl = isSparkowURL;
        pdf.isGuid = isGuid;
        pdf.mCategoryId = categoryId;
        pdf.mCategoryLabel = categoryLabel;
        return pdf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Chooses the tracking name from the application flavor; startCapptainActivity reports
        // under this name.
        if (MCasinoApplication.isMCC()) {
            mCapptainFragmentName = "Mcommerce_product_detail";
        } else {
            mCapptainFragmentName = "CS_Mcommerce_product_detail";
        }
        
        // The request is sent here, before onCreateView has built the views. Its result comes back
        // through ProductDetailsRequestListener into productObtained.
        fetchProduct();
    }
    
    /**
     * Reports the page to CapptainAgent with the category id and product id as metadata. It does
     * nothing while mProduct is null, which is why the request listener calls it after
     * productObtained.
     */
    @Override
    public void startCapptainActivity() {
        if (mProduct != null) {
            Bundle capptainMetada = new Bundle();
            capptainMetada.putString("category", mCategoryId);
            capptainMetada.putString("id_produit", mProduct.getProductId());
            CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), mCapptainFragmentName, capptainMetada);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content container, picture, promo and favorite views all start hidden;
        // productObtained makes them visible once data is bound.
        mView = inflater.inflate(R.layout.fragment_mcommerce_productdetail, container, false);
        maxiView = mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_rlt_bg);
        maxiView.setVisibility(View.GONE);

        mIbBack = (ImageButton) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_ib_back);
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through the activity's own back handling rather than
                // closing the fragment directly.
                getActivity().onBackPressed();
            }
        });

        tvTitle = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_tv_title);

        mIvProductPicture = (ZoomImageView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_iv_logo);
        mIvProductPicture.setVisibility(View.GONE);


        mIvPromo = (ImageView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_iv_promo);
        mIvPromo.setVisibility(View.GONE);
        mCheckboxFav = (CheckBox) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_ckb_star);
        mCheckboxFav.setVisibility(View.GONE);
        mTvLibelle = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_txt_libelle);
        mTvPrice = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_txt_price);
        mTvBrand = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_txt_marque);
        mQuantityPicker = (QuantityPicker) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_quantity_picker);
        // In tablet landscape the picker uses its larger add button.
        if (ToolBox.isTabletLandscape(getActivity())) {
            mQuantityPicker.setBigAddButton(true);
        }
        mTvProductNotAvailable = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_tv_not_available);

        mCheckboxFav.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
	        @Override
	        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) 
		        {
	        	// The guid and the store are read at the moment of the change, so the favorite is
	        	// tied to the store selected in preferences at that time.
	        	final String productId = mProduct.getProductFullGuid();
	        	final String storeID = PreferenceHelper.getStoreMCommerce();
	                
	                // Only changes made while isFavAvailable is true reach the services; checkbox
	                // states set by code are ignored here.
	                if (isFavAvailable) {
	                    if(isChecked) {
	                        // A blocking wait dialog covers the request, and each callback hides
	                        // it again.
	                        MCasinoApplication.showWaitingDialogBlocking(getActivity());

	                        ProfilesService.addFavoriteProduct(getActivity(), productId, storeID, new CasinoWsResultHandlerDetach<User>() {
	                            @Override
	                            public void onSuccess(User user, Activity activity) {
	                                // The returned user replaces curUser and the stored user. The
	                                // stored favorite list is then refreshed, so the next
	                                // setProductList call sees the new favorite.
	                                curUser = user;
	                                PreferenceHelper.setUser(curUser);
	            				
	                                ProfilesService.refreshFavoriteProducts(activity);
	                                
	                                MCasinoApplication.unShowWaitingDialog();
	                                
	                                Toast.makeText(getActivity(), R.string.add_favorite, Toast.LENGTH_SHORT).show();
	                            }

	                            @Override
	                            public void onError(int errorCode, String errorDescription) {
	                                // Errors are handled only while the activity is still current.
	                                // The checkbox is set back with isFavAvailable cleared around
	                                // setChecked, so the revert does not start a remove request.
	                                if (ToolBox.isCurrentActivity(getActivity())) {
	                                    ToolBox.displayStandardErrors(getActivity(), errorCode, errorDescription);
	                                    isFavAvailable = false;
	                                    buttonView.setChecked(false);
	                                    isFavAvailable = true;
	                                    MCasinoApplication.unShowWaitingDialog();
	                                }
	                            }

	                            @Override
	                            public void onSuccessDetach(User user, Activity fragmentactivity) {
	                                MCasinoApplication.unShowWaitingDialog();
	                                ((MCasinoApplication) fragmentactivity.getApplicationContext()).setCasinoUser(user);
	                            }

	                        });
	                    }
	                    else {
	                        MCasinoApplication.showWaitingDialogBlocking(getActivity());

	                        // Mirrors the add branch. On error the star is set back to checked,
	                        // under the same isFavAvailable guard.
	                        ProfilesService.removeFavoriteProduct(getActivity(), productId, storeID, new CasinoWsResultHandlerDetach<User>() {
	                            @Override
	                            public void onSuccess(User user, Activity activity) {
	                                curUser = user;
	                                
	                                ProfilesService.refreshFavoriteProducts(activity);
	                                
	                                PreferenceHelper.setUser(curUser);
	                                
	                                MCasinoApplication.unShowWaitingDialog();
                                Toast.makeText(getActivity(), R.string.del_favorite, Toast.LENGTH_SHORT).show();
	                            }

	                            @Override
	                            public void onError(int errorCode, String errorDescription) {
	                                if (ToolBox.isCurrentActivity(getActivity())) {
	                                    ToolBox.displayStandardErrors(getActivity(), errorCode, errorDescription);
	                                    isFavAvailable = false;
	                                    buttonView.setChecked(true);
	                                    isFavAvailable = true;
	                                    MCasinoApplication.unShowWaitingDialog();
	                                }
	                            }

	                            @Override
	                            public void onSuccessDetach(User user, Activity fragmentactivity) {
	                                MCasinoApplication.unShowWaitingDialog();
	                                ((MCasinoApplication) fragmentactivity.getApplicationContext()).setCasinoUser(user);
	                            }
	                        });
	                    }
	                }
        }
        });

        // Each tap changes the basket by exactly one unit through updateProduct.
        mQuantityPicker.setListener(new QuantityPicker.QuantityPickerListener() {
            @Override
            public void onRemoveClicked() {
                updateProduct(-1);
            }

            @Override
            public void onAddClicked() {
                updateProduct(1);
            }
        });

        mLlComplementaryDataLayout = (LinearLayout) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_ll_complementary_data);

        //  Show
        resetViewState();

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = MCasinoApplication.getImageLoader();
    }

    /**
     * Shows a cancelable wait dialog, then runs the request on the activity's SpiceManager with
     * the request's own cache key and duration, so a cached response may be served within that
     * duration. This requires the activity to be a CasinoFragmentActivity.
     */
    public void fetchProduct() {
        MCasinoApplication.showWaitingDialogCancelableAndPressBack(getActivity());

        String storeId = PreferenceHelper.getStoreMCommerce();
        if (!TextUtils.isEmpty(mProductID)) {
            ProductDetailsRequest mRequest = new ProductDetailsRequest(storeId, mProductID, isGuid, isSparkowUrl);
            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(mRequest, mRequest.getCacheKey(), mRequest.getCacheDuration(), new ProductDetailsRequestListener(mRequest));
        }
    }

    /**
     * Title priority: the category label, then the search term formatted into
     * product_details_title_search, otherwise no title. Upper-casing uses Locale.FRANCE, so the
     * result does not depend on the device locale.
     */
    private void resetViewState() {
        if (mCategoryLabel != null) {
            tvTitle.setText(mCategoryLabel.toUpperCase(Locale.FRANCE));
            tvTitle.setVisibility(View.VISIBLE);
        } else if (mSearchTerm != null) {
            String title = getString(R.string.product_details_title_search, mSearchTerm).toUpperCase(Locale.FRANCE);
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The wait dialog is hidden in every case, but the product is stored and bound only while
     * ToolBox.isCurrentActivity accepts the fragment's activity.
     */
    private void productObtained(ProductFull product) {
        MCasinoApplication.unShowWaitingDialog();

        if (ToolBox.isCurrentActivity(getActivity())) {
            mProduct = product;
	        // Show
	        maxiView.setVisibility(View.VISIBLE);
	        if (MCasinoApplication.isMCC())
	        {
	            mCheckboxFav.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	            mCheckboxFav.setVisibility(View.INVISIBLE);
	        }
	        mIvProductPicture.setVisibility(View.VISIBLE);
            // Favorite state is resolved before the views are bound. When the user must first be
            // fetched, setProductData finishes its work later in a callback.
            setProductData();
            updateView(mProduct);
		}
    }

    /**
     * Resolves the user needed for the favorite star. A stored user goes straight to
     * setProductList. With no stored user but a stored email and password, the application fetches
     * the user and the work continues in onFound. With neither, the star is made invisible.
     */
    private void setProductData() {
        MCasinoApplication casinoapplication = (MCasinoApplication) getApplicationContext();
        curUser = PreferenceHelper.getUser();
        if (curUser == null) {
            String password = PreferenceHelper.getUserPassword();
            String email = PreferenceHelper.getUserEmail();

            if (email != null && password != null) {
                casinoapplication.getCasinoUser(new FoundCasinoUserListener() {
                    @Override
                    public void onFound(User user) {
                        super.onFound(user);

                        curUser = user;
                        // A null user from the lookup hides the star. The null is still written to
                        // PreferenceHelper.
                        if(curUser == null) {
                            mCheckboxFav.setVisibility(View.INVISIBLE);
                        }
                        else {
                            setProductList();
                        }
                        // Store the user in the Helper (if there is one)
                        PreferenceHelper.setUser(curUser);
                    }

                    @Override
                    public void onError(int errorCode, String errorDescription){
                        // Lookup errors are only shown. The star keeps its current visibility and
                        // isFavAvailable keeps its current value.
                        ToolBox.displayStandardErrors(getActivity(), errorCode, errorDescription);
                    }
                });
            } else {
                mCheckboxFav.setVisibility(View.INVISIBLE);
            }
        } else {
            setProductList();
        }
    }

    /**
     * Builds the list of favorite ids from the stored favorites. Ids without an underscore are
     * kept whole; others keep only the text before the first underscore, so "123_45" becomes
     * "123". An id made only of underscores splits into an empty array and is skipped.
     */
    private void setProductList() {

        List<String> favorisIdList = new ArrayList<String>();
        List<String> paFavorisLs = ProfilesService.getStoredFavoriteProducts();
        for (String favorisId : paFavorisLs) {

            if (favorisId.contains("_")) {
                // composite id: keep only the part before the first underscore
                String[] splittedFavorisIdTab = favorisId.split("_");
                if (splittedFavorisIdTab.length > 0) {
                    // take the first part
                    favorisIdList.add(splittedFavorisIdTab[0]);
                }
            } else {
                // regular case
                favorisIdList.add(favorisId);
            }
        }

        if (mProduct != null) {
            isFavAvailable = false;
            // Membership is checked against the product's full guid. setChecked runs between the
            // isFavAvailable false and true steps so the listener ignores it; after this, user
            // taps reach the services.
            if(favorisIdList.contains(mProduct.getProductFullGuid())){
                mCheckboxFav.setChecked(true);
            }
            else{
                mCheckboxFav.setChecked(false);
            }
            isFavAvailable = true;
        }

    }

    /*
       * Reload the view with another product
       */
    public void refreshWithProduct(String aProductid, boolean isSparkowURL, String categoryId, String categoryLabel) {

        // isGuid and mSearchTerm keep their previous values. Because resetViewState prefers the
        // category label, an earlier search term shows in the title only when categoryLabel is
        // null.
        mCategoryId = categoryId;
        isSparkowUrl = isSparkowURL;
        mCategoryLabel = categoryLabel;
        mProductID = aProductid;
        resetViewState();

        fetchProduct();

    }

    
    /*
   * Reload the view with another product found by a search
   */
    public void refreshWithProduct(String aProductid, String searchTerm) {

        // Category id, category label, isGuid and isSparkowUrl keep their previous values. If a
        // category label was set earlier, the title still shows it instead of this search term.
        mProductID = aProductid;
        mSearchTerm = searchTerm;
        resetViewState();

        fetchProduct();

    }
    
    /*
       * Change the basket quantity of the product by the given amount and
       * update the quantity picker.
       */
    public void updateProduct(int aNbToAdd) {
        // Nothing happens when the product's guid is null. Otherwise the product is converted to a
        // ProductShort with mCategoryId and handed, with the delta and the image view, to the
        // activity's updateBasket.
        String aProductid = mProduct.getProductFullGuid();

        if (aProductid != null) {

            ImageView ivproduct = (ImageView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_iv_logo);
            
            ProductShort product = ProductNewConverter.convert(mProduct, mCategoryId);
            getCasinoActivityContext().updateBasket(product, aNbToAdd, ivproduct);
            
            // Marks the activity result OK with the basket-changed extra, so the caller learns
            // about the change after any successful tap.
            Intent intent = new Intent();
            intent.putExtra(EXTRA_BASKET_CHANGED, true);
            getActivity().setResult(Activity.RESULT_OK, intent);
            
            if (getActivity() instanceof MCommerceActivity) {
            	((MCommerceActivity) getActivity()).refreshBasket();
            }

            // The picker is set to the quantity the local basket now holds for this guid, rather
            // than adding aNbToAdd to its old value.
            mQuantityPicker.setQuantity(getCasinoActivityContext().getLocalBasket().getQtyOfItem(mProduct.getProductFullGuid()));
        }

    }

    /**
     * Clears the complementary layout before binding, so loading another product does not stack
     * old sections. Complementary sections are added first and the nutrition section comes last.
     */
    public void updateView(ProductFull pProd) {
        bindBaseData(pProd);
        mLlComplementaryDataLayout.removeAllViews();
        bindComplementaryData();
        bindNutritionalInformation();
    }

    /**
     * Picture, promo, name, price, quantity, stock and brand. The picture is loaded only for a
     * non-empty URL, after the background container is set as the zoom view's target.
     */
    private void bindBaseData(ProductFull product) {
    	// bg image
        mPhotoUrl = product.getPicture();
        if (ToolBox.isNotNullOrEmpty(mPhotoUrl)) {
        	View target = mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_rlt_bg);
        	mIvProductPicture.setmTarget(target);
        		if(mPhotoUrl.equalsIgnoreCase(product.getPicture())){
        			imageLoader.displayImage(mPhotoUrl, mIvProductPicture, mIvProductPicture.getImageLoadingListener());
				} else {
        			imageLoader.displayImage(mPhotoUrl, mIvProductPicture, new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.NONE).cacheInMemory(false).cacheOnDisc(false).build(), mIvProductPicture.getImageLoadingListener());
				}
        }

        // Promo
        if (TextUtils.isEmpty(product.getPromoUrl())) {
            mIvPromo.setVisibility(View.GONE);
        } else {
            mIvPromo.setVisibility(View.VISIBLE);
            imageLoader.displayImage(product.getPromoUrl(), mIvPromo);
        }

        /** Set the txt libelle **/
        String libelle = product.getProductName();
        // The name is rendered as HTML; an empty or null name clears the text.
        if (!TextUtils.isEmpty(libelle)) {
            mTvLibelle.setText(Html.fromHtml(libelle));
        } else {
            mTvLibelle.setText("");
        }

        // The local basket's store code decides whether pricing and the picker appear. With a null
        // code the picker is hidden and the price texts are left unchanged.
        String codeMagasin = LocalBasket.getInstance().getCodeMagasin();

        if(codeMagasin != null) {
            mQuantityPicker.show();
            
            // -1 marks a missing price. Otherwise the number is followed directly by the euro
            // string, so 2.5 shows as "2.5" plus that string.
            if (product.getPrice() != -1) {
                mTvPrice.setText(product.getPrice() + getString(R.string.euro));
            } else {
                mTvPrice.setText("");
            }
            
            TextView tvPrixUnitaire = (TextView) mView.findViewById(R.id.mesCoursesCatalogueProduitDetails_txt_prix_unitaire);
            // The unit price needs both a value other than -1 and a unit. For example, 1.2 and
            // "kg" give "1.2", the euro string, then "/kg".
            if (product.getPriceByUnit() != -1 && !TextUtils.isEmpty(product.getUnit())) {
                tvPrixUnitaire.setText(product.getPriceByUnit() + getString(R.string.euro) + "/" + product.getUnit());
            } else {
                tvPrixUnitaire.setText("");
            }
            

            // The picker starts from the quantity already in the local basket for this guid.
            int qty = getCasinoActivityContext().getLocalBasket().getQtyOfItem(product.getProductFullGuid());
            mQuantityPicker.setQuantity(qty);
            
        } else {
        	mQuantityPicker.hide();
        }
        
        // An out-of-stock product has its picker set to GONE, whatever the store branch above
        // decided.
        if (product.isInStock()) {
            // Hide
            mTvProductNotAvailable.setVisibility(View.GONE);
        } else {
            mQuantityPicker.setVisibility(View.GONE);
        }

        /** Set the txt marque **/
        if (ToolBox.isNotNullOrEmpty(product.getBrand())) {
            mTvBrand.setText(product.getBrand());
        } else {
            mTvBrand.setText("");
        }

    }

    /**
     * Adds one expandable section per pair from getIncoList. The first value becomes the title,
     * upper-cased with the default locale, and the second becomes the body text.
     */
    private void bindComplementaryData() {
        for (Pair<String, String> incoPair : mProduct.getIncoList()) {
            TextView simpleLineView = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.view_product_details_simple_line, mLlComplementaryDataLayout, false);
            simpleLineView.setText(incoPair.second);

            ExpendableView expendableView = new ExpendableView(getActivity());
            expendableView.setView(incoPair.first.toUpperCase(), simpleLineView, false);

            mLlComplementaryDataLayout.addView(expendableView);
        }
    }

    /**
     * Builds the nutrition section from a fixed key order. Pairs whose key matches none of the
     * keys below are not shown, rows follow this array order rather than the response order, and
     * the section is added even when no row matches.
     */
    private void bindNutritionalInformation() {
        LinearLayout productDetailsNutritionalInformationLayout = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.view_nutritional_information, mLlComplementaryDataLayout, false);

        int[] keyArray = new int [] {R.string.nutritional_information_energie_key,
                R.string.nutritional_information_graisses_key,
                R.string.nutritional_information_graisses2_key,
                R.string.nutritional_information_glucides_key,
                R.string.nutritional_information_glucides2_key,
                R.string.nutritional_information_fibres_alim_key,
                R.string.nutritional_information_proteines_key,
                R.string.nutritional_information_sel_key,
                R.string.nutritional_information_vitamine_a_key,
                R.string.nutritional_information_vitamine_b1_key,
                R.string.nutritional_information_vitamine_b2_key,
                R.string.nutritional_information_vitamine_b3_key,
                R.string.nutritional_information_vitamine_b5_key,
                R.string.nutritional_information_vitamine_b6_key,
                R.string.nutritional_information_vitamine_b8_key,
                R.string.nutritional_information_vitamine_b9_key,
                R.string.nutritional_information_vitamine_b12_key,
                R.string.nutritional_information_vitamine_c_key,
                R.string.nutritional_information_vitamine_d_key,
                R.string.nutritional_information_vitamine_e_key,
                R.string.nutritional_information_vitamine_k_key,
                R.string.nutritional_information_calcium_key,
                R.string.nutritional_information_chlorure_key,
                R.string.nutritional_information_chrome_key,
                R.string.nutritional_information_fer_key,
                R.string.nutritional_information_florure_key,
                R.string.nutritional_information_iode_key,
                R.string.nutritional_information_magnesium_key,
                R.string.nutritional_information_molybdène_key,
                R.string.nutritional_information_phosphore_key,
                R.string.nutritional_information_potassium_key,
                R.string.nutritional_information_selenium_key,
                R.string.nutritional_information_zinc_key };

        // For each key the whole list is scanned and the first pair whose key matches ignoring
        // case is used; later duplicates are ignored.
        List<Pair<String, String>> nutritionalInformationList = mProduct.getNutritionInformationList();
        Pair<String, String> searchedPair;
        String searchedKey;
        for (int keyInt : keyArray) {
            searchedPair = null;
            searchedKey = getString(keyInt);

            for (Pair<String, String> pair : nutritionalInformationList) {
                if (pair.first.equalsIgnoreCase(searchedKey)) {
                    searchedPair = pair;
                    break;
                }
            }

            if (searchedPair != null) {
                View productDetailsNutritionalInformationItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_nutritional_information, productDetailsNutritionalInformationLayout, false);

                TextView tvLabel = (TextView) productDetailsNutritionalInformationItemLayout.findViewById(R.id.nutritional_information_tv_label);
                TextView tvValue = (TextView) productDetailsNutritionalInformationItemLayout.findViewById(R.id.nutritional_information_tv_value);

                // The label comes from a separate resource matched to the same key, while the
                // value is shown as received.
                String label = getLabelByNutritionalInformationKey(searchedKey);

                tvLabel.setText(label);
                tvValue.setText(searchedPair.second);

                productDetailsNutritionalInformationLayout.addView(productDetailsNutritionalInformationItemLayout);
            }
        }

        ExpendableView expendableView = new ExpendableView(getActivity());
        expendableView.setView(getString(R.string.product_details_nutritional_information_title), productDetailsNutritionalInformationLayout, false);
        mLlComplementaryDataLayout.addView(expendableView);
    }

    /**
     * Every condition is tested without else, so if two key strings were equal ignoring case the
     * later label would win. An unknown key logs an error and yields an empty label. Each call
     * resolves all key strings again.
     */
    private String getLabelByNutritionalInformationKey(String key) {
        int labelResId = -1;

        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_energie_key))) {
            labelResId = R.string.nutritional_information_energie;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_graisses_key))) {
            labelResId = R.string.nutritional_information_graisses;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_graisses2_key))) {
            labelResId = R.string.nutritional_information_graisses2;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_glucides_key))) {
            labelResId = R.string.nutritional_information_glucides;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_glucides2_key))) {
            labelResId = R.string.nutritional_information_glucides2;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_fibres_alim_key))) {
            labelResId = R.string.nutritional_information_fibres_alim;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_proteines_key))) {
            labelResId = R.string.nutritional_information_proteines;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_sel_key))) {
            labelResId = R.string.nutritional_information_sel;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_a_key))) {
            labelResId = R.string.nutritional_information_vitamine_a;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b1_key))) {
            labelResId = R.string.nutritional_information_vitamine_b1;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b2_key))) {
            labelResId = R.string.nutritional_information_vitamine_b2;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b3_key))) {
            labelResId = R.string.nutritional_information_vitamine_b3;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b5_key))) {
            labelResId = R.string.nutritional_information_vitamine_b5;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b6_key))) {
            labelResId = R.string.nutritional_information_vitamine_b6;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b8_key))) {
            labelResId = R.string.nutritional_information_vitamine_b8;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b9_key))) {
            labelResId = R.string.nutritional_information_vitamine_b9;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_b12_key))) {
            labelResId = R.string.nutritional_information_vitamine_b12;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_c_key))) {
            labelResId = R.string.nutritional_information_vitamine_c;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_d_key))) {
            labelResId = R.string.nutritional_information_vitamine_d;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_e_key))) {
            labelResId = R.string.nutritional_information_vitamine_e;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_vitamine_k_key))) {
            labelResId = R.string.nutritional_information_vitamine_k;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_calcium_key))) {
            labelResId = R.string.nutritional_information_calcium;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_chlorure_key))) {
            labelResId = R.string.nutritional_information_chlorure;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_chrome_key))) {
            labelResId = R.string.nutritional_information_chrome;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_fer_key))) {
            labelResId = R.string.nutritional_information_fer;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_florure_key))) {
            labelResId = R.string.nutritional_information_florure;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_iode_key))) {
            labelResId = R.string.nutritional_information_iode;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_magnesium_key))) {
            labelResId = R.string.nutritional_information_magnesium;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_molybdène_key))) {
            labelResId = R.string.nutritional_information_molybdène;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_phosphore_key))) {
            labelResId = R.string.nutritional_information_phosphore;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_potassium_key))) {
            labelResId = R.string.nutritional_information_potassium;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_selenium_key))) {
            labelResId = R.string.nutritional_information_selenium;
        }
        if (key.equalsIgnoreCase(getString(R.string.nutritional_information_zinc_key))) {
            labelResId = R.string.nutritional_information_zinc;
        }

        String label = "";
        if (labelResId != -1) {
            label = getString(labelResId);
        } else {
            Log.e(TAG, "getLabelByNutritionalInformationKey, unknown key: " + key);
        }

        return label;
    }

    // -------------------------- refresh another view  ------------------------ //
    public void refresh() {
        if (mQuantityPicker != null && getCasinoActivityContext().getLocalBasket() != null && mProduct != null) {
            mQuantityPicker.setQuantity(getCasinoActivityContext().getLocalBasket().getQtyOfItem(mProduct.getProductFullGuid()));
        }
    }

    // ------------------------------- Zoom Scroll View ---------------------------- //

    @Override
    public boolean onBackPressed() {
        // Returns true only when the picture was zoomed in, in which case it zooms out instead of
        // leaving the handling to the caller.
        boolean bEventHandle = false;

        if (mIvProductPicture.isZoomIn()) {
            mIvProductPicture.zoomOut();
            bEventHandle = true;
        }

        return bEventHandle;
    }

    // ----------------------- inner class using robo spice  --------------------- //
    
    public final class ProductDetailsRequestListener extends ShowAlertOnErrorRequestListener<ProductDetailsListArray> {
        /**
         * Kept so that a response carrying an error can remove its own cached entry using the
         * request's class and cache key.
         */
        private CasinoSpiceRequest request;

        public ProductDetailsRequestListener(CasinoSpiceRequest aRequest) {
            request = aRequest;
        }

        @Override
        public void onRequestSuccess(final ProductDetailsListArray pProductdetLasarray) {

            // An error code of -1 counts as a failure. The cached response is removed so a later
            // identical request is fetched again, and the failure path runs with the server's
            // message.
            if (pProductdetLasarray.getErrorCode() == -1) {
                ((CasinoFragmentActivity) getActivity()).getSpiceManager().removeDataFromCache(request.getClass(), request.getCacheKey());
                onRequestFailure(new SpiceException(pProductdetLasarray.getErrorMessage()));
			} else {

				// Only the first details entry of the first array element is used, wrapped in a
				// ProductFull.
				ProductFull p = new ProductFull(pProductdetLasarray.getArray().get(0).getProductDetailsList().get(0));
				productObtained(p);
				
                // Capptain
                startCapptainActivity();
			}

        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
        	// The flag is set before the base listener handles the failure, so the base listener
        	// sees it when it shows its alert.
        	onErrorBack = true;
            super.onRequestFailure(spiceException);
        }

		@Override
		protected Activity getActivity() {
			// Gives the base listener the activity the fragment is currently attached to.
			return ProductDetailsFragment.this.getActivity();
		}
    }
}
