package fr.valtavik.mcasino.utils;

/**
 * Key names in the "mCasino" preferences file; changing a value orphans data already stored under
 * the old key.
 */
public interface PreferencesConstants {
	public static final String PREFS_FILE = "mCasino";

	/**
	 * Shares the value "prefsMagFav" with PREFS_SHOP_FAVORITE_V1_12, so both constants read and
	 * write the same entry.
	 */
	public static final String PREFS_MAGASIN_FAVORI_OLDAPP = "prefsMagFav";

	public static final String PREFS_LISTE_COURSES = "prefsListeCourses";

	/**
	 * Information sur l'utilisateur connecté
	 */
	public static final String PREFS_CASINO_USER = "PrefsCasinoUser";
	/**
	 * Passwords under this key and PREFS_SMILES_PASSWORD sit in the same preferences file as the
	 * other entries.
	 */
	public static final String PREFS_CASINO_PASSWORD = "PrefsCasinoPassword";

	public static final String PREFS_FAVORITE_PRODUCTS = "PrefsFavoriteProducts";
	public static final String PREFS_SHOP_FAVORITE_V1_12 = "prefsMagFav";

	/**
	 * Information sur l'utilisateur Smiles
	 */
	public static final String PREFS_SMILES_USER = "PrefsSmilesUser";
	public static final String PREFS_SMILES_PASSWORD = "PrefsSmilesPassword";

	/**
	 * Magasin favori fait référence à un magasin ayant été mis en favori par l'utilisateur
	 */
	public static final String PREFS_SHOP_FAVORITE_ID = "PrefKeyShopFavorite";
	public static final String PREFS_SHOP_FAVORITE_DATA = "PrefKeyShopFavoriteData";

	public static final String PREFS_SETUP_DONE = "PrefKeySetupDone";

	/**
	 * Données Smiles
	 */
	public static final String PREFS_SMILES_DATA = "PrefKeySmilesData";
	public static final String PREFS_SMILES_DEFAULT_DATA = "PrefKeySmilesDefaultData";
	public static final String PREFS_KEY_USER_COOKIE = "PrefKeyUserCookie";

	/**
	 * CGV magasin mCommerce
 	 */
	public static final String PREFS_CGV_MCC_ACCEPTED = "PrefKeyCgvMccAccepted";

	/**
	 * CGV magasin Click & Shop
 	 */
	public static final String PREFS_CGV_CS_ACCEPTED = "PrefKeyCgvCsAccepted";

	/**
	 * Magasin mCommerce sélectionné
	 */
	public static final String PREFS_SHOP_MCOMMERCE = "PrefKeyShopmCommerce";
	public static final String PREFS_SHOP_MCOMMERCE_OBJECT = "PrefKeyShopmCommerceObject";
	public static final String PREFS_SHOP_MCOMMERCE_BRAND = "PrefKeyShopmCommerceBrand";

	/**
	 * Date dernière mise à jour du référentiel magasin
	 */
	public static final String PREFS_DB_SAVETIME_GETSTORES = "PrefsDbSavetimeGetStores";
	/**
	 * Separate timestamps let each store referential be refreshed on its own schedule.
	 */
	public static final String PREFS_DB_SAVETIME_GETSTORES_NEW_DRV = "PrefsDbSavetimeGetStoresNewDrv";
	public static final String PREFS_DB_SAVETIME_GETSTORES_NEW_LAD = "PrefsDbSavetimeGetStoresNewLad";


	/**
	 * Type de l'application utilisée
 	 */
	public static final String PREFS_CASINO_APPLICATIONTYPE = "PrefKeyAppType";

	/**
	 * Sauvegarde de l'utilisateur connecté
	 */
	public static final String PREFS_CASINO_USER_DATA = "PrefCasinoUserData";

	
}
