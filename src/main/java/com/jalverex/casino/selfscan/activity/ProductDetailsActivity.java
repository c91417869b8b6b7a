/*
 * Shows the detail page of one product that is already in the session cart, found through the
 * "targetProduct" intent extra, and lets the user change its quantity. onCreate binds every view
 * by resource name, then fills brand, name, price, conditioning and an optional promotion block.
 * Only when the product's details are loaded does it fill the text sections, hiding each empty
 * one. onLess and onPlus change the same Product instance and hand it back to the cart with
 * updateProduct, and onPause flushes and saves the cart. The activity is also the callback for
 * image loads and for the label image request, whose results switch between the label image and
 * its text fallback.
 */
package com.jalverex.casino.selfscan.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.CustomAlertDialog;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;
import com.jalverex.casino.selfscan.services.UpdateDBReceiver;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Map;

import jalverex.casinoselfscanningframework.PatchUtils;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.ProductDetailsClickListener;
import jalverex.casinoselfscanningframework.ProductDetailsTimer;
import jalverex.casinoselfscanningframework.NetworkChecker;
import jalverex.casinoselfscanningframework.ImageLoader2;
import jalverex.casinoselfscanningframework.ImageLoadCallback;
import jalverex.casinoselfscanningframework.CartStorage;
import jalverex.casinoselfscanningframework.DetailInfo;
import jalverex.casinoselfscanningframework.ScanCallback;
import jalverex.casinoselfscanningframework.HttpRequestManager;

import org.apache.http.client.methods.HttpGet;

/**
 * Activité de la page de présentation d'un produit.
 */
public class ProductDetailsActivity extends Activity implements ImageLoadCallback, ScanCallback {

    /** Image du produit */
    private ImageView productImage;

    /** Label */
    private ImageView labelImage;

    /** Image de fond de la section promotion */
    private ImageView promoBackground;

    /** Vue de la marque du produit */
    private TextView brandText;

    /** Vue du nom du produit */
    private TextView nameText;

    /** Vue du prix du produit */
    private TextView priceText;

    /** Vue de la quantité du produit dans le panier */
    private TextView quantityText;

    /** Vue des conditions du produit */
    private TextView conditioningText;

    /** Vue des ingrédients du produit */
    private TextView ingredientsText;

    /** Vue des informations supplémentaires du produit */
    private TextView additionalInfoText;

    /** Vue des recettes et astuces du produit */
    private TextView recipesText;

    /** Vue des informations environnementales du produit */
    private TextView environmentalText;

    /** Vue des informations nutritionnelles du produit */
    private TextView nutritionalText;

    /** Vue des éléments nutritionnels du produit */
    private TextView nutritionalElementsText;

    /** Vue du lien internet du produit */
    private TextView internetLinkText;

    /** Vue du texte promotionnel du produit */
    private TextView promoText;

    /** Vue du libellé du produit */
    private TextView labelText;

    /** Conteneur du sélecteur de quantité des produits */
    private LinearLayout numberLayout;

    /** Conteneur de la section des conditions du produit */
    private LinearLayout conditioningLayout;

    /** Conteneur de la section des ingrédients du produit */
    private LinearLayout ingredientsLayout;

    /** Conteneur de la section des info supplémentaires du produit */
    private LinearLayout additionalInfoLayout;

    /** Conteneur de la section des recettes et astuces du produit */
    private LinearLayout recipesLayout;

    /** Conteneur de la section des informations environnementales du produit */
    private LinearLayout environmentalLayout;

    /** Conteneur de la section des informations nutritionnelles du produit */
    private LinearLayout nutritionalLayout;

    /**
     * Conteneur de la section des éléments nutritionnels du produit
     */
    private LinearLayout nutritionalElementsLayout;

    /** Conteneur de la section du lien internet du produit */
    private LinearLayout internetLinkLayout;

    /** Référence vers le produit sur lequel se positionne la vue */
    private Product product;

    /** Composant de la boîte de dialogue */
    private CustomAlertDialog alertDialog;

    /** Composant de vérification de la connectivité au réseau */
    private NetworkChecker connectivityChecker;

    /** Composant de chargement des images */
    private ImageLoader2 imageLoader;

    /** Identifiant de cette classe pour les logs */
    private final String className = ProductDetailsActivity.class.getName();

