package fr.valtavik.mcasino.webservice;

/**
 * Web service error carrying an application code, a message and optionally an HTTP status.
 */
public class CasinoWsError extends Exception {

	private static final long serialVersionUID = 1L;
	private int code;
	/**
	 * Shadows Throwable's own message. getMessage returns this field, and the superclass message
	 * stays null.
	 */
	private String message;
	private int httpCode;

	public static final int NO_ERR = 0;
	public static final int ERR_CASINO_LOGIN_NO_ACCOUNT = 3;
	// Create account exception
	public static final int ERR_CASINO_CREATEACCOUNT_ALREADYEXIST = 101;
	// Forgot password exception
	public static final int ERR_CASINO_FORGOTMAIL_BADEMAIL = 102;
	// Smiles card login error handling
	public static final int ERR_SMILES_LOGIN_IDENTIFCATION_PROBLEM = 103;
	// Shipping address / limit reached error
	public static final int ERR_SHIPPING_ADDRESS_LIMIT_REACHED = 104;
	// Shipping address / already existing error
	public static final int ERR_SHIPPING_ADDRESS_ALREADY_EXISTS = 105;
	// Shipping address / Billing address not found
	public static final int ERR_BILLING_ADDRESS_NOT_FOUND = 106;
	// application type is missing
	public static final int ERR_CASINO_APPLICATIONTYPE_MISSING = 107;

	// LOGIN SMILE / FORGOT PASSWORD SMILE
	public static final int ERR_SMILES_LOGIN_UNKNOWN_CARD = 20;
	public static final int ERR_SMILES_LOGIN_INVALID_BIRTH_DATE = 21;
	public static final int ERR_SMILES_LOGIN_INVALID = 22;

	// PRODUCT UNKNOWN
	public static final int ERR_PRODUCT_UNKNOWN = 23;

	// DELIVERY PROVIDER/ TIMESLOTS
	public static final int ERR_TIMESLOT = 401;

	// DELIVERY PROVIDER/ CITY NOT SERVED
	public static final int ERR_CITY_NOT_SERVED = 402;

	// COMMON

	public static final int ERR_CON = 99;
	/**
	 * Code for an unknown error.
	 */
	public static final int ERR_UKN = -666;

	// SHOPPING CASINO BASKET
	public static final int ERR_BASKET_MIN_AMOUNT_NOT_REACHED = 501;
	public static final int ERR_CASINO_SHOPPING_AUCUNE_COMMANDE = 502;
	public static final int ERR_CASINOSHOPPING_ALREADY_BASKET = 503;

	public CasinoWsError(int aCode, String aMessage, int aHttpCode) {
		this.code = aCode;
		this.message = aMessage;
		this.httpCode = aHttpCode;
	}

	/**
	 * An httpCode of -1 means no HTTP status is known.
	 */
	public CasinoWsError(int aCode, String aMessage) {
		this.code = aCode;
		this.message = aMessage;
		this.httpCode = -1;
	}

	public int getHttpCode() {
		return this.httpCode;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public String getMessage() {
		return this.message;
	}

}
