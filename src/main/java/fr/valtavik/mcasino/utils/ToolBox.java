/*
 * Stateless helpers called from many screens. Most methods stand alone, with a few shared building
 * blocks: isCurrentActivity guards every dialog shown here, getDigitsOnly feeds the date and EAN
 * helpers, and getErrorMessageResId turns a web-service error code into text when the server sends
 * no message. The web-service URL and database path helpers take the context from ITApplication,
 * so they need that application to be running. encryptAES and decryptAES are a pair that must
 * share the same key, cipher and IV length constants.
 */
package fr.valtavik.mcasino.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.dalvalix.itframework.ITApplication;
import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: web-service URLs, standard alerts, prices, card numbers,
 * stored password encryption.
 */
public class ToolBox {

	/**
	 * Charset used for both the key bytes and the password text, so encryption and decryption
	 * agree on the bytes.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** Key of the stored account password (AES-128). */
	private static final byte[] PASSWORD_KEY = "mC@sino#Pwd-Key1".getBytes(UTF8);
	/**
	 * AES in CBC mode needs a random IV for each message, and PKCS5 padding rounds the output up
	 * to whole 16-byte blocks.
	 */
	private static final String PASSWORD_CIPHER = "AES/CBC/PKCS5Padding";
	/**
	 * AES block size; the IV is exactly one block long.
	 */
	private static final int IV_LENGTH = 16;

	/**
	 * Intent action answered by the ZXing scanner app, used both to detect it and to find it in
	 * the store.
	 */
	private static final String ZXING_SCAN_ACTION = "com.google.zxing.client.android.SCAN";
	private static final String ZXING_PACKAGE = "com.google.zxing.client.android";
	/** Prefix of the links that open the Casino Shopping wall. */
	private static final String MC9_WALL_URL_PREFIX = "mcasino://www.deeplink.example/1/";

	/**
	 * File name joined to the cache directory in getDatabasePath.
	 */
	private static final String DATABASE_NAME = "mcasino.db";

	public static boolean isNotNullOrEmpty(String s) {
		return !StringUtils.isNullOrEmpty(s);
	}

	// ---------------------------------------------------------------
	// WEB SERVICES
	// ---------------------------------------------------------------

	/**
	 * @return the relative path appended to the web-service base (R.string.url_ws_main_v2)
	 */
	public static String getWsUrl(String relativePath) {
		// Uses the application context, so it can be called without an activity.
		return getWsUrl(ITApplication.getItApplicationContext(), R.string.url_ws_main_v2, relativePath);
	}

	public static String getWsUrl(Context context, int baseUrlResId, String relativePath) {
		// Plain concatenation with no separator added, so either the base must end with "/" or the
		// relative path must start with one.
		return context.getString(baseUrlResId) + relativePath;
	}

