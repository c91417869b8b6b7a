/*
 * Shows the basket held by the shared LocalBasket singleton as a list, with one header row for the
 * promo-code section, one row per promo code and one products header, and runs the order flow from
 * it. Pressing validate sends a stock-validation request. FinalBasketRequestListener then shows
 * any removed or reduced items and calls checkout(). In Casino Shopping mode, checkout() reloads
 * the user and posts the basket through InitBasketRequest. Otherwise it checks the minimum order
 * amount, then may run the eco-equivalence request before opening CheckoutActivity. The sync
 * receiver is registered in onResume and unregistered in onPause, and the basket is saved on
 * pause.
 */
package fr.valtavik.mcasino.fragment.mcommerce.basket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.EcoCasinoActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.adapter.BasketAdapter;
import fr.valtavik.mcasino.adapter.StockValidationAdapter;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.ProductDetailsFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketFinal;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.basket.EcoBasket;
import fr.valtavik.mcasino.model.basket.EcoProduct;
import fr.valtavik.mcasino.model.basket.MinimumBasketAmount;
import fr.valtavik.mcasino.model.basket.PromoCode;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketFinalRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.EcoCasinoRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.MinimumBasketAmountRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.RemoveCodePromoRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * List fragment for the basket screen that also handles its own button clicks and the settings
 * popup menu. Request results come back through the inner listener classes, which all read the
 * host activity from this fragment.
 */
public class BasketFragment extends CasinoListFragment implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener {
    public static String TAG = BasketFragment.class.getSimpleName();
    private TextView     articles;
    private Button       btAjouter;

    /**
     * Created lazily, by refreshProductList or updateProductInBasket, the first time a basket with
     * a store code is shown; until then the list has no adapter.
     */
    private BasketAdapter basketAdapter;
    private TextView      tvNewBasket;
    private TextView      tvEmpty;
    private TextView      sync_ongoing;
    private Button       btValider;
    private ImageButton   btSettings;
    private ViewGroup     promoViewGroup;
    private TextView      tvTotal;
    /**
     * Root view inflated in onCreateView; loadInfoLivraisonVille looks up the store label inside
     * it.
     */
    private View    currentView;
    /**
     * A new receiver is built and registered on every onResume, and onPause unregisters it, so the
     * two calls must stay paired.
     */
    private BasketUpdatedReceiver mReceiver;
    public static final String CHANGE_STATUS     = "changing";
    public static final String SCAN_AVIS         = "SCAN_AVIS";
    /**
     * The TAG_* values are set as view tags on header rows so findViewWithTag can tell whether a
     * header is already in the list before adding it again.
     */
    public static final String TAG_CONTENT_INFO  = "contentInfo";
    public static final String TAG_HEADER_PROMO  = "headerPromo";
    public static final String TAG_HEADER_PRODUIT  = "headerProduit";
    /**
     * Intent extra key under which the eco basket is passed to EcoCasinoActivity as a JSON string.
     */
    public static final String ECO_BASKET        = "ecobasket";
    public static final String ECOPROD_DISCOUNT  = null;
    /**
     * Captured in onCreateView from the application; onActivityResult compares it with the current
     * mode to detect a switch between the two shopping modes.
     */
    private boolean isShopping                   = false;
    private boolean isNewWall                    = false;
    /**
     * Starts true and is not reassigned in this class, so onActivityCreated takes the local-basket
     * branch only when isShopping is set.
     */
    private boolean needCallWS                   = true;

    public final static int LIST_STORE_CHOICE_DRV_BROTTEAUX     = 10;
    public final static int LIST_STORE_CHOICE_DRV_LUMIERE       = 11;
    public final static int LIST_STORE_CHOICE_LAD               = 12;
    public static final int LIST_STORE_CHOICE = 1;

    /**
     * Filled in onCreateView; most methods call getCasinoActivityContext() again instead of
     * reading this field.
     */
    public CasinoActivityContext  casinoActivityContext;

