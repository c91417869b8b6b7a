/*
 * Drives a store-locator screen that shows stores on a Google map or in a list, and leaves
 * subclasses to supply the fragments, the controller and the store handling. The map's camera
 * position, the user's location, the query radius and the brand filters are all written into a
 * StoreLocatorContext. The controller reads that context when getStoresGeneral asks it to fetch
 * stores. A location fix, a typed address geocoded on a background task, or a département picked
 * in a popup decides where the map is centred. The activateShowStores flag then lets each later
 * camera move trigger a new fetch through getStoresWithinMapBounds. For mCommerce launches, a
 * shipping-choice dialog comes first and holds back the département popup.
 */
package fr.valtavik.mcasino.activity.storelocator.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.SuperscriptSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.storelocator.LADCityPickingActivity;
import fr.valtavik.mcasino.activity.storelocator.StoreLocatorDetailActivity;
import fr.valtavik.mcasino.adapter.SimpleTextWithImageAdapter;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorListFragment;
import fr.valtavik.mcasino.fragment.storelocator.base.BaseStoreLocatorMapFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.maps.base.BaseStoreLocatorController;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.store.GeocoderAddress;
import fr.valtavik.mcasino.model.store.extension.Brand;
import fr.valtavik.mcasino.model.store.extension.Service;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.ui.edittext.ClearableEditText;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for activities offering a store locator mapview and list
 * 
 * @param <StoreType>
 *            Type of the store's model POJO
 */
