/*
 * Holds app-wide state for this Android application: the signed-in user, the list of application
 * types, session cookies, one shared waiting dialog and the cached startup settings. Most of this
 * state sits in static fields that any activity can reach. onCreate builds the image loader, the
 * SQLite helper and Xiti tagging, except when the process is Capptain's dedicated one. User data
 * arrives from RoboSpice or ProfilesService callbacks and goes through setCasinoUser, which
 * updates the in-memory user, the type list and preferences. The opt-in dialogs gather a card
 * number and a birthday, check them through getFidelityUser, push the user with
 * ProfilesService.updateUser and may then reinitialise the basket before navigating.
 */
package fr.valtavik.mcasino;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;

import com.backelite.stats.xiti.XitiTagger;
import com.google.android.filecache.FileResponseCache;
import com.google.android.imageloader.BitmapContentHandler;
import com.google.android.imageloader.ImageLoader;
import com.dalvalix.itframework.ITApplication;
import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;
import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.compat.CompatHelper;
import fr.valtavik.mcasino.database.openhelper.MCasinoSqliteOpenHelper;
import fr.valtavik.mcasino.dialog.WaitingProgressBar;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.listener.FoundCasinoUserListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.model.marketing.MarketingOption;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.net.MCasinoCache;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.request.user.UserRequest;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandlerDetach;
import fr.valtavik.mcasino.webservice.ProfilesService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ContentHandler;
import java.net.Proxy;
import java.net.URLStreamHandlerFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Extends ITApplication, whose static getItApplicationContext supplies the context for the
 * database helper. Many callbacks below rely on setCurrentActivity having been called with the
 * foreground activity, because they look it up when they run rather than when they were created.
 */
public class MCasinoApplication extends ITApplication {

	private static final String TAG = MCasinoApplication.class.getSimpleName();

    /**
     * isDebugBuild compares this value with the hashCode of each signing certificate of the
     * installed package, and any match makes it report a debug build.
     */
    protected static final int DEBUG_SIGNATURE_HASH = -380570883;
	
    /**
     * These three constants go to XitiTagger.initialize in onCreate, in the order domain, site id,
     * subsite id.
     */
    private static final String XITI_DOMAIN = "logp";
    private static final String XITI_SUBSITEID = "11";
    private static final String XITI_SITEID = "YOUR_XITI_SITE_ID";

    public static final String URL_CASINOSHOPPING = "mcasino://www.link.example/1/";
    
    public static boolean FORCE_PROXY = false;
    public static boolean FORCE_AGGRESSIVE_CACHE = false;
    public static String PROXY_HOST = "proxy.corp.example";
    public static int PROXY_PORT = 5865;
    public static Proxy proxy = null;

    /**
     * Message ID : contains a number that correspond to the message index in the array id message
     */
    public static int versionCheckerMsg = -1;
	
    /**
     * Assigned by initSqliteOpenHelper, which onCreate calls only outside Capptain's dedicated
     * process, so getSqliteOpenHelper returns null in that process and before onCreate has run.
     */
    private static MCasinoSqliteOpenHelper sqliteOpenHelper;
    
    /**
     * One progress dialog shared by the whole app. Every showWaitingDialog variant first dismisses
     * the current one through unShowWaitingDialog and then replaces it, so only the latest bar
     * stays referenced.
     */
    public static WaitingProgressBar waitingProgressBar;
    /**
     * Assigned by initMCCDialog. displayOptinsMCC creates its dialog through that method, so
     * GetMCCDialog returns the most recently built MCC opt-in dialog.
     */
    public static Dialog MCCOptin;
    /**
     * Created in displayOptinsMCC and read later by setMCCPreferences, setDataUser and
     * InitBasketRequestListener, so those must run only after that dialog has been built.
     */
    private Dialog alertOptinsMCC;
    /**
     * Created in displayOptinShopping and read by setCasinoShoppingPreferences and its callbacks,
     * which therefore depend on that dialog having been shown first.
     */
    private Dialog alertOptinsCS;
    
    /**
     * In-memory copy of the startup settings. setStartupJsonObject also writes it to startup.json
     * in the cache directory, and getStartupJsonObject reloads it from that file when this field
     * is null, for instance in a fresh process.
     */
    private static MBLSettings startupJsonObject = null;
    
    /**
     * Created lazily by getNewRandomValue on first use.
     */
    private static Random random = null;
    
    public static final String TASK_TO_RELAUNCH = "taskToRelaunch";

    /**
     * In-memory user. getCasinoUser(listener, ...) answers from this field with no network call
     * unless a reload is forced, setCasinoUser replaces it and cleanCasinoUser sets it to null.
     */
    private User casinoUser = null;
    
	/**
	 * When true, a successful user update in setDataUser recreates an empty basket before
	 * navigating. The flag is set back to false once that flow completes.
	 */
	private static boolean forceUpdateUserAndInitBasket = false;
    private static boolean askUserToLoginAndInitBasket = false;
	private static boolean isForceUpdateUserAndInitBasketInProgress = false;
	
	/**
	 * Preference de l'utilisateur
	 * concernant le panier ecologique
	 */
	public static boolean isEcoPreferences = true;
	
    /**
     * Static list of the types the current user may use. setCasinoUser appends to it and
     * cleanCasinoUser resets it to just "mCasino". isSAP always reads it, and isUserCasinoShopping
     * and isUserMCC fall back to it when no user is stored in preferences.
     */
    public static List<String> applicationTypes = new ArrayList<String>();
	
	// une liste de cookies
    private static Map<String, String> cookies = new HashMap<String, String>();
	
	// defini si en train de mettre à jour les données de l'utilisateur
	public static boolean isUpdatingUserData = false;

    private boolean isSyncOngoing = false; // pour sync ou pas avec le LocalBasket
    private boolean isGetBasketSyncOngoing = false; // to sync current advanced basket with web service

    /**
     * Tasks parked until the user logs in, keyed by the key each task reports. A second task with
     * the same key replaces the first.
     */
    private Map<Long, CasinoWsAsyncTask> pendingTasksWaitingForLoggedIn = new HashMap<Long, CasinoWsAsyncTask>();
    
    public static int isCommand = 0; // 1 : isCommand in progress

	/**
	 * Null until an activity calls setCurrentActivity. Dialogs, scanner launches and SpiceManager
	 * lookups below all take their activity from this field.
	 */
	private Activity currentActivity = null;
   
	public static MCasinoSqliteOpenHelper getSqliteOpenHelper() {
		return sqliteOpenHelper;
	}

    @Override
    public void onCreate() {
        // The superclass must be set up first, because later steps here use the application
        // context it provides.
        super.onCreate();

        // check if this is a direct request to OM process, no need to init our own stuff in this case.
        if (!CapptainAgentUtils.isInDedicatedCapptainProcess(this)) {
            // createImageLoader also installs MCasinoCache, so the response cache exists before
            // any image is fetched.
            mImageLoader = createImageLoader(this);

            // Skipped in the dedicated process along with the image loader and Xiti, which leaves
            // getSqliteOpenHelper returning null there.
            initSqliteOpenHelper();

            // Configurer Xiti
            XitiTagger.getInstance().initialize(
                    this, MCasinoApplication.XITI_DOMAIN, MCasinoApplication.XITI_SITEID,
                    MCasinoApplication.XITI_SUBSITEID);
        }
	}

    /**
     * Each call replaces the shared helper with a new one built on the path from
     * ToolBox.getDatabasePath and the ITApplication context. The call is public and static so the
     * helper can be rebuilt outside onCreate.
     */
    public static void initSqliteOpenHelper() {

        // initialise path de la database en configuration cache dir
        String databaseName = ToolBox.getDatabasePath();

        sqliteOpenHelper = new MCasinoSqliteOpenHelper(getItApplicationContext(), databaseName);
    }

    /**
     * @param casinoActivity current Activity
     * @return true by default
     */
    @Deprecated
	public boolean validateAppContext(Activity casinoActivity) {
		return true;
	}