    // ====================================================================
    // FRAGMENT LIFECYCLE
    // ====================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics fragment name is set only outside the tablet-landscape layout; it is
        // "Basket" for MCC and "CS_Basket" otherwise.
        if (!getResources().getBoolean(R.bool.tablet_layout_land))
        {
            if(MCasinoApplication.isMCC())
                 mCapptainFragmentName="Basket"; 
            else
                mCapptainFragmentName = "CS_Basket";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isShopping and isNewWall are read once here, so later code keeps these values even if
        // the application changes mode while the view exists.
        casinoActivityContext = getCasinoActivityContext();
        isShopping = MCasinoApplication.isCasinoShopping();
        isNewWall = MCasinoApplication.isNewWall();
        currentView = inflater.inflate(R.layout.fragment_mcommerce_basket, container, false);
        ToolBox.setBackground(currentView, CasinoFragmentActivity.getBackgroundTile(getActivity()));

        articles           = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_articles);
        tvTotal           = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_total);
        sync_ongoing           = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_syncOnGoing);

        tvNewBasket = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_livraison);
        // Disabled until toggleSyncView enables it, once no sync is running or in shopping mode.
        tvNewBasket.setEnabled(false);
        tvNewBasket.setOnClickListener(this);

        btSettings         = (ImageButton) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_btn_settings);
        btValider         = (Button) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_btn_valider);
        // The "add products" button exists only outside tablet landscape; elsewhere btAjouter
        // stays null and the matching branch in onClick is never taken.
        if (!getResources().getBoolean(R.bool.tablet_layout_land)) {
            btAjouter = (Button) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_btn_goto_mcommerce);
            btAjouter.setOnClickListener(this);
        }

        btSettings.setOnClickListener(this);
        btValider.setOnClickListener(this);
        tvEmpty = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_empty);

        // Prepares the shared waiting dialog that later calls show and hide through static
        // MCasinoApplication methods.
        MCasinoApplication.initWaitingDialog(getActivity());

        // In Casino Shopping mode the title, validate button and settings button use the pink
        // drawables.
        if (isShopping) {
            tvNewBasket.setBackgroundResource(R.drawable.background_title_pink);
            btValider.setBackgroundResource(R.drawable.background_button_pink);
            btSettings.setBackgroundResource(R.drawable.selector_actionbar_item_pink);
        }

        return currentView;
    }

    /**
     * Removes the tiled background that onCreateView put on the root view.
     */
    public void setBackgroundToWhite() {
        ToolBox.setBackground(currentView, null);
    }

    // Main user interface lifecycle event
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Picks how the basket is obtained. Shopping mode shows the local basket at once.
        // Otherwise an MCC user's basket is fetched. Without application types, the user is loaded
        // from stored credentials first. With no stored user at all, the empty local view is
        // shown.
        super.onActivityCreated(savedInstanceState);

        // Tapping a product row opens its detail screen. MCommerceActivity has its own method for
        // this, and any other CasinoFragmentActivity gets a ProductDetailsFragment pushed.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition counts header rows too; they are added as non-selectable (the
                // false argument to addHeaderView), so taps should only reach basket line items.
                final BasketLineItem bli = (BasketLineItem) parent.getItemAtPosition(position);
                if (getActivity() instanceof MCommerceActivity) {
                    ((MCommerceActivity) getActivity()).displayProductDetailFragment(bli.getProductId(), true, false, null, null);
                } else if (getActivity() instanceof CasinoFragmentActivity) {
                    ((CasinoFragmentActivity) getActivity()).setFragment(ProductDetailsFragment.newInstance(bli.getProductId(), true), ProductDetailsFragment.TAG, true);
                }
            }
        });

        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The local branch, which is always taken in shopping mode because needCallWS stays true.
        if (!needCallWS || isShopping) {

            boolean isWall = false;
            // A shopping basket marked as wall, or the new-wall flag, skips the store-locator
            // prompt below.
            if (isShopping) {
                isWall = LocalBasket.getInstance().isWall();
            }
            // Without a store code the basket cannot be tied to a store, so the store locator is
            // opened first; the view is still refreshed right after.
            if (!isNewWall && !isWall) {
                if (LocalBasket.getInstance().getCodeMagasin() == null) {
                    ((CasinoFragmentActivity) getActivity()).startStoreLocatorMCC(true);
                }
            }

            updateView();
            refreshProductList();
        } else {
            // A non-empty application type list means the user type is already known, so the
            // basket is fetched only when both the app and the user are MCC.
            if (MCasinoApplication.applicationTypes.size() > 0) { // User is
                                                                       // MCASINO

                if (MCasinoApplication.isMCC()) {
                    if (MCasinoApplication.isUserMCC()) {
                        retrieveBasketAndStartMesCourses();
                    }
                }
            } else {
                // No application type yet: the branches below try stored credentials, then a
                // stored user, and otherwise fall back to the local basket only.
                final MCasinoApplication casinoApp = (MCasinoApplication) getApplicationContext();

                // Both email and password are stored but no user object is, so the user is loaded
                // from the server before the basket.
                if (!StringUtils.isNullOrEmpty(PreferenceHelper.getUserEmail())
                        && !StringUtils.isNullOrEmpty(PreferenceHelper.getUserPassword())
                        && PreferenceHelper.getUser() == null) {

                    // Marking sync as ongoing before the call shows the sync label and disables
                    // the store title until the listener clears the flag.
                    casinoApp.setSyncOngoing(true);
                    toggleSyncView();
                    MCasinoApplication.showWaitingDialog(getActivity(), R.string.progressdialog_basket_loading);

                    // On success the user is stored in preferences and the basket is fetched. On
                    // error the dialog and sync flag are cleared and a standard error is shown on
                    // the fragment's activity, or on the application's current activity if the
                    // fragment is detached.
                    casinoApp.getCasinoUser(new FoundCasinoUserListener() {
                        @Override
                        public void onFound(final User user) {
                            super.onFound(user);
                            MCasinoApplication.unShowWaitingDialog();
                            casinoApp.setSyncOngoing(false);
                            toggleSyncView();
                            PreferenceHelper.setUser(user);
                            retrieveBasketAndStartMesCourses();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            MCasinoApplication.unShowWaitingDialog();
                            casinoApp.setSyncOngoing(false);
                            toggleSyncView();
                            Activity currentAct;
                            if (getActivity() != null)
                                currentAct = getActivity();
                            else
                                currentAct = ((MCasinoApplication) getApplicationContext()).getCurrentActivity();

                            ToolBox.displayStandardErrors(currentAct, code, msg);

                        }
                    }, true, false);
                } else if (PreferenceHelper.checkUserIsStored()) {
                    // A stored user without application types is treated as a Mes Courses SAP user
                    // before the basket is fetched.
                    MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");
                    casinoApp.setSyncOngoing(false);
                    toggleSyncView();
                    retrieveBasketAndStartMesCourses();
                } else {
                    // No credentials and no stored user: the local basket is displayed as is, and
                    // updateBasketSummary shows the empty label when it has no store code.
                    casinoApp.setSyncOngoing(false);
                    toggleSyncView();

                    updateView();
                    refreshProductList();
                    updateBasketSummary();

                }
            }

        }

    }

    /**
     * Also handles the result of a screen started with request code 1001. RESULT_OK repeats the
     * validate click so stock validation runs again, and any other result only hides the waiting
     * dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the app switched between shopping modes while another screen was open, the host
        // activity is finished and restarted with its own intent so every view is rebuilt for the
        // new mode.
        if (isShopping != MCasinoApplication.isCasinoShopping()) {
            Intent intent = getActivity().getIntent();
            getActivity().finish();
            startActivity(intent);
        }
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                onClick(btValider);
            } else {
                MCasinoApplication.unShowWaitingDialog();
            }
        }
    }

    /**
     * Builds the settings popup from its menu resource; this fragment handles the clicks in
     * onMenuItemClick.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popupmenu_mcommerce_basket, popup.getMenu());
        // The third menu item, index 2, is made visible only outside Casino Shopping mode; the
        // menu resource decides its default visibility.
        if (!isShopping) {
            popup.getMenu().getItem(2).setVisible(true);
        }
        popup.setOnMenuItemClickListener(this);
        popup.show();
    }

    /**
     * Asks for confirmation before changing store when the current basket is valid and already
     * named after a store, since the change starts a new basket there. With no such basket the
     * store locator opens directly.
     */
    public void changeStore() {

        if (LocalBasket.getInstance().isValid() && LocalBasket.getInstance().getBasket().getStoreName() != null) {
            int resStringIDText = R.string.store_basket_changestore_MCC_dialog;
            int resStringIDConfirm = R.string.store_basket_changestore_MCC_dialog_yes;

            // The dialog text and confirm label differ for Casino Shopping; MCC strings are the
            // default.
            if (MCasinoApplication.isCasinoShopping()) {
                resStringIDText = R.string.store_basket_changestore_CSH_dialog;
                resStringIDConfirm = R.string.store_basket_changestore_CSH_dialog_yes;
            }

            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.store_basket_changestore_dialog_title)
                    .setMessage(resStringIDText)
                    .setPositiveButton(resStringIDConfirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getActivity() instanceof CasinoFragmentActivity) {
                                ((CasinoFragmentActivity) getActivity()).startStoreLocatorMCC(true);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
            dialog.show();
        } else if (getActivity() instanceof CasinoFragmentActivity) {
            ((CasinoFragmentActivity) getActivity()).startStoreLocatorMCC(true);
        }

    }

    /**
     * Returns true for the three handled items (new basket, add promo code, eco Casino) and false
     * for any other so the popup can pass it on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean res = false;
        if (item.getItemId() == R.id.item_newbasket) {
            changeStore();
            res = true;
        } else if (item.getItemId() == R.id.item_addpromocode) {
            ((CasinoFragmentActivity) getActivity()).setFragment(new AddCodePromoFragment(), AddCodePromoFragment.TAG, true);
            res = true;
        } else if (item.getItemId() == R.id.item_ecocasino) {
                // The eco-equivalence click is logged first, even when eco preferences are off and
                // only a toast follows.
                String event = "click_ecocasino";
                CapptainAgent.getInstance(getActivity()).sendEvent(event, null);

                // Request code 1111 makes EcoCasinoRequestListener show a "no eco product" alert,
                // not continue to checkout, when no cheaper equivalent exists.
                if (MCasinoApplication.isEcoPreferences) {
                    getCasinoProductEquivalence(1111);
                } else {
                    Toast.makeText(getActivity(), R.string.eco_casino_necessary, Toast.LENGTH_SHORT)
                            .show();
                }
                res = true;
        }
        return res;
    }

    /**
     * Uses the local basket when it can and asks the server only when needed. A valid basket that
     * carries a store name, or has a store code while a sync runs, is shown directly. Otherwise a
     * store code triggers a BasketRequest, and with no store code an error is shown.
     */
    private void retrieveBasketAndStartMesCourses() {
        MCasinoApplication.showWaitingDialog(getActivity(), R.string.progressdialog_basket_loading);

        MCasinoApplication appContext = (MCasinoApplication) getApplicationContext();

        // The waiting dialog shown above is hidden only inside the isFinishing check, so a
        // finishing activity leaves it to the activity teardown.
        if (appContext != null && LocalBasket.getInstance().isValid()
                && ((LocalBasket.getInstance().getCodeMagasin() != null && appContext.isSyncOngoing()) 
                        || ToolBox.isNotNullOrEmpty(LocalBasket.getInstance().getBasket().getStoreName()))) 
        {
            if (!getActivity().isFinishing()) {
                MCasinoApplication.unShowWaitingDialog();
                updateView();
                refreshProductList();
                if (getCasinoActivityContext() != null) {
                    getCasinoActivityContext().updatePersistentBasket();
                }
            }

        } else if (LocalBasket.getInstance().getCodeMagasin() != null) {

            // The application type from preferences is sent with the store code;
            // BasketRequestListener handles the reply.
            String codeMagasin = LocalBasket.getInstance().getCodeMagasin();
            BasketRequest basketRequest = new BasketRequest(codeMagasin, PreferenceHelper.getApplicationType());
            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(basketRequest, new BasketRequestListener());

        } else {
            // Code -1 is passed because the error is local to the device, not a server response.
            ToolBox.displayStandardErrors(getActivity(), -1, getString(R.string.error_basket_synchronization));
        }
    }

    /**
     * Refreshes the header rows: the store label, then one row per promo code, then a products
     * header.
     */
    public void updateView() {
        loadInfoLivraisonVille();
        loadCodePromos();
        // The products header is added only when there is at least one promo code, to separate the
        // promo rows from the products, and only once thanks to its tag. Its plural text uses the
        // line count when it is added and is not updated afterwards.
        if (LocalBasket.getInstance().getBasket().getPromoList() != null && LocalBasket.getInstance().getBasket().getPromoList().size() > 0
                && getListView().findViewWithTag(TAG_HEADER_PRODUIT) == null) {

            // Inflated without a parent because ListView.addHeaderView gives it its layout
            // parameters.
            final TextView headerProduit = (TextView) getActivity().getLayoutInflater().inflate( R.layout.listviewcell_favorites_header, null);
            headerProduit.setTag(TAG_HEADER_PRODUIT);
            headerProduit.setText(getResources().getQuantityText(R.plurals.produit, LocalBasket.getInstance().getBasket()
                    .getLineItems().size()));
            getListView().addHeaderView(headerProduit, null, false);
        }

    }

    /**
     * Shows either the sync label or the article count from the application-wide sync flag.
     * Shopping mode never shows the sync label and always enables the store title.
     */
    private void toggleSyncView() {
        boolean isSyncOngoing = ((MCasinoApplication) getApplicationContext()).isSyncOngoing();
        if (isSyncOngoing && !isShopping) {
            sync_ongoing.setVisibility(View.VISIBLE);
            articles.setVisibility(View.GONE);
            tvNewBasket.setEnabled(false);
        } else {
            sync_ongoing.setVisibility(View.GONE);
            articles.setVisibility(View.VISIBLE);
            tvNewBasket.setEnabled(true);
        }
    }

    // Main user interface lifecycle event
    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for the app's basket-sync-done broadcast, and DEFAULT category is
        // added to the filter.
        IntentFilter filter = new IntentFilter("fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new BasketUpdatedReceiver();
        getActivity().registerReceiver(mReceiver, filter);
        this.toggleSyncView();
        // Each resume pushes the basket to the shared context's persistent store and rebuilds the
        // headers and list, so changes made in other screens appear.
        if (getActivity() instanceof CasinoFragmentActivity) {
            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
            updateView();
            refreshProductList();
        }
        LocalBasket.getInstance().loadMoreInformationAboutBundle(getActivity());
    }

    /**
     * Routes clicks by view identity. The validate button is matched by id, which also matches
     * when onActivityResult passes btValider back in.
     */
    @Override
    public void onClick(View v) {
        if (v == btAjouter) {
            final Intent intent = new Intent(getApplicationContext(), MCommerceActivity.class);
            startActivity(intent);
        }

        else if (tvNewBasket == v) {
            changeStore();
        } else if (btSettings == v) {
            showPopup(v);
        } else if (R.id.mesCoursesPanierEnCoursPanier_btn_valider == v.getId()) {
            // The cancelable waiting dialog stays shown while stock validation runs;
            // FinalBasketRequestListener or its dialog buttons hide it.
            MCasinoApplication.showWaitingDialogCancelableAndPressBack(getActivity(), R.string.progressdialog_basket_stock_validation);

            String codeMagasin = LocalBasket.getInstance().getCodeMagasin();
            String modeRetrait = null;
            if (PreferenceHelper.getMCommerceStoreObject() != null) {
                modeRetrait = PreferenceHelper.getMCommerceStoreObject().getModeRetrait();
            }
            // Stock validation needs both a store code and a withdrawal mode from the stored
            // mcommerce store; with either missing no request is sent.
            if (!TextUtils.isEmpty(codeMagasin) && !TextUtils.isEmpty(modeRetrait)) {
                // perform stock validation
                BasketFinalRequest basketRequest = new BasketFinalRequest(codeMagasin, modeRetrait);
                ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(basketRequest, basketRequest.getCacheKey(), 
                        -1L, new FinalBasketRequestListener());
            }
        }
    }

    /**
     * Second stage of validation, called after the stock check. The analytics tag depends on the
     * app mode, and the later steps depend on the isShopping value captured in onCreateView.
     */
    private void checkout() {
        String tag = "validate_basket";

        if (MCasinoApplication.isCasinoShopping()) {
            tag = "cs_validate_basket";
        }
        CapptainAgent.getInstance(getActivity()).sendEvent(tag, null);

        // Shopping path: the user is reloaded from the server so that the order-in-progress check
        // in initBasketAndKeepGoingToNextActivity sees current data.
        if (isShopping) {

            MCasinoApplication.showWaitingDialogCancelableAndPressBack(getActivity(), R.string.progressdialog_basket_validation);
            final MCasinoApplication casinoApp = (MCasinoApplication) getApplicationContext();
            casinoApp.getCasinoUser(new FoundCasinoUserListener() {

                @Override
                public void onFound(User user) {
                    PreferenceHelper.setUser(user);
                    // Work continues only if this fragment's activity is still in front; otherwise
                    // the dialog is just hidden.
                    if (ToolBox.isCurrentActivity(getActivity())) {
                        if (MCasinoApplication.isCasinoShopping() && !MCasinoApplication.isUserCasinoShopping()) {
                            ((MCasinoApplication) getApplicationContext()).displayOptinShopping(getActivity(), BasketFragment.this);
                        } else {
                            initBasketAndKeepGoingToNextActivity(getActivity());
                        }
                    } else {
                        MCasinoApplication.unShowWaitingDialog();
                    }
                }

                @Override
                public void onError(final int code, final String msg) {
                    Log.e(TAG, "user failed to log " + msg);
                    MCasinoApplication.unShowWaitingDialog();
                }
            });
        } else {
            // Non-shopping path: checkout is refused while a basket sync is running, because the
            // server copy could differ from what is shown.
            boolean isSyncOngoing = ((MCasinoApplication) getApplicationContext()).isSyncOngoing();
            if (isSyncOngoing) {
                ToolBox.displayAlert(getActivity(), R.string.information,
                        R.string.sync_ongoing_info);
            } else {
                if (ToolBox.isNetworkAvailable(getApplicationContext())) {
                    MCasinoApplication.showWaitingDialogCancelableAndPressBack(getActivity(),
                            R.string.progressdialog_basket_validation);
                    String codeMagasin = LocalBasket.getInstance().getCodeMagasin();
                    // Here the stored mcommerce store object is read without a null check, unlike
                    // in onClick.
                    String modeRetrait = PreferenceHelper.getMCommerceStoreObject().getModeRetrait();
                    if (ToolBox.isNotNullOrEmpty(codeMagasin) && ToolBox.isNotNullOrEmpty(modeRetrait)) {

                        MinimumBasketAmountRequest basketRequest = new MinimumBasketAmountRequest(codeMagasin, modeRetrait);
                        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(basketRequest, new MinimumAmountRequestListener());

                    }
                } else {
                    ToolBox.displayAlert(getActivity(), R.string.information, R.string.connection_internet_interrompue);
                }
            }
        }
    }

    /**
     * Step run once the minimum amount is reached. With eco preferences on, the eco request comes
     * first and code 865 lets its listener continue to checkout. Otherwise a non-MCC user in MCC
     * mode gets the opt-in screen, and everyone else goes to CheckoutActivity.
     */
    private void checkoutAfterMinimumAmount() {
        if (MCasinoApplication.isEcoPreferences) {
            getCasinoProductEquivalence(865);
        } else {
            if (MCasinoApplication.isMCC() && !MCasinoApplication.isUserMCC()) {
                ((CasinoFragmentActivity) getActivity()).displayOptinsMCC(null);
            } else {
                chooseAdressOrSchedule();
            }
        }
    }

    /**
     * Last step of the flow; CheckoutActivity handles address or schedule choice from here.
     */
    public void chooseAdressOrSchedule() {
        Intent intent = new Intent(getActivity(), CheckoutActivity.class);
        startActivity(intent);
    }

    /**
     * Adds one unit of the product at that adapter position. The false flag keeps the line where
     * it is, and the picture is animated toward the basket icon in the shared context.
     */
    public void addToCart(int position, ImageView productPicture) {
        String productId = basketAdapter.getItem(position).getProductId();
        updateProductInBasket(productId, 1, basketAdapter.getItem(position), productPicture, false);
        this.getCasinoActivityContext().playAddBasketAnim(productPicture, this.getCasinoActivityContext().getmBasketView(), this.getActivity(), "BasketFragment");
    }

    /**
     * Removes one unit. When the line holds exactly one unit the user must confirm first, since
     * the product will leave the basket.
     */
    public void removeFromCart(int position) {
        final BasketLineItem item = basketAdapter.getItem(position);

        final String productId = item.getProductId();
        // Quantities are floats; exactly 1.0 means this removal would empty the line.
        if (item.getQuantity() == 1.0f) {
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.info_title)
                    .setMessage(R.string.basket_alert_remove_product).setCancelable(true)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            updateProductInBasket(productId, -1, item, null);

                        }
                    }).create();
            alertDialog.show();
        } else {
            updateProductInBasket(productId, -1, item, null);
        }

    }

    /**
     * Overload used for removals, with putOnTheTop set to true.
     */
    private void updateProductInBasket(String productId, int quantity, BasketLineItem item, ImageView productPicture) {
        updateProductInBasket(productId, quantity, item, productPicture, true);
    }

    /**
     * Changes the shared basket through the activity context, then refreshes this screen. A
     * quantity of 1 adds a unit and -1 removes one; putOnTheTop is passed straight to
     * updateBasket.
     */
    public void updateProductInBasket(String productId, int quantity, BasketLineItem item, ImageView productPicture, boolean putOnTheTop) {
        getCasinoActivityContext().updateBasket(item, quantity, productPicture, putOnTheTop);

        // Outside shopping mode a change starts a server sync, so the sync label replaces the
        // article count until BasketUpdatedReceiver calls toggleSyncView.
        if (!isShopping) {
            sync_ongoing.setVisibility(View.VISIBLE);
            articles.setVisibility(View.GONE);
            tvNewBasket.setEnabled(true);
        }
        

        // The list position is saved before the adapter is notified and restored after, so the
        // user's place in the list does not jump when rows change.
        if (basketAdapter != null) {
            memorizePositionInList();
            basketAdapter.notifyDataSetChanged();
            basketAdapter.notifyDataSetInvalidated();
            scrollToMemorizedPosition();
        } else {
            basketAdapter = new BasketAdapter(this);
            setListAdapter(basketAdapter);
        }

        // On tablet, in landscape mode, we refresh the product list if
        // update from inside basket
        if (getActivity() instanceof MCommerceActivity && ToolBox.isTabletLandscape(getActivity())) {
            ((MCommerceActivity) getActivity()).refreshProductList();
        }
        
        // The count and total are rebuilt from LocalBasket after every change, for both adds and
        // removals.
        updateBasketSummary();

    }
    
    /**
     * Writes the article count and the total with promos into the summary. Without a context or
     * store code the labels keep their old text and the count stays 0, which shows the empty
     * message.
     */
    private void updateBasketSummary() {
        int qtity = 0;
        if(getCasinoActivityContext() != null && ToolBox.isNotNullOrEmpty(LocalBasket.getInstance().getCodeMagasin())) {
            
            qtity = LocalBasket.getInstance().getTotalQuantity();
            Double subtot = LocalBasket.getInstance().getSubTotalWithPromo();
            String subTotal = "";
            // A NaN subtotal means no total can be computed, so "-.--" is shown in its place.
            if(subtot.isNaN())
                subTotal = "-.--";                   
            else
               subTotal = ToolBox.getPrice(subtot);                
            
            // The plural form is chosen with 1 when the count is 0, but 0 is still formatted in;
            // for example an empty basket uses the "one" form with the number 0.
            articles.setText(getResources().getQuantityString(R.plurals.number_of_articles,  qtity == 0 ? 1 : qtity, qtity));
            // The total line is upper-cased with French locale rules to match the rest of the
            // screen.
            tvTotal.setText(getString(R.string.basket_total, subTotal).toUpperCase(Locale.FRANCE));
        }
        
        // tvEmpty shows whenever the computed count is 0, including when no store code was found.
        if(tvEmpty != null) {
            if(qtity == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }    
    }

    /**
     * Public variant of the sync display for callers outside this class; it does not check
     * shopping mode.
     */
    public void showIsSync() {
        sync_ongoing.setVisibility(View.VISIBLE);
        tvNewBasket.setEnabled(false);
        articles.setVisibility(View.GONE);
    }

    /**
     * Builds the adapter only when a store code exists, so a basket not yet tied to a store keeps
     * an empty list. The summary is updated in every case.
     */
    public void refreshProductList() {
            LocalBasket basket = null;
            if ((getCasinoActivityContext() != null)) {
                basket = LocalBasket.getInstance();
            }

            if (basket != null && basket.getCodeMagasin() != null) {
                if (basketAdapter == null) {
                    basketAdapter = new BasketAdapter(this);
                    setListAdapter(basketAdapter);
                } else {
                    basketAdapter.notifyDataSetChanged();
                }
            } 
            updateBasketSummary();

    }

    /**
     * Sets the store title from the stored mcommerce store. With no stored store or a drive store
     * it uses the basket's store name; otherwise it uses "<postal code> - <city>". Nothing is
     * written when the basket is invalid or the label is empty.
     */
    private void loadInfoLivraisonVille() {

        TextView contentInfoTextView = (TextView) currentView.findViewById(R.id.mesCoursesPanierEnCoursPanier_txt_livraison);
        String storeName = null;

        if (LocalBasket.getInstance().isValid()) {
            if (PreferenceHelper.getMCommerceStoreObject() == null || PreferenceHelper.getMCommerceStoreObject().isDrv()) {
                storeName = LocalBasket.getInstance().getBasket().getStoreName();
            } else {
                storeName = PreferenceHelper.getMCommerceStoreObject().getPostalCode() + " - " + PreferenceHelper.getMCommerceStoreObject().getCity();
            }
        }
        if (ToolBox.isNotNullOrEmpty(storeName)) {
            
            contentInfoTextView.setText(storeName.toUpperCase(Locale.FRANCE));
        }

    }

    /**
     * Adds the promo section header once, then creates or refreshes one header row per promo code
     * in the basket.
     */
    private void loadCodePromos()  {
        final List<PromoCode> codesPromos = LocalBasket.getInstance().getBasket().getPromoList();
        if (codesPromos != null) {
            Iterator<PromoCode> iterator = codesPromos.iterator();

            // The section header is added only if at least one promo exists and no view already
            // carries TAG_HEADER_PROMO.
            if (iterator.hasNext() && getListView().findViewWithTag(TAG_HEADER_PROMO) == null) {
                final TextView headerPromo = (TextView) getActivity().getLayoutInflater().inflate(R.layout.listviewcell_favorites_header, null);
                headerPromo.setText(getResources().getQuantityText(R.plurals.codes_promos, codesPromos.size()));
                headerPromo.setTag(TAG_HEADER_PROMO);
                getListView().addHeaderView(headerPromo, null, false);
            }

            while (iterator.hasNext()) {

                final PromoCode promo = iterator.next();

                // Each promo row is tagged with its own code, so an existing row is reused instead
                // of inflated again; only a new row is added to the list's headers.
                promoViewGroup = (ViewGroup) getListView().findViewWithTag(promo.getPromoCode());
                if (promoViewGroup == null) {
                    final LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    promoViewGroup = (ViewGroup) inflater.inflate(R.layout.listviewcell_basket_promocode, null);
                    getListView().addHeaderView(promoViewGroup, null, false);
                }

                final TextView title = (TextView) promoViewGroup.findViewById(R.id.mesCoursesPanierCodePromo_tv_title);
                final TextView description = (TextView) promoViewGroup.findViewById(R.id.mesCoursesPanierCodePromo_tv_descr);
                final ImageView img = (ImageView) promoViewGroup.findViewById(R.id.mesCoursesPanierCodePromo_iv_isActive);
                final ImageView trash = (ImageView) promoViewGroup.findViewById(R.id.mesCoursesPanierCodePromo_iv_trash);

                // The row icon shows whether the server applied the promo to this basket.
                final boolean isApplied = promo.getPromoIsApplied();
                final String promoLabel = promo.getPromoLabel();
                final String promoCode = promo.getPromoCode();

                title.setText(promoCode);
                description.setText(promoLabel);

                if (isApplied) {
                    img.setImageResource(R.drawable.b_promo_isapplied);
                        } else {
                    img.setImageResource(R.drawable.b_promo_isnotapplied);
                    }

                // The delete icon looks up the row and the section header by their tags at click
                // time, then sends the removal; RemoveCodePromoRequestListener removes those views
                // from the list only after the server answers.
                trash.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final View headerToRemove = getListView().findViewWithTag(promoCode);
                        final View headerPromo = getListView().findViewWithTag(TAG_HEADER_PROMO);
                        MCasinoApplication.showWaitingDialog(getActivity());
                        RemoveCodePromoRequest request = new RemoveCodePromoRequest(promoCode);
                        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request,
                                new RemoveCodePromoRequestListener(headerToRemove, headerPromo));

                    }
                });
                // Tagging after the row is filled lets the next loadCodePromos call find and reuse
                // it by promo code.
                promoViewGroup.setTag(promo.getPromoCode());
            }

        }
    }

    /**
     * Requests cheaper eco equivalents for the basket; the request code tells the listener whether
     * this came from the menu or from checkout.
     */
    private void getCasinoProductEquivalence(int requestCode) {
        EcoCasinoRequest request = new EcoCasinoRequest();
        // The waiting dialog holds the request so cancelling the dialog can cancel the request.
        MCasinoApplication.showWaitingDialogCancelRequest(getActivity(), R.string.progressdialog_basket_ecobasket, request);
        ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new EcoCasinoRequestListener(requestCode));
    }

    // ====================================================================
    // STATEMENT
    // ====================================================================
    // Main user interface lifecycle event
    @Override
    public void onPause() {
        super.onPause();
        // The basket is saved on every pause so it survives the process being killed.
        LocalBasket.getInstance().saveBasketIntoSharedPreference();
        getActivity().unregisterReceiver(mReceiver);
    }

    // ====================================================================
    // BROADCAST RECEIVER IMPLEMENTATION
    // ====================================================================
    public class BasketUpdatedReceiver extends BroadcastReceiver {

        /**
         * Refreshes the list, the summary and the sync label when a basket sync finishes.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared without case, after the intent filter has already matched it.
            if (intent.getAction().equalsIgnoreCase("fr.valtavik.mcasino.ACTION_SYNCBASKET_DONE")) {
                if (basketAdapter != null) {
                    basketAdapter.notifyDataSetChanged();
                }
                updateBasketSummary();
                toggleSyncView();            
               }
        }
    }

    /**
     * Posts the local basket to start a server order. A user who already has a Casino Shopping
     * order in progress gets an error instead, and its OK button only hides the waiting dialog.
     */
    public void initBasketAndKeepGoingToNextActivity(Activity activity) {
        final User user = PreferenceHelper.getUser();

        // The user comes from preferences, set by the getCasinoUser call in checkout just before
        // this.
        if (user.getCSHOrderInProcess().equalsIgnoreCase("true")) {
            ToolBox.displayStandardErrors(activity, 503, getResources().getString(R.string.error_casinoshopping_alreadybasket), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MCasinoApplication.unShowWaitingDialog();
                }
            }, false);
        } else {
            // emptyBasket is true only in shopping mode and is sent in both the BasketPost and the
            // request.
            Boolean emptyBasket = false;
            if (isShopping) {
                emptyBasket = true;
            }
            String s;
            // The order mode is "DRV" when the store locator's current store is a drive and "LAD"
            // otherwise.
            if (StoreLocatorContext.getInstance().isDrv()) {
                s = "DRV";
            } else {
                s = "LAD";
            }
            // Carries the store id, the local items to post, the app type, the mode and the empty
            // flag; the store code is passed separately to the request.
            BasketPost initBasket = new BasketPost(MCasinoApplication.getStoreId(), LocalBasket.getInstance().getItemsToPost(), MCasinoApplication
                    .getApplicationType(), s, emptyBasket);
            InitBasketRequest request = new InitBasketRequest(LocalBasket.getInstance().getCodeMagasin(), s, emptyBasket, initBasket);
            MCasinoApplication.showWaitingDialogCancelRequest(getActivity(), R.string.progressdialog_basket_validation, request);
            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new InitBasketRequestListener());
        }
    }
    
    // ====================================================================
    // REQUEST LISTENER IMPLEMENTATION
    // ====================================================================

    public final class MinimumAmountRequestListener extends ShowAlertOnErrorRequestListener<MinimumBasketAmount> {
        /**
         * Lets checkout continue only when both amounts are numbers and the subtotal reaches the
         * minimum; for example a minimum of 40.0 against 35.5 shows the dialog with 40.0. A null
         * response is only logged and the waiting dialog stays up.
         */
        @Override
        public void onRequestSuccess(MinimumBasketAmount minimumBasketAmount) {
            if (minimumBasketAmount == null) {
                Log.e(TAG, "WS sent invalid data. cannot read it");
            } else {
                double min = minimumBasketAmount.getMontantMinimumCommande();
                double basketSubTotal = LocalBasket.getInstance().getSubTotalWithPromo();
                
                // A NaN on either side counts as "not reached", so an unknown total never passes
                // the check.
                if (!Double.isNaN(basketSubTotal) && !Double.isNaN(min) && basketSubTotal >= min) {
                    checkoutAfterMinimumAmount();
                } else {
                    final AlertDialog dialog = new AlertDialog.Builder(
                            getActivity()).setTitle(R.string.error_title)
                            .setMessage(getString(R.string.order_minimum_not_reached, min))
                            .setNeutralButton(R.string.fermer, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MCasinoApplication.unShowWaitingDialog();
                                    dialog.dismiss();

                                }
                            })
                            .create();
                    dialog.show();
                }
            }
        }

        /**
         * The base listener shows errors on this activity; each inner listener overrides it to use
         * the fragment's current activity.
         */
        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

    public final class FinalBasketRequestListener extends ShowAlertOnErrorRequestListener<BasketFinal> {
        /**
         * Handles the stock-validation reply. The server basket replaces the local one, changes
         * are listed in a dialog, and the flow continues to checkout() either at once or after
         * confirmation.
         */
        @Override
        public void onRequestSuccess(final BasketFinal basketFinal) {
            // The reply may come after the fragment is detached; then nothing is done, since the
            // views and resources are gone.
            if (getActivity() == null || !isAdded()) {
                return;
            }
            // A response without a store id is treated as invalid.
            if (basketFinal == null || TextUtils.isEmpty(basketFinal.getStoreId())) {
                Log.e(TAG, "WS sent invalid data. cannot read it");
                MCasinoApplication.unShowWaitingDialog();
            } else {
                Log.d(TAG, "FinalBasket Success");
                // LocalBasket takes the checked basket before the dialog, so the basket screens
                // show stock-adjusted data whatever the user chooses.
                final Basket basket = new Basket(basketFinal);
                LocalBasket.getInstance().setBasket(basket);

                // Builds the dialog rows. Example: two removed items and one reduced to 2 give
                // [unavailable title, A, B, "", quantity title, "C : 2", ""], with positionTitle1
                // = 0 and positionTitle2 = 4.
                List<String> productQuantityChange = new ArrayList<String>();
                int positionTitle1 = -1;
                int positionTitle2 = -1;
                // Removed items come first under one title, so positionTitle1 is 0 when there are
                // any and -1 otherwise.
                if (basket.getRemovedItems() != null && !basket.getRemovedItems().isEmpty()) {
                    positionTitle1 = 0;
                    productQuantityChange.add(getString(R.string.order_stock_product_unavailable));
                    for (BasketLineItem item : basket.getRemovedItems()) {
                        productQuantityChange.add(item.getCASLibelleMarketing());
                    }
                }
                if (basket.getLineItems() != null && !basket.getLineItems().isEmpty()) {
                    for (BasketLineItem item : basket.getLineItems()) {
                        // A line counts as changed only when the server lowered its quantity below
                        // what was asked.
                        if (item.getInitialQuantity() > item.getQuantity()) {
                            if (productQuantityChange.size() > 0) {
                                productQuantityChange.add("");
                            }
                            if (positionTitle2 == -1) {
                                positionTitle2 = productQuantityChange.size();
                            }
                            productQuantityChange.add(getString(R.string.order_stock_product_quantity_change));
                            productQuantityChange.add(item.getCASLibelleMarketing() + " : " + item.getQuantity());
                        }
                    }

                }
                // A blank row ends the list whenever at least one change was added.
                if (productQuantityChange.size() > 0) {
                    productQuantityChange.add("");
                }

                // With no changes there is nothing to confirm, so checkout() runs directly.
                boolean displayAlertDialog = !productQuantityChange.isEmpty();

                if (displayAlertDialog) {
                    final View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_stock_validation, null);
                    StockValidationAdapter adapter = new StockValidationAdapter(getApplicationContext(), productQuantityChange, positionTitle1,
                            positionTitle2);

                    ((ListView) view.findViewById(R.id.dialog_stock_validation_lv_changes)).setAdapter(adapter);

                    // Both buttons load the checked basket into the shared context and refresh the
                    // list. Only the validate button goes on to checkout(); the return button
                    // leaves the user on the basket.
                    final AlertDialog dialog = new AlertDialog.Builder(
                            getActivity()).setView(view)
                            .setPositiveButton(R.string.order_stock_product_validate, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (ToolBox.isNotNullOrEmpty(basket.getStoreId())) {
                                        MCasinoApplication.unShowWaitingDialog();
                                        if (getCasinoActivityContext() != null) {
                                            getCasinoActivityContext().resetBasket(basket);
                                            getCasinoActivityContext().updatePersistentBasket();
                                        } else if (getActivity() instanceof CasinoFragmentActivity) {
                                            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().resetBasket(basket);
                                            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
                                        }
                                        updateView();
                                        refreshProductList();

                                    }
                                    // checkout() runs even when the basket has no store id, and
                                    // shows its own waiting dialog.
                                    checkout();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.order_stock_product_return, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    MCasinoApplication.unShowWaitingDialog();
                                    if (ToolBox.isNotNullOrEmpty(basket.getStoreId())) {
                                        MCasinoApplication.unShowWaitingDialog();
                                        if (getCasinoActivityContext() != null) {
                                            getCasinoActivityContext().resetBasket(basket);
                                            getCasinoActivityContext().updatePersistentBasket();
                                        } else if (getActivity() instanceof CasinoFragmentActivity) {
                                            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().resetBasket(basket);
                                            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
                                        }
                                        updateView();
                                        refreshProductList();

                                    }
                                    dialog.cancel();

                                }
                            }).create();
                    dialog.show();
                } else {
                    checkout();
                }
            }
        }

        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

