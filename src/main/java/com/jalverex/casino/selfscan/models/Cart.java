/*
 * Keeps the cart of a self-scan session in memory and mirrors it to the app's private storage, so
 * it can be restored shortly after the app restarts. Products live in two collections keyed by
 * barcode: productIds holds the scan order and productMap holds the Product objects, and the
 * mutating methods keep both in step. addProduct, updateProduct and removeProduct each end in
 * saveCartLocally. That method writes every product as JSON to a private file and stamps the save
 * time and the current store id into shared preferences. isOldCartAvailable checks those stamps,
 * and loadCartLocally reads the file back through parseProducts and replaceProducts.
 */
package com.jalverex.casino.selfscan.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jalverex.casinoselfscanningframework.Discount;

public class Cart
{
  private static final String TAG = Cart.class.getSimpleName();

  /**
   * Three minutes in milliseconds (3 × 60 × 1000). isOldCartAvailable compares against the same
   * value, written there as the literal 180000L.
   */
  private final long cartValidityTime = 180000;
  /**
   * These names are also written out as literals in the static methods isOldCartAvailable and
   * removeLocalCart, so renaming one here means renaming it there too.
   */
  private final String preferenceFileName = "CartPreference";
  private final String productListFileName = "productList";
  private final String preferenceLastDateSaved = "kns_astDateSaved";
  private final String preferenceIdStore = "kns_idStore";
  /**
   * Barcodes in scan order, one entry per barcode. getBarcodeAt and getProducts read them by
   * position, and every barcode here should also be a key of productMap.
   */
  public List<String> productIds = new ArrayList();
  /**
   * The product for each barcode. Each value's quantity and prices feed the total methods.
   */
  public HashMap<String, Product> productMap = new HashMap();

  private HashMap<String, LinkedList<Discount>> m_productDiscountMap = new HashMap();
  private HashMap<Integer, Discount> m_discountMap = new HashMap();

  /**
   * Vérifie si une liste des produits existe dans le stockage local
   * pour le magasin courant ; et le cart ne doit pas dépasser trois minutes
   *
   * @return true si un ancien cart est disponible dans le stockage local
   *         false sinon
   */
  public static boolean isOldCartAvailable(Context context)
  {
    Log.d(TAG,"------- oldCartIsAvailabel  --------");
    boolean result = false;
    // A static method has no instance fields, so the preference file and key names appear here as
    // literals.
    SharedPreferences sharedPreferences = context.getSharedPreferences("CartPreference", Context.MODE_PRIVATE);

    String lastDate = sharedPreferences.getString("kns_astDateSaved", null);
    String lastIdsStore = sharedPreferences.getString("kns_idStore", null);

    // Both stamps must be present. removeLocalCart clears both, so a cleared cart lands in the
    // else branch.
    if ( lastDate != null && lastIdsStore != null )
    {
      // On vérifie si cet id correspond bien à l'ID du magasin courant
      String currentIdStore = Session.getInstance().getStore().storeId;
      if ( lastIdsStore.equals(currentIdStore) )
      {
        long currentDate = new Date().getTime();
        // The stamp is the decimal string of Date.getTime() written by saveCartLocally. A
        // non-numeric value would make Long.parseLong throw NumberFormatException.
        long oldDate = Long.parseLong(lastDate);
        // Example: saved at t and checked at t + 120000 gives 120000 < 180000, so the cart is
        // available. Checked at t + 200000, it is not.
        long diffValidityTime = currentDate - (oldDate);
        // Le cart ne doit pas dépasser trois minutes
        if ( diffValidityTime < 180000L )
        {
          result = true;
        }
      }
    }
    else
    {
      Log.d(TAG,"Pas de cart enregistré");
      Log.d(TAG,"------- fin oldCartIsAvailabel  --------");
    }

    return result;
  }

  public final int getProductCount()
  {
    return productIds.size();
  }

  public final Product getProduct(String productBarcode)
  {
    // Returns null when the barcode is not in the cart.
    return (Product)this.productMap.get(productBarcode);
  }

