package fr.valtavik.mcasino.model.product;

import android.text.TextUtils;
import android.util.Pair;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Product details bean
 *
 */

public class ProductDetails {

    /**
     * These label strings must match the server property labels; most lookups ignore case.
     */
    private static final String LABEL_MARKETING = "LIBELLE_MARKETING";
    private static final String LABEL_PICTURE = "IMGHREFM1";
    private static final String LABEL_BRAND = "MARQUE";
    private static final String LABEL_PRICE = "PRIX";
    private static final String LABEL_PRICE_BY_UNIT_VALUE = "OFFRPRIX_KILOLITRE";
    private static final String LABEL_PRICE_BY_UNIT_TEXT = "OFFRLIBEL_KILOLITRE";
    private static final String LABEL_PRODCUSTID = "PRODCUSTID";
    private static final String LABEL_ID = "ID";
    private static final String LABEL_STOCK = "OFFRSTOCKDESC";
    private static final String LABEL_GUID_CATEGORY = "GUID_CATEGORIE";
    private static final String LABEL_SIGMA_PRODUCT_CODE = "CODE_PRODUIT_SIGMA";
    private static final String LABEL_SAP_CODE = "CODE_SAP";
    private static final String LABEL_URL = "URL";
    private static final String LABEL_PROMO_URL = "OFFPROMO_URL";

    /**
     * Section names are compared exactly in getIncoList but ignoring case in
     * getNutritionalInformationList.
     */
    private static final String INCO_NUTRITION = "Nutrition";
    private static final String INCO_PRODUCT_DETAILS = "Fiche Produit";
    private static final String INCO_PRICE_BY_UNIT = "Prix au Kg/L";

    private List<ProductSection> inco;
    private List<LabelValuePair> property;


    /**
     * Return the product sections
     * @return : the product sections
     */
    @JsonProperty("inco")
    public List<ProductSection> getInco() {
        return inco;
    }

    public void setInco(List<ProductSection> inco) {
        this.inco = inco;
    }

    /**
     * Return the product properties
     * @return : the product properties
     */
    @JsonProperty("property")
    public List<LabelValuePair> getProperty() {
        return property;
    }

    public void setProperty(List<LabelValuePair> property) {
        this.property = property;
    }

