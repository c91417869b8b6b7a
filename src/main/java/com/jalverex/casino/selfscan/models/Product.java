/*
 * Holds one scanned product: its identity, prices, quantity in the cart and optional detail texts.
 * Instances come from three routes. fromCursor builds one from a database row, decrypting its
 * price column. fromJson refills one from the JSON that toJson writes for the cart file. The
 * Parcel constructor rebuilds one written by writeToParcel. Cart reads price, quantity,
 * discountToDisplay and finalPrice to compute its totals. The JSON and Parcel forms carry
 * different subsets of fields, so a new field must be added to the form that needs it, at the same
 * position in both Parcel methods.
 */
package com.jalverex.casino.selfscan.models;

import Decoder.BASE64Decoder;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import jalverex.casinoselfscanningframework.DetailInfo;
import jalverex.casinoselfscanningframework.GlobalConfig;
import jalverex.casinoselfscanningframework.ProductCreator;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Parcelable
{
  private String barcode;
  private String name;
  private String brand;
  private String weight;
  private float price;
  private float offerPrice;
  /**
   * Cart.getFinalTotal adds this as the whole line amount when discountToDisplay is non-zero.
   */
  private double finalPrice;
  private int quantity;
  private boolean detailsLoaded;
  /**
   * Cart treats 0 as no discount to apply when totalling.
   */
  private int discountToDisplay;
  private String ingredients;
  private String additionalInfo;
  private String recipesAndTips;
  private String environmentalInfo;
  private String nutritionalInfo;
  private String nutritionalElements;
  private String internetLink;
  private String sigmaCode;
  private String moreInfos;
  private String imageUrl;
  private String barcodeType;
  private HashMap<String, DetailInfo> detailMap;
  private String extraDetails;
  public static final Parcelable.Creator<Product> CREATOR = new ProductCreator();

  public Product()
  {
  }

  /**
   * Reads fields in exactly the order writeToParcel writes them, barcodeType coming after
   * quantity. imageUrl and detailMap are not in the parcel and stay null.
   */
  public Product(Parcel p)
  {
    this.barcode = p.readString();
    this.name = p.readString();
    this.brand = p.readString();
    this.weight = p.readString();
    this.price = p.readFloat();
    this.offerPrice = p.readFloat();
    this.finalPrice = p.readDouble();
    this.quantity = p.readInt();
    this.barcodeType = p.readString();
    this.detailsLoaded = (p.readInt() == 1 ? true : false);
    this.discountToDisplay = p.readInt();
    this.ingredients = p.readString();
    this.additionalInfo = p.readString();
    this.recipesAndTips = p.readString();
    this.environmentalInfo = p.readString();
    this.nutritionalInfo = p.readString();
    this.nutritionalElements = p.readString();
    this.internetLink = p.readString();
    this.sigmaCode = p.readString();
    this.moreInfos = p.readString();
    this.extraDetails = p.readString();
  }

  /**
   * Used only by fromCursor. It starts a product at quantity 1 with no details loaded, no
   * discount, empty info texts and an empty detail map.
   */
  private Product(String barcode, String name, String brand, String weight, float price, int quantity, boolean detailsLoaded)
  {
    this.barcode = barcode;
    this.name = name;
    this.brand = brand;
    this.weight = weight;
    this.price = price;
    this.quantity = 1;
    this.detailsLoaded = false;

    this.offerPrice = 0f;
    this.discountToDisplay = 0;
    this.ingredients = "";
    this.additionalInfo = "";
    this.recipesAndTips = "";
    this.environmentalInfo = "";
    this.nutritionalInfo = "";
    this.nutritionalElements = "";
    this.internetLink = "";
    this.sigmaCode = "";
    this.moreInfos = "";
    this.extraDetails = null;
    this.finalPrice = 0f;
    this.imageUrl = null;
    this.detailMap = new HashMap();
  }

  public static Product fromCursor(Cursor c)
  {
    // Columns 1 to 5 hold barcode, name, brand, weight and the encrypted price. Column 0 is not
    // read.
    String barcode = c.getString(1);
    String name = c.getString(2);
    String brand = c.getString(3);
    String weight = c.getString(4);
    String priceString = c.getString(5);
    Log.i("Casino", "Prix d\ufffdcrypt\ufffd : " + priceString);
    // The price column is decrypted first, then parsed as a float.
    float price = Float.parseFloat(decrypt(priceString));

    Log.i("Casino", "Prix d\ufffdcrypt\ufffd : " + price);
    return new Product(barcode, name, brand, weight, price, 1, false);
  }

  /**
   * Déchiffre une valeur AES encodée en Base64
   * @return la valeur en clair, null en cas d'erreur
   */
  private static String decrypt(String encrypted)
  {
    String result;
    try {
      // The key is a string resource named kns_price_key, found by name through ResourcesFinder
      // and Base64-decoded. GlobalConfig.appContext must be set before any product is read from a
      // cursor.
      byte[] keyBytes = new BASE64Decoder().decodeBuffer(GlobalConfig.appContext.getString(ResourcesFinder.getResourceId(GlobalConfig.appContext.getPackageName(), "string", "kns_price_key")));
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
      // "AES" with no mode or padding uses the provider's default transformation, so the encrypted
      // prices must have been produced with that same transformation.
      Cipher cipher = Cipher.getInstance("AES");
      cipher.init(Cipher.DECRYPT_MODE, keySpec);
      byte[] encryptedBytes = new BASE64Decoder().decodeBuffer(encrypted);
      // The decrypted bytes become a String in the platform default charset.
      result = new String(cipher.doFinal(encryptedBytes));
    } catch (IOException e) {
      e.printStackTrace();
      result = null;
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      result = null;
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
      result = null;
    } catch (InvalidKeyException e) {
      e.printStackTrace();
      result = null;
    } catch (IllegalBlockSizeException e) {
      e.printStackTrace();
      result = null;
    } catch (BadPaddingException e) {
      e.printStackTrace();
      result = null;
    }
    return result;
  }

  public final String getBarcode()
  {
    return this.barcode;
  }

  public final void setBarcode(String barcode)
  {
    this.barcode = barcode;
  }

  public final String getName()
  {
    return this.name;
  }

  public final String getBrand()
  {
    return this.brand;
  }

  public final String getWeight()
  {
    return this.weight;
  }

  public final float getPrice()
  {
    return this.price;
  }

  public final void setPrice(float price)
  {
    this.price = price;
  }

  public final float getOfferPrice()
  {
    return this.offerPrice;
  }

  public final void setOfferPrice(float price)
  {
    this.offerPrice = price;
  }

  public final int getQuantity()
  {
    return this.quantity;
  }

  public final void setQuantity(int quantity)
  {
    this.quantity = quantity;
  }

  public final boolean isDetailsLoaded()
  {
    return this.detailsLoaded;
  }

  public final void markDetailsLoaded(boolean ignore) {
    this.detailsLoaded = true;
  }

  public final int getDiscountToDisplay() {
    return this.discountToDisplay;
  }

  public final void setDiscountToDisplay(int discountType) {
    this.discountToDisplay = discountType;
  }

  public final void setIngredients(String ingredients) {
    this.ingredients = ingredients;
  }

  public final void increaseQuantity()
  {
    this.quantity += 1;
  }

  public final String getIngredients() {
    return this.ingredients;
  }

  public final void setAdditionalInfo(String infos) {
    this.additionalInfo = infos;
  }

  public final String getAdditionalInfo() {
    return this.additionalInfo;
  }

  public final void setRecipesAndTips(String tips) {
    this.recipesAndTips = tips;
  }

  public final String getRecipesAndTips() {
    return this.recipesAndTips;
  }

  public final void setEnvironmentalInfo(String infos) {
    this.environmentalInfo = infos;
  }

  public final String getEnvironmentalInfo() {
    return this.environmentalInfo;
  }

  public final void setNutritionalInfo(String infos) {
    this.nutritionalInfo = infos;
  }

  public final String getNutritionalInfo() {
    return this.nutritionalInfo;
  }

  public final void setNutritionalElements(String elements) {
    this.nutritionalElements = elements;
  }

  public final String getNutritionalElements() {
    return this.nutritionalElements;
  }

  public final void setInternetLink(String link) {
    this.internetLink = link;
  }

  public final String getInternetLink() {
    return this.internetLink;
  }

  public final void setSigmaCode(String code) {
    this.sigmaCode = code;
  }

  public final String getSigmaCode() {
    return this.sigmaCode;
  }

  public final void setMoreInfos(String infos) {
    this.moreInfos = infos;
  }

  public final String getMoreInfos() {
    return this.moreInfos;
  }

  public final void setDetailMap(HashMap<String, DetailInfo> map) {
    this.detailMap = map;
  }

  public final HashMap<String, DetailInfo> getDetailMap() {
    return this.detailMap;
  }

  public final String getExtraDetails() {
    return this.extraDetails;
  }

  public final void setExtraDetails(String details) {
    this.extraDetails = details;
  }

  public final String getImageUrl() {
    return this.imageUrl;
  }

  public final void setImageUrl(String url) {
    this.imageUrl = url;
  }

  public final String getBarcodeType()
  {
    return this.barcodeType;
  }

  public final void setBarcodeType(String barcodeType)
  {
    this.barcodeType = barcodeType;
  }

  public static float toEuro(float euro)
  {
    // Divides by the fixed factor 6.55957. Example: 13.11914 gives 2.0.
    return euro / 6.55957F;
  }

  public static String getBarcodeFormat(String barcode)
  {
    // Any length other than 13, such as 12, reports EAN_8. A null barcode throws
    // NullPointerException.
    return barcode.length() == 13 ? "EAN_13" : "EAN_8";
  }

  public static boolean isZeroPrefixBarcode(String barcode)
  {
    // True only for a 13-character barcode whose first eight characters are zeros, for example
    // "0000000012345". Null or other lengths give false.
    return (barcode != null)
        && (barcode.length() == 13)
        && (barcode.substring(0, 8).equals("00000000"));
  }

  /**
   * Transforme ce Produit en un objet JSON
   * @return l'objet JSON représentant le produit
   */
  public final JSONObject toJson() {
    JSONObject json = new JSONObject();
    try { json.put("barcode", barcode);
      json.put("name", name);
      json.put("brand", brand);
      json.put("weight", weight);
      json.put("barcodeType", barcodeType);
      // Prices are stored as strings, which fromJson parses back with Float.parseFloat and
      // Double.parseDouble. discountToDisplay is not stored, so a reloaded product has 0 and is
      // totalled as price × quantity.
      json.put("price", price + "");
      json.put("offerPrice", offerPrice + "");
      json.put("finalPrice", finalPrice + "");
      // Quantity is stored as a JSON number and read back with optInt.
      json.put("quantity", quantity);
    } catch (JSONException e)
    {
      e.printStackTrace();
    }

    return json;
  }

  /**
   * Initialise le produit
   * @param jsonObject un objet JSON représentant un produit
   */
  public final void fromJson(JSONObject jsonObject) {
    if (jsonObject != null)
    {
      // optString returns "" for a missing key, so absent text fields become empty strings rather
      // than null.
      this.barcode = jsonObject.optString("barcode");
      this.name = jsonObject.optString("name");
      this.brand = jsonObject.optString("brand");
      this.weight = jsonObject.optString("weight");
      this.barcodeType = jsonObject.optString("barcodeType");
      // A missing or blank price gives "", which Float.parseFloat rejects with
      // NumberFormatException. That is not a JSONException, so it passes through parseProducts to
      // its caller.
      this.price = Float.parseFloat(jsonObject.optString("price"));
      this.offerPrice = Float.parseFloat(jsonObject.optString("offerPrice"));
      this.finalPrice = Double.parseDouble(jsonObject.optString("finalPrice"));
      // A missing quantity reads as 0.
      this.quantity = jsonObject.optInt("quantity"); }
  }

  @Override
  public String toString()
  {
    return "Product [m_barcode=" + this.barcode + ", m_name=" + this.name + ", m_brand="
        + this.brand + ", m_weight=" + this.weight + ", m_barcodeType=" + this.barcodeType
        + ", m_price=" + this.price + ", m_offerPrice=" + this.offerPrice + ", m_quantity="
        + this.quantity + ", m_isProductDetailsLoaded=" + this.detailsLoaded
        + ", m_discountToDisplay=" + this.discountToDisplay + ", m_ingredients="
        + this.ingredients + ", m_additinalInfo=" + this.additionalInfo + ", m_recipesAndTips="
        + this.recipesAndTips + ", m_environmentalInfo=" + this.environmentalInfo
        + ", m_nutritionalInfo=" + this.nutritionalInfo + ", m_nutritionalElements="
        + this.nutritionalElements + ", m_internetLink=" + this.internetLink + ", m_sigmaCode="
        + this.sigmaCode + ", m_moreInfos=" + this.moreInfos + "]";
  }

  @Override
  public int describeContents()
  {
    // No file descriptors are written, so no special contents are flagged.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel p, int arg1)
  {
    // The write order here is the read order of the Parcel constructor. Moving, adding or removing
    // a call must be mirrored there.
    p.writeString(this.barcode);
    p.writeString(this.name);
    p.writeString(this.brand);
    p.writeString(this.weight);
    p.writeFloat(this.price);

    p.writeFloat(this.offerPrice);
    p.writeDouble(this.finalPrice);
    p.writeInt(this.quantity);
    p.writeString(this.barcodeType);

    // The boolean travels as 1 or 0, and the constructor reads 1 back as true.
    p.writeInt(this.detailsLoaded ? 1 : 0);

    p.writeInt(this.discountToDisplay);

    p.writeString(this.ingredients);
    p.writeString(this.additionalInfo);
    p.writeString(this.recipesAndTips);
    p.writeString(this.environmentalInfo);
    p.writeString(this.nutritionalInfo);
    p.writeString(this.nutritionalElements);
    p.writeString(this.internetLink);
    p.writeString(this.sigmaCode);
    p.writeString(this.moreInfos);
    p.writeString(this.extraDetails);
  }

  public final void setFinalPrice(double finalPrice) {
    this.finalPrice = finalPrice;
  }

  public final double getFinalPrice() {
    return this.finalPrice;
  }
}