  public final String getBarcodeAt(int index)
  {
    // The index follows scan order and must lie in 0 to getProductCount() - 1, or the list throws
    // IndexOutOfBoundsException.
    return (String)this.productIds.get(index);
  }


  /**
   * Transforme une chaîne JSON en liste de produits
   *
   * @param productsList la chaîne JSON de la forme {"products":[...]}
   * @return la liste des produits, null si la chaîne est null ou invalide
   */
  private static ArrayList<Product> parseProducts(String productsList)
  {
    ArrayList<Product> result = null;

    // A null input returns null. Input without a "products" key, such as "{}", returns an empty
    // list rather than null.
    if ( productsList != null ) {
      result = new ArrayList<Product>();
      Product productToSave = null;
      JSONObject tempObject = null;
      try {
        tempObject = new JSONObject(productsList);
        if ( tempObject.has("products") ) {
          JSONArray jsonArray = tempObject.getJSONArray("products");
          JSONObject jsonObject = null;
          for ( int i = 0; i < jsonArray.length(); i++ ) {
            jsonObject = (JSONObject) jsonArray.get(i);

            // Each array element gets a fresh Product, which fromJson fills from the fields
            // written by Product.toJson.
            productToSave = new Product();
            productToSave.fromJson(jsonObject);
            result.add(productToSave);
          }
        }
      } catch ( JSONException e ) {
        e.printStackTrace();
        // One malformed entry discards the whole list, so the caller either gets every product or
        // none.
        result = null;
      }
    }

    return result;
  }

  public final void addProduct(Context context, Product productToAdd)
  {
    // Un produit déjà présent dans le panier voit sa quantité augmenter de 1
    if (!productIds.contains(productToAdd.getBarcode()) && !productMap.containsKey(productToAdd.getBarcode()))
    {
      // A new barcode is appended to both collections, keeping them aligned.
      productIds.add(productToAdd.getBarcode());
      productMap.put(productToAdd.getBarcode(), productToAdd);
    }
    else {
      // For a barcode already in the cart, the stored instance is kept and productToAdd is
      // dropped. Scanning a product held at quantity 1 leaves that same object at quantity 2.
      Product p = (Product)productMap.get(productToAdd.getBarcode());
      p.setQuantity(p.getQuantity() + 1);
      // updateProduct stores the product and saves. The saveCartLocally call after this branch
      // then writes the cart a second time.
      updateProduct(context, p);
    }

    saveCartLocally(context);
  }

  public final void updateProduct(Context context, Product productToUpdate)
  {
    // A barcode counts as known if either collection holds it.
    if ((productIds.contains(productToUpdate.getBarcode())) || (productMap.containsKey(productToUpdate.getBarcode())))
    {
      if (productToUpdate.getQuantity() > 0)
      {
        // Only the map entry is replaced, so the barcode keeps its place in productIds.
        productMap.put(productToUpdate.getBarcode(), productToUpdate);
      }
      else
      {
        // A quantity of 0 or less removes the product from the cart entirely.
        removeProduct(context, productToUpdate);
      }

    }
    else {
      // An unknown barcode goes through addProduct, which appends it to the end of the scan order.
      addProduct(context, productToUpdate);
    }

    saveCartLocally(context);
  }

  public final void replaceProducts(ArrayList<Product> productList) {
    // Fresh collections are built instead of clearing the old ones. Anyone still holding the old
    // public productIds list keeps the old contents. Nothing is saved here.
    productMap = new HashMap();
    productIds = new ArrayList();
    for (Product p : productList)
    {
      productMap.put(p.getBarcode(), p);
      productIds.add(p.getBarcode());
    }
  }

  public final void removeProduct(Context context, Product productToRemove)
  {
    // An absent barcode leaves both collections untouched, but the cart is still saved below.
    if (productMap.containsKey(productToRemove.getBarcode()))
    {
      productIds.remove(productToRemove.getBarcode());
      productMap.remove(productToRemove.getBarcode());
    }

    saveCartLocally(context);
  }