public abstract class BaseCasinoMapActivity<StoreType> extends CasinoFragmentActivity implements
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Log tag for the geocoding task's debug and error output.
     */
    private static final String TAG = BaseCasinoMapActivity.class.getSimpleName();

    public static final String EXTRA_STORE = "extra_store";

    public static final int REQUEST_STORE = 1;
    public static final String RESULT_STORE_ID = "store_id";
    public static final String RESULT_STORE_TYPE = "store_type";
    /**
     * Intent extra read in onCreate, then passed on to the city-picking activity when the user
     * chooses the delivery option.
     */
    public static final String PARAM_IS_NEW_BASKET = "is_new_basket";
    /**
     * Intent extra that sets isInitialSetup; in that mode Back finishes with RESULT_CANCELED
     * instead of the default behaviour.
     */
    public static final String INITIAL_SETUP = "INITIAL_SETUP";

    /**
     * Intent extra that, unless mCommerce is also set, selects prospectus mode and the
     * favourite-store title.
     */
    public static final String PARAM_STORE_FAVORITE = "favorite";
    /**
     * Intent extra that gives this screen its own StoreLocatorContext, selects mCommerce brands
     * and opens the shipping-choice dialog on creation.
     */
    public static final String PARAM_MCOMMERCE = "mCommerce";

    /**
     * Bundle key under which onSaveInstanceState records whether the list fragment was visible.
     */
    protected final static String FRAG_LIST_VISIBLE = "frag_list_visible";
    /**
     * Save the stores list to a {@link Bundle}
     */
    protected final static String SAVED_STORE_LIST = "saved_store_list";
    /**
     * Saves the store locator context into a {@link Bundle}
     */
    protected final static String CONTEXT = "store_locator_context";
    /**
     * Saves the "has zoomed" flag into a {@link Bundle}
     */
    protected final static String HAS_ZOOMED = "has_zoomed";

    /**
     * Last fix returned by the location client on connection; null until one arrives, in which
     * case the locate button asks about location providers instead.
     */
    protected Location mCurrentLocation;
    /**
     * Flag set if the map has automatically been centered on geoloc during this
     * instance creation
     */
    protected boolean hasZoomedOnLoc = false;
    /**
     * Read from the intent in onCreate and forwarded to the city-picking activity started from the
     * shipping-choice dialog.
     */
    protected boolean isNewBasket;
    /**
     * Also copied into the store locator context in onCreate so that the controller sees the setup
     * mode.
     */
    public boolean isInitialSetup = false;

    /**
     * Flag indicating if the stores have to be fetched when the map camera
     * changes
     */
    private boolean activateShowStores = false;

    /**
     * Container of the map fragment, assigned in onCreate before any fragment is injected.
     */
    protected FrameLayout mFlMapFragment;
    protected FrameLayout mFlListFragment;
    /**
     * Footer drawer, hidden at start and shown or hidden by toggleDrawer; btnOpenDrawer is always
     * in the opposite state.
     */
    private View mLltFooter;
    private Button btnFilters;
    /**
     * Badge showing how many brands are selected; refreshFilterButton hides it when the count is
     * zero.
     */
    private TextView tvBadgeBrand;
    private Button btnFilterByBrand;
    private ImageButton btnOpenDrawer;
    private ImageButton btnSwitchView;
    private ClearableEditText searchBox;
    /**
     * The loc imagebutton
     */
    private ImageButton btnLoc;
    /**
     * Opens the favourite store's detail, or explains that none is set yet; hidden when the
     * activity was started for a result.
     */
    private ImageButton btnMyFavorite;

    /**
     * Parallel arrays of brand labels and logo resource IDs, built once by setStoreFilterLabels
     * and reused by both brand dialogs, so position i in a dialog is brand i.
     */
    String[] mFilterStoreLabels;
    Integer[] mFilterStoreLogos = null;
    /**
     * Parallel arrays of service labels and logos, built once by setServicesFilterLabels in the
     * order of the sorted service list.
     */
    String[] mFilterServiceLabels;
    Integer[] mFilterServiceLogos = null;

    /**
     * Injected by the subclass in injectListFragment and hidden right after, so the map shows
     * first.
     */
    protected BaseStoreLocatorListFragment fragmentList;
    protected BaseStoreLocatorMapFragment fragmentMap;
    /**
     * Current store list, written into the saved state as a parcelable ArrayList.
     */
    protected List<StoreType> listStores;

    /** Service fetching stores */
    public BaseStoreLocatorController storeLocatorController;

    /**
     * Context storing requests params between fragments
     */
    protected StoreLocatorContext storeLocatorContext;
    /**
     * Only looked up when the activity has a calling activity; while it is null, the spinner
     * methods fall back to the action bar's indeterminate progress indicator.
     */
    private ProgressBar progressBar;
    /**
     * While true, showPopupDepartment does nothing; it is set during the mCommerce shipping choice
     * and cleared when the user picks the store option or leaves the drive popup.
     */
    private boolean holdPopupDepartment = false;

    /**
     * Constants for location request handling
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Created lazily by getmGeoCoder with a French locale.
     */
    private Geocoder mGeoCoder;

    /**
     * The {@link LocationClient} object for fetching device's position fix
     */
    private LocationClient mLocationClient;

    /**
     * France latitude, used to show map on France when location fix is not
     * found
     */
    public static final double FRANCE_LATITUDE_DEFAULT = 46.20000000;
    /**
     * France longitude, used to show map on France when location fix is not
     * found
     */
    public static final double FRANCE_LONGITUDE_DEFAULT = 2.30937500;
    /**
     * France radius in km, used to limit search on France when location fix is
     * not found
     */
    public static final double FRANCE_RADIUS_DEFAULT = 1139.00000000;

    /**
     * Default query radius, in the same kilometre unit as the France radius; not read inside this
     * class.
     */
    public static final double QUERY_RADIUS_DEFAULT = 20.00000000;

    /**
     * Zoom level for geolocation, exposed for other classes; not read inside this class.
     */
    public static final int ZOOM_GEOLOC = 10;
    /**
     * Requests the user to fill-in the address of a store
     */
    protected static final int REQUEST_CODE_LAD_STORE = 2;

    /**
     * Opening-time filter action values; getSelectedFilterByOpeningTime below always returns the
     * "all" value.
     */
    public static final String FILTER_OPEN_ALL_ACTION = "filterOpenAll";
    public static final String FILTER_OPEN_SUNDAY_ACTION = "filterOpenSunday";

    public String getSelectedFilterByOpeningTime() {
        return FILTER_OPEN_ALL_ACTION;
    }

    public StoreLocatorContext getStoreLocatorContext() {
        return storeLocatorContext;
    }

    /**
     * Must assign storeLocatorController; onCreate dereferences it straight after this call.
     */
    protected abstract void initStoreLocatorController();

    /**
     * Must assign fragmentList; onCreate hides it in a transaction straight after injection.
     */
    protected abstract void injectListFragment();

    /**
     * Must assign fragmentMap; onStart, the search box and the location callbacks all dereference
     * it.
     */
    protected abstract void injectMapFragment();

    public abstract void onStoreSelected(StoreType store);

    /**
     * Called with the stores to display, directly or through showStoresMCommerce.
     */
    public abstract void showStores(List<StoreType> list);

    /**
     * The order matters: the context must exist before the controller is wired to it and before
     * refreshFilterButton reads its counters, and both fragments must be injected before the list
     * can be hidden. An mCommerce launch uses a fresh context, so its choices stay out of the
     * shared singleton that other launches use.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Find if a basket already exists on call
        isNewBasket = getIntent().getBooleanExtra(PARAM_IS_NEW_BASKET, false);
        // Flags read from the intent before anything else, because the initial-setup flag is
        // copied into the context further down.
        isInitialSetup = getIntent().getBooleanExtra(INITIAL_SETUP, false);
        setContentView(R.layout.activity_store_locator);
        showHeader = false;
        hideHeaderSearch();
        /**
         * Initialize UI widgets
         */
        mLltFooter = findViewById(R.id.store_locator_llt_footer_drawer);
        // The footer drawer starts closed; the drawer and filter buttons open it.
        mLltFooter.setVisibility(View.GONE);

        mFlMapFragment = (FrameLayout) findViewById(R.id.store_locator_fl_fragment_map);
        mFlListFragment = (FrameLayout) findViewById(R.id.store_locator_fl_fragment_list);
        btnFilters = (Button) findViewById(R.id.store_locator_button_filters);
        btnFilters.setOnClickListener(this);
        btnFilterByBrand = (Button) findViewById(R.id.store_locator_button_filter_type);
        btnFilterByBrand.setOnClickListener(this);
        btnOpenDrawer = (ImageButton) findViewById(R.id.store_locator_button_open_drawer);
        tvBadgeBrand = (TextView) findViewById(R.id.store_locator_tv_type_badge);
        tvBadgeBrand.setVisibility(View.GONE);
        btnOpenDrawer.setOnClickListener(this);
        btnSwitchView = (ImageButton) findViewById(R.id.store_locator_button_switch_view);
        btnSwitchView.setOnClickListener(this);
        btnMyFavorite = (ImageButton) findViewById(R.id.store_locator_button_favorite);
        btnMyFavorite.setOnClickListener(this);

        searchBox = (ClearableEditText) findViewById(R.id.store_locator_edittext_search);
        // Search runs on the IME's search or done action, or on IME_NULL, which hardware Enter
        // produces. Any other action returns false, so the system handles it.
        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                /**
                 * This part intercepts keyboard done pression and starts a
                 * geocoder
                 */
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_NULL) {
                    // The text typed is sent as a "textsearch_store" event before the search
                    // starts.
                    Bundle b = new Bundle();
                    b.putString("search_content", v.getText().toString());
                    CapptainAgent.getInstance(BaseCasinoMapActivity.this).sendEvent("textsearch_store", b);
                    searchBox.clearFocus();
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Removes the marker of any previous search before the new geocoding result
                    // places its own.
                    fragmentMap.eraseMarkerForAddress();
                    // Find the destination address coordinates
                    geocoding(v.getText().toString());

                    handled = true;
                }
                return handled;
            }
        });
        // Clearing the field also drops the stored user position, so onStart no longer re-centres
        // on the old search.
        searchBox.setListener(new ClearableEditText.OnClearListener() {

            @Override
            public void didClearText() {
                storeLocatorContext.setUserLocationLatitude(null);
                storeLocatorContext.setUserLocationLongitude(null);
                fragmentMap.eraseMarkerForAddress();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.store_locator_tv_title);
        if (getIntent().getBooleanExtra(PARAM_MCOMMERCE, false)) {
            this.storeLocatorContext = new StoreLocatorContext();
        } else {
            this.storeLocatorContext = StoreLocatorContext.getInstance();
        }
        if (isInitialSetup) {
            storeLocatorContext.setInitialSetup(true);
        }
        initStoreLocatorController();
        // Every fetch reads this context, so the controller must get the same instance this
        // activity writes to.
        this.storeLocatorController.setStoreLocatorContext(this.storeLocatorContext);

        // mCommerce wins over favourite; the favourite title is also shown for any launch made for
        // a result.
        if (getIntent().getBooleanExtra(PARAM_MCOMMERCE, false)) {
            storeLocatorContext.setSelectedMCommerce(true);
        } else if (getIntent().getBooleanExtra(PARAM_STORE_FAVORITE, false)) {
            storeLocatorContext.setSelectedProspectus(true);
            tvTitle.setText(getString(R.string.store_locator_title_favorite).toUpperCase(Locale.FRANCE));
        } else {
            if (getCallingActivity() != null) {
                tvTitle.setText(getString(R.string.store_locator_title_favorite).toUpperCase(Locale.FRANCE));
            }
        }

        // A launch for a result (store picking) hides the action bar, drives its own progress bar
        // and hides the favourite button; a normal launch hides the title instead.
        if (getCallingActivity() != null) {
            getSupportActionBar().hide();
            progressBar = (ProgressBar) findViewById(R.id.store_locator_progressBar);
            progressBar.setVisibility(View.GONE);
            btnMyFavorite.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // The brand filter is set up before refreshFilterButton, which reads the brand count from
        // the context.
        storeLocatorController.initBrandFilter();
        refreshFilterButton();
        injectMapFragment();
        injectListFragment();

        // hide list fragment by default
        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // Only the map fragment stays visible at first; swapFragments toggles between the two
        // later.
        android.support.v4.app.FragmentTransaction transaction = fm.beginTransaction();
        transaction.hide(fragmentList);
        transaction.commit();

        // Google's geoloc service availability check
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        // The location client is created only when Play services are available; otherwise it stays
        // null, and onStart and onStop skip it.
        if (status == ConnectionResult.SUCCESS) {

            mLocationClient = new LocationClient(this, this, this);

        } else {
            // Get the error dialog from Google Play services
            int requestCode = 10;
            // getErrorDialog may return null for a status it cannot explain, hence the null check.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
            if (dialog != null) {
                dialog.show();
            }
        }

        btnLoc = (ImageButton) findViewById(R.id.store_locator_button_loc);
        btnLoc.setOnClickListener(this);

        // Opens the shipping choice first; holdPopupDepartment keeps location callbacks from
        // stacking the département popup on top of it.
        if (getIntent().getBooleanExtra(PARAM_MCOMMERCE, false)) {
            holdPopupDepartment = true;
            showPopupShippingChoice();
        }
    };

    /**
     * Connects the location client and sets up the map camera listener
     */
    @Override
    public void onStart() {
        // The connection is asynchronous; onConnected or onConnectionFailed reports its outcome.
        super.onStart();

        // Connect the client.
        if (mLocationClient != null) {
            mLocationClient.connect();
        }
        // The map may not be ready when the fragment is injected, so it is fetched here from the
        // map fragment's child fragment manager.
        if (fragmentMap != null && fragmentMap.mMap == null) {
            SupportMapFragment supportMapFragment = ((SupportMapFragment) fragmentMap.getChildFragmentManager()
                    .findFragmentById(R.id.map));
            // Assigns the GoogleMap straight into the fragment's public field so the code below
            // and later callbacks can use it.
            fragmentMap.mMap = supportMapFragment.getMap();
        }

        if (fragmentMap != null && fragmentMap.mMap != null) {
            // Camera moves fetch stores only after activateShowStores has been set by a location
            // fix, a search, a filter dialog or the département popup; before that, moving the map
            // triggers no request.
            fragmentMap.mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (activateShowStores) {
                        getStoresWithinMapBounds();
                    }
                }
            });

            // When the context already holds a position (the shared singleton, or a previous
            // search), the map returns to it at the stored zoom and fetching is enabled right
            // away.
            if (storeLocatorContext.getUserLocationLatitude() != null
                    && storeLocatorContext.getUserLocationLongitude() != null) {
                fragmentMap.centerOnLoc(new LatLng(storeLocatorContext.getUserLocationLatitude().doubleValue(),
                        storeLocatorContext.getUserLocationLongitude().doubleValue()),
                        storeLocatorContext.getZoomLevel());
                activateShowStores = true;
            }
        }

    }

    /**
     * Retries only when both GPS and network providers are on; if either is off, a dialog offers
     * the system location settings. With no LocationManager at all, the département popup is
     * offered instead.
     */
    private void checkIfWifiMobileLocationIsEnable() {

        final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (locationManager != null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

                // Both providers are on but no fix came yet, so the client is disconnected and
                // reconnected to get another onConnected call.
                if (mCurrentLocation == null) {
                    mLocationClient.disconnect();
                    mLocationClient.connect();
                }

            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.login_store_chooser_location_services)
                        .setMessage(R.string.login_store_chooser_location_services_disable)
                        .setCancelable(true)
                        .setNegativeButton(android.R.string.no, null)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The negative button has no listener, so only the positive answer
                                // opens the settings screen.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    Intent locationOptionsIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(locationOptionsIntent);
                                }
                            }
                        }).create();
                alertDialog.show();

            }

        } else {
            // No location manager available: let the user select the
            // département instead.
            showPopupDepartment();
        }

    }

    /**
     * The tracked screen name depends on mode: mCommerce store choice first, then which of the map
     * or the list is showing. onPause ends it.
     */
    @Override
    public void onResume() {
        super.onResume();
        String activityName = null;
        if (this.getStoreLocatorContext().isSelectedMCommerce()) {
            activityName = "Mcommerce_store_choice";
        } else if (fragmentList.isHidden()) {
            activityName = "Stores";
        } else {
            activityName = "Display_store_list";
        }
        CapptainAgent.getInstance(this).startActivity(this, activityName, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        CapptainAgent.getInstance(this).endActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any store request the controller still has running once the activity is gone.
        storeLocatorController.cancelCurrentTask(true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires listStores to be an ArrayList whose elements are Parcelable.
        outState.putParcelableArrayList(SAVED_STORE_LIST, (ArrayList<? extends Parcelable>) listStores);
        outState.putBoolean(HAS_ZOOMED, hasZoomedOnLoc);
        outState.putParcelable(CONTEXT, storeLocatorContext);

        // Records the list fragment's visibility under FRAG_LIST_VISIBLE next to the stores, the
        // zoom flag and the context.
        outState.putBoolean(FRAG_LIST_VISIBLE, fragmentList.isVisible());
    }

    /**
     * Show store function for MCommerce
     * 
     * @param newListStores
     *            List of stores
     */
    public void showStoresMCommerce(List<StoreType> newListStores) {
        showStores(newListStores);
    }

    /**
     * progressBar exists only for result launches; other launches use the action bar indicator.
     */
    public void hideSpinner() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    public void showSpinner() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * Shows the spinner, then asks the controller for mCommerce stores or regular stores according
     * to the context flag.
     */
    public void getStoresGeneral() {
        showSpinner();
        if (storeLocatorContext.isSelectedMCommerce()) {
            this.storeLocatorController.getStoresMCommerce();
        } else {
            this.storeLocatorController.getStores();
        }
    }

    @Override
    public void onStop() {
        // Disconnecting the client invalidates it.
        if (mLocationClient != null) {
            // Disconnects before super.onStop; a later onStart connects the same client again.
            mLocationClient.disconnect();
        }
        super.onStop();
    }

    /**
     * A failure with a resolution starts the Play services resolution activity under request code
     * 9000; one without leaves the user to choose a département, and the popup only opens if
     * fetching is not already active.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects. If the error
         * has a resolution, try sending an Intent to start a Google Play
         * services activity that can resolve error.
         */

        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            // If no resolution is available, let the user select the
            // département.
            showPopupDepartment();
        }
    }

    /**
     * With a fix, the map is centred only once per instance: not if hasZoomedOnLoc is set, and not
     * if fetching is already on from a search or restored position. Setting activateShowStores
     * here makes the resulting camera move fetch stores. With no fix and fetching off, the
     * département popup is offered.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        mCurrentLocation = mLocationClient.getLastLocation();
        // Example: if a search already enabled fetching and no fix arrived, this branch is still
        // taken and nothing happens, so the user's view is kept.
        if (mCurrentLocation != null || activateShowStores) {
            if (hasZoomedOnLoc || activateShowStores) {
                // Avoids zooming on user's pos more than once, be careful to
                // update this variable when needed
            } else {
                fragmentMap.centerOnLoc();
                hasZoomedOnLoc = true;
                activateShowStores = true;
            }
        } else {
            showPopupDepartment();
        }

    }

    @Override
    public void onDisconnected() {
        // Only a short toast; nothing here reconnects the client.
        Toast.makeText(this, R.string.store_locator_not_connected, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built at most once; the list read (mCommerce or regular brands) is fixed by the mode at the
     * first call. Each brand adds its name string and its logo resource at the same index.
     */
    private void setStoreFilterLabels() {

        if (mFilterStoreLabels == null || mFilterStoreLogos == null) {

            Iterator<Brand> iterator;
            if (storeLocatorContext.isSelectedMCommerce()) {
                iterator = Brand.brandsMCommerce.iterator();
            } else {
                iterator = Brand.brands.iterator();
            }

            List<String> filterLabels = new ArrayList<String>();
            List<Integer> filterLogos = new ArrayList<Integer>();
            while (iterator.hasNext()) {

                Brand brand = iterator.next();
                filterLabels.add(getString(brand.resIDname));
                filterLogos.add(brand.resIDlogo);
            }
            mFilterStoreLabels = filterLabels.toArray(new String[filterLabels.size()]);
            mFilterStoreLogos = filterLogos.toArray(new Integer[filterLogos.size()]);
        }
    }

    /**
     * Sorts the shared Service.services list in place by display label, so labels, logos and later
     * users of that list all share one alphabetical order.
     */
    private void setServicesFilterLabels() {

        if (mFilterServiceLabels == null || mFilterServiceLogos == null) {

            List<String> filterLabels = new ArrayList<String>();
            List<Integer> filterLogos = new ArrayList<Integer>();
            // sort service list by name
            Collections.sort(Service.services, new Comparator<String>() {

                @Override
                public int compare(String lhs, String rhs) {
                    return Service.getString(lhs, BaseCasinoMapActivity.this).compareTo(
                            Service.getString(rhs, BaseCasinoMapActivity.this));
                }
            });
            for (String service : Service.services) {
                filterLabels.add(Service.getString(service, this));
                filterLogos.add(Integer.valueOf(Service.getLogoResID(service, this)));
            }

            mFilterServiceLabels = filterLabels.toArray(new String[filterLabels.size()]);
            mFilterServiceLogos = filterLogos.toArray(new Integer[filterLogos.size()]);
        }
    }

    /**
     * Returns a copy, so dialog edits change the live context array only when OK copies them back.
     */
    private boolean[] getSelectedBrand() {
        return getStoreLocatorContext().getSelectedFilterByBrand().clone();
    }

    /**
     * Sets up the services filter on first use if the context has none, then returns a copy for
     * the same reason as getSelectedBrand.
     */
    private boolean[] getSelectedStoreServices() {
        boolean[] filterServices = getStoreLocatorContext().getSelectedFilterByServices();
        if (filterServices == null) {
            // The services filter has not been initialized yet
            storeLocatorController.initServicesFilter();
            filterServices = getStoreLocatorContext().getSelectedFilterByServices();
        }
        return filterServices.clone();
    }

    @Override
    public void onBackPressed() {
        // In initial-setup mode, Back ends the activity with RESULT_CANCELED so the caller can
        // tell no store was chosen.
        if (isInitialSetup) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the detail screen, passing the store identifier under the "_Id" extra.
     */
    protected void showStoreDetail(String storeID) {

        Intent intent = new Intent(getApplicationContext(), StoreLocatorDetailActivity.class);
        Bundle b = new Bundle();
        b.putString("_Id", storeID);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Switches the map & list fragments visibility and updates corresponding
     * button
     */
    public void swapFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        String nextActivityName = null;
        // Switches on the list fragment's current visibility and swaps the icon to show the view
        // the next tap will open.
        if (fragmentList.isVisible()) {
            // List -> map
            nextActivityName = "Stores";
            btnSwitchView.setImageResource(R.drawable.picto_liste_storlocator);
            transaction.hide(fragmentList);
            transaction.show(fragmentMap);
        } else {
            // Map -> list
            nextActivityName = "Display_store_list";
            // On a landscape tablet the map stays visible beside the list and the icon is left as
            // is.
            if (!ToolBox.isTabletLandscape(this)) {
                transaction.hide(fragmentMap);
                btnSwitchView.setImageResource(R.drawable.picto_map_storlocator);
            }
            transaction.show(fragmentList);
        }
        // Only tracked when the activity was not started for a result
        if (getCallingActivity() == null) {
            CapptainAgent.getInstance(this).endActivity();
            CapptainAgent.getInstance(this).startActivity(this, nextActivityName, null);
        }
        transaction.commit();
    }

    /**
     * Enables fetching before the lookup, so the camera move from centring on the result loads
     * stores around it.
     */
    private void geocoding(String stringAddress) {

        // Make sure the map will be displayed after geoloc
        activateShowStores = true;

        GeocodingOperation geocodingOp = new GeocodingOperation();
        geocodingOp.execute(stringAddress);
    }

    /**
     * Stores the map's current view properties in {@link StoreLocatorContext}
     * and fetches new stores accordingly
     */
    public void getStoresWithinMapBounds() {
        // Stores zoom, centre and radius in the context on every call, but skips the request when
        // nothing in the context changed and the new view lies inside the previous one.
        boolean queryStores = true;
        // With no map yet, nothing is updated or fetched.
        if (fragmentMap.mMap != null) {
            // this is needed if contextChanged is caught only after the
            // bounds are changed (so not when region just gets bigger...)
            storeLocatorContext.setZoomLevel(fragmentMap.mMap.getCameraPosition().zoom);

            // getStores around map bounds
            LatLngBounds bounds = fragmentMap.mMap.getProjection().getVisibleRegion().latLngBounds;
            // dont request server when the new map bounds is contained into
            // the
            // previous bounds
            if (!storeLocatorContext.contextChanged && lastCameraBounds != null
                    && lastCameraBounds.contains(bounds.northeast) && lastCameraBounds.contains(bounds.southwest)) {
                queryStores = false;
            }
            // The bounds are saved even when no request is made, so the next comparison is against
            // the smaller view.
            lastCameraBounds = bounds;

            Location locNE = new Location(""); // ne : North-East
            locNE.setLatitude(bounds.northeast.latitude);
            locNE.setLongitude(bounds.northeast.longitude);

            LatLng geoPointCenterPosition = fragmentMap.mMap.getCameraPosition().target;

            Location locCenter = new Location("");
            locCenter.setLatitude(geoPointCenterPosition.latitude);
            locCenter.setLongitude(geoPointCenterPosition.longitude);

            // The radius is the centre-to-north-east-corner distance converted from metres to
            // kilometres; for example 12,500 m gives a radius of 12.5.
            float radius = locCenter.distanceTo(locNE) / 1000;

            // The map centre becomes the user position the controller queries around, replacing
            // any earlier fix or search position.
            storeLocatorContext.setUserLocationLatitude(geoPointCenterPosition.latitude);
            storeLocatorContext.setUserLocationLongitude(geoPointCenterPosition.longitude);
            storeLocatorContext.setQueryRadius(radius);
            if (queryStores) {
                getStoresGeneral();
            }

        }
    }

    /** Show the marker found and center to that address. */
    private void showStoresForGeocoding(Address address) {
        // Make the marker appear where the user searched
        fragmentMap.showMarkerForAddress(address);
        // Center the map and show stores list around the searched address

        if (address instanceof GeocoderAddress) {
            // Addresses built by the geocoding task are GeocoderAddress values carrying a viewport
            // and go to the overload for that type; any other address is reduced to its latitude
            // and longitude.
            fragmentMap.centerOnLoc((GeocoderAddress) address);
        } else {
            LatLng latLong = new LatLng(address.getLatitude(), address.getLongitude());
            fragmentMap.centerOnLoc(latLong);
        }
    }

    /**
     * Visible region from the previous getStoresWithinMapBounds call; null until the first call,
     * which therefore always queries.
     */
    private LatLngBounds lastCameraBounds;

    /**
     * Shows a dialog allowing user to choose the address he wants between
     * multiples ways
     * 
     * @param addresses
     */
    private void showDialogMultipleAddress(final List<Address> addresses) {
        List<String> arrayLabels = new ArrayList<String>();
        for (Address address : addresses) {
            StringBuilder sb = new StringBuilder();
            int n = address.getMaxAddressLineIndex();
            for (int i = 0; i <= n; i++) {
                sb.append(address.getAddressLine(i));
                if (i != n) {
                    sb.append(",");
                }
            }
            arrayLabels.add(sb.toString());
        }
        // The dialog has no buttons; tapping an entry closes it and shows that address, even
        // though the first entry is pre-checked.
        final AlertDialog dialog = new AlertDialog.Builder(this).setSingleChoiceItems(
                arrayLabels.toArray(new String[arrayLabels.size()]), 0, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        showStoresForGeocoding(addresses.get(which));
                    }
                }).create();
        dialog.show();
    }

    /**
     * Geocodes free text over HTTP off the UI thread and returns the candidate addresses to
     * onPostExecute on the UI thread.
     */
    private class GeocodingOperation extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {

            String stringAddress = params[0];
            // Empty input returns null, so onPostExecute shows nothing, not even the no-result
            // toast.
            if (stringAddress.isEmpty()) {
                return null;
            } else {

                // Example: "Jard le Roi" becomes "jard le roi, France", then is URL-encoded as
                // "jard+le+roi%2C+France".
                stringAddress = stringAddress.toLowerCase(Locale.FRANCE);
                stringAddress = stringAddress + ", France";// E.g:
                                                           // "jard le roi,
                                                           // France"
                try {
                    stringAddress = URLEncoder.encode(stringAddress, "UTF-8");
                    Log.d(TAG, "Geocoding : searching " + stringAddress);
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "", e);
                }

                try {
                    List<Address> list = new ArrayList<Address>();
                    // The request URL is the configured geocoding base, the encoded address, fixed
                    // parameters and the country code of Locale.FRANCE as the language value.
                    HttpGet httpGet = new HttpGet(
                            getString(R.string.url_geocoding) + stringAddress + "&ka&sensor=false&language="
                                    + Locale.FRANCE.getCountry());
                    HttpClient client = new DefaultHttpClient();
                    StringBuilder stringBuilder = new StringBuilder();
                    HttpResponse response = client.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    InputStream stream = entity.getContent();
                    // Reads the whole body into one string, line by line, before parsing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "utf-8"), 8);
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line).append("\n");
                    }
                    stream.close();

                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    try {
                        // Results are parsed only when status is "OK" in any case; any other
                        // status returns an empty list, which leads to the no-result toast.
                        if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
                            JSONArray results = jsonObject.getJSONArray("results");
                            JSONObject result;
                            for (int i = 0; i < results.length(); i++) {
                                result = results.getJSONObject(i);
                                String indiStr = result.getString("formatted_address");
                                GeocoderAddress addr = new GeocoderAddress(Locale.FRANCE);
                                addr.setAddressLine(0, indiStr);

                                JSONObject geometry = result.getJSONObject("geometry");
                                JSONObject location = geometry.getJSONObject("location");
                                addr.setLatitude(location.getDouble("lat"));
                                addr.setLongitude(location.getDouble("lng"));

                                JSONObject viewport = geometry.getJSONObject("viewport");
                                JSONObject northeast = viewport.getJSONObject("northeast");
                                JSONObject southwest = viewport.getJSONObject("southwest");
                                addr.setViewport(new LatLngBounds(new LatLng(southwest.getDouble("lat"), southwest
                                        .getDouble("lng")), new LatLng(northeast.getDouble("lat"), northeast
                                        .getDouble("lng"))));
                                list.add(addr);
                            }

                        }
                    } catch (JSONException e) {
                        // A malformed result stops parsing, but the addresses added so far are
                        // still returned.
                        Log.e(TAG, "Error parsing Google geocode webservice response.", e);
                    }
                    return list;
                } catch (IOException e) {
                    Log.e(TAG, "", e);
                    Runnable runnable;
                    // Toasts must be shown on the UI thread; the message depends on whether the
                    // IOException reports the service as unavailable.
                    if ("Service not Available".equalsIgnoreCase(e.getMessage())) {
                        runnable = new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        R.string.store_locator_error_geocoding_service_not_available,
                                        Toast.LENGTH_SHORT).show();
                            }
                        };
                    } else {
                        runnable = new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.store_locator_error_geocoding,
                                        Toast.LENGTH_SHORT).show();
                            }
                        };
                    }
                    runOnUiThread(runnable);
                } catch (JSONException e) {
                    Log.e(TAG, "", e);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showSpinner();
        }

        /**
         * Zero results show a toast, one is shown directly, and several open a choice dialog; null
         * means the input was empty or a failure was already logged or toasted.
         */
        @Override
        protected void onPostExecute(final List<Address> addresses) {
            super.onPostExecute(addresses);

            hideSpinner();
            if (addresses != null) {
                if (addresses.size() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.store_locator_no_result_geocoding,
                            Toast.LENGTH_SHORT).show();
                } else if (addresses.size() == 1) {
                    showStoresForGeocoding(addresses.get(0));
                } else if (addresses.size() > 0) {
                    // Propose the addresses to the user
                    showDialogMultipleAddress(addresses);
                }
            }
        }
    }

    /**
     * Either open or close the footer drawer depending on its visibility
     */
    public void toggleDrawer() {
        // The drawer button is visible only while the footer is closed.
        if (mLltFooter.getVisibility() == View.VISIBLE) {
            mLltFooter.setVisibility(View.GONE);
            btnOpenDrawer.setVisibility(View.VISIBLE);
        } else {
            mLltFooter.setVisibility(View.VISIBLE);
            btnOpenDrawer.setVisibility(View.GONE);
        }
    }

    /**
     * Update the counters on the filter buttons
     */
    private void refreshFilterButton() {
        // Update store filter counter

        String filterString = getString(R.string.store_locator_filter);
        StringBuilder sb = new StringBuilder(filterString);

        int nbFilters = 0;

        int nServices = storeLocatorContext.getNumberFilterServicesActivated();
        int nBrands = storeLocatorContext.getNumberFilterBrand();
        // Example: 2 services and 1 brand give " (3)" after the label; 7 services and 5 brands
        // give " (9+)".
        nbFilters = nServices + nBrands;

        if (nbFilters >= 1 && nbFilters <= 9) {
            sb.append(" (" + nbFilters + ")");
        } else if (nbFilters > 9) {
            sb.append(" (9+)");
        }

        Spannable buttonLabel = new SpannableString(sb.toString());

        // The label text is coloured green; the counter, starting one character after the label so
        // the space is skipped, is coloured orange.
        buttonLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.casino_green)), 0,
                filterString.length(), 33);

        // store counter in casino_orange
        if (nbFilters > 0) {
            buttonLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.casino_orange)),
                    filterString.length() + 1, sb.length(), 33);
        }

        // In " (9+)", the plus sign sits three characters after the end of the label, so only it
        // is raised.
        if (nbFilters > 9) {
            buttonLabel.setSpan(new SuperscriptSpan(), filterString.length() + 3, filterString.length() + 4, 33);
        }

        ImageSpan is = new ImageSpan(getApplicationContext(), R.drawable.picto_filtre, ImageSpan.ALIGN_BASELINE);
        // The label's first character is drawn as the filter picto instead of its own glyph.
        buttonLabel.setSpan(is, 0, 1, 33);

        btnFilters.setText(buttonLabel);

        // Update brand filter counter
        if (nBrands > 0) {
            tvBadgeBrand.setText(String.valueOf(nBrands));
            tvBadgeBrand.setVisibility(View.VISIBLE);
        } else {
            tvBadgeBrand.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // Routes clicks by comparing the view with each stored button; the drawer button and the
        // filter button both toggle the drawer.
        if (v == btnSwitchView) {
            swapFragments();
        } else if (v == btnOpenDrawer || v == btnFilters) {
            toggleDrawer();
        } else if (v == btnLoc) {
            CapptainAgent.getInstance(this).sendEvent("lookaround_store", null);
            fragmentMap.eraseMarkerForAddress();
            // With a fix, the fragment handles the locate action; stores are fetched here only if
            // fetching was still off, and later camera moves then fetch on their own.
            if (mCurrentLocation != null) {
                fragmentMap.onClickLocation();
                if (!activateShowStores) {
                    getStoresWithinMapBounds();
                }
                activateShowStores = true;
            } else {
                checkIfWifiMobileLocationIsEnable();
            }
        } else if (v == btnMyFavorite) {
            CapptainAgent.getInstance(this).sendEvent("click_favorite_store", null);
            // A stored favourite opens its detail; otherwise a dialog explains how to set one.
            if (!StringUtils.isNullOrEmpty(PreferenceHelper.getFavoriteStoreID())) {
                showStoreDetail(PreferenceHelper.getFavoriteStoreID());
            } else {
                int title = R.string.store_locator_title_popup_no_store_yet_in_favoris;
                int message = R.string.store_locator_title_popup_no_store_yet_in_favoris_explain_to_select_store;
                AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.store_locator_title_popup_agree, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    dialog.cancel();
                                }
                            }
                        }).create();
                alertDialog.show();
            }
        } else if (v == btnFilterByBrand)
        {
            showDialogFilter(v);
        }

    }

    /**
     * Shows the filter popup and update displayed values depending on what the
     * user validates
     * 
     * @param v view clicked (either brand filter or services filter)
     */
    private void showDialogFilter(final View v) {

        // Fetching is enabled as soon as the dialog opens, so the camera listener also acts after
        // this point.
        activateShowStores = true;
        String activityName = "filter_store_services";
        SimpleTextWithImageAdapter adapter = null;

        // filterTemp is a working copy the dialog edits; filter is the live context array that OK
        // writes into.
        final boolean[] filterTemp = getSelectedBrand();
        final boolean[] filter = storeLocatorContext.getSelectedFilterByBrand();
        if (v == btnFilterByBrand) {
            activityName = "filter_store_type";
            setStoreFilterLabels();
            adapter = new SimpleTextWithImageAdapter(BaseCasinoMapActivity.this,
                    android.R.layout.simple_list_item_multiple_choice, mFilterStoreLabels, mFilterStoreLogos,
                    getResources().getDimensionPixelSize(R.dimen.magasin_img_width),
                    getResources().getDimensionPixelSize(R.dimen.magasin_img_height));
        }

        CapptainAgent.getInstance(this).sendEvent(activityName, null);

        final AlertDialog dialog = new AlertDialog.Builder(BaseCasinoMapActivity.this)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK copies each changed entry from the working copy to the live array,
                        // counts the active ones, and marks the context changed so
                        // getStoresWithinMapBounds queries even within the same bounds.
                        boolean flag = false;
                        int nFilter = filter.length;
                        // count services activated
                        int nFilterActivated = 0;
                        for (int i = 0; i < nFilter; i++) {
                            if (filter[i] != filterTemp[i]) {
                                flag = true;
                                filter[i] = filterTemp[i];
                            }
                            if (filter[i]) {
                                nFilterActivated++;
                            }
                        }
                        if (flag) {
                            storeLocatorContext.contextChanged = true;
                        }
                        // The brand count feeds the badge and the filter button label rebuilt just
                        // after.
                        if (v == btnFilterByBrand) {
                            storeLocatorContext.setNumberFilterBrand(nFilterActivated);
                        }

                        if (v != btnFilterByBrand) {
                            Button btn = (Button) v;
                            String brand = getString(R.string.store_locator_dialog_btn_brand);
                            btn.setText(brand + " (" + nFilterActivated + ")");
                        }
                        dialog.dismiss();
                        refreshFilterButton();
                        // Fetches at once with the new filters rather than waiting for a camera
                        // move.
                        getStoresWithinMapBounds();
                    }
                }).create();

        // Layout inflated is created like a popup
        View viewAdditionalButtons = getLayoutInflater().inflate(R.layout.filter_selectors_view_store_locator, null);
        final ListView list = (ListView) viewAdditionalButtons.findViewById(R.id.store_filter_list);
        Button selectAllButton = (Button) viewAdditionalButtons.findViewById(R.id.store_filter_selectall);
        Button deselectAllButton = (Button) viewAdditionalButtons.findViewById(R.id.store_filter_deselectall);

        dialog.setView(viewAdditionalButtons);

        list.setAdapter(adapter);

        selectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all checks every entry and re-enables OK, which deselect-all may have
                // disabled.
                int n = filterTemp.length;
                for (int i = 0; i < n; i++) {
                    filterTemp[i] = true;
                    list.setItemChecked(i, true);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
        deselectAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int n = filterTemp.length;
                for (int i = 0; i < n; i++) {
                    filterTemp[i] = false;
                    list.setItemChecked(i, false);
                }

                // For the brand filter, OK is disabled once nothing is selected, so at least one
                // brand stays active.
                if (v == btnFilterByBrand) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        // Multiple choice is set before checking items; the checks mirror the working copy so the
        // list opens showing the current filter.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        int n = filterTemp.length;
        for (int i = 0; i < n; i++) {
            if (filterTemp[i]) {
                list.setItemChecked(i, true);
            }
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each tap flips the working copy at that position, keeping it in step with the
                // list's own checked state.
                filterTemp[position] = !filterTemp[position];
                // For the brand filter the OK button follows whether at least one item is checked.
                if (v == btnFilterByBrand) {
                    boolean hasOneFilter = false;
                    for (boolean checked : filterTemp) {
                        if (checked) {
                            hasOneFilter = true;
                            break;
                        }
                    }
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(hasOneFilter);
                }
            }
        });

        dialog.show();
    }

    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    public void setCurrentLocation(Location mCurrentLocation) {
        this.mCurrentLocation = mCurrentLocation;
    }

    /**
     * Lazily creates and keeps a French-locale Geocoder.
     */
    public Geocoder getmGeoCoder() {
        if (mGeoCoder == null) {
            mGeoCoder = new Geocoder(this, Locale.FRANCE);
        }
        return mGeoCoder;
    }

    /**
     * Numbered département names; each entry starts with a two-digit number and a space, which the
     * popup strips before geocoding.
     */
    private static String[] DEPARTMENT = new String[] { "01 Ain", "02 Aisne", "03 Allier", "04 Alpes-de-Haute-Provence",
            "05 Hautes-Alpes", "06 Alpes-Maritimes", "07 Ardèche", "08 Ardennes", "09 Ariège", "10 Aube", "11 Aude",
            "12 Aveyron", "13 Bouches-du-Rhône", "14 Calvados", "15 Cantal", "16 Charente", "17 Charente-Maritime",
            "18 Cher", "19 Corrèze", "20 Corse", "21 Côte-d'Or", "22 Côtes-d'Armor", "23 Creuse", "24 Dordogne",
            "25 Doubs", "26 Drôme", "27 Eure", "28 Eure-et-Loir", "29 Finistère", "30 Gard", "31 Haute-Garonne",
            "32 Gers", "33 Gironde", "34 Hérault", "35 Ille-et-Vilaine", "36 Indre", "37 Indre-et-Loire", "38 Isère",
            "39 Jura", "40 Landes", "41 Loir-et-Cher", "42 Loire", "43 Haute-Loire", "44 Loire-Atlantique", "45 Loiret",
            "46 Lot", "47 Lot-et-Garonne", "48 Lozère", "49 Maine-et-Loire", "50 Manche", "51 Marne", "52 Haute-Marne",
            "53 Mayenne", "54 Meurthe-et-Moselle", "55 Meuse", "56 Morbihan", "57 Moselle", "58 Nièvre", "59 Nord",
            "60 Oise", "61 Orne", "62 Pas-de-Calais", "63 Puy-de-Dôme", "64 Pyrénées-Atlantiques", "65 Hautes-Pyrénées",
            "66 Pyrénées-Orientales", "67 Bas-Rhin", "68 Haut-Rhin", "69 Rhône", "70 Haute-Saône", "71 Saône-et-Loire",
            "72 Sarthe", "73 Savoie", "74 Haute-Savoie", "75 Paris", "76 Seine-Maritime", "77 Seine-et-Marne",
            "78 Yvelines", "79 Deux-Sèvres", "80 Somme", "81 Tarn", "82 Tarn-et-Garonne", "83 Var", "84 Vaucluse",
            "85 Vendée", "86 Vienne", "87 Haute-Vienne", "88 Vosges", "89 Yonne", "90 Territoire de Belfort",
            "91 Essonne", "92 Hauts-de-Seine", "93 Seine-Saint-Denis", "94 Val-de-Marne", "95 Val-d'Oise"

    };

    private void showPopupDepartment() {
        // The popup appears only while fetching is off and no mCommerce shipping choice holds it
        // back.
        if (!activateShowStores && !holdPopupDepartment) { // The popup is held
                                                           // back while the
                                                           // mCommerce shipping
                                                           // choice is shown
            final Dialog dialog = new Dialog(BaseCasinoMapActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.dialog_store_locator_find_store);
            final Button btnDepartment = (Button) dialog.findViewById(R.id.store_locator_dialog_btn_department);
            Button btnBrand = (Button) dialog.findViewById(R.id.store_locator_dialog_btn_brand);
            Button btnValidate = (Button) dialog.findViewById(R.id.store_locator_dialog_btn_validate);
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.store_locator_dialog_imb_close);

            View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validate, close and cancel all end the same way: a chosen département is
                    // geocoded by name, otherwise fetching is enabled and stores are loaded for
                    // the current map view.
                    if (v == btnValidate) {
                        dialog.dismiss();
                        if (btnDepartment.getTag() != null) {
                            // The button's tag holds the chosen index; for example index 74 is "75
                            // Paris", and substring(3) sends "Paris" to the geocoder.
                            String department = DEPARTMENT[(Integer) btnDepartment.getTag()];
                            geocoding(department.substring(3));
                        } else {
                            activateShowStores = true;
                            getStoresWithinMapBounds();
                        }

                    } else if (v == btnBrand) {

                        showFilterBrandSingleSelection(btnBrand);

                    } else if (v == btnDepartment) {
                        // Reopening the list pre-selects the last choice, or the first département
                        // when none was made.
                        int iDefault = 0;
                        if (btnDepartment.getTag() != null) {
                            iDefault = (Integer) btnDepartment.getTag();
                        }
                        AlertDialog departmentDialog = new AlertDialog.Builder(BaseCasinoMapActivity.this)
                                .setSingleChoiceItems(DEPARTMENT, iDefault, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Choosing a département shows it on the button and stores
                                        // its index as the tag the handlers above read.
                                        btnDepartment.setText(DEPARTMENT[which]);
                                        btnDepartment.setTag(which);
                                        dialog.dismiss();

                                    }
                                }).create();
                        departmentDialog.show();
                    } else if (v == btnClose) {
                        dialog.dismiss();
                        if (btnDepartment.getTag() != null) {
                            String department = DEPARTMENT[(Integer) btnDepartment.getTag()];
                            geocoding(department.substring(3));
                        } else {
                            activateShowStores = true;
                            getStoresWithinMapBounds();
                        }
                    }
                }
            };
            // Back or a tap outside the dialog acts like validate, so the map always gets a
            // location to show.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (btnDepartment.getTag() != null) {
                        String department = DEPARTMENT[(Integer) btnDepartment.getTag()];
                        geocoding(department.substring(3));
                    } else {
                        activateShowStores = true;
                        getStoresWithinMapBounds();
                    }
                }
            });
            btnDepartment.setOnClickListener(dialogOnClickListener);
            btnBrand.setOnClickListener(dialogOnClickListener);
            btnValidate.setOnClickListener(dialogOnClickListener);
            btnClose.setOnClickListener(dialogOnClickListener);

            dialog.show();
        }
    }

    /**
     * Shows the list of the available brands, allowing a single one to be
     * selected
     * 
     * @param btnBrand
     */
    private void showFilterBrandSingleSelection(final Button btnBrand) {
        // Changes the live brand filter directly, leaving exactly one brand selected.
        final boolean[] filter = storeLocatorContext.getSelectedFilterByBrand();
        setStoreFilterLabels();
        SimpleTextWithImageAdapter adapter = new SimpleTextWithImageAdapter(BaseCasinoMapActivity.this,
                android.R.layout.simple_list_item_single_choice, mFilterStoreLabels, mFilterStoreLogos,
                getResources().getDimensionPixelSize(R.dimen.magasin_img_width),
                getResources().getDimensionPixelSize(R.dimen.magasin_img_height));
        int iDefault = 0;
        AlertDialog dialog = new AlertDialog.Builder(BaseCasinoMapActivity.this).setSingleChoiceItems(adapter, iDefault,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        int n = filter.length;

                        for (int i = 0; i < n; i++) {
                            // Example: choosing position 2 of five brands leaves only the third
                            // one true.
                            filter[i] = (i == which);
                        }
                        int brandNameResId;
                        // The name comes from the same brand list setStoreFilterLabels used, so
                        // the position matches the label the user tapped.
                        if (storeLocatorContext.isSelectedMCommerce()) {
                            brandNameResId = Brand.brandsMCommerce.get(which).resIDname;
                        } else {
                            brandNameResId = Brand.brands.get(which).resIDname;
                        }
                        btnBrand.setText(brandNameResId);

                        // The brand count is set to 1 to match the single selection, so the badge
                        // and the filter button show it.
                        storeLocatorContext.setNumberFilterBrand(1);

                        refreshFilterButton();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Show the drive stores information popup
     */
    private void showPopupDrive() {
        // Web URLs in the text become links; the movement method is set after show, because the
        // message view only exists once the dialog is shown.
        final SpannableString s = new SpannableString(getText(R.string.store_locator_drive_dialog_text));
        Linkify.addLinks(s, Linkify.WEB_URLS);

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.store_locator_drive_dialog_title)
                .setMessage(s)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Either closing path releases the hold and offers the département popup.
                        holdPopupDepartment = false;
                        showPopupDepartment();
                    }
                }).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        holdPopupDepartment = false;
                        showPopupDepartment();
                    }
                }).create();
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Cannot be cancelled, so the user must pick one of the two options: the positive one opens
     * city picking for a result, the negative one goes back to picking stores on the map.
     */
    protected void showPopupShippingChoice() {

        new AlertDialog.Builder(this).setTitle(R.string.store_selection_shopping_choice_popup_title).setMessage(
                R.string.store_selection_shopping_choice_popup_message).setPositiveButton(
                R.string.store_selection_shopping_choice_popup_positive_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = LADCityPickingActivity.newIntent(BaseCasinoMapActivity.this,
                                isNewBasket);
                        startActivityForResult(intent, REQUEST_CODE_LAD_STORE);
                    }
                }).setNegativeButton(R.string.store_selection_shopping_choice_popup_negative_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Fetching is turned off and the hold released so the département popup
                        // can open, since it only shows while fetching is off.
                        activateShowStores = false;
                        holdPopupDepartment = false;
                        showPopupDepartment();
                        dialogInterface.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Starts an mCommerce basket with the saved mCommerce store and order type "DRV" or "LAD",
     * read from the shared context singleton. A waiting dialog is shown, and the request runs on
     * the spice manager, which reports the result to the listener.
     */
    protected void initBasket(ShowAlertOnErrorRequestListener<Basket> listener) {
        String typeCommande;
        if (StoreLocatorContext.getInstance().isDrv()) {
            typeCommande = "DRV";
        } else {
            typeCommande = "LAD";
        }
        BasketPost initBasket = new BasketPost(PreferenceHelper.getStoreMCommerce(), null, MCasinoApplication.getApplicationType(), typeCommande, Boolean.valueOf(true));

        MCasinoApplication.showWaitingDialog(this);
        InitBasketRequest request = new InitBasketRequest(LocalBasket.getInstance().getCodeMagasin(),
                typeCommande, true, initBasket);
        getSpiceManager().execute(request, listener);
    }

}