    /**
     * @return true if this application is signed with debug signature
     */
    public static boolean isDebugBuild(Context ctxt) {
        boolean result = false;
        try {
            Signature[] sigs = ctxt.getPackageManager().getPackageInfo(
                    ctxt.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (int i = 0; i < sigs.length; i++)
                if (sigs[i].hashCode() == DEBUG_SIGNATURE_HASH) {
                    Log.d(TAG, "This is a debug build!");
                    return true;
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each entry is read in Set-Cookie form. The name is the text before the first "=", and the
     * value is the text after it up to the next "=" or the first ";". For example "sid=abc;
     * Path=/" stores sid -> abc. An entry with no "=" throws ArrayIndexOutOfBoundsException.
     */
    public static void ManagedCookies(ArrayList<String> newCookies) {
        for (String cookie : newCookies) {
            String cookieName = cookie.split("=")[0];
            String cookieValue = cookie.split("=")[1].split(";")[0];
            // A name that is already stored ends up holding the new value, so when a list repeats
            // a name the later entry wins.
            if (cookies.containsKey(cookieName)) {
                if (cookies.get(cookieName) != cookieValue) {
                    cookies.remove(cookieName);
                    cookies.put(cookieName, cookieValue);
                }
            } else cookies.put(cookieName, cookieValue);
        }
    }

    /**
     * Stores the task under its own key and returns that key, so the caller can later fetch the
     * same task with getTaskWaitingForLoggedIn.
     */
    public long addTaskWaitingForLoggedIn(CasinoWsAsyncTask task) {
        long key = task.getKey();
        pendingTasksWaitingForLoggedIn.put(key, task);
        return key;
    }

    public CasinoWsAsyncTask getTaskWaitingForLoggedIn(Long key) {
        // Removing rather than reading means each parked task can be fetched only once. An unknown
        // or already fetched key returns null.
        return pendingTasksWaitingForLoggedIn.remove(key);
    }

	/**
	 * Checks if the favorite store is a casino shopping store.
	 *
	 * @return True if the favorite store is a casino shopping store, false otherwise.
	 */
	public static boolean isStoreFavoriteCasinoShopping() {
        Store favStore = PreferenceHelper.getFavoriteStoreObject();
        // True only when a favourite store is saved and its branch code is "U" and its enseigne
        // code is "02".
        return (favStore != null && favStore.get_CodeBranche().equals("U") &&  favStore.get_CodeEnseigne().equals("02"));
	}
	
	/**
	 * Checks if the current application is the casino shopping application.
	 *
	 * @return True if this app is casino shopping app, false otherwise.
	 */
	public static boolean isCasinoShopping() {
        // getApplicationType already reports a stored "CasinoShoppingNewWall" as "CasinoShopping",
        // so the first comparison covers both of those stored values.
        return "CasinoShopping".equalsIgnoreCase(getApplicationType())
                || "CasinoShoppingNewWall".equalsIgnoreCase(getApplicationType());
	}

    public static boolean isSAP() {
        // Unlike isMCC, which compares the stored current type, this checks whether the in-memory
        // applicationTypes list contains the type.
        return applicationTypes != null && applicationTypes.contains("MesCoursesCasinoSAP");
    }

    public static boolean isNewWall() {
        return "CasinoShoppingNewWall".equalsIgnoreCase(getApplicationType());
    }

	public static boolean isMCC() {
		return "MesCoursesCasinoSAP".equalsIgnoreCase(getApplicationType());
	}

	public static boolean isLegacyMCC() {
        return "MesCoursesCasino".equalsIgnoreCase(getApplicationType());
    }

    public static boolean isMCasino() {
        return "mCasino".equalsIgnoreCase(getApplicationType());
    }

    /**
     * A user stored in preferences decides alone: its own type list must contain "CasinoShopping",
     * and a null list means false. Without a stored user, the static applicationTypes list decides
     * instead.
     */
    public static boolean isUserCasinoShopping(){
        boolean result = true;
        if (PreferenceHelper.checkUserIsStored()) {
            User curUser = PreferenceHelper.getUser();

            if (curUser.getApplicationTypes() == null || !curUser.getApplicationTypes().contains("CasinoShopping")) {
                result = false;
            }
        } else if (!applicationTypes.contains("CasinoShopping")) {
            result = false;
        }
        return result;
    }

    /**
     * Same rule as isUserCasinoShopping, applied to "MesCoursesCasinoSAP".
     */
    public static boolean isUserMCC(){
        boolean result = true;
        if (PreferenceHelper.checkUserIsStored()) {
            User curUser = PreferenceHelper.getUser();

            if (curUser.getApplicationTypes() == null || !curUser.getApplicationTypes().contains("MesCoursesCasinoSAP")) {
                result = false;
            }
        } else if (!applicationTypes.contains("MesCoursesCasinoSAP")) {
            result = false;
        }
        return result;
    }

    /**
     * Sets the casino user.
     *
     * @param newCasinoUser the new casino user
     */
    public void setCasinoUser(User newCasinoUser) {

        // if casino user's data has been changed
        if (newCasinoUser != null && casinoUser != null) {
            // A null or empty email becomes "", so two users who both lack an email count as the
            // same account.
            String newEmail = StringUtils.isNullOrEmpty(newCasinoUser.getEmail()) ? "" : newCasinoUser.getEmail();
            String email = StringUtils.isNullOrEmpty(casinoUser.getEmail()) ? "" : casinoUser.getEmail();

            if (email != null && !email.equals(newEmail)) {
                //Empty basket
                 LocalBasket.getInstance().makeBasketEmpty(true);
             }

        }

        // Types are appended without clearing the list first. A user whose type list is null gets
        // the three default types "mCasino", "MesCoursesCasinoSAP" and "CasinoShopping".
        if (newCasinoUser != null) {
            if (newCasinoUser.getApplicationTypes() == null) {
                applicationTypes.add("mCasino");
                applicationTypes.add("MesCoursesCasinoSAP");
                applicationTypes.add("CasinoShopping");
            } else {
                for (int i = 0; i < newCasinoUser.getApplicationTypes().size(); i++)
                    applicationTypes.add(newCasinoUser.getApplicationTypes().get(i));
            }
            // A null eco-basket flag is treated as false.
            isEcoPreferences = newCasinoUser.getUseEcoBasket() != null ? newCasinoUser.getUseEcoBasket().booleanValue() : false;
        } else {
            // Passing null, as on logout, clears the saved favourite product list. The stored user
            // is then set to null just below.
            PreferenceHelper.setFavoriteProductList(null);
        }

        // The field and preferences are updated together, so the preferences-based getter and the
        // listener-based getter return the same user.
        casinoUser = newCasinoUser;
        PreferenceHelper.setUser(newCasinoUser);
    }
	
	/**
	 * Gets the casino user.
	 *
	 * @return the casino user
	 */
	@Deprecated
	public User getCasinoUser(){
		
		// Reads preferences rather than the field, so it can return the user saved by
		// setCasinoUser even after a restart has left casinoUser null.
		return PreferenceHelper.getUser();
	}
	
	/**
	 * Interface to implement as listener to call getCasinoUser by other classes.
	 *
	 */
	public interface FoundCasinoUserListenerInterface {
		public void onFound(User user);
		public void onError(int code, String message);
	}
	
	/**
	 * Gets the casino user using a FoundCasinoUserListener in an asynchronous way.
	 *
	 * @param listener the listener
	 */
	public void getCasinoUser(FoundCasinoUserListener listener) {
		// Defaults to using the in-memory user when present and allowing the login screen on a
		// code 3 error.
		getCasinoUser(listener, false, true);
	}
	
	/**
	 * Gets the casino user using a FoundCasinoUserListener in an asynchronous way.
	 * Force the retrieval of user's data even if we already have them.
	 *
	 * @param listener the listener
	 */
	public void getCasinoUser(FoundCasinoUserListener listener, boolean forceToReloadData) {
		getCasinoUser(listener, forceToReloadData, true);
	}
	
	/**
	 * Gets the casino user using a FoundCasinoUserListener in an asynchronous way.
	 * Display a popup to login if user is not logged in.
	 *
	 * @param proposePopupLogin the propose popup login
	 * @param listener the listener
	 */
	public void getCasinoUser(final boolean proposePopupLogin, FoundCasinoUserListener listener) {
		// The argument order differs from the three-argument overload: the boolean here is
		// proposePopupLogin, not forceToReloadData.
		getCasinoUser(listener, false, proposePopupLogin);
	}

    /**
     * Answers at once from casinoUser unless forceToReloadData is set or the field is null.
     * Otherwise it sends a UserRequest through the current activity's SpiceManager and routes the
     * result through the private UserRequestListener defined below.
     */
    public void getCasinoUser(final FoundCasinoUserListener listener,
                              final boolean forceToReloadData,
                              final boolean proposePopupLogin) {
		// si json utilisateur enregistré ou n'a pas besoin de rafraichir, lancer la callback directement
		if (casinoUser != null && !forceToReloadData) {
			listener.onFound(casinoUser);
		} else {

			// utiliser robo spice pour acceder à userrequest
			final UserRequest request = new UserRequest();
			// Only CasinoFragmentActivity and CasinoActivity provide a SpiceManager, so the
			// current activity must be one of those two types for the request to reach execute
			// with a manager.
			SpiceManager spiceManager = null;
				
			// recupere spicemanager depuis CasinoFragmentActivity ou CasinoActivity
			if(getCurrentActivity() instanceof CasinoFragmentActivity)
				spiceManager = ((CasinoFragmentActivity) getCurrentActivity()).getSpiceManager();
			else if(getCurrentActivity() instanceof CasinoActivity)
				spiceManager = ((CasinoActivity) getCurrentActivity()).getSpiceManager();
			
			// creation d'un listener privee
			final class UserRequestListener implements RequestListener<User>{

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					// Codes passed to listener.onError: 99 for no network, the web-service code
					// for a CasinoWsError, and -666 for any other failure. The message is always
					// empty.
					if (spiceException instanceof NoNetworkException) {
						listener.onError(99, "");
					} else if(spiceException.getCause() instanceof CasinoWsError) {
						CasinoWsError error = (CasinoWsError) spiceException.getCause();
						
						// Code 3 with proposePopupLogin opens UserAuthenticationActivity with
						// request code 1001 instead of notifying the listener, so on that path the
						// listener gets no callback.
						if (error.getCode() == 3 && proposePopupLogin) {
							
							// utilisateur non connecté
							// lancer la page de loggin
							Intent intent = new Intent(getCurrentActivity(), UserAuthenticationActivity.class);
			            	intent.putExtra("requestCode", 1001);
						    getCurrentActivity().startActivityForResult(intent, 1001);
						    
						} else {
							
							listener.onError(error.getCode(), "");
						}
					}  else{
						listener.onError(-666, "");
					}
				}

				@Override
				public void onRequestSuccess(User user) {
					// setCasinoUser runs first, so the listener receives the refreshed field and
					// the type list and eco preference are already updated. A null body reports -1
					// with "JSON NULL".
					if (user != null) {
	                	setCasinoUser(user);
	                    listener.onFound(casinoUser);
	                } else {
	                    listener.onError(-1, "JSON NULL");
	                }
				}
				
			}
			
			// lancer la requete au WS, cache toujours expiré
			spiceManager.execute(request, request.getCacheKey(), -1L, new UserRequestListener());
		}
	}
	
	/**
	 * Checks if a user exists in preferences or in activity. If it is not the case, set it to preferences.
	 *
	 * @return true, if the user exists, false otherwise.
	 */
	public Boolean CheckUser(Context w_CtxAct) {
		// Only checks that both stored values are non-null, without contacting the server. When
		// nothing is stored, an in-memory user is copied to preferences and counts as present.
		String password = PreferenceHelper.getUserPassword();
		String user = PreferenceHelper.getUserEmail();
        Boolean isUser = false;
		// Stored credentials win. Otherwise the in-memory user is written to preferences
		// (setUserPreferences encrypts the password).
		if (password != null && user != null) {
            isUser = true;
        } else if (casinoUser != null) {
            //Save user in the Preferences
            PreferenceHelper.setUserPreferences(casinoUser.getEmail(), casinoUser.getPassword());
            isUser = true;
        }
		return isUser;
	}
	
	/**
	 * Clean the casino user's data (activity & preferences).
	 */
	public void cleanCasinoUser() {
		casinoUser = null;
		isEcoPreferences = false;
		// The list is reset to just "mCasino", the same default that getApplicationType writes
		// when no type is stored. Clearing the cookies as well means later requests carry no
		// session values.
		applicationTypes.clear();
        applicationTypes.add("mCasino");

        // destroy cookies
        cookies.clear();
	}
	
	/**
	 * Interface to implement as listener to call getFidelityUser by other classes.
	 */
	public interface FoundFidelityUserListener {
		void onFound(LoyaltyCardInfo json, String user, String password);
		void onNotFound(int iCode, String iMsgError);
	}
	
	/**
	 * Gets the fidelity card's data.
	 *
	 * @param listener the listener
	 * @param user the login.null to get it from preference
	 * @param password the password.null to get it from preference
	 */
	public void getFidelityUser(final FoundFidelityUserListener listener, String user, String password) {
	    // Explicit credentials are used only when both are given. If either one is null, both come
	    // from the stored fidelity number and password instead.
	    final String finalUser;
	    final String finalPassword;
	    if(user != null && password != null) {
	        finalUser = user;
	        finalPassword = password;
        } else {
	        finalUser = PreferenceHelper.getFidNumber();
            finalPassword = PreferenceHelper.getFidPassword();
        }
		//check the input variables
		if(ToolBox.isNotNullOrEmpty(finalUser) && ToolBox.isNotNullOrEmpty(finalPassword)){

			//check if the card is a Casino card or a Casino shopping card
			if((finalUser.length() == 17 && ToolBox.isValid(finalUser)) || finalUser.length() == 13){
                // Accepted identifiers are 17 characters that pass ToolBox.isValid, or any
                // 13-character value. A 12-character number, for example, is rejected with
                // onNotFound(-1, "login data equal to null").
                ProfilesService.getProfileSmilesGetFidelityAccount(getCurrentActivity(), finalUser, finalPassword,
                        new CasinoWsResultHandlerDetach<LoyaltyCardInfo>() {
                    // Results are handled in onSuccessDetach, so this attached callback does
                    // nothing.
                    @Override
                    public void onSuccess(LoyaltyCardInfo json, Activity displayContext) {

                    }

                    @Override
                    public void onError(int iCode, String iMsgError) {
                        // For codes 20, 22 and 103 the stored loyalty card and Smiles credentials
                        // are also erased before the listener is told. Every error code reaches
                        // onNotFound.
                        if(iCode==20 || iCode==22 || iCode==103) {
                            PreferenceHelper.setLoyaltyCardInfo(null);
                            PreferenceHelper.setSmilesPreferences(null, null);
                        }
                        listener.onNotFound(iCode, iMsgError);
                    }

                    @Override
                    public void onSuccessDetach(LoyaltyCardInfo json, Activity displayContext) {
                        if(json !=null){
                            PreferenceHelper.setLoyaltyCardInfo(json);
                            // The card number from the response, not the identifier that was
                            // typed, is stored together with the password.
                            PreferenceHelper.setSmilesPreferences(json.getCardNumber(), finalPassword);
                            listener.onFound(json, finalUser, finalPassword);
                        } else {
                            listener.onNotFound(-1, "JSON NULL");
                        }
                    }
                    });
			}
			// if the Fidelity number doesn't have a known length, notify the listener
			else{
				listener.onNotFound(-1, "login data equal to null");
			}
		} else {
			listener.onNotFound(-1, "login data equal to null");
		}
	}
	
	/**
	 * Gets the ask user to login and init basket.
	 *
	 * @return the ask_user_to_login_and_init_basket
	 */
	public static boolean getAskUserToLoginAndInitBasket() {
		return askUserToLoginAndInitBasket;
	}
	
	/**
	 * Sets the ask user to login and init basket.
	 *
	 * @param ask_user_to_login_and_init_basket_ to set
	 */
	public static void setAskUserToLoginAndInitBasket(boolean ask_user_to_login_and_init_basket_) {
		askUserToLoginAndInitBasket = ask_user_to_login_and_init_basket_;
	}
	
	/**
	 * Gets the force update user and init basket.
	 *
	 * @return the force_update_user_and_init_basket
	 */
	public static boolean getForceUpdateUserAndInitBasket() {
		return forceUpdateUserAndInitBasket;
	}

	/**
	 * Sets the force update user and init basket.
	 *
	 * @param force_update_user_and_init_basket to set
	 */
	public static void setForceUpdateUserAndInitBasket(boolean force_update_user_and_init_basket) {
		forceUpdateUserAndInitBasket = force_update_user_and_init_basket;
	}
	
	/**
	 * Checks for is force update user and init basket in progress.
	 *
	 * @return true, if is force update user and init basket in progress
	 */
	public static boolean isForceUpdateUserAndInitBasketInProgress() {
		return isForceUpdateUserAndInitBasketInProgress;
	}
	
	/**
	 * Sets the checks if is force update user and init basket in progress.
	 *
	 * @param is_force_update_user_and_init_basket_in_progress to set
	 */
	public static void setIsForceUpdateUserAndInitBasketInProgress(boolean is_force_update_user_and_init_basket_in_progress) {

        isForceUpdateUserAndInitBasketInProgress = is_force_update_user_and_init_basket_in_progress;
	}
	
	
	/**
	 * Return if there is a shopping command
	 *
	 * @return  int - isCommand
	 */
	public static int getShoppingCommand() {
        return isCommand;
    }

	/**
	 * Set that there is a shopping command
	 *
	 * @param shoppingCommand the shopping command state
	 */
    public static void setShoppingCommand(int shoppingCommand) {
        isCommand = shoppingCommand;
    }
	
	/**
	 * Display optins m mc.
	 *
	 * @param activity
	 * @return dialog
	 */
	public Dialog displayOptinsMCC(Activity activity) {
		// Opens the same dialog with no redirect intent, so once it completes the user lands on
		// HomeScreenActivity.
		return displayOptinsMCC(activity, null);
	}
	
	/**
	 * Display optins m mc.
	 *
	 * @param activity
	 * @param intent : pour rediriger après l'affichage de la popup MCC
	 * @return dialog
	 */
	@SuppressLint("ClickableViewAccessibility")
	public Dialog displayOptinsMCC(final Activity activity, final Intent intent) {
		
		// Built through initMCCDialog, so the static MCCOptin and alertOptinsMCC refer to the same
		// dialog. requestWindowFeature has to come before setContentView, or Android throws.
		alertOptinsMCC =  MCasinoApplication.initMCCDialog(getCurrentActivity());
		alertOptinsMCC.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertOptinsMCC.setContentView(R.layout.dialog_mcommerce_optins_mcc);
		
		final EditText et = (EditText) alertOptinsMCC.findViewById(R.id.compteCasino_pick_birthday);
		
		// The shared datePickerCallback is replaced each time this dialog opens. It writes the
		// chosen date into yearStr, monthOfYearStr and dayOfMonthStr, which seed the next picker
		// and make up the birthday password.
		datePickerCallback = new DatePickerDialog.OnDateSetListener() {
			
			// the callback received when the user "sets" the Date in the DatePicker
	        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        	
	        	yearStr = String.valueOf(year);
	        	// DatePicker months start at zero, hence the +1 and zero padding. For 2 March
	        	// 1990, monthOfYear is 2 and is stored as "03", the day is stored as "02", and the
	        	// field shows "02/03/1990".
	        	monthOfYearStr = String.valueOf(monthOfYear + 1);
	        	if (monthOfYearStr.length() == 1)
	        		monthOfYearStr = "0" + monthOfYearStr;
	        	dayOfMonthStr = String.valueOf(dayOfMonth);
	        	if (dayOfMonthStr.length() == 1)
	        		dayOfMonthStr = "0" + dayOfMonthStr;
	        	et.setText(dayOfMonthStr + "/" + monthOfYearStr + "/" + yearStr);
	        }
	    };
	    
	    // au clique sur la croix
	    // envoyer les données à Casino pour dire que l'utilisateur n'a pas rempli les données
	    alertOptinsMCC.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Closing with the cross still sends the user update, with isOkButton false. The
				// null check skips it when no activity is current.
				if (getCurrentActivity() != null) {
					MCasinoApplication.showWaitingDialog(getCurrentActivity());
					setMCCPreferences(false, intent);
				}
			}
		});
		