/**
 * Removes a promo row after the server drops the code, using views captured when the delete icon
 * was tapped.
 */
public final class RemoveCodePromoRequestListener extends ShowAlertOnErrorRequestListener<Basket> {
    
        /**
         * Captured at click time, so the views removed are the ones that existed then, even if the
         * headers were rebuilt in between.
         */
        private View headerToRemove, headerPromo;
        
        public RemoveCodePromoRequestListener(View headerToRemove, View headerPromo) {
            this.headerToRemove = headerToRemove;
            this.headerPromo = headerPromo;
        }
        
        /**
         * A null response is only logged and the waiting dialog stays up. Otherwise the rows are
         * removed, the returned basket replaces the shared one, and the list is refreshed.
         */
        @Override
        public void onRequestSuccess(Basket basket) {
            if (basket == null) {
                Log.e(TAG, "WS sent invalid data. cannot read it");
            } else {
                // The promo row is always removed; the section header stays while the returned
                // basket still has codes.
                getListView().removeHeaderView(headerToRemove);
                // The promo section header is removed once the response basket has no promo code left.
                if (basket.getPromoList() == null || basket.getPromoList().isEmpty()) {
                    getListView().removeHeaderView(headerPromo);
                }
                getCasinoActivityContext().resetBasket(basket);
                refreshProductList();
                MCasinoApplication.unShowWaitingDialog();

            }
        }

        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

/**
 * Handles the eco-equivalence reply. It opens EcoCasinoActivity when cheaper products exist, and
 * otherwise either alerts (menu, code 1111) or continues checkout.
 */
public final class EcoCasinoRequestListener extends ShowAlertOnErrorRequestListener<EcoBasket> {