    /**
     * Return the product name
     * @return : the product name
     */
    public String getProductName() {

        // Every property lookup below returns the first match, or an empty string when none is
        // found. A null property list or a null label throws NullPointerException.
        String productName = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_MARKETING)) {
                productName = lvp.getValue();
                break;
            }
        }
        return productName;
    }

    /**
     * Return the product picture
     * @return : the product picture
     */
    public String getPicture() {
        String picture = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_PICTURE)) {
                picture = lvp.getValue();
                break;
            }
        }

        return picture;
    }

    /**
     * Return the brand name
     * @return : the brand name
     */
    public String getBrand() {
        String brand = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_BRAND)) {
                brand = lvp.getValue();
                break;
            }
        }

        return brand;
    }

    /**
     * Return the product price
     * @return : the product price, -1 if it can't be parsed
     */
    public double getPrice() {
        String priceTxt = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_PRICE)) {
                priceTxt = lvp.getValue();
                break;
            }
        }

        // -1 marks a missing or unparseable price, since the empty default fails to parse. Parsing
        // uses a dot decimal, so "2,50" gives -1 while "2.50" gives 2.5.
        double price = -1;

        try {
            price = Double.valueOf(priceTxt);
        } catch (NumberFormatException e) {
        }

        return price;
    }

    /**
     * Return the price by unit
     * @return : the price by unit, -1 if it can't be parsed
     */
    public double getPriceByUnit() {
        String priceByUnitText = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_PRICE_BY_UNIT_VALUE)) {
                priceByUnitText = lvp.getValue();
                break;
            }
        }

        // Same -1 fallback as getPrice.
        double priceByUnit = -1;

        try {
            priceByUnit = Double.valueOf(priceByUnitText);
        } catch (NumberFormatException e) {
        }

        return priceByUnit;
    }

    /**
     * Return the unit text
     * @return : the unit text
     */
    public String getUnit() {

        String unit = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_PRICE_BY_UNIT_TEXT)) {
                unit = lvp.getValue();
                break;
            }
        }

        return unit;
    }

    /**
     * Return product id
     * @return : the product id
     */
    public String getProductId() {
        String productId = "";

        for (LabelValuePair lvp : property) {

            // The first property labelled either PRODCUSTID or ID wins, whichever comes first in
            // the list.
            if (lvp.getLabel().equalsIgnoreCase(LABEL_PRODCUSTID) ||
                    lvp.getLabel().equalsIgnoreCase(LABEL_ID)) {

                productId = lvp.getValue();
                break;
            }
        }

        return productId;
    }

    /**
     * Return the description guidCategory
     * @return : the guid category
     */
    public String getGuidCategory() {
        String guidCategory = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_GUID_CATEGORY)) {

                guidCategory = lvp.getValue();
                break;
            }
        }

        return guidCategory;
    }

    /**
     * Return the product code sigma
     * @return : the product code sigma
     */
    public String getSigmaProductCode() {
        String sigmaProductCode = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_SIGMA_PRODUCT_CODE)) {
                sigmaProductCode = lvp.getValue();
                break;
            }
        }

        return sigmaProductCode;
    }

    /**
     * Return the sap product code
     * @return : the sap product code
     */
    public String getSapCode() {
        String sapCode = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_SAP_CODE)) {
                sapCode = lvp.getValue();
                break;
            }
        }

        return sapCode;
    }

    /**
     * Return the url to access product details on Sparkow
     * @return : the url to access product details on Sparkow
     */
    public String getSparkowUrl() {
        String sparkowUrl = "";

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_URL)) {
                sparkowUrl = lvp.getValue();
                break;
            }
        }

        return sparkowUrl;
    }

    /**
     * Check if the product is in stock
     * @return : true if is in stock
     */
    public boolean isInStock() {
        // Defaults to available when no stock property exists. Otherwise only the text "Produit
        // Disponible" (any case) counts as in stock.
        boolean isAvailable = true;

        for (LabelValuePair lvp : property) {

            if (lvp.getLabel().equalsIgnoreCase(LABEL_STOCK)) {
                isAvailable = lvp.getValue().equalsIgnoreCase("Produit Disponible");
                break;
            }
        }
        return isAvailable;
    }
    /**
     * Return the product incoList (little logic here: concatenate the product detail pair
     *      when exist multiple value
     * @return : the product incoList
     */
    public List<Pair<String, String>> getIncoList() {

            //get the specific List (inco3 part)
            final int size = Math.max(0,inco.size() - 3);
            List<Pair<String,String>> pairList = new ArrayList<>(size);

            for (ProductSection productSection: inco) {
                String sectionName = productSection.getName();
                // Nutrition, price-per-unit and product-sheet sections are left out; getName must
                // not be null.
                if (!sectionName.equals(INCO_NUTRITION) &&
                        !sectionName.equals(INCO_PRICE_BY_UNIT) &&
                        !sectionName.equals(INCO_PRODUCT_DETAILS)) {

                    String sectionValue ="";
                    int VALUE_SIZE = productSection.getValues().size();
                    for(int i=0;i<VALUE_SIZE;i++) {
                        LabelValuePair value = productSection.getValues().get(i);
                        if (!TextUtils.isEmpty(value.getValue())) {
                            // Non-empty values are joined with newlines, with no leading newline,
                            // e.g. ["", "a", "b"] gives "a\nb".
                            if (i > 0 && !TextUtils.isEmpty(sectionValue)) {
                                sectionValue += "\n";
                            }
                            sectionValue += value.getValue();
                        }
                    }
                    // Sections whose values are all empty are dropped.
                    if (!TextUtils.isEmpty(sectionValue)) {
                        Pair<String,String> p = new Pair<>(sectionName,sectionValue);
                        pairList.add(p);
                    }
                }
            }
        return pairList;
    }

    /**
     * Return the product nutritional information
     * @return : the nutritional information
     */
    public List<Pair<String, String>> getNutritionalInformationList() {

        List<Pair<String,String>> pairList = null;

        // If several sections are named Nutrition, each one replaces the previous result, so the
        // last one wins.
        for (ProductSection productSection: inco) {
            if (productSection.getName().equalsIgnoreCase(INCO_NUTRITION)) {

                List<LabelValuePair> labelValuePairList = productSection.getValues();

                pairList = new ArrayList<>(labelValuePairList.size());

                for (LabelValuePair lvp: labelValuePairList) {

                    if (!TextUtils.isEmpty(lvp.getValue())) {

                        Pair<String,String> p = new Pair<>(lvp.getLabel(), lvp.getValue());
                        pairList.add(p);
                    }
                }
            }
        }

        // Never returns null; an empty list when there is no nutrition section.
        if (pairList == null) {
            pairList = new ArrayList<>(0);
        }
        return pairList;
    }

    /**
     * Return the promo url of the product
     * @return : the promo url
     */
    public String getPromoUrl() {

        String promoUrl = "";

        for (LabelValuePair lvp : property) {

            // Unlike the other lookups, this match is case-sensitive.
            if (lvp.getLabel().equals(LABEL_PROMO_URL)) {

                promoUrl = lvp.getValue();
                break;
            }
        }

        return promoUrl;
    }

}