    /**
     * Méthode appelée lors du lancement de l'activité.
     *
     * @param savedInstanceState
     *            The previously saved {@link Bundle}
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Chargement du layout
        this.setContentView(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "layout",
                "kns_product_details"));

        // Initialisation des composants de la vue

        this.productImage = (ImageView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_image_iv"));
        // Ids are resolved by name at run time from the application package, so each string here
        // must match an id in the kns_product_details layout.
        this.promoBackground = (ImageView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_promo_bg_iv"));
        this.brandText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_brand_tv"));
        this.nameText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_name_tv"));
        this.priceText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_price_tv"));
        this.quantityText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_quantity_tv"));
        this.conditioningText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_conditioning_tv"));
        this.ingredientsText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_ingredients_tv"));
        this.labelText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_label_tv"));
        this.additionalInfoText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_additional_info_tv"));
        this.recipesText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_recipes_and_tips_tv"));
        this.environmentalText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_environmental_info_tv"));
        this.nutritionalText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_nutritional_info_tv"));
        this.nutritionalElementsText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_nutritrional_elements_tv"));
        this.internetLinkText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_internet_link_tv"));
        this.promoText = (TextView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_promo_text_tv"));
        this.numberLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_number_layout"));
        this.conditioningLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_conditioning_layout"));
        this.ingredientsLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_ingredients_layout"));
        this.additionalInfoLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_additional_info_layout"));
        this.recipesLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_recipes_and_tips_layout"));
        this.environmentalLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_environmental_info_layout"));
        this.nutritionalLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_nutritional_info_layout"));
        this.nutritionalElementsLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_nutritrional_elements_layout"));
        this.internetLinkLayout = (LinearLayout) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_internet_link_layout"));
        this.labelImage = (ImageView) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(),
                "id", "ui_label_iv"));

        // Récupère l'objet produit désiré
        final String desiredProduct = this.getIntent().getExtras().getString("targetProduct");
        // The same reference is kept in this.product; onLess and onPlus change it in place before
        // passing it back to the cart through updateProduct.
        this.product = Session.getInstance().getCart().getProduct(desiredProduct);
        this.connectivityChecker = new NetworkChecker();
        this.imageLoader = new ImageLoader2();

        final Button exitApplicationButton = (Button) this.findViewById(ResourcesFinder.getResourceId(getApplicationContext()
                .getPackageName(), "id", "ui_exit_app_bt"));
        // The exit button is shown only when GlobalConfig.debugMode is set; otherwise it is GONE
        // and takes no space.
        if (GlobalConfig.debugMode) {
            exitApplicationButton.setVisibility(View.VISIBLE);
        } else {
            exitApplicationButton.setVisibility(View.GONE);
        }
        // Only EAN_13 codes go through this check, so for other barcode types the quantity
        // selector keeps its layout visibility. The first two characters of the barcode are
        // compared with the "kns_articles_in_weight_arrays" string array. With barcode
        // "2112345678901" and an entry "21", the selector becomes INVISIBLE but still takes space;
        // otherwise it is VISIBLE. A barcode shorter than two characters makes substring throw.
        if (this.product.getBarcodeType().equals("EAN_13")) {
            // On gere les inhibitions d'articles en fonction d'un fichier
            // de configuration
            final String[] inhibitedArticles = this.getResources().getStringArray(
                    ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "array",
                            "kns_articles_in_weight_arrays"));

            // Si l'id du produit se trouve dans la liste des id à bloquer alors
            // le sélecteur de quantité se cache sinon il est visible
            if (Arrays.asList(inhibitedArticles).contains(this.product.getBarcode().substring(0, 2))) {
                this.numberLayout.setVisibility(View.INVISIBLE);
            } else {
                this.numberLayout.setVisibility(View.VISIBLE);
            }
        }
        this.brandText.setText(this.product.getBrand());
        this.nameText.setText(this.product.getName());
        // updatePrice formats the current price; onLess and onPlus call it again after each
        // quantity change.
        this.updatePrice();

        // A null or empty weight hides the whole conditioning section with GONE; otherwise the
        // weight is shown followed by a space and a newline.
        if (this.product.getWeight() != null && this.product.getWeight().length() != 0) {
            this.conditioningText.setText("" + this.product.getWeight() + " \n");
        } else {
            this.conditioningLayout.setVisibility(View.GONE);
        }

        // A quantity of 3 is shown as "x 3"; onLess and onPlus rewrite it in the same form.
        this.quantityText.setText("x " + this.product.getQuantity());
        // The promotion block is driven by the product's detail map. Without a map, or without the
        // "product_information_form_type" key, both promo views are hidden through hidePromo.
        if (this.product.getDetailMap() != null) {
            final Map<String, DetailInfo> detailInfo = this.product.getDetailMap();
            if (detailInfo.containsKey("product_information_form_type")) {
                // The background is made visible before the form type is checked. The text branch
                // below leaves it visible even when one of its three required keys is missing.
                this.promoBackground.setVisibility(View.VISIBLE);

                // On teste si la promotion est formatée en image ou non
                if (detailInfo.get("product_information_form_type").value.equals("0")) {
                    // Type "0" means an image-only promotion: the text is hidden and the image
                    // under "product_information_form_image" is loaded into promoBackground with
                    // this activity as callback. Without that key the whole promo is hidden. Any
                    // other type value takes the text branch.
                    Log.i(this.className, "La promotion est sous forme d'une image");
                    if (detailInfo.containsKey("product_information_form_image")) {
                        this.promoText.setVisibility(View.INVISIBLE);
                        ImageLoader2.loadImage(this.getApplicationContext(), detailInfo.get("product_information_form_image").value, this.promoBackground, true, GlobalConfig.imagesDirectory, this, 10 * 1024 * 1024);
                    }
                    // Sinon on masque tout
                    else {
                        this.hidePromo();
                    }
                }
                // Sinon
                else {
                    Log.i(this.className, "La promotion est sous forme d'une image en bg et d'un texte");
                    // The text form needs all three keys: text colour, text value and background.
                    // If any is absent nothing more is set, so the text keeps its layout
                    // visibility and the background stays visible with no colour applied.
                    if (detailInfo.containsKey("product_information_form_text_color") && detailInfo.containsKey("product_information_form_text_value") && detailInfo.containsKey("product_information_form_background")) {
                        this.promoText.setVisibility(View.VISIBLE);
                        final Map<String, Integer> colorMap = PatchUtils.parseRgb(detailInfo.get("product_information_form_background").value);
                        final Map<String, Integer> textColorMap = PatchUtils.parseRgb(detailInfo.get("product_information_form_text_color").value);
                        String text;
                        if (this.product.getExtraDetails() != null) {
                            // extraDetails must parse as an int, otherwise parseInt throws
                            // NumberFormatException. When the template contains "€" the value is
                            // read as hundredths: "150" becomes 1.5, formatted "1.50" with the
                            // default locale's decimal separator, so the template "-%@€" gives
                            // "-1.50€". Without "€", the raw "150" replaces "%@".
                            final int value = Integer.parseInt(this.product.getExtraDetails());
                            text = detailInfo.get("product_information_form_text_value").value;
                            if (text.contains("€")) {
                                final DecimalFormat formatter = new DecimalFormat(
                                        "#############################0.00");
                                text = text.replace("%@", formatter.format((float) value / 100));
                            } else {
                                text = text.replace("%@", String.valueOf(value));
                            }
                            this.promoText.setText(text);
                        } else {
                            // With no extra details the template is shown unchanged, "%@"
                            // included.
                            this.promoText.setText(detailInfo.get("product_information_form_text_value").value);
                        }

                        // parseRgb may return null, in which case the view keeps its default
                        // colour. The three keys are unboxed, so a map missing "RED", "GREEN" or
                        // "BLUE" throws a NullPointerException.
                        if (textColorMap != null) {
                            this.promoText.setTextColor(Color.rgb(textColorMap.get("RED"), textColorMap.get("GREEN"), textColorMap.get("BLUE")));
                        }
                        if (colorMap != null) {
                            this.promoBackground.setBackgroundColor(Color.rgb(colorMap.get("RED"), colorMap.get("GREEN"), colorMap.get("BLUE")));
                        }
                    }
                }
            }
            // Sinon on masque tout
            else {
                this.hidePromo();
            }
        } else {
            this.hidePromo();
        }
        // Si les détails ont été localisés on les affiche sinon non
        if (this.product.isDetailsLoaded()) {
            // The product picture is requested only when a network is available; without one the
            // image view keeps its layout content. It is identified by the sigma code and loaded
            // with false, null and 0, where the promo call passes true,
            // GlobalConfig.imagesDirectory and a size product.
            if (this.connectivityChecker.isNetworkAvailable(this.getApplicationContext())) {
                Log.v(this.className, "T\ufffdl\ufffdchargement des images");
                ImageLoader2.loadImage(this.getApplicationContext(), this.product.getSigmaCode(), this.productImage, false, null, this, 0);
            }
            // Empty sections use GONE so the layout closes the gap. The same pattern repeats below
            // for recipes, environmental, nutritional and nutritional-elements sections.
            if (this.product.getIngredients().length() > 0) {
                this.ingredientsText.setText(this.product.getIngredients());
            } else {
                this.ingredientsLayout.setVisibility(View.GONE);
            }

            // The additional-info section stays when there is either text or a label image name.
            // With a name, the label image is requested from the "kns_url_label_image" base plus
            // the URL-encoded name, so "my label" becomes "my+label" using the platform default
            // charset. The name itself is also written into labelText as a fallback. If the
            // additional info is empty but a name exists, the text view is simply set to "".
            if ((this.product.getAdditionalInfo().length() > 0) || (this.product.getImageUrl() != null)) {
                if (this.product.getImageUrl() != null) {
                    Log.i("getPromoImage", "nom du label : " + this.product.getImageUrl());
                    HttpRequestManager.getInstance().loadPromoImage(this.getApplicationContext(),
                            new HttpGet(getString(ResourcesFinder.getResourceId(getApplicationContext().getPackageName(), "string", "kns_url_label_image")) + URLEncoder.encode(this.product.getImageUrl())), this);
                    // onImageReady, onScanError and onScanStopped later decide whether this text
                    // or the label image is shown.
                    this.labelText.setText(this.product.getImageUrl());
                }
                this.additionalInfoText.setText(this.product.getAdditionalInfo());
            } else {
                this.additionalInfoLayout.setVisibility(View.GONE);
            }

            if (this.product.getRecipesAndTips().length() > 0) {
                this.recipesText.setText(this.product.getRecipesAndTips());
            } else {
                this.recipesLayout.setVisibility(View.GONE);
            }

            if (this.product.getEnvironmentalInfo().length() > 0) {
                this.environmentalText.setText(this.product.getEnvironmentalInfo());
            } else {
                this.environmentalLayout.setVisibility(View.GONE);
            }

            if (this.product.getNutritionalInfo().length() > 0) {
                this.nutritionalText.setText(this.product.getNutritionalInfo());
            } else {
                this.nutritionalLayout.setVisibility(View.GONE);
            }

            if (this.product.getNutritionalElements().length() > 0) {
                this.nutritionalElementsText.setText(this.product.getNutritionalElements());
            } else {
                this.nutritionalElementsLayout.setVisibility(View.GONE);
            }

            if (this.product.getInternetLink().length() > 0) {
                // The link is built as an HTML anchor whose href is the internet link and whose
                // text is getMoreInfos(). LinkMovementMethod on the next line is what makes the
                // anchor respond to taps.
                this.internetLinkText.setText(Html.fromHtml("<a href=\"" + this.product.getInternetLink() + "\">" + this.product.getMoreInfos() + "</a> " + "\n"));
                this.internetLinkText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                this.internetLinkLayout.setVisibility(View.GONE);
            }
        } else {
            // Without loaded details every detail section is removed, internetLinkLayout included,
            // and neither the product picture nor the label image is requested.
            this.ingredientsLayout.setVisibility(View.GONE);
            this.additionalInfoLayout.setVisibility(View.GONE);
            this.recipesLayout.setVisibility(View.GONE);
            this.environmentalLayout.setVisibility(View.GONE);
            this.nutritionalLayout.setVisibility(View.GONE);
            this.nutritionalElementsLayout.setVisibility(View.GONE);
            this.internetLinkLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appelé au clic du bouton de sortie d'application.
     *
     * @param v
     *            La vue du clic
     */
    public void onExitApplication(final View v) {
        Log.i(this.className, "On quitte le framework !");
        // The current session cart is handed to the framework before closeFramework and
        // closeSessionByUser run, so setUserCart receives the cart as it was when the user left;
        // finish then ends this screen.
        CasinoSelfScanFrameworkInstance.getInstance().setUserCart(Session.getInstance().getCart());
        CasinoSelfScanFrameworkInstance.getInstance().closeFramework(CartActivity.class.getSimpleName());
        CasinoSelfScanFrameworkInstance.getInstance().closeSessionByUser();
        this.finish();
    }