        /**
         * Echoed to EcoCasinoActivity as the "requestcode" extra and used here to pick the
         * fallback.
         */
        int requestCode;
                
        public EcoCasinoRequestListener(int requestCode) {
            this.requestCode = requestCode;
        }

        /**
         * Any exception while reading the reply, including a null ecobasket, leads to the same
         * fallback as "no eco products".
         */
        @Override
        public void onRequestSuccess(final EcoBasket ecobasket) {
            Double subTotalEcoBasket = Double.valueOf(0);
            try {
                List<EcoProduct> data = ecobasket.getLineItems();
                subTotalEcoBasket = ecobasket.getSubTotal();
                double subtotalBasket = LocalBasket.getInstance().getSubTotalWithPromo();          

                // No eco alternative when the product list is empty, the eco subtotal is NaN, or
                // it is not cheaper. For example a 50.0 basket against 45.0 gives 5.0 > 0 and
                // opens the eco screen, while 52.0 gives -2.0 and takes the fallback.
                if (data != null && (data.size() == 0 || subTotalEcoBasket.isNaN() || (subtotalBasket - subTotalEcoBasket <= 0.0))) {
                    if (1111 == requestCode)
                        ToolBox.displayAlert(getActivity(), R.string.information, R.string.no_eco_produit);
                    else {       
                            if (MCasinoApplication.isMCC() && !MCasinoApplication.isUserMCC()) {
                                ((CasinoFragmentActivity) getActivity()).displayOptinsMCC(null);
                            } else
                                chooseAdressOrSchedule();
                    }
                }

                else
                     startEcoBasketActivity(ecobasket, subTotalEcoBasket);

            } catch (Exception e) {
                // The fallback repeats the normal branch: an alert for the menu request, opt-in
                // for non-MCC users in MCC mode, otherwise CheckoutActivity.
                Log.e(TAG, "JSONArray malformed :" + String.valueOf(ecobasket));
                if (1111 == requestCode)
                    ToolBox.displayAlert(getActivity(), R.string.information, R.string.no_eco_produit);
                else if (MCasinoApplication.isMCC() && !MCasinoApplication.isUserMCC())
                    ((CasinoFragmentActivity) getActivity()).displayOptinsMCC(null);
                else
                    chooseAdressOrSchedule();
            }

            // The waiting dialog is hidden after both the normal and the fallback branch.
            MCasinoApplication.unShowWaitingDialog();
        }