	public static String UrlEncode(String s) {
		try {
			// Form encoding: a space becomes "+" and "é" becomes its two UTF-8 bytes in percent
			// form. UTF-8 is always supported, so the catch only turns the checked exception into
			// an unchecked one.
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo returns null when there is no network at all, and isConnected is
		// false while a connection is still being set up.
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return the object as JSON, written with its Jackson annotations so that JsonUtils reads it
	 *         back; null when it cannot be converted
	 */
	public static JSONObject convertBusinessObjectToJSONObject(Object object) {
		try {
			// The object is written to a JSON string and then parsed back. Either failure gives
			// null, so callers must check the result.
			return new JSONObject(JsonUtils.serializeJson(object));
		} catch (ITException e) {
			return null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @return the basket lines of the array by their "ProductId", in the array's order
	 */
	public static Map<String, JSONObject> getJSONObjectMapFromJsonArray(JSONArray array) {
		// LinkedHashMap keeps the array's order. A later line with the same ProductId replaces the
		// earlier value but keeps its place. Entries that are not objects are skipped, and a line
		// without a ProductId is keyed by the empty string.
		Map<String, JSONObject> map = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			if (item != null) {
				map.put(item.optString("ProductId"), item);
			}
		}
		return map;
	}

	// ---------------------------------------------------------------
	// ALERTS
	// ---------------------------------------------------------------

	public static void displayAlert(Activity activity, int titleResId, int messageResId) {
		// The null check is needed here because getString runs before the overload below checks
		// the activity.
		if (activity != null) {
			displayAlert(activity, titleResId, activity.getString(messageResId));
		}
	}

	public static void displayAlert(Activity activity, int titleResId, String message) {
		// No dialog is attached to a finishing activity, whose window may already be gone; the
		// call then does nothing.
		if (isCurrentActivity(activity)) {
			new AlertDialog.Builder(activity).setTitle(titleResId).setMessage(message)
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	public static void displayStandardErrors(Activity activity, int code, String message) {
		displayStandardErrors(activity, code, message, null, true);
	}

	public static void displayStandardErrors(Activity activity, int code, String message, DialogInterface.OnClickListener onClickListener) {
		displayStandardErrors(activity, code, message, onClickListener, true);
	}

	/**
	 * Shows the error alert: the server's message when there is one, else the text of the error
	 * code. The listener (may be null) is called by the alert's button.
	 */
	public static void displayStandardErrors(Activity activity, int code, String message,
			DialogInterface.OnClickListener onClickListener, boolean cancelable) {
		if (isCurrentActivity(activity)) {
			// Example: ERR_CON with an empty message shows the connection-broken text; a non-empty
			// server message always takes priority over the code.
			String text = isNotNullOrEmpty(message) ? message : activity.getString(getErrorMessageResId(code));
			new AlertDialog.Builder(activity).setTitle(R.string.error_title).setMessage(text)
					.setPositiveButton(R.string.ok, onClickListener).setCancelable(cancelable).show();
		}
	}

	/**
	 * Codes that are not listed, including any new ones, fall back to the unknown-error text; the
	 * two login problems share one message.
	 */
	private static int getErrorMessageResId(int code) {
		switch (code) {
		case CasinoWsError.ERR_CON:
			return R.string.error_connection_broken_msg;
		case CasinoWsError.ERR_CASINO_LOGIN_NO_ACCOUNT:
			return R.string.error_not_logged;
		case CasinoWsError.ERR_SMILES_LOGIN_UNKNOWN_CARD:
			return R.string.toolbox_error_smiles_unknown_card;
		case CasinoWsError.ERR_SMILES_LOGIN_INVALID_BIRTH_DATE:
			return R.string.toolbox_error_smiles_invalid_birth_date;
		case CasinoWsError.ERR_SMILES_LOGIN_INVALID:
		case CasinoWsError.ERR_SMILES_LOGIN_IDENTIFCATION_PROBLEM:
			return R.string.toolbox_error_smiles_login;
		case CasinoWsError.ERR_PRODUCT_UNKNOWN:
			return R.string.toolbox_error_product_unknown;
		case CasinoWsError.ERR_CASINO_CREATEACCOUNT_ALREADYEXIST:
			return R.string.toolbox_error_account_exists;
		case CasinoWsError.ERR_CASINO_FORGOTMAIL_BADEMAIL:
			return R.string.toolbox_error_bad_email;
		case CasinoWsError.ERR_SHIPPING_ADDRESS_LIMIT_REACHED:
			return R.string.toolbox_error_address_limit;
		case CasinoWsError.ERR_SHIPPING_ADDRESS_ALREADY_EXISTS:
			return R.string.toolbox_error_address_exists;
		case CasinoWsError.ERR_BILLING_ADDRESS_NOT_FOUND:
			return R.string.toolbox_error_billing_address;
		case CasinoWsError.ERR_CASINO_APPLICATIONTYPE_MISSING:
			return R.string.toolbox_error_application_type;
		case CasinoWsError.ERR_TIMESLOT:
			return R.string.toolbox_error_timeslot;
		case CasinoWsError.ERR_CITY_NOT_SERVED:
			return R.string.toolbox_error_city_not_served;
		case CasinoWsError.ERR_BASKET_MIN_AMOUNT_NOT_REACHED:
			return R.string.toolbox_error_basket_min_amount;
		case CasinoWsError.ERR_CASINO_SHOPPING_AUCUNE_COMMANDE:
			return R.string.aucune_commande_trouve_cs;
		case CasinoWsError.ERR_CASINOSHOPPING_ALREADY_BASKET:
			return R.string.error_casinoshopping_alreadybasket;
		default:
			return R.string.toolbox_error_unknown;
		}
	}

	// ---------------------------------------------------------------
	// SCREEN
	// ---------------------------------------------------------------

	/**
	 * @return true while the activity is still there to show results (not null, not finishing)
	 */
	public static boolean isCurrentActivity(Activity activity) {
		return activity != null && !activity.isFinishing();
	}

	public static boolean isTabletLandscape(Context context) {
		// The value comes from resources, so it follows the qualifiers of the current
		// configuration, such as size and orientation.
		return context.getResources().getBoolean(R.bool.tablet_layout_land);
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static float convertDpToPixel(float dp, Context context) {
		// No rounding is done: 10dp at density 1.5 gives 15.0px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable background) {
		// setBackground exists from API 16; older releases only have the deprecated
		// setBackgroundDrawable, which does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(background);
		} else {
			view.setBackgroundDrawable(background);
		}
	}

	public static void setImageViewAlpha(ImageView imageView, float alpha) {
		imageView.setAlpha(alpha);
	}

	/**
	 * Product search box: suggestions come from the adapter set here, which starts empty.
	 */
	public static void initAutoComplete(Context context, AutoCompleteTextView textView) {
		// A threshold of 1 shows suggestions from the first character typed. The adapter starts
		// with an empty list and must be filled later through the adapter.
		textView.setThreshold(1);
		textView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
	}

	// ---------------------------------------------------------------
	// SCANNER AND QR CODES
	// ---------------------------------------------------------------

	public static boolean isZxingScannerAvailable(Context context) {
		Intent intent = new Intent(ZXING_SCAN_ACTION);
		// True when any installed activity answers the scan action, whichever app provides it.
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public static void askUserForScannerInstallation(final Activity activity) {
		if (isCurrentActivity(activity)) {
			new AlertDialog.Builder(activity).setTitle(R.string.scanner).setMessage(R.string.toolbox_scanner_install_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Opens the scanner's page in the app store. On a device without a
								// store app, ActivityNotFoundException is caught and a plain alert
								// is shown instead.
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ZXING_PACKAGE)));
							} catch (ActivityNotFoundException e) {
								displayAlert(activity, R.string.scanner, R.string.scanner_error_dialog_message);
							}
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}
	}

	public static boolean isUrlValid(String url) {
		// The whole string must match the web URL pattern, not just part of it.
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	/**
	 * A scan-express QR code is a URL whose query gives the store: "code" and "nom".
	 */
	public static boolean isUrlScanExpress(String url) {
		if (!isUrlValid(url) || url.indexOf('?') < 0) {
			return false;
		}
		boolean hasCode = false;
		boolean hasName = false;
		// Only the text after the first "?" is read, split on "&". Keys are compared without
		// regard to case and in any order, so a query of "NOM=x&code=12" qualifies.
		for (String param : url.substring(url.indexOf('?') + 1).split("&")) {
			String[] keyValue = param.split("=");
			// A parameter with no value, such as "code=", splits into one part and is ignored; so
			// is one containing a second "=".
			if (keyValue.length == 2) {
				hasCode |= keyValue[0].equalsIgnoreCase("code");
				hasName |= keyValue[0].equalsIgnoreCase("nom");
			}
		}
		return hasCode && hasName;
	}

	public static boolean isUrlMC9Wall(String url) {
		// Only the prefix is compared, so any path after it is accepted.
		return url != null && url.startsWith(MC9_WALL_URL_PREFIX);
	}

	// ---------------------------------------------------------------
	// TEXT, PRICES AND DATES
	// ---------------------------------------------------------------

	public static String join(List<String> list, String separator) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			// The separator goes only between items, so an empty list gives "" and one item gives
			// that item alone.
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	public static String getDigitsOnly(String s) {
		// Keeps only the ASCII digits 0 to 9: "12 34-5" gives "12345". A null string throws.
		return s.replaceAll("[^0-9]", "");
	}

	/**
	 * French number: 10 digits starting with 0, or +33 and 9 digits; spaces, dots and dashes are
	 * allowed between digits.
	 */
	public static boolean isTelephoneNumber(String s) {
		// Example: "06 12 34 56 78" becomes "0612345678" and matches. "+33 6 12 34 56 78" matches
		// too, but "0012345678" fails because the digit after the prefix must be 1 to 9.
		return s != null && s.replaceAll("[ .\\-]", "").matches("(0|\\+33)[1-9][0-9]{8}");
	}

	public static String toTitleCase(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		boolean startOfWord = true;
		for (char c : s.toCharArray()) {
			// Only the first character and each character after whitespace are upper-cased; the
			// others are kept as they are, so "hELLO world" gives "HELLO World".
			sb.append(startOfWord ? Character.toUpperCase(c) : c);
			startOfWord = Character.isWhitespace(c);
		}
		return sb.toString();
	}

	/**
	 * @return the price with two decimals and a comma, e.g. 12.5 gives "12,50" (the caller adds the
	 *         currency)
	 */
	public static String getPrice(double price) {
		// Locale.FRANCE makes the decimal separator a comma.
		return String.format(Locale.FRANCE, "%.2f", price);
	}

	/**
	 * @return the amount with its currency, without decimals when it is whole: "5€", "2,50€"; ""
	 *         for no amount
	 */
	public static String getFormattedPrice(Double price) {
		if (price == null) {
			return "";
		}
		// Math.rint returns its argument unchanged only for whole values, so 5.0 gives "5€" while
		// 2.5 goes through getPrice and gives "2,50€".
		if (price == Math.rint(price)) {
			return String.format(Locale.FRANCE, "%d€", price.longValue());
		}
		return getPrice(price) + "€";
	}

	/**
	 * @param reversedDate a date written year first, e.g. "20140131" or "2014-01-31"
	 * @return the date as dd/MM/yyyy, or the text as given when it holds no such date
	 */
	public static String getFormattedDateFromReversedDate(String reversedDate) {
		if (reversedDate == null) {
			return "";
		}
		String digits = getDigitsOnly(reversedDate);
		// Text with fewer than eight digits cannot hold a full date and is returned unchanged.
		// With more digits, only the first eight are used.
		if (digits.length() < 8) {
			return reversedDate;
		}
		// Example: "2014-01-31" gives the digits "20140131", and so "31/01/2014".
		return digits.substring(6, 8) + "/" + digits.substring(4, 6) + "/" + digits.substring(0, 4);
	}

	/**
	 * @param date a web service date without its "/Date(" prefix, e.g. "1400000000000+0200)/"
	 * @return the index where its epoch milliseconds end: at the offset sign, '+' or '-', or at ')'
	 *         when there is no offset
	 */
	public static int getJsonDateMillisEnd(String date) {
		// Example: "1400000000000+0200)/" gives 13, the index of '+'.
		int end = date.indexOf("+");
		if (end < 0) {
			// The search starts at index 1, so a leading minus of a negative epoch value is not
			// taken for the offset sign.
			end = date.indexOf("-", 1);
		}
		if (end < 0) {
			// With neither sign, "1400000000000)/" also gives 13, at ')'. When none of the three
			// is found the result is -1.
			end = date.indexOf(")");
		}
		return end;
	}

	// ---------------------------------------------------------------
	// LOYALTY CARD
	// ---------------------------------------------------------------

	/**
	 * Check digit of a 17-digit loyalty card number (Luhn).
	 */
	public static boolean isValid(String cardNumber) {
		// Anything other than one or more ASCII digits, including an empty string, is rejected
		// before the sum.
		if (cardNumber == null || !cardNumber.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		boolean doubleDigit = false;
		// Digits are read from the right, and every second one is doubled, with 9 taken off
		// results above 9. Example: "18" gives 8 + 2 = 10, which is valid.
		for (int i = cardNumber.length() - 1; i >= 0; i--) {
			int digit = cardNumber.charAt(i) - '0';
			if (doubleDigit) {
				digit *= 2;
				if (digit > 9) {
					digit -= 9;
				}
			}
			sum += digit;
			doubleDigit = !doubleDigit;
		}
		return sum % 10 == 0;
	}

	/**
	 * @return the EAN-13 to draw for the card: a 13-digit number with a right check digit, or 12
	 *         digits completed with theirs; null for any other card number
	 */
	public static String getEanFromFidelite(String cardNumber) {
		if (cardNumber == null) {
			return null;
		}
		// Non-digits are stripped first, so a number written with spaces still works.
		String digits = getDigitsOnly(cardNumber);
		if (digits.length() == 12) {
			return digits + getEan13CheckDigit(digits);
		}
		// A 13-digit number is returned only if its last digit matches the check digit computed
		// from the first twelve.
		if (digits.length() == 13 && getEan13CheckDigit(digits.substring(0, 12)) == digits.charAt(12) - '0') {
			return digits;
		}
		return null;
	}

	private static int getEan13CheckDigit(String first12Digits) {
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			int digit = first12Digits.charAt(i) - '0';
			// Weights alternate 1 and 3 from the left.
			sum += (i % 2 == 0) ? digit : digit * 3;
		}
		// The outer % 10 makes a sum ending in 0 give 0 rather than 10. A sum of 89 gives 1.
		return (10 - sum % 10) % 10;
	}

	// ---------------------------------------------------------------
	// STORED PASSWORD
	// ---------------------------------------------------------------

	/**
	 * @return the text encrypted with the ToolBox key (random IV in front, Base64); null for null
	 */
	public static String encryptAES(String clearText) {
		if (clearText == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A new IV for every call, so the same text encrypts differently each time. decryptAES
			// reads the IV back from the first 16 bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(clearText.getBytes(UTF8));
			byte[] out = new byte[IV_LENGTH + encrypted.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
			// Layout is IV then ciphertext. Example: "secret" (6 bytes) pads to 16, giving 32
			// bytes and 44 Base64 characters.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Cipher failures cannot be handled by callers, so they surface as an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the clear text of a value from encryptAES; null for null or for a value it did not
	 *         make
	 */
	public static String decryptAES(String encryptedText) {
		if (encryptedText == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(encryptedText, Base64.NO_WRAP);
			// Padded output is at least one block long, so 16 bytes or fewer cannot hold an IV
			// plus ciphertext.
			if (in.length <= IV_LENGTH) {
				return null;
			}
			Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
			// Text that did not come from encryptAES usually fails the padding check with a
			// GeneralSecurityException and gives null.
			return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), UTF8);
		} catch (IllegalArgumentException e) {
			return null;
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------
	// ORDERS
	// ---------------------------------------------------------------

	/**
	 * The Casino Shopping order of the local basket, picked up on the chosen day and hour.
	 *
	 * @param day  the day as "EEEE dd/MM/yyyy" (e.g. "mardi 05/03/2024"); the order then has the
	 *             delivery date "20240305", or "" when the day cannot be read
	 * @param hour start hour of the slot
	 */
	public static Order constructOrderFromLocalBasketAndSchedules(LocalBasket localBasket, String day, int hour) {
		String deliveryDate;
		try {
			// Both patterns use the device's default locale, so the day name must be written in
			// the device's language; otherwise parsing fails and the date is left empty.
			deliveryDate = new SimpleDateFormat("yyyyMMdd").format(new SimpleDateFormat("EEEE dd/MM/yyyy").parse(day));
		} catch (ParseException e) {
			deliveryDate = "";
		}
		// The order date is today, written as yyyyMMdd.
		return new Order(null, new SimpleDateFormat("yyyyMMdd").format(new Date()), localBasket.getTotalQuantity(), null,
				localBasket.getBasket().getStoreId(), localBasket.getBasket().getStoreName(), localBasket.getTypeLivraison(),
				deliveryDate, hour, 0, localBasket.getBasket().getShippingTotal(), localBasket.getSubTotalWithPromo(),
				localBasket.getItems(), localBasket.isWallLad());
	}

	// ---------------------------------------------------------------
	// DATABASE
	// ---------------------------------------------------------------

	/**
	 * @return the store database file, kept in the cache directory (it is a copy of the server's
	 *         store list, refreshed every day)
	 */
	public static String getDatabasePath() {
		// Files in the cache directory can be deleted by the system when storage runs low, so
		// callers must be ready to find the file missing.
		return new File(ITApplication.getItApplicationContext().getCacheDir(), DATABASE_NAME).getPath();
	}
}