    /**
     * Appelé au clic sur le bouton retour, revient à l'activité précédente.
     *
     * @param v
     *            Vue
     */
    public void onBackPressed(final View v) {
        // This View overload lets the method serve as a click handler. It runs the standard back
        // behaviour, which by default finishes this activity since no override exists here.
        this.onBackPressed();
    }

    /**
     * Appelé au clic du bouton de décrémentation de la quantité du produit.
     *
     * @param v
     *            La vue du clic
     */
    public void onLess(final View v) {

        // Above 1 the quantity drops by one and the quantity and price texts are refreshed. At 1
        // or less it is still decremented, so 1 becomes 0, but those texts are not refreshed.
        // Instead a non-cancelable dialog announces the deletion and a ProductDetailsTimer is
        // started with 1000 and 1000.
        if (this.product.getQuantity() > 1) {
            this.product.setQuantity(this.product.getQuantity() - 1);
            this.quantityText.setText("x " + this.product.getQuantity());
            this.updatePrice();
        } else {
            this.product.setQuantity(this.product.getQuantity() - 1);
            // The dialog is created on the first deletion and reused afterwards;
            // closeAlertAndFinish depends on it existing.
            if (this.alertDialog == null) {
                this.alertDialog = new CustomAlertDialog(this);
            }
            this.alertDialog.setTitle(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_information")));
            this.alertDialog.setMessage(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_textProductDeleted")));
            this.alertDialog.setCancelable(false);
            this.alertDialog.setRightButton(this.getResources().getString(
                    ResourcesFinder.getResourceId(this.getApplicationContext().getPackageName(), "string", "kns_ok")),
                    new ProductDetailsClickListener(this));

            this.alertDialog.show();
            new ProductDetailsTimer(this, 1000, 1000).start();
        }
        // updateProduct runs after the quantity change in both branches, so the cart receives the
        // new value, 0 included.
        Session.getInstance().getCart().updateProduct(this.getApplicationContext(), this.product);
    }

    /**
     * Cette méthode est appelée quand l'application est mise en pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // In debug mode the framework is told it is going to the background before the cart is
        // flushed and then written by CartStorage.saveCart, in that order. Removal from
        // UpdateDBReceiver.openActivities pairs with the add in onResume.
        if (GlobalConfig.debugMode) {
            CasinoSelfScanFrameworkInstance.getInstance().frameworkInBackground(this);
        }
        Session.getInstance();
        Session.getInstance().getCart().flush();
        CartStorage.saveCart(this);
        UpdateDBReceiver.openActivities.remove(this);
    }

    /**
     * Appelé au clic du bouton d'incrémentation de la quantité du produit.
     *
     * @param v
     *            La vue du clic
     */
    public void onPlus(final View v) {
        // There is no upper bound: each tap adds one, so 2 becomes 3. The quantity and price texts
        // are then refreshed and the cart updated.
        this.product.setQuantity(this.product.getQuantity() + 1);
        this.quantityText.setText("x " + this.product.getQuantity());
        this.updatePrice();
        Session.getInstance().getCart().updateProduct(this.getApplicationContext(), this.product);
    }

    /**
     * Appelé à la récupération du focus de l'application.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // In debug mode the framework is told it is in the foreground, and the activity finishes
        // if the framework is closing. The method does not return there, so the activity is still
        // added to openActivities; the onPause that follows finish removes it again.
        if (GlobalConfig.debugMode) {
            CasinoSelfScanFrameworkInstance.getInstance().frameworkInForeground();
            if (CasinoSelfScanFrameworkInstance.getInstance().isClosing()) {
                this.finish();
            }
        }
        UpdateDBReceiver.openActivities.add(this);
    }

    /**
     * Appelé au lancement de l'activité.
     */
    @Override
    protected void onStart() {
        // Adds nothing to the base behaviour; receiver registration and framework notifications
        // happen in onResume and onPause.
        super.onStart();
    }

    /**
     * Appelé à l'arrêt de l'activité.
     */
    @Override
    protected void onStop() {
        // Only delegates; the cart is saved in onPause, which runs before onStop.
        super.onStop();
    }

    /**
     * Met à jour l'affichage du prix.
     */
    private void updatePrice() {
        // The pattern has no grouping separator and always shows two decimals, so 2.5 shows "2.50
        // €" and 1234.5 shows "1234.50 €". The decimal separator follows the default locale and
        // rounding is half-even.
        final DecimalFormat priceFormatter = new DecimalFormat("#############################0.00");
        this.priceText.setText(priceFormatter.format(this.product.getPrice()) + " " + "€");
    }

    /**
     * Masque la promotion.
     */
    private void hidePromo() {
        // Uses INVISIBLE rather than GONE, so the promo area keeps its space in the layout.
        this.promoText.setVisibility(View.INVISIBLE);
        this.promoBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback de chargement d'image
     */
    @Override
    public final void onNoUrl() {
        // Like onLowSpace, onError, onInvalidUrl, onSuccess and onCacheError below, this only logs
        // under the "getPromoImage" tag and changes no view.
        Log.e("getPromoImage", "badURL entered");
    }

    @Override
    public final void onLowSpace(final long arg0) {
        Log.e("getPromoImage", "impossibleToSaveMediaInCacheDirectory : " + arg0);
    }

    @Override
    public final void onImageReady(final Bitmap arg0) {
        // A null bitmap keeps the label name text set in onCreate; a non-null bitmap replaces that
        // text with the image.
        if (arg0 == null) {
            Log.e(this.className, "Erreur lors de la r\ufffdception d'une image");
            this.labelImage.setVisibility(View.GONE);
            this.labelText.setVisibility(View.VISIBLE);
        } else {
            this.labelImage.setVisibility(View.VISIBLE);
            this.labelText.setVisibility(View.GONE);
            this.labelImage.setImageBitmap(arg0);
        }

    }

    @Override
    public final void onError(final Exception exception) {
        Log.e("getPromoImage", "impossibleToSaveImageInCacheDirectory : " + exception);
    }

    @Override
    public final void onScanError(final Exception exception, final boolean errorFromLoadPromoImage) {
        // Both outcomes show the text label. errorFromLoadPromoImage only chooses between printing
        // the stack trace and writing one log line.
        this.labelImage.setVisibility(View.GONE);
        this.labelText.setVisibility(View.VISIBLE);
        if (errorFromLoadPromoImage) {
            exception.printStackTrace();
        } else {
            Log.e(this.className, "Pas de r\ufffdseau");
        }

    }

    @Override
    public final void onInvalidUrl(final String arg0) {
        Log.e("getPromoImage", "badURL entered : " + arg0);
    }

    @Override
    public final void onSuccess() {
        Log.d("getPromoImage", "imageLoadedFromURL");
    }

    @Override
    public final void onCacheError(final String arg0) {
        Log.e("getPromoImage", "impossibleToCreateCacheDirectory : " + arg0);

    }

    /**
     * Ferme la boîte de dialogue et l'activité.
     */
    public final void closeAlertAndFinish() {
        // Requires alertDialog to exist, which only the quantity-1 branch of onLess guarantees.
        // The dialog is dismissed before finish so its window is not left attached to a finishing
        // activity.
        this.alertDialog.dismiss();
        this.finish();
    }

    /**
     * Appelé après annulation de la requête.
     */
    @Override
    public final void onScanStarted() {

        // Only writes a log line; no view changes.
        Log.i(this.className, "La requ\ufffdte a \ufffdt\ufffd annul\ufffde");
    }

    /**
     * Appelé en cas d'erreur de réception de l'image du label.
     */
    @Override
    public final void onScanStopped() {
        // Same fallback as a null bitmap in onImageReady: the label image is hidden and the label
        // text shown.
        Log.e(this.className, "Erreur lors de la réception d'une image");
        this.labelImage.setVisibility(View.GONE);
        this.labelText.setVisibility(View.VISIBLE);
    }
}
