package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.util.ArrayList;

/**
 * This class enables to save the selected products in a cart and to load this cart to the shopping
 * cart.
 */
public class CartStorage
{
  /**
   * The cart products to save into the shared preferences.
   */
  private ArrayList<Product> cart;


  /**
   * Instantiates a new cart storage.
   */
  public CartStorage()
  {
    // Just here to instantiate the object by reflexivity
  }

  /**
   * Save the cart.
   *
   * @param context
   *          The context of the activity that wants to save the cart
   */
  public static void saveCart(final Context context)
  {
    // The cart is wrapped in a CartStorage so Gson writes it as a single object holding the list.
    CartStorage cs = new CartStorage();

    cs.cart = Session.getInstance().getCart().getProducts();

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context
        .getApplicationContext());

    SharedPreferences.Editor editor = settings.edit();

    Gson gson = new Gson();
    String json = gson.toJson(cs);

    // The key "myList" must match the key used in loadCart.
    editor.putString("myList", json);
    // commit writes synchronously and blocks until the data is stored.
    editor.commit();
  }

  /**
   * Load the cart products.
   *
   * @param context
   *          The context of the activity that wants to load back the saved cart
   * @return The products of the cart that was previously saved
   */
  public static ArrayList<Product> loadCart(final Context context)
  {
    ArrayList<Product> lp = new ArrayList<Product>();

    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context
        .getApplicationContext());
    SharedPreferences.Editor editor = settings.edit();
    Gson gson = new Gson();
    // If nothing was saved, the empty string makes Gson return null, and an empty list is returned
    // instead.
    String json = settings.getString("myList", "");

    CartStorage cs = gson.fromJson(json, CartStorage.class);

    if (cs != null)
    {
      // The stored list can itself be null if the saved object had no cart.
      lp = cs.cart;
    }
    return lp;
  }
}