  public final float getTotalPrice()
  {
    float total = 0.0F;
    for (Map.Entry entry : productMap.entrySet()) {
      Product p = (Product)entry.getValue();
      float f;
      // Sums price × quantity, with no discounts. Example: 2.50 × 3 plus 1.20 × 1 gives 8.70.
      total += (f = p.getPrice()) * p.getQuantity();
    }
    return total;
  }

  public final float getFinalTotal() {
    float total = 0.0F;
    for (Map.Entry entry : productMap.entrySet()) {
      Product p = (Product)entry.getValue();
      // A discountToDisplay of 0 means the line is priced as price × quantity.
      if (p.getDiscountToDisplay() == 0)
      {
        float f;
        total += (f = p.getPrice()) * p.getQuantity();
      } else {
        // A discounted line adds finalPrice as it stands, without multiplying by quantity, so
        // finalPrice acts as the line total. Example: price 2 × 3 undiscounted gives 6, and a
        // discounted line with finalPrice 4.5 adds 4.5, for 10.5.
        total = (float)(total + p.getFinalPrice());
      }
    }
    return total;
  }

  public final int getTotalQuantity() {
    int quantity = 0;
    for (Map.Entry entry : productMap.entrySet()) {
      Product p = (Product)entry.getValue();
      quantity += p.getQuantity();
    }
    return quantity;
  }

  private void saveCartLocally(Context context)
  {
    // With a null context nothing is saved, and the in-memory cart is left as is.
    if ( context != null ) {
      Log.d(TAG,"------- saveCartLocally --------");
      if ( productMap == null || productMap.size() == 0 ) {
        Log.d(TAG,"Pas de produit dans le cart");
        // An empty cart only clears the preference stamps and returns. The JSON file stays on
        // disk, but isOldCartAvailable and loadCartLocally both stop at the missing stamps.
        removeLocalCart(context);
        Log.d(TAG,"------- fin saveCartLocally --------");
        return;
      }
      // On doit sauvegarder le cart;
      JSONArray array = new JSONArray();
      Product productToSave = null;
      // Products are written in HashMap iteration order, not scan order. After a reload through
      // replaceProducts, productIds may therefore list barcodes in a different order.
      for ( Map.Entry currentEntry : productMap.entrySet() ) {
        productToSave = (Product) currentEntry.getValue();
        // Sauvegarder le produit
        if ( productToSave != null ) {
          array.put(productToSave.toJson());
        }
      }
      // On doit créer un objet JSON de type Mère : {"products":"les tableau de produits"}
      JSONObject object = new JSONObject();
      try {
        // This wraps the array as {"products":[...]}, the shape parseProducts expects.
        object.put("products", array);
      } catch ( JSONException e ) {
        e.printStackTrace();
      }
      // Sauvegarde les produits dans la ROM
      Log.d(TAG, "Liste des produits = " + object.toString());
      // The timestamp is taken before the file is written, and it becomes the start of the
      // three-minute window.
      Date date = new Date();

      try {
        // MODE_PRIVATE replaces any previous productList.json, so the file always holds the latest
        // full cart.
        OutputStreamWriter outputStreamWrite = new OutputStreamWriter(context.openFileOutput(productListFileName + ".json", Context.MODE_PRIVATE));
        outputStreamWrite.write(object.toString());
        outputStreamWrite.close();
      } catch ( FileNotFoundException e ) {
        e.printStackTrace();
      } catch ( IOException e ) {
        e.printStackTrace();
      }

      // On doit également mettre à jour la date de cet enregistrement
      SharedPreferences shared = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = shared.edit();
      // Stored as a string, because isOldCartAvailable reads it with getString and Long.parseLong.
      editor.putString(preferenceLastDateSaved, "" + date.getTime());
      editor.putString(preferenceIdStore, Session.getInstance().getStore().storeId);
      // commit writes synchronously, so the stamps are on disk when this method returns.
      editor.commit();

      Log.d(TAG,"lastDate: " + shared.getString(preferenceLastDateSaved, "Pas de date enregistrée"));
      Log.d(TAG,"------- fin saveCartLocally --------");
    }
  }