        /**
         * Passes the eco basket as JSON, the eco subtotal as "discountTotal" and the request code,
         * so the eco screen knows where it was opened from.
         */
        private void startEcoBasketActivity(EcoBasket basket, double subTotalEcoBasket) {
            final Intent intent = new Intent(getActivity(), EcoCasinoActivity.class);
            intent.putExtra(ECO_BASKET, ToolBox.convertBusinessObjectToJSONObject(basket).toString());
            intent.putExtra("discountTotal", subTotalEcoBasket);
            intent.putExtra("requestcode", requestCode);
            
            getActivity().startActivity(intent);
        }

        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

    /**
     * Handles the reply to posting the basket for a shopping order: the returned basket replaces
     * the shared one, then the minimum order is checked before CheckoutActivity.
     */
    public final class InitBasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {
        @Override
        public void onRequestSuccess(Basket basket) {
            if (basket == null) {
                Log.e(TAG, "WS sent invalid data. cannot read it");
            } else {
                // The subtotal below is read from LocalBasket after this reset, so the check uses
                // the server's figures.
                getCasinoActivityContext().resetBasket(basket);

                Double basketSubTotal = LocalBasket.getInstance().getSubTotalWithPromo();
                // A NaN subtotal fails the check, and the alert shows the minimum formatted as a
                // price.
                if (!basketSubTotal.isNaN() && basketSubTotal >= LocalBasket.getInstance().getMinOrder()) {
                    chooseAdressOrSchedule();
                } else {
                    ToolBox.displayAlert(getActivity(), R.string.information,
                            getResources().getString(R.string.information_order_basket_min_price,
                                    ToolBox.getPrice(LocalBasket.getInstance().getMinOrder())));
                }
                MCasinoApplication.unShowWaitingDialog();

            }
        }

        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

    /**
     * Handles the reply to fetching the store basket from the server.
     */
    public final class BasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {

        @Override
        public void onRequestSuccess(Basket basket) {
            if (basket == null) {
                Log.e(TAG, "WS sent invalid data. cannot read it");
            } else {
                // A basket with a store id is loaded into the shared context and shown. Without
                // one the activity updates the user and sets up a new basket instead.
                if (ToolBox.isNotNullOrEmpty(basket.getStoreId())) {
                    MCasinoApplication.unShowWaitingDialog();
                    if (getCasinoActivityContext() != null) {
                        getCasinoActivityContext().resetBasket(basket);
                        getCasinoActivityContext().updatePersistentBasket();
                    } else if (getActivity() instanceof CasinoFragmentActivity) {
                        ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().resetBasket(basket);
                        ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
                    }
                    updateView();
                    refreshProductList();
                } else {
                      ((CasinoFragmentActivity) getActivity()).updateUserAndInitBasket();
                }
            }
        }

        @Override
        protected Activity getActivity() {
            return BasketFragment.this.getActivity();
        }
    }

}
