/*
 * Looks up a product by barcode in a read-only SQLite file on external storage. The constructor
 * registers the helper in the static instance field and in GlobalConfig.appContext.
 * getProductByEan opens the file by path when needed, turns the barcode into the key stored in
 * t_products and reads exactly one matching row into a Product. For weighed articles it also sets
 * the price from digits in the barcode. The connection is closed after each successful or empty
 * lookup, so the next call reopens it.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * This class opens the database and helps to retrieve a {@link Product} object from the barcode.
 * 
 * 
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private final String tag = DatabaseHelper.class.getName();
	/**
	 * Directory that holds casino.db on external storage; getProductByEan builds the same path
	 * inline rather than reading this field.
	 */
	public final static String casinoDataPath = Environment.getExternalStorageDirectory() + File.separator + "com.jalverex.casino"
			+ File.separator;

	/**
	 * Connection opened lazily by getProductByEan; lookups go through instance.database, the field
	 * of the most recently constructed helper.
	 */
	private SQLiteDatabase database;
	private Context context;
	public static DatabaseHelper instance;


	/**
	 * The database constructor
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		// Database name casino.db, version 1; the create and upgrade callbacks are empty, and
		// lookups open the file directly by path instead of through this helper's getters.
		super(context, "casino.db", null, 1);
		this.context = context;
		GlobalConfig.appContext = context.getApplicationContext();
		// Each new helper replaces the shared instance, so later lookups use the new helper's
		// connection field.
		instance = this;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

	}

	private void closeDatabase() {
		if (this.database.isOpen() || this.database != null)
			this.database.close();
	}


	/**
	 * Returns a product according to the id and if this product can be found
	 * 
	 * @param EAN
	 *            : The EAN of the product to find
	 * @return A product, null if not found
	 */
	public Product getProductByEan(String EAN) {
		Product product = null;

		try {
			// Reopens when no connection exists yet or the previous lookup closed it;
			// NO_LOCALIZED_COLLATORS skips setting up the locale collator, and OPEN_READONLY
			// leaves the file unchanged.
			if (this.instance.database == null || !this.instance.database.isOpen())
				this.instance.database = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + File.separator
						+ "com.jalverex.casino" + File.separator + "casino.db", null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
			String sqlRequest = "SELECT * FROM t_products WHERE product_EAN = ?";
			String eanParameter = EAN;

			// Prefixes come from the kns_articles_in_weight_arrays string array, looked up by name
			// at run time; a barcode whose first two characters appear in it is treated as a
			// weighed article.
			final List<String> articlesWeightPrefixes = Arrays.asList(context.getResources().getStringArray(
					ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "array", "kns_articles_in_weight_arrays")));

			// an EAN of 8 numbers is searched with 00000 in front
			if (EAN.length() == 8)
				eanParameter = "00000" + EAN;
			else if (EAN.length() == 13) {
				// if we have a barcode with weight, we search in database the EAN with its last six digits set to 0
				if (articlesWeightPrefixes.contains(EAN.substring(0, 2))) {
					// Weighed articles share one database key: if "21" is in the list,
					// "2112345012349" is queried as "2112345000000". 8-digit barcodes become
					// "00000" + EAN, so "12345678" is queried as "0000012345678". 13-digit
					// barcodes without a listed prefix, and barcodes of any other length, are
					// queried unchanged.
					eanParameter = EAN.substring(0, 7) + "000000";
				} else
					eanParameter = EAN;
			}

			// The key is bound as a query argument and is not concatenated into the SQL text.
			Cursor result = this.instance.database.rawQuery(sqlRequest, new String[] { eanParameter });
			result.moveToFirst();

			// If no product or more than one is found, the product will not be loaded
			if (result.getCount() == 0 || result.getCount() > 1) {
				// Zero rows and several rows both give null, so a barcode that matches more than
				// one product is treated as unknown.
				result.close();
				this.instance.closeDatabase();
				return product;
			}

			// moveToFirst above positions the cursor on the single row that fromCursor reads.
			product = Product.fromCursor(result);

			// Populating product price according to the barcode weight
			if (articlesWeightPrefixes.contains(EAN.substring(0, 2)) && EAN.length() == 13) {
				// The price digits are positions 7 to 11 and the check digit at 12 is dropped:
				// "2112345012349" gives "012" + "." + "34" = "012.34", which parses as 12.34
				// before Product.toEuro.
				String productPrice = EAN.substring(7, 10) + "." + EAN.substring(10, EAN.length() - 1);
				product.setFinalPrice(Product.toEuro(new Float(productPrice.toString())));
			}
			this.instance.closeDatabase();

		} catch (SQLException exception) {
			// Only SQLException is caught; in that case the method returns product as it stood
			// when the exception was thrown.
			exception.printStackTrace();
			Log.e(tag, "Une erreur s'est produite lors de l'ouverte de la base de donn\ufffdes");
		}
		return product;
	}

	
}