  public static void removeLocalCart(Context context) {
    Log.d(TAG,"------- removeLocalCart --------");
    if ( context != null ) {
      SharedPreferences shared = context.getSharedPreferences("CartPreference", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = shared.edit();
      // Putting null for a key removes it in SharedPreferences, which is what makes
      // isOldCartAvailable see no saved cart.
      editor.putString("kns_astDateSaved", null);
      editor.putString("kns_idStore", null);
      editor.commit();
      Log.d(TAG,"------- fin removeLocalCart --------");
    }
  }

  public final boolean loadCartLocally(Context context) {
    Log.d(TAG,"------- getCartLocally --------");
    boolean resultQuery = false;
    if ( context != null ) {
      SharedPreferences shared = context.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
      String date = shared.getString(preferenceLastDateSaved, null);

      // Only the date stamp is checked here. The store id and the three-minute window are tested
      // by isOldCartAvailable, not by this method.
      if ( date == null ) {
        Log.d(TAG, "Pas de cart enregistré");
        Log.d(TAG,"------- fin getCartLocally  --------");
      } else {
        Log.d(TAG, "lastDate: " + date);
        Log.d(TAG, "On doit récupérer le Cart");
        // On doit récupérer le cart
        InputStream inputStream = null;
        try {
          inputStream = context.openFileInput(productListFileName + ".json");
          if ( inputStream != null ) {
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String temp = "";
            StringBuilder stringBuilder = new StringBuilder();
            while ( (temp = bufferedReader.readLine()) != null ) {
              // A newline is appended after each line, which JSON parsing ignores as whitespace.
              stringBuilder.append(temp + "\n");
            }
            inputStream.close();
            Log.d(TAG, "Contenu du fichier : " + stringBuilder.toString());
            // On doit transformer la chaine en list de produits
            ArrayList<Product> list = parseProducts(stringBuilder.toString());
            if ( list == null ) {
              // On unparseable content the method returns false and leaves the in-memory cart
              // unchanged.
              return false;
            }
            // Reaching here, the parsed list replaces both collections through replaceProducts.
            Log.d(TAG, "J'ai trouvé " + list.size() + " produits");
            Log.d(TAG, "List : " + list);
            // On doit remplacer la list des produit sur le Cart
            replaceProducts(list);
          }
        } catch ( FileNotFoundException e ) {
          e.printStackTrace();
        } catch ( IOException e ) {
          e.printStackTrace();
        }
        Log.d(TAG,"------- fin getCartLocally  --------");
        // A set date stamp always yields true. A missing file or a read error is only logged, and
        // the cart is left unchanged.
        resultQuery = true;
      }
    }
    return resultQuery;
  }

  public final ArrayList<Product> getProducts() {
    // Builds a new list in scan order. Changing the list does not change the cart, but the Product
    // objects are the cart's own.
    ArrayList list = new ArrayList();
    for (Iterator localIterator = productIds.iterator(); localIterator.hasNext(); ) { String barcode = (String)localIterator.next();
    list.add(productMap.get(barcode));
    }
    return list;
  }

  public final boolean containsProduct(String barcodeToSearch)
  {
    // Only productIds is searched, not productMap.
    return this.productIds.contains(barcodeToSearch);
  }

  /**
   * Drops from memory the products whose quantity fell to 0 or less, from both collections.
   */
  public final void flush()
  {
    // Removing through the iterator avoids a ConcurrentModificationException while walking the
    // map.
    for (Iterator<Map.Entry<String, Product>> it = productMap.entrySet().iterator(); it.hasNext(); ) {
      if (it.next().getValue().getQuantity() <= 0) {
        it.remove();
      }
    }
    // Drops from the scan-order list every barcode whose product was just removed from the map.
    // Nothing is saved to storage.
    productIds.retainAll(productMap.keySet());
  }

  public final void clear()
  {
    // Only memory is cleared. The stored file and stamps stay until removeLocalCart runs, which
    // Session.removeSession also calls.
    this.productIds.clear();
    this.productMap.clear();
  }

  @Override
  public String toString() {
    return "Cart [mProductList=" + this.productIds + ", mProductMap=" + this.productMap + "]";
  }

}
