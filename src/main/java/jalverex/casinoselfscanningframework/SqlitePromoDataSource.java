/*
 * Reads promotion data from a read-only SQLite file and builds OfferProductGroup, OfferDef,
 * Discount, ProductEntry and DetailInfo objects from the rows. One shared instance is set up
 * through getInstance with the file location and an optional error listener. Each query method
 * follows the same steps: open the database if it is not open, run one query, map the cursor rows,
 * then close the cursor and the database. getProductGroup is the entry point for a scanned EAN.
 * For each matching row it calls getOfferDef and getProductsOfOfferGroup, and getOfferDef in turn
 * calls getDiscountsOfOffer, so one lookup opens and closes the file several times. A failed open
 * or query is reported to the listener and gives a null result.
 */
package jalverex.casinoselfscanningframework;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.jalverex.promoengine.model.discount.PromoEngineDiscountType;
import com.jalverex.promoengine.model.discount.PromoEngineDiscountValueType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both PromoDataSource lookups. It also exposes two public helpers, getDiscountValue
 * and getDiscountProperties, that the interface does not declare.
 */
public class SqlitePromoDataSource implements PromoDataSource{
  
  /**
   * Tag for the Log calls in this class, except the DEBUUUG lines in getDiscountValue.
   */
  private final String logTag = SqlitePromoDataSource.class.getName();

  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static SqlitePromoDataSource instance = null;

  /**
   * Reused only while open. The query methods close it after reading, so the next query normally
   * reopens it through openDatabase.
   */
  private SQLiteDatabase database = null;
  private String databaseDirectory = null;
  private String databaseName = null;
  /**
   * May be null; each error path checks it before calling.
   */
  private PromoDataSourceListener errorListener  = null;
  
  /**
   * Each call overwrites the directory, name and listener of the one shared instance. The most
   * recent caller's settings therefore apply to all later queries, including queries made through
   * references obtained earlier.
   */
  public static SqlitePromoDataSource getInstance(String databaseDirectory, String databaseName, PromoDataSourceListener listener){
    if(instance == null) instance = new SqlitePromoDataSource();
    instance.databaseDirectory = databaseDirectory;
    instance.databaseName = databaseName;
    instance.errorListener = listener;
    return instance;
  }
  
