/*
 * Builds a flat, mutable view of a product from a ProductDetails, copying each value once in the
 * constructor and exposing it through plain getters and setters. The unit price and its unit are
 * accepted only as a pair, so both are set or neither is. Stock availability is not read straight
 * from the stored flag: isInStock also requires a non-zero price. The two lists of string pairs
 * are kept as the same list objects the ProductDetails getters return, with no copy made here.
 */
package fr.valtavik.mcasino.model.product;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

public class ProductFull {
    private String productName;
    private String picture;
    private String brand;
    private double price;
    private double priceByUnit;
    private String unit;
    private String productId;
    private String guidCategory;
    private String sigmaProductCode;
    private String sapCode;
    private String sparkowUrl;
    private String promoUrl;
    private boolean inStock;
    private List<Pair<String, String>> incoList;
    private List<Pair<String, String>> nutritionInformationList;

    public ProductFull(ProductDetails pd) {
        this.productName = pd.getProductName();
        this.picture = pd.getPicture();
        this.brand = pd.getBrand();
        this.price = pd.getPrice();
        // The unit price is kept only when it is not the -1 marker and a unit string is present;
        // otherwise both fields keep their defaults, 0.0 and null. For example, priceByUnit 2.5
        // with unit "kg" is copied, while 2.5 with an empty unit, or -1 with "kg", leaves
        // priceByUnit at 0.0 and unit at null.
        double priceByUnit = pd.getPriceByUnit();
        String unit = pd.getUnit();
        if (priceByUnit != -1 && !TextUtils.isEmpty(unit)) {
            this.priceByUnit = priceByUnit;
            this.unit = unit;
        }
        this.productId = pd.getProductId();
        this.guidCategory = pd.getGuidCategory();
        this.sigmaProductCode = pd.getSigmaProductCode();
        this.sapCode = pd.getSapCode();
        this.sparkowUrl = pd.getSparkowUrl();
        this.promoUrl = pd.getPromoUrl();
        this.inStock = pd.isInStock();
        this.incoList = pd.getIncoList();
        this.nutritionInformationList = pd.getNutritionalInformationList();
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceByUnit() {
        return priceByUnit;
    }

    public void setPriceByUnit(double priceByUnit) {
        this.priceByUnit = priceByUnit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getGuidCategory() {
        return guidCategory;
    }

    public void setGuidCategory(String guidCategory) {
        this.guidCategory = guidCategory;
    }

    public String getSigmaProductCode() {
        return sigmaProductCode;
    }

    public void setSigmaProductCode(String sigmaProductCode) {
        this.sigmaProductCode = sigmaProductCode;
    }

    public String getSapCode() {
        return sapCode;
    }

    public void setSapCode(String sapCode) {
        this.sapCode = sapCode;
    }

    public String getSparkowUrl() {
        return sparkowUrl;
    }

    public void setSparkowUrl(String sparkowUrl) {
        this.sparkowUrl = sparkowUrl;
    }

    public String getPromoUrl() {
        return promoUrl;
    }

    public void setPromoUrl(String promoUrl) {
        this.promoUrl = promoUrl;
    }

    /**
     * Availability combines the flag with the price: a product whose price is exactly 0 reports
     * false even when inStock is true, so setIsInStock(true) alone cannot make it available.
     */
    public boolean isInStock() {
        return inStock && price != 0;
    }

    public void setIsInStock(boolean isInStock) {
        this.inStock = isInStock;
    }

    public List<Pair<String, String>> getIncoList() {
        return incoList;
    }

    public void setIncoList(List<Pair<String, String>> incoList) {
        this.incoList = incoList;
    }

    public List<Pair<String, String>> getNutritionInformationList() {
        return nutritionInformationList;
    }

    public void setNutritionInformationList(List<Pair<String, String>> nutritionInformationList) {
        this.nutritionInformationList = nutritionInformationList;
    }

    /**
     * Joins the category id and the product id with no separator, so "C12" and "345" give
     * "C12345"; a null part appears as the text "null" through string concatenation.
     */
    public String getProductFullGuid() {
        return guidCategory + productId;
    }
}