		final ImageButton IBF_btn = (ImageButton) alertOptinsMCC.findViewById(R.id.scan_card);
		IBF_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getCurrentActivity() != null) {
					Intent intent = null;
					// Picks a scanner in this order: the in-app ScanActivity when CompatHelper
					// reports it available, then the zxing SCAN intent if that app is installed,
					// otherwise a prompt to install one with nothing launched. The scan result
					// returns to the current activity under request code 1006.
					if(CompatHelper.isMoodstocksAvailable) {
						intent = new Intent(getCurrentActivity().getApplicationContext(), ScanActivity.class);
					} else if(ToolBox.isZxingScannerAvailable(getCurrentActivity().getApplicationContext())) {
						intent = new Intent("com.google.zxing.client.android.SCAN");
					} else {
						ToolBox.askUserForScannerInstallation(getCurrentActivity());
					}
				
					if(intent!=null) {
						try {
				
							intent.putExtra("isFidScanner", true);
				
							getCurrentActivity().startActivityForResult(intent, 1006);
				
						} catch (ActivityNotFoundException e) {
							ToolBox.displayAlert(getCurrentActivity(), R.string.scanner, R.string.scanner_error_dialog_message);
						}
					}
				}
			}
		});
		
		Button okButton = (Button) alertOptinsMCC.findViewById(R.id.optinmcc_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {

				if (getCurrentActivity() != null) {
					MCasinoApplication.showWaitingDialog(getCurrentActivity());
                	// OK validates the card number and birthday through setMCCPreferences before
                	// any user update is sent.
                	setMCCPreferences(true, intent);
				}
			}
		});
        
        Button passButton = (Button) alertOptinsMCC.findViewById(R.id.optinmcc_passer);
        passButton.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {

				if (getCurrentActivity() != null) {
					MCasinoApplication.showWaitingDialog(getCurrentActivity());
					// Skip bypasses card validation and calls setDataUser with a null card and
					// isOkButton false, so only the application types are updated.
					setDataUser(null, false, intent);
				}
			}
		});
        
        // TYPE_NULL keeps the soft keyboard closed, so the birthday can only be entered through
        // the DatePickerDialog.
        et.setInputType(InputType.TYPE_NULL); // disable keyboard
        
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // avoid display keyboard
					
				    // Opens the picker on the current field values, with the month turned back to
				    // zero-based. The defaults open 15 June 1985.
				    new DatePickerDialog(getCurrentActivity(), datePickerCallback, 
				    		Integer.parseInt(yearStr), Integer.parseInt(monthOfYearStr) - 1, Integer.parseInt(dayOfMonthStr)).show();
				}
			}
		});

        // The focus listener fires only when focus arrives. This click listener lets the picker
        // reopen when the field already has focus.
        et.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCurrentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // avoid display keyboard
				
				new DatePickerDialog(getCurrentActivity(), datePickerCallback, 
			    		Integer.parseInt(yearStr), Integer.parseInt(monthOfYearStr) - 1, Integer.parseInt(dayOfMonthStr)).show();
			}
		});
		
        alertOptinsMCC.show();
		return alertOptinsMCC;
	}
	
	/**
	 * Builds a translucent, titleless dialog on the given activity. Cancel and OK both call
	 * setCasinoShoppingPreferences, differing only in whether the newsletter choices are sent.
	 */
	public void displayOptinShopping(final Activity activity, final BasketFragment basketFragment) {

		alertOptinsCS = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		alertOptinsCS.setContentView(R.layout.dialog_mcommerce_optins_mshopping);
				
	    // au clique sur la croix
	    // envoyer les données à Casino pour dire que l'utilisateur n'a pas rempli les données
		alertOptinsCS.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				if (activity != null)
					setCasinoShoppingPreferences(false, basketFragment);
			}
		});
		
		Button okButton = (Button) alertOptinsCS.findViewById(R.id.optincs_ok);
        okButton.setOnClickListener(new View.OnClickListener() {

        	@Override
			public void onClick(View v) {

				if (activity != null) {
					setCasinoShoppingPreferences(true, basketFragment);
				}
			}
		});
		
        alertOptinsCS.show();
	}

	
	/**
	 * Default birthday parts, used until the picker sets them. Untouched, the birthday string
	 * joins to "1985615". After a pick the month and day are zero-padded, giving for example
	 * "19850615".
	 */
	String yearStr = "1985", monthOfYearStr = "6", dayOfMonthStr = "15";

	private DatePickerDialog.OnDateSetListener datePickerCallback;


	private void setMCCPreferences(boolean isOkButton) {
		setMCCPreferences(isOkButton, null);
	}
	
	/**
	 * Keeps only the digits of the card field. A non-empty number must meet the length rule, then
	 * getFidelityUser checks it with the birthday as password, and success continues in
	 * setDataUser with the card number from the response.
	 */
	private void setMCCPreferences(boolean isOkButton, Intent intent) {
		
		EditText edt = (EditText) alertOptinsMCC.findViewById(R.id.compteCasino_edt_numfid);
		String fid = ToolBox.getDigitsOnly(edt.getText().toString());
		
		// Birthday in year, month, day order, for example "19900302" for 2 March 1990.
		String pass = yearStr + monthOfYearStr + dayOfMonthStr;
		
		if (ToolBox.isNotNullOrEmpty(fid)) {
			
			if ((fid.length() == 17 && ToolBox.isValid(fid)) || fid.length() == 13) {
				
				FoundFidelityUserListener foundFidelityUserFromLoginListener = new FoundFidelityUserListener() {

					@Override
					public void onFound(LoyaltyCardInfo json, String sUser, String sPassword) {
						
						setDataUser(json.getCardNumber(), true, intent);
					}

					@Override
					public void onNotFound(int iCode, String iMsgError) {

						MCasinoApplication.unShowWaitingDialog();
                        if (getCurrentActivity() != null) {
                            ToolBox.displayStandardErrors(getCurrentActivity(), iCode, iMsgError);
                        }
					}
				};
				
				MCasinoApplication app = (MCasinoApplication) getCurrentActivity().getApplicationContext();
				app.getFidelityUser(foundFidelityUserFromLoginListener, fid, pass);
				
			} else {
				// A number of the wrong length only shows this alert, and no user update is sent.
				ToolBox.displayAlert(getCurrentActivity(), R.string.info_title, R.string.info_invalid_smiles);
			}
		} else {
			
			// si la fid number est null ou vide, la sauvegarder en null
			setDataUser(fid, isOkButton, intent);
		}
	}
	
	
	private void setDataUser(String fid, boolean IsOkButton) {
		setDataUser(fid, IsOkButton, null);
	}
	
	
	/**
	 * Takes the user stored in preferences, applies the form values when isOkButton is true, adds
	 * application types and sends the user with ProfilesService.updateUser. On success the flow
	 * either reinitialises the basket or navigates directly.
	 */
	private void setDataUser(final String fid, boolean IsOkButton, final Intent intent) {

        CheckBox cb = (CheckBox) alertOptinsMCC.findViewById(R.id.compteCasino_cb_eco);
        String pass = yearStr + monthOfYearStr + dayOfMonthStr;

        User jsonFid = PreferenceHelper.getUser();

        try {
            if (IsOkButton) {
                // The eco-basket checkbox is applied only on OK. Card number and birthday are set
                // only when a card number is present.
                jsonFid.setUseEcoBasket(cb.isChecked());

                // fid number peut etre null
                if (ToolBox.isNotNullOrEmpty(fid)) {
                    jsonFid.setCardNumber(fid);
                    jsonFid.setBirthday(pass);
                }
            }


            List<String> applicationTypes = new ArrayList<String>();

            // Builds a copy of the user's types, adds "mCasino" if it is missing and always
            // appends "MesCoursesCasinoSAP". For example ["CasinoShopping"] becomes
            // ["CasinoShopping","mCasino","MesCoursesCasinoSAP"]. A null list throws here and ends
            // in the NullPointerException catch.
            if (jsonFid.getApplicationTypes().size() == 0) {

                applicationTypes = new ArrayList<String>();
            } else {
                applicationTypes = new ArrayList<String>(jsonFid.getApplicationTypes());
            }
            if (!jsonFid.getApplicationTypes().contains("mCasino")) {
                applicationTypes.add("mCasino");
            }
            applicationTypes.add("MesCoursesCasinoSAP");
            jsonFid.setApplicationTypes(applicationTypes);

            // The attached onSuccess is empty, and the detached callback does the work.
            ProfilesService.updateUser(this.getCurrentActivity(), jsonFid, new CasinoWsResultHandlerDetach<User>() {
                @Override
                public void onSuccess(User json, Activity displayContext) {
                    // nothing
                }

                @Override
                public void onError(int iCode, String iMsgError) {
                    // On failure the opt-in dialog is dismissed and the user still goes to
                    // MCommerceActivity. The cast requires the current activity to be a
                    // CasinoFragmentActivity.
                    MCasinoApplication.unShowWaitingDialog();
                    ToolBox.displayStandardErrors(getCurrentActivity(), iCode, iMsgError);
                    alertOptinsMCC.dismiss();
                    isUpdatingUserData = false;

                    // ouvrir la page d'accueil MCC
                    Intent it = new Intent(getCurrentActivity(), MCommerceActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((CasinoFragmentActivity) getCurrentActivity()).startActivityWithLoginMCC(it);
                }

                @Override
                public void onSuccessDetach(User json, Activity displayContext) {
                    // A null body is only logged, and the waiting and opt-in dialogs are left as
                    // they are.
                    if (json == null) {
                        Log.e(TAG, "WS sent invalid data. cannot read it");
                    } else {
                        // si les données se sont mises à jour, elles sont aussi enregistrées dans cet user sur le telephone
                        // appeler la class mcasino qui va mettre a jour les application type et eco preferences
                        MCasinoApplication mcasinoapp = (MCasinoApplication)displayContext.getApplicationContext();
                        // setCasinoUser refreshes the type list and eco preference from the
                        // server's reply before any navigation.
                        mcasinoapp.setCasinoUser(json);
                        // With the force flag set, an empty basket is requested for the stored
                        // store and delivery mode, and InitBasketRequestListener finishes the
                        // flow. Otherwise the flow finishes in the else branch below.
                        if (MCasinoApplication.getForceUpdateUserAndInitBasket()) {
                            Boolean emptyBasket = true;
                            String deliveryType;
                            // "DRV" when the store locator context reports drive mode, otherwise
                            // "LAD".
                            if (StoreLocatorContext.getInstance().isDrv()) {
                                deliveryType = "DRV";
                            } else {
                                deliveryType = "LAD";
                            }
                            BasketPost basketPost = new BasketPost(PreferenceHelper.getStoreMCommerce(), null,
                                    MCasinoApplication.getApplicationType(),
                                    deliveryType, true);
                            InitBasketRequest initBasketRequest = new InitBasketRequest(LocalBasket.getInstance().getCodeMagasin(), deliveryType, emptyBasket, basketPost);
                            SpiceManager spiceManager = null;

                            // recupere spicemanager depuis CasinoFragmentActivity ou CasinoActivity
                            if (getCurrentActivity() instanceof CasinoFragmentActivity)
                                spiceManager = ((CasinoFragmentActivity) getCurrentActivity()).getSpiceManager();
                            else if (getCurrentActivity() instanceof CasinoActivity)
                                spiceManager = ((CasinoActivity) getCurrentActivity()).getSpiceManager();

                            // No basket request is sent unless the current activity provides a
                            // SpiceManager.
                            if (spiceManager != null) {
                                spiceManager.execute(initBasketRequest, new InitBasketRequestListener(intent));
                            }
                        } else {

                            // After this the stored current type is "MesCoursesCasinoSAP", so
                            // isMCC returns true.
                            MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");

                            MCasinoApplication.setForceUpdateUserAndInitBasket(false);

                            isUpdatingUserData = false;

                            MCasinoApplication.unShowWaitingDialog();
                            alertOptinsMCC.dismiss();

                            // displayContext is cast to CasinoFragmentActivity. The target is the
                            // caller's intent, or HomeScreenActivity when there is none, opened
                            // with CLEAR_TOP.
                            CasinoFragmentActivity currentActivity =
                                    (CasinoFragmentActivity) displayContext;
                            // sans intent de redirection, retour à la page d'accueil
                            Intent initialIntent = intent != null ? intent
                                    : new Intent(displayContext, HomeScreenActivity.class);
                            initialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            currentActivity.startActivityWithLoginMCC(initialIntent);
                        }
                    }
                }
            });
        } catch (NullPointerException n) {
            // Exceptions thrown before the request goes out, for example from a null stored user,
            // are logged here and isUpdatingUserData is reset.
            Log.e(TAG, "WS url is not valid, cannot get results", n);
            isUpdatingUserData = false;
        } catch (Exception e) {
            Log.e(TAG, "json is not valid, cannot put data", e);
            isUpdatingUserData = false;
        }
	}

    /**
     * Finishes the forced basket setup started in setDataUser. On success it replaces the local
     * basket with the server's, saves it, sets the type to "MesCoursesCasinoSAP", clears the force
     * flag and opens the redirect intent. On failure it hides the waiting dialog and defers to the
     * parent class.
     */
    public final class InitBasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {
        private Intent initialIntent;
        public InitBasketRequestListener(Intent intent) {
            this.initialIntent = intent;
        }

        @Override
        public void onRequestFailure(com.octo.android.robospice.persistence.exception.SpiceException spiceException) {
            MCasinoApplication.unShowWaitingDialog();
            super.onRequestFailure(spiceException);
        }

        @Override
        protected Activity getActivity() {
            // The parent class takes its activity from here, so it uses whichever activity is
            // current when the callback runs.
            return MCasinoApplication.this.getCurrentActivity();
        }

        @Override
        public void onRequestSuccess(Basket _basket) {

            MCasinoApplication.unShowWaitingDialog();

            // With no redirect intent, the flow ends on HomeScreenActivity, matching the
            // non-forced branch in setDataUser.
            if (initialIntent == null) {
                initialIntent = new Intent(getActivity(), HomeScreenActivity.class);
            }

            initialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The basket is reset before it is saved, so shared preferences hold the server's
            // basket rather than the earlier local one.
            LocalBasket.getInstance().resetBasket(_basket);
            LocalBasket.getInstance().saveBasketIntoSharedPreference();

            MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");

            MCasinoApplication.setForceUpdateUserAndInitBasket(false);

            isUpdatingUserData = false;

            alertOptinsMCC.dismiss();

            // Navigation happens only when the current activity is a CasinoFragmentActivity.
            // Otherwise the dialog closes and nothing is opened.
            if (getActivity() instanceof CasinoFragmentActivity) {
                CasinoFragmentActivity currentActivity =
                    (CasinoFragmentActivity) getActivity();
                currentActivity.startActivityWithLoginMCC(initialIntent);
            }
        }
    }

	/**
	 * Sends the shopping opt-in. On OK both newsletter checkboxes become marketing options, and in
	 * every case "CasinoShopping" and "mCasino" are appended before the user is updated.
	 */
	private void setCasinoShoppingPreferences(boolean IsOkButton, final BasketFragment basketFragment) {

		MCasinoApplication.showWaitingDialogBlocking(getCurrentActivity());
		
		
		CheckBox cbNews = (CheckBox) alertOptinsCS.findViewById(R.id.compteCasino_cb_casinoshopnewsletter);
		CheckBox cbPartNews = (CheckBox) alertOptinsCS.findViewById(R.id.compteCasino_cb_casinopartnewsletter);
		
		
		
		final User json = PreferenceHelper.getUser();

        List<MarketingOption> marketingCharacteristics = new ArrayList<MarketingOption>();

		try {

			if (IsOkButton) {                
				
				// Each value is the checkbox state as the string "true" or "false", stored under a
				// fixed characteristic code.
				MarketingOption news = new MarketingOption("SAP_0000012521", String.valueOf(cbNews.isChecked()));
				MarketingOption partNews = new MarketingOption("SAP_0000012522", String.valueOf(cbPartNews.isChecked()));

                marketingCharacteristics.add(news);
                marketingCharacteristics.add(partNews);
                json.setMarketingCharacteristics(marketingCharacteristics);
			}

			
			List<String> applicationTypes = new ArrayList<String>();
			
			// A null type list throws here and is caught by the NullPointerException handler
			// below.
			if (json.getApplicationTypes().size() == 0) {
				
				applicationTypes = new ArrayList<String>();
			} else {
				applicationTypes = new ArrayList<String>(json.getApplicationTypes());
			}
			applicationTypes.add("CasinoShopping");
            applicationTypes.add("mCasino");
            json.setApplicationTypes(applicationTypes);
			
			ProfilesService.updateUser(this.getCurrentActivity(), json, new CasinoWsResultHandlerDetach<User>() {

						@Override
						public void onSuccess(User json, Activity currentActivity) {

                            // Closes the opt-in dialog, reopens a blocking waiting dialog, adds
                            // "CasinoShopping" to the in-memory list once, then lets the basket
                            // fragment initialise the basket from the current activity.
                            alertOptinsCS.dismiss();

                            MCasinoApplication.showWaitingDialogBlocking(getCurrentActivity());
                            MCasinoApplication.addApplicationType("CasinoShopping");
                            // changement de menu par initialisation du panier
                            CasinoFragmentActivity mCommerceActivity = (CasinoFragmentActivity) currentActivity;
                            basketFragment.initBasketAndKeepGoingToNextActivity(mCommerceActivity);
						}

						@Override
						public void onError(int iCode, String iMsgError) {

							MCasinoApplication.unShowWaitingDialog();
							ToolBox.displayStandardErrors(getCurrentActivity(), iCode, iMsgError);
							alertOptinsCS.dismiss();
							isUpdatingUserData = false;
						}

						@Override
						public void onSuccessDetach(User json, Activity currentActivity) {

                            // Refreshes the user from the reply when one is present. The flag and
                            // the waiting dialog are reset even when the reply is null.
                            if (json == null) {
                                Log.e(TAG, "WS sent invalid data. cannot read it");
                            } else {
                                // si les données se sont mises à jour, elles sont aussi enregistrées dans cet user sur le telephone
                                // appeler la class mcasino qui va mettre a jour les application type et eco preferences
                                MCasinoApplication mcasinoapp = (MCasinoApplication) currentActivity
                                        .getApplicationContext();
                                mcasinoapp.setCasinoUser(json);
                            }
                            isUpdatingUserData = false;
							MCasinoApplication.unShowWaitingDialog();
						}
					});
		} catch(NullPointerException n) {
			Log.e(TAG, "WS url is not valid, cannot get results", n);
			isUpdatingUserData = false;
		} catch(Exception e) {
			Log.e(TAG, "json is not valid, cannot put data", e);
			isUpdatingUserData = false;
		}
	}
	
	/**
	 * Sets the application type.
	 *
	 * @param _applicationType to set
	 */
	public static void setApplicationType(String _applicationType) {

        // The current type lives only in preferences, and getApplicationType reads it back from
        // there.
        PreferenceHelper.setApplicationType(_applicationType);
	}
	
	public static String getStoreId() {
		return PreferenceHelper.getStoreMCommerce();
	}
	
	/**
	 * Does nothing when the list is null or already holds the type, so unlike setCasinoUser it
	 * never adds a duplicate.
	 */
	public static void addApplicationType(String appType) {
		
		if (applicationTypes == null)
			return;
		
		if (!applicationTypes.contains(appType))
			applicationTypes.add(appType);
	}
	
	/**
	 * Gets the application type.
	 *
	 * @return the application type
	 */
	public static String getApplicationType() {
		
		// A missing or empty stored type defaults to "mCasino" and is saved. A stored
		// "CasinoShoppingNewWall" stays stored but is reported as "CasinoShopping", in any letter
		// case.
		String currentAppType = PreferenceHelper.getApplicationType();
		
		if(StringUtils.isNullOrEmpty(currentAppType)) {
			PreferenceHelper.setApplicationType("mCasino");
			currentAppType = "mCasino";
		}
        String result = currentAppType;
        if ("CasinoShoppingNewWall".equalsIgnoreCase(currentAppType)) {
            result = "CasinoShopping";
        }
        return result;
	}

    /**
     * Adds an application type to the user and updates the user on the server.
     *
     * @param applicationType to add to main user
     */
    public void updateApplicationTypeForUser(final String applicationType) {
        updateApplicationTypeForUser(applicationType, null);
    }

    /**
     * Adds an application type to the user and updates the user on the server.
     *
     * @param applicationType to add to main user
     * @param updLsnr notified of the result, may be null
     */
    public void updateApplicationTypeForUser(final String applicationType,
                                             final UpdateCasinoUserListener updLsnr) {

        // récupération de l'user pour mettre à jour la liste des application types
        final User jsonFid = getCasinoUser();
        try {
            // application type de l'utilisateur
            List<String> applicationTypes = jsonFid.getApplicationTypes();
            applicationTypes.add(applicationType);
            jsonFid.setApplicationTypes(applicationTypes);

            // mise à jour de l'user
            ProfilesService.updateUser(this.getCurrentActivity(), jsonFid,
                    new CasinoWsResultHandlerDetach<User>() {
                // Both onSuccess and onSuccessDetach forward to updLsnr.onFound when a listener
                // was given.
                @Override
                public void onSuccess(User json, Activity displayContext) {
                    if (updLsnr != null) {
                        updLsnr.onFound(json);
                    }
                }

                @Override
                public void onError(int iCode, String iMsgError) {

                    MCasinoApplication.unShowWaitingDialog();
                    // Dismissing the error alert finishes the current activity, if one is still
                    // set.
                    ToolBox.displayStandardErrors(getCurrentActivity(), iCode, iMsgError, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (getCurrentActivity() != null) {
                                getCurrentActivity().finish();
                            }
                        }
                    }, false);

                    isUpdatingUserData = false;
                    if (updLsnr != null) {
                        updLsnr.onError(iCode, iMsgError);
                    }
                }

                @Override
                public void onSuccessDetach(User json, Activity displayContext) {

                    if (json == null) {
                        Log.e(TAG, "WS sent invalid data. cannot read it");
                    } else {

                        // si les données se sont mises à jour, elles sont aussi enregistrées dans cet user sur le telephone
                        // appeler la class mcasino qui va mettre a jour les application type et eco preferences
                        MCasinoApplication mcasinoapp = (MCasinoApplication)displayContext.getApplicationContext();
                        mcasinoapp.setCasinoUser(json);
                    }
                    isUpdatingUserData = false;
                    if (updLsnr != null) {
                        updLsnr.onFound(json);
                    }
                }
            });
        } catch (NullPointerException n) {
            Log.e(TAG, "WS url is not valid, cannot get results", n);
            isUpdatingUserData = false;
        } catch (Exception e) {
            Log.e(TAG, "json is not valid, cannot put data", e);
            isUpdatingUserData = false;
        }
    }

    public static void showWaitingDialog(Activity fromActivity) {
        // The default overloads pass -1 as spinnerMessage to the WaitingProgressBar constructor.
        showWaitingDialog(fromActivity, -1);
    }

    public static void showWaitingDialog(Activity fromActivity, int spinnerMessage) {
        // Dismisses any previous bar first, then shows a new one that back can cancel.
        MCasinoApplication.unShowWaitingDialog();
        MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity,
                spinnerMessage);
        MCasinoApplication.waitingProgressBar.setCancelable(true);
        MCasinoApplication.waitingProgressBar.show();
    }

    /**
     * Uses the one-argument constructor and never calls setCancelable, so cancelling is left to
     * WaitingProgressBar's own default.
     */
    public static void showWaitingDialogBlocking(Activity fromActivity) {
		MCasinoApplication.unShowWaitingDialog();
		MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity);
		MCasinoApplication.waitingProgressBar.show();
	}
	
    public static void showWaitingDialogCancelableAndCloseActivity(Activity fromActivity) {
        showWaitingDialogCancelableAndCloseActivity(fromActivity, -1);
    }

    public static void showWaitingDialogCancelableAndCloseActivity(Activity fromActivity,
                                                                   int spinnerMessage) {
        MCasinoApplication.unShowWaitingDialog();
        MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity, spinnerMessage);
        MCasinoApplication.waitingProgressBar.setCancelableWithOnCancelListenerCloseActivity();
        MCasinoApplication.waitingProgressBar.show();
    }

    public static void showWaitingDialogCancelableAndPressBack(Activity fromActivity) {
        showWaitingDialogCancelableAndPressBack(fromActivity, -1);
    }

    public static void showWaitingDialogCancelableAndPressBack(Activity fromActivity,
                                                               int spinnerMessage) {
        MCasinoApplication.unShowWaitingDialog();
        MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity, spinnerMessage);
        MCasinoApplication.waitingProgressBar.setCancelableWithOnCancelListenerPressBack();
        MCasinoApplication.waitingProgressBar.show();
    }

    public static void showWaitingDialogCancelable(Activity fromActivity,
                                                   DialogInterface.OnCancelListener cancelListener) {
        showWaitingDialogCancelable(fromActivity, -1, cancelListener);
    }

    public static void showWaitingDialogCancelable(Activity fromActivity, int spinnerMessage,
                                                   DialogInterface.OnCancelListener cancelListener) {
        MCasinoApplication.unShowWaitingDialog();
        MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity, spinnerMessage);
        MCasinoApplication.waitingProgressBar.setCancelable(true);
        MCasinoApplication.waitingProgressBar.setOnCancelListener(cancelListener);
        MCasinoApplication.waitingProgressBar.show();
    }

    public static void showWaitingDialogCancelRequest(Activity fromActivity,
                                                      final SpiceRequest<?> request) {
        showWaitingDialogCancelRequest(fromActivity, -1, request);
    }

    public static void showWaitingDialogCancelRequest(Activity fromActivity, int spinnerMessage,
                                                      final SpiceRequest<?> request) {
        MCasinoApplication.unShowWaitingDialog();
        MCasinoApplication.waitingProgressBar = new WaitingProgressBar(fromActivity, spinnerMessage);
        MCasinoApplication.waitingProgressBar.setCancelable(true);
        // Cancelling the dialog also cancels the given SpiceRequest.
        MCasinoApplication.waitingProgressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                request.cancel();
            }
        });
        MCasinoApplication.waitingProgressBar.show();
    }

	public static void unShowWaitingDialog() {
		// Only a bar that is showing gets dismissed. IllegalArgumentException, which Android
		// throws when the dialog's window is no longer attached, is logged and otherwise ignored.
		if ((MCasinoApplication.waitingProgressBar != null) && (MCasinoApplication.waitingProgressBar.isShowing())) {
            try {
                MCasinoApplication.waitingProgressBar.dismiss();
            } catch(IllegalArgumentException illegal) {
                Log.e(TAG, "waitingProgressBar disappear before, it could be dismiss");
            }
		}
	}
	
	public static void initWaitingDialog(Activity act) {
		// Creates the shared bar only if none exists yet. The show methods replace it anyway.
		if (MCasinoApplication.waitingProgressBar == null)
			MCasinoApplication.waitingProgressBar = new WaitingProgressBar(act);
	}
	
	public static Dialog initMCCDialog(Activity act) {
		// Each call creates a new plain Dialog on act and overwrites MCCOptin.
		MCasinoApplication.MCCOptin = new Dialog(act);
		return MCasinoApplication.MCCOptin;
	}
	
	public static Dialog GetMCCDialog() {
		return MCasinoApplication.MCCOptin;
	}
	
	public boolean isSyncOngoing() {
		return isSyncOngoing;
	}

	public void setSyncOngoing(boolean isSyncOngoing) {
		this.isSyncOngoing = isSyncOngoing;
	}
	
	public boolean isGetBasketSyncOngoing() {
		return isGetBasketSyncOngoing;
	}
	
	public void setGetBasketSyncOngoing(boolean _isGetBasketSyncOngoing) {
		this.isGetBasketSyncOngoing = _isGetBasketSyncOngoing;
	}

	public static Map<String, String> getCookies() {
		return cookies;
	}

	public static void setCookies(Map<String, String> cookies) {
		// Replaces the map object itself, so code still holding the map from an earlier getCookies
		// keeps that old instance.
		MCasinoApplication.cookies = cookies;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * Activities must keep this current, because the callbacks above call getCurrentActivity when
	 * they run.
	 */
	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}
	
	public static void setStartupJsonObject(Context ctxt, MBLSettings jsonObj)
	{
		// Keeps the settings in memory and writes them as JSON to startup.json in the MCasinoCache
		// directory, replacing any earlier file.
		startupJsonObject = jsonObj;
		
		// enregistrer aussi dans le cache
		String startupSerialized = "";
		
		File cacheDir = MCasinoCache.getCacheDir(ctxt);
		
		// verifier qu'il y a pas de fichiers dossier avant de le créer
		File userFile = new File(cacheDir, "startup.json");
		// An existing file is deleted first. A directory with that name is left in place and the
		// write is skipped.
		if (userFile != null && userFile.exists() && userFile.isFile())
			userFile.delete();
		
		if (userFile.isDirectory()) {
			Log.e(TAG, "can't save startup file because a directory with the same name already exists");
		} else {

			Writer output = null;
			try {
				userFile.createNewFile();
				output = new BufferedWriter(new FileWriter(userFile));
				
				
				try {
					// If serialisation fails, the empty string is written. The in-memory copy
					// still serves this process, but a later process reading the empty file gets
					// null.
					startupSerialized = JsonUtils.serializeJson(startupJsonObject);
				} catch (ITException e) {
					Log.e(TAG, "Impossible to save User data in Preferences");
				}
				
				output.write(startupSerialized);
				
				
			} catch (IOException io) {
				Log.e(TAG, "cache causes an error at startup", io);
			} finally {
				// Closing in finally releases the file even when writing fails.
				if(output != null) {
					try {
						output.close();
					} catch (IOException e) {
						Log.e(TAG, "cache causes an error at startup", e);
					}
				}
			}
		}
	}
	
	public static MBLSettings getStartupJsonObject(Context ctxt)
	{
		// The file is read only while memory is empty, so after one successful load later calls
		// return the cached object.
		if (startupJsonObject == null) { // si l'objet en memoire est null, on va le chercher en cache
			File cacheDir = MCasinoCache.getCacheDir(ctxt);
			
			File startupFile = new File(cacheDir, "startup.json");
            StringBuilder startupJsonStringBuilder = new StringBuilder();

            if(startupFile != null && startupFile.exists() && startupFile.isFile()){
				BufferedReader bufferedReader = null;
				
	            try {
	            	
	            	bufferedReader = new BufferedReader(new FileReader(startupFile));
	            	String line;
	            	// Lines are joined without their line breaks, which JSON accepts as long as no
	            	// string value spans several lines.
	            	while ((line = bufferedReader.readLine()) != null) {
	            		startupJsonStringBuilder.append(line);
	            	}
	            	
	            } catch (FileNotFoundException fnf) {
	            	
	            	Log.e(TAG, "cache causes an error at startup", fnf);
	            	// On a read error the partial text is dropped, so no truncated JSON is parsed.
	            	startupJsonStringBuilder.setLength(0);
	            } catch (IOException io) {
	            	
	            	Log.e(TAG, "cache causes an error at startup", io);
	            	startupJsonStringBuilder.setLength(0);
	            } finally {
	            	if (bufferedReader != null) {
	            		try {
	            			bufferedReader.close();
	            		} catch (IOException e) {
	            			
	            		}            			
	            	}
	            }
			}

            final String startupJsonString = startupJsonStringBuilder.toString();

            if (!StringUtils.isNullOrEmpty(startupJsonString)) {
				try {
					// A parse failure is logged and leaves the field null, so the next call reads
					// the file again.
					startupJsonObject = JsonUtils.deserializeJson(startupJsonString, MBLSettings.class);
				} catch(ITException e) {
					Log.e(TAG, "Impossible to load Casino Store Favorite Data: " + e.getLocalizedMessage());
				}
            }
		}
		
		// Null when there is no file, the file is empty, reading failed or the JSON could not be
		// parsed.
		return startupJsonObject;
	}
	
	@SuppressLint("InlinedApi")
	public void forceOrientation(Activity activity) {
		// Devices where ToolBox.isTabletLandscape is true are locked to landscape and all others
		// to portrait. From API 18 the USER_ variants, which respect the user's rotation lock, are
		// used; earlier versions use the SENSOR_ variants.
		if (ToolBox.isTabletLandscape(this)) {
			if (Build.VERSION.SDK_INT >= 18) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if (Build.VERSION.SDK_INT >= 18) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
	}
	
	/**
	 * Retourne un nombre aléatoire
	 * @return un nombre
	 */
	public static long getNewRandomValue()
	{
		// Seeded once from the clock on the first call. Later calls continue the same sequence.
		if(random == null)
			random = new Random(System.currentTimeMillis());
		return random.nextLong();
	}
	
	/**
	 * Interface to observe the result of the updateApplicationTypeForUser method
	 */
	public interface UpdateCasinoUserListener {
        void onFound(User user);
        void onError(int iCode, String iMsgError);
    }

    /**
     * image loader
     */
    private ImageLoader mImageLoader;

    /**
     * @return image loader using the caching system
     */
    private static ImageLoader createImageLoader(Context context) {
        // MCasinoCache.install runs before the content handlers that capture responses through
        // FileResponseCache are created.
        MCasinoCache.install(context);

        // Decoded bitmaps and prefetched bodies, the latter sent to a sink, are both captured into
        // the file cache. The timeout, the null factory and callback handler, and the 25000000L
        // content limit go unchanged to ImageLoader.
        int readTimeout = 10;
        Handler callbackHandler = null;
        URLStreamHandlerFactory urlStreamHandlerFactory = null;
        ContentHandler bitmapHandler = FileResponseCache.capture(new BitmapContentHandler(), null);
        ContentHandler prefetchHandler = FileResponseCache.capture(FileResponseCache.sink(), null);
        long maxContentLength = 25000000L;
        return new ImageLoader(readTimeout, urlStreamHandlerFactory, bitmapHandler, prefetchHandler, maxContentLength, callbackHandler);
    }

}