  /**
   * Builds the path as directory, platform separator, then name, so directory dir and name
   * promo.db give dir/promo.db. Opens read-only without localized collators. Throws
   * SQLiteException if the file cannot be opened, and each caller turns that into onDatabaseError
   * and a null result.
   */
  private void openDatabase(){
    if(database == null || !database.isOpen()) database = SQLiteDatabase.openDatabase(this.databaseDirectory + File.separator +this.databaseName, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
  }
  

  /**
   * Returns the products of an offer outlet group. It goes from the group of product that
   * references the offer group, through the association table, to the product rows. Each entry
   * carries only the EAN in productCode. Returns null, not an empty list, when no rows match or
   * when the open or query fails.
   */
  private List<ProductEntry> getProductsOfOfferGroup(int offerGroupId){
    List<ProductEntry> productsList = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return productsList;
    }
   
    StringBuilder builder = new StringBuilder();
    // No DISTINCT is applied, so a product linked to several groups of product under the same
    // offer group appears once per group.
    builder.append("SELECT products.product_id, products.product_EAN FROM t_products products " +
        "JOIN t_promo_asso_prod_group_of_prod papgp ON products.product_id = papgp.id_product  " +
        "JOIN t_promo_group_of_product pgpg ON pgpg.id = papgp.id_group_of_product  " +
        "WHERE pgpg.id_offer_outlet_group = " + offerGroupId );

    Log.d(logTag, "sql request = "+builder.toString());
    try{
      Cursor cursor = database.rawQuery(builder.toString(), null);
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        // moveToFirst has already positioned the cursor on row one, so that row is read before the
        // loop and moveToNext walks the rest; the same pattern repeats in every query method
        // below.
        if(cursor.getCount() > 0){
          productsList = new ArrayList<ProductEntry>();
          ProductEntry product = null;
          product = new ProductEntry();
          Integer productId = cursor.getInt(0);
          product.productCode = cursor.getString(1);
          productsList.add(product);
          while(cursor.moveToNext()){
            product = new ProductEntry();
            productId = cursor.getInt(0);
            product.productCode = cursor.getString(1);
            productsList.add(product);
          }
          cursor.close();
          // Closing here means the next query method, including a nested one, must reopen the file
          // through openDatabase.
          database.close();
        }else{
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      productsList = null;
    }
      return productsList;
  }
  

  /**
   * Loads the offer definition with the given id and attaches its discounts. Only id, countLimit
   * and discounts are set on the result. Returns null when the id matches no row or when the open
   * or query fails.
   */
  private OfferDef getOfferDef(int offerId){
    OfferDef o = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return o;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT offersDef.id, offersDef.keybuild_promo_code, offersDef.name, offersDef.count_limit FROM t_promo_offer_def offersDef WHERE offersDef.id = " + offerId );
    try{
      Cursor cursor = database.rawQuery(builder.toString(), null);
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        if(cursor.getCount() > 0){
          Log.v(logTag, "J'ai trouv\ufffd\ufffd une offre");
          o = new OfferDef();
          o.id = cursor.getInt(0);
          cursor.getString(1);
          cursor.getString(2);
          o.countLimit = cursor.getInt(3);
          // Stays null when the offer has no discounts, because getDiscountsOfOffer returns null
          // rather than an empty list.
          o.discounts = getDiscountsOfOffer(o.id);
          while(cursor.moveToNext()){
            o = new OfferDef();
            o.id = cursor.getInt(0);
            cursor.getString(1);
            cursor.getString(2);
            o.countLimit = cursor.getInt(3);
            o.discounts = getDiscountsOfOffer(o.id);
          }
          cursor.close();
          database.close();
        }else{
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      o = null;
    }
    return o;
  }

  /**
   * Maps each t_promo_discount row of an offer definition to a Discount, in the order SQLite
   * returns them. Unlike getDiscount, a null or empty value column becomes -1 here rather than 0.
   */
  private List<Discount> getDiscountsOfOffer(int offerId){
    List<Discount>  discountList = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return discountList;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT discounts.id, discounts.id_offer_def, discounts.quantity_trigger, discounts.value_type, discounts.type, discounts.value, discounts.apply_to_quantity FROM t_promo_discount discounts WHERE discounts.id_offer_def= " + offerId);
    try{
      Cursor cursor = database.rawQuery(builder.toString(), null);
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats

        // An empty result is logged at error level here, while the product and property lookups
        // return null without logging.
        if(cursor.getCount() > 0){
          Log.v(logTag, "J'ai trouv\ufffd\ufffd des discounts "+builder.toString());
          discountList = new ArrayList<Discount>();
          Discount discount = null;
          discount = new Discount();
          discount.id = cursor.getInt(0);
          discount.quantityTrigger = cursor.getInt(2);
          // valueOf needs the stored text to match an enum constant name exactly. Any other text
          // throws IllegalArgumentException, which the SQLiteException handler does not catch, so
          // it reaches the caller.
          discount.valueType = PromoEngineDiscountValueType.valueOf(cursor.getString(3));
          discount.discountType = PromoEngineDiscountType.valueOf(cursor.getString(4));
          Log.d(logTag, "discount defaultValue = "+cursor.getString(5));
          String defaultValueString = cursor.getString(5);
          // A stored value of "15" gives 15. Text that is not an integer throws
          // NumberFormatException, which also escapes this method.
          if(defaultValueString != null && !defaultValueString.equals("")) discount.defaultValue = Integer.parseInt(defaultValueString);
          else discount.defaultValue = -1;
          Log.d(logTag, "discount defaultValue = "+discount.defaultValue +" pour "+discount.id);
          discount.applyToQuantity = cursor.getInt(6);
          HashMap<String, DetailInfo> discountProperties = getDiscountProperties(discount.id);
          discountList.add(discount);
          while(cursor.moveToNext()){
            discount = new Discount();
            discount.id = cursor.getInt(0);
            discount.quantityTrigger = cursor.getInt(2);
            discount.valueType = PromoEngineDiscountValueType.valueOf(cursor.getString(3));
            discount.discountType = PromoEngineDiscountType.valueOf(cursor.getString(4));
            String defaultValue = cursor.getString(5);
            if(defaultValue != null && !defaultValue.equals("")) discount.defaultValue = Integer.parseInt(defaultValue);
            else discount.defaultValue = -1;
            Log.d(logTag, "discount defaultValue = "+discount.defaultValue +" pour "+discount.id);
            discount.applyToQuantity = cursor.getInt(6);
            discountProperties = getDiscountProperties(discount.id);
            discountList.add(discount);
          }
          cursor.close();
          database.close();
        }else{
          Log.e(logTag, "No result for " + builder.toString());
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      discountList = null;
    }
    return discountList;
  }

  
  /**
   * Finds the value of a discount for one product EAN. It joins the discount to the offer outlet
   * groups of its offer definition and from there to the products in those groups. Only the first
   * matching row is read. Returns the value as decimal text, or null when nothing matches, when
   * both columns are null, or when the open or query fails.
   */
  public final String getDiscountValue(int discountId, String productEan) {

    String dString = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return dString;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("select discount.value as d_value, offer_impl.value as i_value from t_promo_discount discount"
        + " inner join t_promo_offer_outlet_group offer_impl on discount.id_offer_def = offer_impl.id_offer_def"
        + " inner join t_promo_group_of_product gop on gop.id_offer_outlet_group = offer_impl.id"
        + " inner join t_promo_asso_prod_group_of_prod asso_gop on asso_gop.id_group_of_product = gop.id"
        + " inner join t_products p on asso_gop.id_product = p.product_id"
        + " where discount.id = "+discountId+" and p.product_EAN = ?;");
    Log.v(logTag, ""+builder.toString());

    try{
      // The EAN is bound as a parameter. String.valueOf turns a null EAN into the text "null",
      // which is then matched literally.
      Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(productEan)});
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        if(cursor.getCount() > 0){
          Log.i("DEBUUUG", "result = " + cursor.getInt(0));
          Log.i("DEBUUUG", "result = " + cursor.getInt(1));
          // the offer implementation value, when set, takes precedence over the discount value
          dString = null;
          // Example: d_value 10 with a null i_value gives "10", and d_value 10 with i_value 15
          // gives "15".
          if(!cursor.isNull(0)){
            dString =String.valueOf(cursor.getInt(0));
          }
          if(!cursor.isNull(1)){
            dString = String.valueOf(cursor.getInt(1));
          }
          cursor.close();
          database.close();
          Log.i("DEBUUUG", "result = " + dString);
        }else{
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e) {
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      dString = null;
    }
    return dString;
  }

  /**
   * Returns the name/value properties of a discount, keyed by name. If two rows share a name, the
   * later row replaces the earlier one in the map. Returns null when the discount has no
   * properties or when the open or query fails.
   */
  public final HashMap<String, DetailInfo> getDiscountProperties(int discountId) {
    HashMap<String, DetailInfo>  discountProperties = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return discountProperties;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT properties.id, properties.discount_id, properties.name, properties.value FROM t_promo_discount_properties properties WHERE properties.discount_id= " + discountId);
    try{
      Cursor cursor = database.rawQuery(builder.toString(), null);
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        if(cursor.getCount() > 0){
          discountProperties = new HashMap<String, DetailInfo>();
          DetailInfo detailInfo = null;
          detailInfo = new DetailInfo();
          Integer id = cursor.getInt(0);
          detailInfo.name = cursor.getString(2);
          detailInfo.value = cursor.getString(3);
          // The key is the name text as stored, so a null name is stored under the null key, which
          // HashMap allows.
          discountProperties.put(detailInfo.name, detailInfo);
          while(cursor.moveToNext()){
            detailInfo = new DetailInfo();
            id = cursor.getInt(0);
            detailInfo.name = cursor.getString(2);
            detailInfo.value = cursor.getString(3);
            discountProperties.put(detailInfo.name, detailInfo);
          }
          cursor.close();
          database.close();
        }else{
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      discountProperties = null;
    }
    return discountProperties;
  }

  @Override
  public final OfferProductGroup getProductGroup(String eanProduct){
    OfferProductGroup o = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return o;
    }
    // Both date bounds are compared as text against midnight of the current day in the device's
    // default time zone, written as yyyy-MM-dd 00:00:00.000. A group matches if it starts at or
    // before that midnight and either ends after it or has no end. Text order equals time order
    // only if start_offer and end_offer use the same zero-padded layout. A group starting later on
    // the current day does not match until the next day.
    SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd");
    Date dateNow = new Date();
    // startTime feeds the elapsed-time lines printed to standard output after a matching or empty
    // result; the failure paths print nothing.
    long startTime = System.currentTimeMillis();
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT pogm.id, pogm.business_promo_code, pogm.value, pogm.id_offer_def, pogm.start_offer, pogm.end_offer FROM t_promo_offer_outlet_group pogm "
        + "JOIN t_promo_group_of_product pgop ON pgop.id_offer_outlet_group=pogm.id "
        + "JOIN t_promo_asso_prod_group_of_prod papgop ON papgop.id_group_of_product = pgop.id "
        + "JOIN t_products p ON p.product_id = papgop.id_product "
        + "WHERE p.product_EAN = ? AND pogm.start_offer<= '"+dtf.format(dateNow)+" 00:00:00.000' AND (pogm.end_offer> '"+dtf.format(dateNow)+" 00:00:00.000' OR pogm.end_offer is null)");
   
    Log.d(logTag, "sql request = "+builder.toString());
    try{
      // The EAN is bound as a parameter, while the dates are written into the SQL text.
      Cursor cursor = database.rawQuery(builder.toString(), new String[]{String.valueOf(eanProduct)});
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        if(cursor.getCount() > 0){
          Log.v(logTag, "J'ai trouv\ufffd\ufffd un offerProductGroup");
          o = new OfferProductGroup();
          o.id = cursor.getInt(0);
          o.businessPromoCode = cursor.getString(1);
          // This is the outlet-group-level value, the same column that getDiscountValue prefers
          // over the discount's own value.
          o.value = cursor.getInt(2);
          Log.d(logTag, "offerProductGroup Discount value = "+o.value);
          // Column 3 is the offer definition id. getOfferDef and getProductsOfOfferGroup each
          // reopen the database through openDatabase and close it before returning.
          o.offer = getOfferDef(cursor.getInt(3));
          o.products = getProductsOfOfferGroup(o.id);
          while(cursor.moveToNext()){
            o = new OfferProductGroup();
            o.id = cursor.getInt(0);
            o.businessPromoCode = cursor.getString(1);
            o.value = cursor.getInt(2);
            Log.d(logTag, "offerProductGroup Discount value = "+o.value);
            o.offer = getOfferDef(cursor.getInt(3));
            o.products = getProductsOfOfferGroup(o.id);
          }
          cursor.close();
          database.close();
          long stopTime1 = System.currentTimeMillis();
          System.out.println("Total elapsed time in execution of method getProductGroup is :"+ (stopTime1 - startTime));
        }else{
          cursor.close();
          database.close();
          long endTime1 = System.currentTimeMillis();
          System.out.println("Total elapsed time in execution of method getProductGroup is :"+ (endTime1 - startTime));
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      o = null;
    }
    
    return o;
  }
  
  @Override
  public final Discount getDiscount(int discountId){
    Discount discount = null;
    try{
      openDatabase();
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to open the database");
      e.printStackTrace();
      if(errorListener != null) errorListener.onDatabaseError(e);
      return discount;
    }
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT discounts.id, discounts.id_offer_def, discounts.quantity_trigger, discounts.value_type, discounts.type, discounts.value, discounts.apply_to_quantity FROM t_promo_discount discounts WHERE discounts.id= " + discountId);
    try{
      Cursor cursor = database.rawQuery(builder.toString(), null);
      if(cursor != null){
        cursor.moveToFirst();        // L'objet curseur pointe sur la premiere ligne des resultats
        if(cursor.getCount() == 1){
          discount = new Discount();
          discount.id = cursor.getInt(0);
          discount.quantityTrigger = cursor.getInt(2);
          // Unknown enum text throws IllegalArgumentException and non-numeric value text throws
          // NumberFormatException. Neither is caught by the SQLiteException handler, so both
          // propagate to the caller.
          discount.valueType = PromoEngineDiscountValueType.valueOf(cursor.getString(3));
          discount.discountType = PromoEngineDiscountType.valueOf(cursor.getString(4));
          Log.d(logTag, "discount defaultValue = "+cursor.getString(5));
          String defaultValueString = cursor.getString(5);
          if(defaultValueString != null && !defaultValueString.equals("")) discount.defaultValue = Integer.parseInt(defaultValueString);
          else discount.defaultValue = 0;
          Log.d(logTag, "discount defaultValue = "+discount.defaultValue);
          discount.applyToQuantity = cursor.getInt(6);
          HashMap<String, DetailInfo> discountProperties = getDiscountProperties(discount.id);
          cursor.close();
          database.close();
        }else{
          Log.e(logTag, "No result for " + builder.toString());
          cursor.close();
          database.close();
        }
      }else{
        Log.e(logTag, "Impossible to execute " + builder.toString());
        database.close();
      }
    }catch (SQLiteException e){
      Log.e(logTag, "Impossible to execute " + builder.toString());
      e.printStackTrace();
      // The query text passed to the listener is the full statement with the discount id already
      // written in.
      if(errorListener != null) errorListener.onQueryError(builder.toString(), e);
      discount = null;
    }
    return discount;
  }
}
