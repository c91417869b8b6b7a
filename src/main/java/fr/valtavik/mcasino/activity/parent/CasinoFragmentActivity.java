/*
 * Base activity for the app's screens. It puts each subclass layout inside a navigation-drawer
 * shell with a search and scan header and an optional side basket, swaps content fragments in the
 * content frame, and routes drawer taps, deep-link intents and header actions to other activities.
 * Access to m-commerce, account and fidelity screens is gated: the wanted intent is parked in the
 * static mIntentToStart, a login or store-picking activity is started for a result, and
 * onActivityResult or the basket request listeners start the parked intent once the check passes.
 * A RoboSpice SpiceManager tied to onStart and onStop runs the basket and init-basket requests,
 * whose listeners refresh the local basket and the basket fragment. It is also the self-scan SDK
 * delegate and passes it the store code and name read from a scanned scan-express URL.
 */
package fr.valtavik.mcasino.activity.parent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvalix.itframework.utils.Log;
import com.dalvalix.itframework.utils.PreferencesUtils;
import com.dalvalix.itframework.utils.StringUtils;
import com.jalverex.casino.selfscan.framework.CartLite;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkDelegate;
import com.jalverex.casino.selfscan.framework.CasinoSelfScanFrameworkInstance;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ScanActivity;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.activity.storelocator.CasinoMapActivity;
import fr.valtavik.mcasino.activity.storelocator.LadDriveCasinoMapActivity;
import fr.valtavik.mcasino.activity.storelocator.StoreLocatorDetailActivity;
import fr.valtavik.mcasino.activity.storelocator.base.BaseCasinoMapActivity;
import fr.valtavik.mcasino.activity.user.MyAccountActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.activity.user.fid.FidelityActivity;
import fr.valtavik.mcasino.activity.user.fid.VoucherDetailActivity;
import fr.valtavik.mcasino.activity.user.fid.VouchersActivity;
import fr.valtavik.mcasino.activity.user.misc.AboutActivity;
import fr.valtavik.mcasino.adapter.MenuArrayAdapter;
import fr.valtavik.mcasino.compat.CompatHelper;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.parent.ICapptainActivity;
import fr.valtavik.mcasino.listener.OnBackPressedListener;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.model.marketing.Catalog;
import fr.valtavik.mcasino.model.product.Product;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.request.mcommerce.basket.BasketRequest;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.ui.edittext.ClearableEditText;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandler;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses steer this class through useMCommerceTheme, alwaysShowBasket, showHeader and
 * isCSHLogo. These must hold their values by the time onCreate runs, because the theme choice and
 * setContentView read them there.
 */
public class CasinoFragmentActivity extends ActionBarActivity implements ICasinoActivity, CasinoSelfScanFrameworkDelegate {
    /**
     * Drawer positions. They are indices into the menu_array titles and the values kept in
     * mSelectedItem. initDrawerMenu removes the scan express title by index 7, so the positions
     * before it stay as they are.
     */
    public static final int MENU_HOME = 0;
    public static final int MENU_MCOMMERCE = 1;
    public static final int MENU_FIDELITY = 2;
    public static final int MENU_PROSPECTUS = 3;
    public static final int MENU_STORE_LOCATOR = 4;
    public static final int MENU_MY_ACCOUNT = 5;
    public static final int MENU_MISC = 6;
	public static final int MENU_SCAN_EXPRESS = 7;

    /**
     * Extra flag set on the incoming intent when a deep link asks for the basket; this class only
     * writes it.
     */
    protected static final String INTENT_OPEN_BASKET = "openBasket";

    static final String REDIRECT_MCOMMERCE_BASKET = "basket";
    static final String REDIRECT_FIDELITY = "fidelity";
    static final String REDIRECT_LOGIN_FID = "loginFid";
    static final String REDIRECT_VOUCHERS = "vouchers";
    static final String REDIRECT_VOUCHERSLOADED = "vouchersLoaded";
    static final String REDIRECT_FAVORITE_STORE = "favoriteStore";
    static final String REDIRECT_PROSPECTUS = "catalogues";
    static final String REDIRECT_STORE_LOCATOR = "storeLocator";
    static final String REDIRECT_MCOMMERCE = "mCommerce";
    static final String REDIRECT_LOGIN_ACCOUNT = "loginMC";

    /**
     * Per-activity helper that gets every lifecycle callback forwarded below and backs
     * getCasinoActivityContext. It is built with this during field initialisation, before onCreate
     * runs.
     */
    private CasinoActivityContext m_casinoCtx = new CasinoActivityContext(this);

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Static, so the highlighted drawer position is shared by all instances and carries over when
     * one activity starts another. -1 means nothing is selected yet, and in that case onCreate
     * opens the home item.
     */
    private static int mSelectedItem = -1;

    /**
     * Fragment in content_frame as last set by setFragment or re-read in onBackPressed.
     * addFragment leaves it unchanged.
     */
    protected Fragment mFragment;

    /**
     * Side basket fragment, null when the inflated shell has no main_basket fragment.
     */
    private BasketFragment mBasketFragment;

    private RelativeLayout mRelativeLayoutBasket;

    /**
     * Content frame of the drawer shell. While it is null, setContentView knows the shell has not
     * been built yet.
     */
    private FrameLayout mFrameLayoutContent;

    private AutoCompleteTextView mEditTextSearch;
    private ImageButton mScanBtn;
    private RelativeLayout mHeader;

    protected boolean useMCommerceTheme = false;
    protected boolean alwaysShowBasket = false;

    /**
     * Intent parked while a login, opt-in or store choice is pending. It is static, so it outlives
     * the activity that set it. It is cleared once started, or when MCC login (request 1001) is
     * cancelled.
     */
    private static Intent mIntentToStart;

    /**
     * Opt-in dialog returned by the application's displayOptinsMCC. showScanResult writes a
     * scanned fidelity number into its field.
     */
    private Dialog mDialogLastStep;

    protected boolean showHeader = false;

    protected boolean isCSHLogo = false;

    /**
     * Wallpaper tile decoded once and shared by all activities through getBackgroundTile.
     */
    private static BitmapDrawable mBackgroundTile;

    /**
     * Started in onStart and asked to stop in onStop; every basket request in this class runs
     * through it.
     */
    private SpiceManager spiceManager = new SpiceManager(CasinoSpiceService.class);

    /**
     * Count of init-basket failures, shared by all instances. InitBasketRequestListener resets it
     * and clears the m-commerce store on the third failure.
     */
    private static int INITBASKET_RETRY_ATTEMPT = 0;

	/**
	 * Set by startScanExpress so that onResume closes the waiting dialog when the user comes back
	 * from the SDK screen.
	 */
	private boolean isScanExpressOpen = false;
	/**
	 * Last scanned scan-express URL. It is static so noActiveSession can read its query after the
	 * SDK calls back.
	 */
	private static String mUrlScanExpress = null;

    @Override
    public void setContentView(int layoutResID) {
        // The first call builds the drawer shell, shows it and ignores the layout's own content.
        // Later calls inflate the given layout into content_frame. onCreate makes the first call,
        // so a subclass that calls setContentView after super.onCreate gets its layout placed
        // inside the shell.
        if (mFrameLayoutContent == null) {
            // The m-commerce shell, which has a basket pane, is used only when the subclass always
            // shows the basket and the tablet_layout_land resource flag is true.
            if (alwaysShowBasket && getResources().getBoolean(R.bool.tablet_layout_land)) {
                mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_main_mcommerce, null); // drawer
                // layout
            } else {
                mDrawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_main, null); // drawer layout
            }
            mFrameLayoutContent = (FrameLayout) mDrawerLayout.findViewById(R.id.content_frame);
            mHeader = (RelativeLayout) mDrawerLayout.findViewById(R.id.main_header_include);

            // Header
            if(!ToolBox.isTabletLandscape(this)) {
            	// Outside tablet landscape the search field is the one in the inflated header. In
            	// tablet landscape, onCreate wires the field in the action bar custom view
            	// instead.
            	mEditTextSearch = (AutoCompleteTextView) mHeader.findViewById(R.id.main_header_et_search);
            	addSearchFunctionality(mEditTextSearch);
            }

            mRelativeLayoutBasket = (RelativeLayout) mDrawerLayout.findViewById(R.id.main_basket_rl_container);
            mBasketFragment = (BasketFragment) getSupportFragmentManager().findFragmentById(R.id.main_basket);
            // The basket pane is hidden unless alwaysShowBasket is set. Its fragment gets a white
            // background whenever both views exist.
            if (mRelativeLayoutBasket != null && mBasketFragment != null) {
                if (!alwaysShowBasket) {
                    mRelativeLayoutBasket.setVisibility(View.GONE);
                }
                mBasketFragment.setBackgroundToWhite();
            }
            if (mHeader != null) {
                // Each scan button, in the header or in the action bar, uses the same
                // launchMoodStock handler.
                mScanBtn = (ImageButton) mHeader.findViewById(R.id.main_header_ib_scan);
                mScanBtn.setOnClickListener(launchMoodStock);
            }

            // Runs before the shell is shown, so a subclass without showHeader never shows the
            // header.
            hideHeaderSearch();
            super.setContentView(mDrawerLayout);
        } else {
            getLayoutInflater().inflate(layoutResID, mFrameLayoutContent, true);
        }
        // Runs on every call, so the tiled wallpaper is applied to the content frame again each
        // time a layout is added.
        ToolBox.setBackground(mFrameLayoutContent, getBackgroundTile(this));
    }

    public void hideHeaderSearch() {
        // Hides the header when the subclass does not use it or the basket fragment is current;
        // otherwise visibility is left as it is.
        if ((!showHeader || mFragment instanceof BasketFragment) && mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    public void showHeaderSearch() {
        // Only subclasses with showHeader get the header back.
        if (showHeader && mHeader != null) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    public void hideActionBar() {
        // Needs mDrawerList from initDrawerMenu. The drawer list's layout gravity becomes CENTER
        // and the header is hidden as well; showActionBar undoes both.
        getSupportActionBar().hide();
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.gravity = Gravity.CENTER;
        mDrawerList.setLayoutParams(params);

        if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InlinedApi")
    public void showActionBar() {
        // Restores START gravity on the drawer list. The header returns only if showHeader allows
        // it.
        getSupportActionBar().show();
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) mDrawerList.getLayoutParams();
        params.gravity = Gravity.START;
        mDrawerList.setLayoutParams(params);

        showHeaderSearch();
    }

    public Fragment getCurrentFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        // Convenience overloads that use the tag "fragment" and a normal commit.
        setFragment(fragment, "fragment", false, false);
    }

    public void setFragment(Fragment fragment, boolean addToBackStack) {
        setFragment(fragment, "fragment", addToBackStack, false);
    }

    public void setFragment(Fragment fragment, String tag, boolean addToBackStack) {
        setFragment(fragment, tag, addToBackStack, false);
    }

    /**
     * Replaces the current fragment with the given fragment.
     * 
     * @param fragment
     *            the fragment to replace the current one
     */
    public void setFragment(Fragment fragment, String tag, boolean addToBackStack, boolean allowStateLoss) {

        // The activity's launch extras are merged into the fragment's arguments, and keys with the
        // same name take the intent's value. When the fragment already has arguments, the extras
        // are copied into that bundle rather than replacing it.
        if (getIntent().getExtras() != null) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(getIntent().getExtras());
            } else {
                fragment.setArguments(getIntent().getExtras());
            }
        }
        // mFragment is updated before the commit, which runs later, so callers see the new
        // fragment at once.
        mFragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace removes every fragment in content_frame, including those stacked there by
        // addFragment.
        fragmentTransaction.replace(R.id.content_frame, fragment, tag);
        if (addToBackStack) {
            // The back-stack entry has no name. onBackPressed pops it and then reads the fragment
            // that comes back.
            fragmentTransaction.addToBackStack(null);
        }
        // commitAllowingStateLoss does not throw after the state has been saved, but the change is
        // not kept if the activity is recreated. Plain commit throws in that case.
        if (allowStateLoss) {
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            fragmentTransaction.commit();
        }
    }

    /**
     * Add this fragment to current activity
     *
     * @param fragment
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, String tag, boolean allowStateLoss) {
        // Does nothing once the activity is finishing. Unlike setFragment, it stacks the fragment
        // over the current one, passes no intent extras and leaves mFragment unchanged.
        if (!isFinishing()) {

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // An empty or null tag adds the fragment untagged. The same tag names the back-stack
            // entry.
            if (!TextUtils.isEmpty(tag))
                ft.add(R.id.content_frame, fragment, tag);
            else
                ft.add(R.id.content_frame, fragment);
            if (addToBackStack)
                ft.addToBackStack(tag);
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
            // Runs the transaction at once, so the fragment is attached when this method returns.
            fm.executePendingTransactions();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MCasinoApplication) getApplication()).forceOrientation(this);
        super.onCreate(savedInstanceState);

        // The shared context sees creation before the theme and layout are set.
        m_casinoCtx.onCreate(savedInstanceState);

        // Map screens get the indeterminate progress feature. A window feature must be requested
        // before any content is set, which is why this comes before setContentView.
        if (this instanceof BaseCasinoMapActivity) {
            supportRequestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
        }

        // The pink themes apply only when the application type is CasinoShopping and the subclass
        // asked for the m-commerce theme. The highlight variant is used when the favourite store
        // is a shopping store. Otherwise isCSHLogo picks the pink-highlight theme. setTheme must
        // come before setContentView to take effect.
        if (MCasinoApplication.getApplicationType().equals("CasinoShopping") && useMCommerceTheme) {
            if (MCasinoApplication.isStoreFavoriteCasinoShopping()) {
                setTheme(R.style.CasinoAppThemePinkHightlightPink);
            } else {
                setTheme(R.style.CasinoAppThemePink);
            }
        } else if (isCSHLogo){
            setTheme(R.style.CasinoAppThemeHightlightPink);
        } else {
            setTheme(R.style.CasinoAppTheme);
        }

        // mFrameLayoutContent is still null here, so this call only builds the shell.
        setContentView(R.layout.activity_main); // drawer layout

        // Needs mDrawerLayout from setContentView. It fills mDrawerList, which hideActionBar,
        // showActionBar, onResume and onStop use.
        initDrawerMenu();

        // Sets the logo and creates mDrawerToggle, which onPostCreate and onConfigurationChanged
        // use.
        changeActionBarLogo(false);

        if (ToolBox.isTabletLandscape(this)) {
            // In tablet landscape the header moves into the action bar as a custom view, and the
            // scan button and search field are wired from there.
            getSupportActionBar().setCustomView(R.layout.header_main);
            View mActionBarView = getSupportActionBar().getCustomView();

            mActionBarView.setVisibility(View.VISIBLE);

            mScanBtn = (ImageButton) mActionBarView.findViewById(R.id.main_header_ib_scan);
            if (mScanBtn != null) {
                mScanBtn.setOnClickListener(launchMoodStock);
            }

            mEditTextSearch = (AutoCompleteTextView) mActionBarView.findViewById(R.id.main_header_et_search);
            if (mEditTextSearch != null) {
                addSearchFunctionality(mEditTextSearch);
            }

            // The mask is the flag itself, so only DISPLAY_SHOW_CUSTOM changes and the other
            // display options stay as they were.
            getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        if (MCasinoApplication.isMCC() && this instanceof MCommerceActivity) {
            // Hides the scan button on the m-commerce screen in MCC mode. mScanBtn is the button
            // wired last, from the header or the action bar.
            mScanBtn.setVisibility(View.GONE);
        }

        // Home acts as the drawer switch; onOptionsItemSelected opens or closes the drawer on
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        Drawable d = getResources().getDrawable(R.drawable.background_actionbar);
        getSupportActionBar().setBackgroundDrawable(d);

        // From Honeycomb on, the home icon can be found by android.R.id.home. When the lookup
        // returns null, nothing changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Remove the vertical margins of the home icon
            ImageView icon = (ImageView) findViewById(android.R.id.home);
            if (icon != null) {
                FrameLayout.LayoutParams iconLp = (FrameLayout.LayoutParams) icon.getLayoutParams();
                iconLp.bottomMargin = 0;
                iconLp.topMargin = 0;
                icon.setLayoutParams(iconLp);
            }
        }

        // Marks the drawer item that matches this activity's class. Other classes keep the
        // selection left by the previous activity.
        setMenuSelectedItemByActivity();

        // Only a first launch from a class with no matching item opens the home item, which starts
        // HomeScreenActivity.
        if (getmSelectedItem() == -1) {
            selectItem(0);
        }

        // A launch URL with the deep-link prefix switches the application type to CasinoShopping
        // before the redirect runs.
        String urlFromOutside = getIntent().getStringExtra("urlFromOutside");
        if (ToolBox.isNotNullOrEmpty(urlFromOutside) && urlFromOutside.startsWith("mcasino://www.deeplink.example/1/")) {
            MCasinoApplication.setApplicationType("CasinoShopping");
        }

        // Routes the launch intent's deep link; onNewIntent does the same for later intents.
        redirectWithIntent(getIntent());
    }

    private MenuArrayAdapter initDrawerMenu() {
        // Rebuilds the titles and adapter on each call. startScanExpress and the session callbacks
        // call it again so the scan express item appears or disappears after its preference
        // changes.
        LinkedList<String> list = new LinkedList<>();
        String[] mMenuTitles = getResources().getStringArray(R.array.menu_array);
        Collections.addAll(list, mMenuTitles);
        boolean removeQRCode = false, removeScanExpress = false;
        // The preference defaults to false, and in tablet landscape the item is hidden whatever it
        // says. list.remove with an int argument removes by index, so the entry at position
        // MENU_SCAN_EXPRESS is dropped, not a matching string.
        Boolean showScanExpress = PreferencesUtils.getBooleanValueFromPreferences("showScanExpressInMenu", false);
        if(!showScanExpress || ToolBox.isTabletLandscape(this)){
        	list.remove(MENU_SCAN_EXPRESS);
        	removeScanExpress = true;
        }
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // The adapter gets a DrawerItemClickListener and is also registered as the list's item
        // click listener.
        MenuArrayAdapter adapter = new MenuArrayAdapter(this, R.layout.drawer_list_item, list, removeQRCode, removeScanExpress, new DrawerItemClickListener());
        mDrawerList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        mDrawerList.setOnItemClickListener(adapter);

        // Highlights the static selection, which carries over across activities.
        if (getmSelectedItem() != -1) {
            adapter.setSelectedPosition(getmSelectedItem());
        }
        return adapter;
    }

    /**
     * Chooses the shopping or default logo with its matching drawer icon, then builds a new
     * toggle. refreshActionBarLogo passes refresh true when the logo changes on an activity that
     * is already showing.
     */
    protected void changeActionBarLogo(boolean refresh) {
        int headerMenuPictoResID = R.drawable.picto_header_menu;
        if (isCSHLogo) {
            getSupportActionBar().setLogo(R.drawable.logo_casino_shopping);
            headerMenuPictoResID = R.drawable.picto_header_menu_casino_shopping;
        } else {
            getSupportActionBar().setLogo(R.drawable.logo_casino);
        }

        initDrawerToggle(headerMenuPictoResID, refresh);
    }

    private void initDrawerToggle(int headerMenuPictoResID, boolean refresh) {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        headerMenuPictoResID, /* nav drawer icon to replace 'Up' caret */
        R.string.drawer_open, /* "open drawer" description */
        R.string.drawer_close /* "close drawer" description */
        ) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // On close, the analytics "Menu" activity ends, and a fragment that reports its
                // own screen starts reporting again.
                supportInvalidateOptionsMenu(); // creates call to
                                         // onPrepareOptionsMenu()
                CapptainAgent.getInstance(CasinoFragmentActivity.this).endActivity();
                if (mFragment instanceof ICapptainActivity) {
                    ((ICapptainActivity) mFragment).startCapptainActivity();
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Opening does the reverse of closing: the fragment's analytics screen ends, the
                // keyboard is hidden and "Menu" becomes the analytics activity.
                supportInvalidateOptionsMenu(); // creates call to
                                         // onPrepareOptionsMenu()
                if (mFragment instanceof ICapptainActivity) {
                    ((ICapptainActivity) mFragment).endCapptainActivity();
                }
                hideKeyboard();
                CapptainAgent.getInstance(CasinoFragmentActivity.this).startActivity(CasinoFragmentActivity.this, "Menu", null);
            }
        };
        // Each new toggle replaces the previous one as drawer listener, so the old one stops
        // getting events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        if (refresh) {
            // Turning the indicator off and on again makes the toggle show the new icon without
            // waiting for syncState.
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            // Drawer taps pass sendEvent true, so only real taps send the menu analytics event.
            selectItem(position, true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the new intent is routed. getIntent still returns the launch intent, and
        // setFragment keeps reading its extras.
        redirectWithIntent(intent);
    }

    protected void redirectWithIntent(Intent intent) {
        if(intent.getDataString() != null) {
            String redirect = intent.getDataString().substring("mcasino://".length());
            Intent resultIntent = null;
            if (ToolBox.isNotNullOrEmpty(redirect)) {
                // The default target is 2, MENU_FIDELITY. Paths that match nothing, such as
                // fidelity or loginFid, open the fidelity screen.
                int currentSelected = 2;

                if (redirect.contains(REDIRECT_VOUCHERS)) {
                    boolean showMyVouchers = false;
                    if (redirect.equalsIgnoreCase(REDIRECT_VOUCHERSLOADED)) {
                        showMyVouchers = true;
                    }
                    String[] strSplit = redirect.split("/");
                    // redirect : vouchers or vouchers/brand
                    String brandName = null;
                    if (strSplit != null && strSplit.length > 1) {
                        brandName = strSplit[1];
                    }
                    goToVouchersList(showMyVouchers, brandName);
                } else if (redirect.equalsIgnoreCase(REDIRECT_MCOMMERCE_BASKET)) {
                    // Marks the incoming intent itself; nothing is started for the basket here.
                    intent.putExtra(INTENT_OPEN_BASKET, true);
                } else if (redirect.equalsIgnoreCase(REDIRECT_FAVORITE_STORE)) {
                    // Opens the favourite store's details, passing its ID as the _Id extra.
                    resultIntent = new Intent(this, StoreLocatorDetailActivity.class);
                    resultIntent.putExtra("_Id", PreferenceHelper.getFavoriteStoreID());
                } else if (redirect.contains(REDIRECT_PROSPECTUS)) {
                	// Example: "catalogues/42" splits into catalogues and 42 and passes 42 as
                	// TAG_CATALOG_ID. A plain "catalogues" opens the catalogue menu without it.
                	String[] strSplit = redirect.split("/");
                    // redirect : catalogues or catalogues/catalogId
                    String catalogId = null;
                    if(strSplit != null && strSplit.length > 1) {
                    	catalogId = strSplit[1];
                    }
                    resultIntent = new Intent(getApplicationContext(), ProspectusMenuActivity.class);
                    if(!StringUtils.isNullOrEmpty(catalogId)) {
                        resultIntent.putExtra("TAG_CATALOG_ID", catalogId);
                    }
                }

                else {
                    // For the remaining paths a drawer item is chosen, and selectItem starts its
                    // activity through the usual login or store checks.
                    if (redirect.equalsIgnoreCase(REDIRECT_LOGIN_ACCOUNT)) {
                        currentSelected = MENU_MY_ACCOUNT; // Account
                    } else if (redirect.equalsIgnoreCase(REDIRECT_STORE_LOCATOR)) {
                        currentSelected = MENU_STORE_LOCATOR; // Store locator
                    } else if (redirect.equalsIgnoreCase(REDIRECT_MCOMMERCE)) {
                        currentSelected = MENU_MCOMMERCE; // m-commerce
                    }
                    selectItem(currentSelected);
                }
                // specific redirection
                if (resultIntent != null) {
                    // Started after the branch, so voucher and basket redirects, which leave
                    // resultIntent null, start nothing here.
                    startActivity(resultIntent);
                }

                // we finish the current activity if we don't come from the laucher
                if (!isTaskRoot()) {
                    // Runs for every non-empty redirect, including the branches that start nothing
                    // themselves.
                    finish();
                }
            }
        }
    }

    /*
     * Remove keyboard
     */
    protected void hideKeyboard() {
        // Uses the focused view's window token. With no focused view, the input method manager is
        // not called.
        View focusedView = getCurrentFocus();
        if (focusedView != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow((null == focusedView ? null : focusedView.getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Depending on Activity Class, change selected item from drawer.
     */
    private void setMenuSelectedItemByActivity() {
        // The first matching instanceof wins, so HomeScreenActivity gets MENU_HOME even if it also
        // extends a class tested further down.
        if (this instanceof HomeScreenActivity) {
            setmSelectedItem(MENU_HOME);
        } else if (this instanceof FidelityActivity) {
            setmSelectedItem(MENU_FIDELITY);
        } else if (this instanceof ProspectusMenuActivity || this instanceof ProspectusActivity) {
            setmSelectedItem(MENU_PROSPECTUS);
        } else if (this instanceof BaseCasinoMapActivity) {
            setmSelectedItem(MENU_STORE_LOCATOR);
        } else if (this instanceof MyAccountActivity) {
            setmSelectedItem(MENU_MY_ACCOUNT);
        } else if (this instanceof MCommerceActivity) {
            setmSelectedItem(MENU_MCOMMERCE);
        } else if (this instanceof AboutActivity) {
            setmSelectedItem(MENU_MISC);
        }
    }

    /** Opens the screen of the given drawer menu position */
    private void selectItem(int position) {

        // Programmatic selections send no analytics event.
        selectItem(position, false);
    }

    private void selectItem(int position, boolean sendEvent) {
        // if default item is clicked, pop back stack
        String event = null;
        // Choosing the item already selected, with an empty back stack, starts nothing. Only the
        // voucher detail and catalogue menu screens treat it as a back press.
        if (getmSelectedItem() == position && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (this instanceof VoucherDetailActivity || this instanceof ProspectusMenuActivity) {
                onBackPressed();
            }
        } else {
            Intent intent = null;
            switch (position) {
                case MENU_HOME:
                    event = "click_menu_home";
                    intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                    // CLEAR_TOP brings an existing home activity forward and closes the activities
                    // above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                case MENU_MCOMMERCE:
                    event = "click_menu_mcommerce";
                    intent = new Intent(getApplicationContext(), MCommerceActivity.class);
                    // The m-commerce, fidelity and account items go through their gates, which may
                    // park the intent and open a login or store picker first.
                    startActivityWithMCommerce(intent);
                    break;
                case MENU_FIDELITY:
                    event = "click_menu_fidelity";
                    intent = new Intent(getApplicationContext(), FidelityActivity.class);
                    startActivityWithLoginSmiles(intent);
                    break;
                case MENU_PROSPECTUS:
                    event = "click_menu_catalog";
                    intent = new Intent(getApplicationContext(), ProspectusMenuActivity.class);
                    startActivity(intent);
                    break;
                case MENU_STORE_LOCATOR:
                    event = "click_menu_storelocator";
                    intent = new Intent(getApplicationContext(), CasinoMapActivity.class);
                    startActivity(intent);
                    break;
                case MENU_MY_ACCOUNT:
                    event = "click_menu_account";
                    intent = new Intent(getApplicationContext(), MyAccountActivity.class);
                    startActivityWithLoginMCC(intent);
                    break;
                case MENU_MISC:
                    event = "click_menu_parameters";
                    intent = new Intent(getApplicationContext(), AboutActivity.class);
                    startActivity(intent);
					break;
				case MENU_SCAN_EXPRESS:
					event = "click_menu_scan_express";
					// Passing null keeps the URL saved from the last scan-express scan.
					startScanExpress(null);
                default:
                    break;
            }
            // Only drawer taps send the event, never programmatic selections.
            if (event != null && sendEvent) {
                CapptainAgent.getInstance(this).sendEvent(event, null);
            }
            // Set even when a gate deferred the start, so the drawer highlights the item the user
            // asked for.
            setmSelectedItem(position);
        }
    }

    @Override
    public void onBackPressed() {
        // Three stages. The current fragment may consume the press. With an empty back stack,
        // leaving the app from a lone non-home screen opens home instead. Otherwise the top
        // fragment is removed and the back stack popped.
        FragmentManager fm = getSupportFragmentManager();

        // Reads the fragment again, because mFragment may not match the screen after addFragment
        // or a pop.
        mFragment = fm.findFragmentById(R.id.content_frame);

        if (mFragment == null) {
            super.onBackPressed();
        } else if (mFragment instanceof OnBackPressedListener && ((OnBackPressedListener) mFragment).onBackPressed()) {
            // activity stays in foreground
        } else {
            if (fm.getBackStackEntryCount() == 0) {
                // we check if the previous task belongs to this application; if not we go back to the home screen
                List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10);
                // Index 0 is this task and index 1, when returned, is the one beneath it. With no
                // task beneath, the previous task is treated as not belonging to this application.
                ActivityManager.RunningTaskInfo currentTask = taskList.get(0);
                ActivityManager.RunningTaskInfo nextTask = taskList.size() > 1 ? taskList.get(1) : null;

                // Home opens instead of leaving when this is not the home activity, the task below
                // is missing or not from this package, and this task holds one activity, or two
                // whose root is not HomeScreenActivity. Example: a deep link opens the voucher
                // list alone in a new task, numActivities is 1, so back shows home.
                if (!(this instanceof HomeScreenActivity) && (nextTask == null || nextTask.baseActivity.getPackageName().startsWith(getPackageName()) == false)
                        && (currentTask.numActivities == 1 || (currentTask.numActivities == 2 && !currentTask.baseActivity.getClassName().equalsIgnoreCase(HomeScreenActivity.class.getName())))) {
                    selectItem(MENU_HOME);
                } else {
                    super.onBackPressed();
                }
            } else {
                // The leaving fragment's hide-action-bar flag is read before it is removed.
                boolean actionBarHidden = false;
                if (mFragment instanceof CasinoFragment) {
                    actionBarHidden = ((CasinoFragment) mFragment).isHideActionBar();
                }
                // The fragment is removed, then the back stack is popped at once, so
                // findFragmentById below already sees the restored fragment.
                fm.beginTransaction().remove(mFragment).commit();
                fm.popBackStackImmediate();

                mFragment = fm.findFragmentById(R.id.content_frame);
                if (!(mFragment instanceof BasketFragment)) {
                    showHeaderSearch();
                }
                // The action bar returns unless the leaving fragment hid it and the restored
                // fragment is a CasinoFragment that hides it too. Example: leaving a hiding
                // fragment for one that shows it makes the last test true, so showActionBar runs.
                if (!(mFragment instanceof CasinoFragment) || !actionBarHidden || !((CasinoFragment) mFragment).isHideActionBar()) {
                    showActionBar();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The shared context fills the menu, and this code expects it to contain action_profile
        // and action_basket.
        m_casinoCtx.onCreateOptionsMenu(menu);

        MenuItem profileItem = menu.findItem(R.id.action_profile);

        // A stored user gets the locked-account icon.
        if (PreferenceHelper.checkUserIsStored()) {
            profileItem.setIcon(R.drawable.picto_header_compte_lock);
        }

        final MenuItem basketItem = menu.findItem(R.id.action_basket);

        // The basket item uses a custom action view, and such a view does not reach
        // onOptionsItemSelected, so its click is wired here.
        final View viewBasket = MenuItemCompat.getActionView(basketItem);
        if (viewBasket != null) {
            viewBasket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CapptainAgent.getInstance(CasinoFragmentActivity.this).sendEvent("click_header_basket", null);
                    onBasketClick();

                }
            });
        }
        return true;
    }

    public void onBasketClick() {
        // Closes the drawer, then opens the basket. Nothing happens if the basket is already
        // shown. On tablet landscape MCommerceActivity is started; otherwise a BasketFragment is
        // pushed onto the back stack.
        if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }

        if (mFragment instanceof BasketFragment) {
            // if already in basket fragment do nothing
            return;
        }
        else if (getResources().getBoolean(R.bool.tablet_layout_land)) {
            Intent intent = new Intent(getApplicationContext(), MCommerceActivity.class);
            startActivityWithMCommerce(intent);
        } else {
            // We declare a future intent to open later
            mIntentToStart = new Intent(getApplicationContext(), MCommerceActivity.class);

            // If the check fails, the parked MCommerceActivity intent is started later by
            // onActivityResult or a basket listener. If it passes, the basket fragment is shown
            // here and the parked intent is dropped.
            if (checkMCommerceSettings()) {
                mIntentToStart = null;
                CasinoFragmentActivity.this.setFragment(new BasketFragment(), BasketFragment.TAG, true);
                hideHeaderSearch();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true. Home toggles the drawer; the profile item sends an analytics event
        // and opens the account item.
        if (item.getItemId() == android.R.id.home) {
            if(mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
        } else if (item.getItemId() == R.id.action_profile) {
            CapptainAgent.getInstance(this).sendEvent("click_header_account", null);
            selectItem(MENU_MY_ACCOUNT);
        }
        return true;
    }

    public void startStoreLocatorMCC(boolean isNewBasket) {
        // The locator opens here only when the settings already pass. With no store,
        // checkMCommerceSettings has already opened it with isNewBasket false.
        if (checkMCommerceSettings()) {
            launchStoreLocatorMCommerce(isNewBasket);
        }
    }

    public void startActivityWithMCommerce(Intent intent) {
        // Each of the three start helpers parks the intent first, so a login or store flow started
        // by the check can resume it. They clear it only after starting it directly.
        mIntentToStart = intent;
        if (checkMCommerceSettings()) {
            startActivity(intent);
            mIntentToStart = null;
        }
    }

    public void startActivityWithLoginMCC(Intent intent) {
        mIntentToStart = intent;
        if (checkLoginMCC()) {
            startActivity(intent);
            mIntentToStart = null;
        }
    }

    public void startActivityWithLoginSmiles(Intent intent) {
        mIntentToStart = intent;
        if (checkLoginFid()) {
            startActivity(intent);
            mIntentToStart = null;
        }
    }

    public boolean checkLoginMCC() {
        return checkLoginMCC(null);
    }

    /**
     * True only when the user may go straight on. With no stored user, login starts (request
     * 1001). Legacy MCC always runs updateUserAndInitBasket and returns false. New MCC may ask for
     * a new login or refresh the user and basket first, and both return false. Any other
     * stored-user case returns true.
     */
    public boolean checkLoginMCC(Intent initialIntent) {
        boolean loggedIn = false;

        if (!PreferenceHelper.checkUserIsStored()) {
            Intent intent;
            intent = new Intent(getApplicationContext(), UserAuthenticationActivity.class);
            // The request code is also sent as an extra. onActivityResult treats a cancelled 1001
            // as a failed MCC login.
            intent.putExtra("requestCode", 1001);
            startActivityForResult(intent, 1001);
        } else {
            // The case of the legacy
            if (MCasinoApplication.isLegacyMCC()) {
                updateUserAndInitBasket();
            }
            else {
                // The case of the new
                if (MCasinoApplication.isMCC()) {
                    if (MCasinoApplication.getAskUserToLoginAndInitBasket()) {
                        Intent intent;
                        intent = new Intent(getApplicationContext(), UserAuthenticationActivity.class);
                        intent.putExtra("requestCode", 1001);
                        startActivityForResult(intent, 1001);
                        return loggedIn;
                    }
                    else {
                        if (MCasinoApplication.getForceUpdateUserAndInitBasket()) {
                            updateUserAndInitBasket();
                            return loggedIn;
                        }
                    }
                }
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    public void updateUserAndInitBasket() {

        // Does nothing without a stored user. A user lacking the MesCoursesCasinoSAP application
        // type gets the opt-in dialog with the parked intent. When the type is present and the
        // stored application type is not CasinoShopping, the basket is fetched. In every other
        // case nothing happens.
        if (PreferenceHelper.checkUserIsStored()) {

            if (PreferenceHelper.getUser().getApplicationTypes() == null
                    || !PreferenceHelper.getUser().getApplicationTypes().contains("MesCoursesCasinoSAP")) {
                // User has not CCS so ask if CCS
                mDialogLastStep = ((MCasinoApplication) getApplicationContext()).displayOptinsMCC(this, mIntentToStart);
            }

            else if (!PreferenceHelper.getApplicationType().equals("CasinoShopping")) {
                // User has CCS
                Activity currentActivity = this != ((MCasinoApplication) getApplicationContext()).getCurrentActivity() ? this
                        : ((MCasinoApplication) getApplicationContext()).getCurrentActivity();
                MCasinoApplication.showWaitingDialog(currentActivity, R.string.progressdialog_basket_loading);
                // The basket is requested for the stored m-commerce store and application type.
                BasketRequest r = new BasketRequest(PreferenceHelper.getStoreMCommerce(), PreferenceHelper.getApplicationType());

                class BasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {

                    @Override
                    protected Activity getActivity() {
                        // The alert base class reports errors against the activity returned here.
                        return CasinoFragmentActivity.this;
                    }

                    @Override
                    public void onRequestFailure(SpiceException e) {
                        // Only when this activity is still the current one is the dialog closed
                        // and the failure shown.
                        if (ToolBox.isCurrentActivity(getActivity())) {
                            MCasinoApplication.unShowWaitingDialog();
                            super.onRequestFailure(e);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Basket basket) {
                        MCasinoApplication.unShowWaitingDialog();
                        // Any success sets the stored application type to MesCoursesCasinoSAP
                        // before the basket is looked at.
                        PreferenceHelper.setApplicationType("MesCoursesCasinoSAP");

                        // A basket with a store ID replaces and persists the local basket and
                        // clears the forced update. A parked intent is then started, and a map
                        // screen closes. Without one, the side basket or current basket fragment
                        // is refreshed.
                        if (basket != null && basket.getStoreId() != null) {
                            LocalBasket.getInstance().resetBasket(basket);
                            LocalBasket.getInstance().saveBasketIntoSharedPreference();
                            MCasinoApplication.setForceUpdateUserAndInitBasket(false);

                            CasinoFragmentActivity activity = (CasinoFragmentActivity) getActivity();

                            if (activity != null && mIntentToStart != null) {
                                CasinoFragmentActivity.this.startActivity(mIntentToStart);
                                mIntentToStart = null;
                                if (activity instanceof BaseCasinoMapActivity) {
                                	activity.finish();
                                }
                            }
                            else if (mBasketFragment != null) {
                                mBasketFragment.updateView();
                            } else if (mFragment instanceof BasketFragment) {
                                ((BasketFragment) mFragment).updateView();
                            }
                            ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
                        } else {

                            // A basket without a store ID leads to initialisation. The channel is
                            // DRV for a drive store and LAD otherwise. The in-progress flag lets
                            // onActivityResult drop the parked intent meanwhile.
                            String channel;
                            if (StoreLocatorContext.getInstance().isDrv()) {
                                channel = "DRV";
                            } else {
                                channel = "LAD";
                            }

                            BasketPost basketPost = new BasketPost(PreferenceHelper.getStoreMCommerce(), null, MCasinoApplication.getApplicationType(), channel, true);
                            MCasinoApplication.setIsForceUpdateUserAndInitBasketInProgress(true);

                            // The store code comes from the local basket, while BasketPost uses
                            // the stored m-commerce store.
                            InitBasketRequest requestInit = new InitBasketRequest(LocalBasket.getInstance().getCodeMagasin(), channel, true, basketPost);
                            CasinoFragmentActivity.this.getSpiceManager().execute(requestInit, new InitBasketRequestListener());
                        }
                    }

                }

                // Runs on the SpiceManager that onStart starts.
                getSpiceManager().execute(r, new BasketRequestListener());
            }
        }

    }

    private boolean checkLoginFid() {
        boolean loggedIn = false;
        // Needs both a fidelity number and a password. Otherwise login starts with request code
        // 1002 and the method returns false.
        if (StringUtils.isNullOrEmpty(PreferenceHelper.getFidNumber()) || StringUtils.isNullOrEmpty(PreferenceHelper.getFidPassword())) {
            Intent intent;
            intent = new Intent(getApplicationContext(), UserAuthenticationActivity.class);
            intent.putExtra("requestCode", 1002);
            startActivityForResult(intent, 1002);
        } else {
            loggedIn = true;
        }
        return loggedIn;
    }

    protected boolean checkMCommerceSettings() {
        // Defaults to opening the store picker when no store is set.
        return checkMCommerceSettings(true);
    }

    private boolean checkMCommerceSettings(boolean launchStoreLocator) {
        boolean result = false;

        String storeID = PreferenceHelper.getStoreMCommerce();
        // Example: no store with an application type set returns false, and opens the picker when
        // asked to. No store and no application type fall to the else branch: MCC modes then
        // depend on checkLoginMCC, other modes return true. With a store, MCC modes require
        // checkLoginMCC, other modes pass.
        if (StringUtils.isNullOrEmpty(storeID) && PreferenceHelper.getApplicationType() != null) {
            if (launchStoreLocator) {
                launchStoreLocatorMCommerce(false);
            }
        } else {
            result = MCasinoApplication.isMCC() || MCasinoApplication.isLegacyMCC() ? checkLoginMCC() : true;
        }

        return result;
    }

    private void launchStoreLocatorMCommerce(boolean isNewBasket) {
        // Request code 1 marks the store picker. When it returns OK, onActivityResult resumes the
        // parked intent or opens the m-commerce item.
        Intent launchIntent = new Intent(this, LadDriveCasinoMapActivity.class);
        launchIntent.putExtra("mCommerce", true);
        launchIntent.putExtra("is_new_basket", isNewBasket);
        startActivityForResult(launchIntent, 1);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The request manager runs from here until onStop asks it to stop.
        spiceManager.start(this);
        m_casinoCtx.onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        m_casinoCtx.onResume();
        // Another activity may have changed the static selection, so it is recomputed for this
        // class and given to the adapter. notifyDataSetInvalidated redraws the list.
        setMenuSelectedItemByActivity();
        MenuArrayAdapter adapter = (MenuArrayAdapter) mDrawerList.getAdapter();
        adapter.setSelectedPosition(getmSelectedItem());
        adapter.notifyDataSetInvalidated();

		// Coming back from the scan express SDK screen closes the waiting dialog opened by
		// startScanExpress.
		if(isScanExpressOpen){
			isScanExpressOpen = false;
			MCasinoApplication.unShowWaitingDialog();
		}
    }

    @Override
    public void onStop() {
        // The drawer is closed on stop, so it is shut when the activity shows again.
        spiceManager.shouldStop();
        super.onStop();
        m_casinoCtx.onStop();
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onPause() {
        // The keyboard is hidden only where the search header is in use.
        if (showHeader && mEditTextSearch != null) {
            hideKeyboard();
        }
        super.onPause();
        m_casinoCtx.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the context, the current fragment and the side basket fragment
        // first, so they also see request codes 1, 1001, 1002 and 1006.
        super.onActivityResult(requestCode, resultCode, data);
        m_casinoCtx.onActivityResult(requestCode, resultCode, data);

        if (mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (mBasketFragment != null) {
            mBasketFragment.onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            // 1006 is the scanner request from startScan. EAN-13 results go to showScanResult and
            // return early, skipping the parked-intent step. A QR code either starts scan express
            // (not on tablet landscape) or, for a valid URL, parks a web view intent that the step
            // below starts because the result is OK.
            case 1006:
                switch (resultCode) {
                    case RESULT_OK:
                        String scanResult = data.getStringExtra("SCAN_RESULT");
                        String type = data.getStringExtra("SCAN_RESULT_FORMAT");

                        if ("EAN_13".equalsIgnoreCase(type)) {
                            showScanResult(scanResult);
                            return;
                        } else if ("QR_CODE".equalsIgnoreCase(type)) {
                            if (ToolBox.isNotNullOrEmpty(scanResult)) {
								if(ToolBox.isUrlScanExpress(scanResult) && !ToolBox.isTabletLandscape(this)){
									startScanExpress(scanResult);
								}else if(ToolBox.isUrlValid(scanResult)){
									mIntentToStart = new Intent(this, CasinoWebViewActivity.class);
									mIntentToStart.putExtra("extraUrl", scanResult);
								}
                            }
                            else {
                                MCasinoApplication.unShowWaitingDialog();
                            }
                        }
                        else {
                            MCasinoApplication.unShowWaitingDialog();
                        }
                        break;
                    case RESULT_CANCELED:
                        // do nothing
                        break;
                    // Any result code other than OK or cancelled shows an invalid-scan alert on
                    // the current activity.
                    default:
                        // ERROR
                        ToolBox.displayAlert(((MCasinoApplication) getApplicationContext()).getCurrentActivity(), R.string.info_title,
                                R.string.info_invalid_smiles_scan);
                        break;
                }
                break;
            default:
                break;
        }

        // The parked intent resumes here. An MCommerceActivity intent, or any parked intent after
        // the store picker, goes back through startActivityWithMCommerce, which checks again. It
        // is dropped instead while an init-basket request is in progress without a forced update,
        // unless this is a map screen other than home. Other intents start directly.
        if (mIntentToStart != null) {
            if (resultCode == RESULT_OK) {
                String intentClass = mIntentToStart.getComponent().getClassName();
                String mCommClass = MCommerceActivity.class.getName();
                if (intentClass.equalsIgnoreCase(mCommClass) || requestCode == 1) {
                    if (!(this instanceof BaseCasinoMapActivity && !(this instanceof HomeScreenActivity))
                            && !MCasinoApplication.getForceUpdateUserAndInitBasket() && MCasinoApplication.isForceUpdateUserAndInitBasketInProgress()) {
                        mIntentToStart = null;
                    } else {
                        startActivityWithMCommerce(mIntentToStart);
                        // A map screen closes after handing on the parked intent.
                        if (this instanceof BaseCasinoMapActivity) {
                    	finish();
                        }
                    }
                } else {
                    startActivity(mIntentToStart);
                    mIntentToStart = null;
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Only a cancelled MCC login drops the parked intent, with a not-logged-in toast;
                // other cancellations keep it.
                if (requestCode == 1001) {
                    Toast.makeText(this, R.string.error_not_logged, Toast.LENGTH_LONG).show();
                    mIntentToStart = null;
                }
            }

        }
        else {
            // With nothing parked, an OK from the store picker opens the m-commerce item.
            if (resultCode == RESULT_OK) {
                if (requestCode == 1) {
                    selectItem(MENU_MCOMMERCE);
                }
            }
        }
    }

    public void showScanResult(String contents) {
        // Long.parseLong only checks the input; text that is not a number ends in the
        // NumberFormatException log. Only 13-digit codes go on. Codes starting 921, 928 or 929
        // fill the opt-in dialog's fidelity field when that dialog exists. Other codes are looked
        // up as products and added once to the basket. Example: 9210000000000 goes into the open
        // dialog; with no dialog it is looked up as a product.
        Activity currentActivity = ((MCasinoApplication) getApplicationContext()).getCurrentActivity();
        try {
            boolean isId = false, isFid = false;
            Long.parseLong(contents);
            if (contents.length() == 13) {
                isId = true;
                isFid = contents.startsWith("921") || contents.startsWith("928") || contents.startsWith("929");
                if (isFid && mDialogLastStep != null) {
                    EditText etv = (EditText) mDialogLastStep.findViewById(R.id.compteCasino_edt_numfid);
                    etv.setText(contents);
                } else {
                    String sUrl;
                    // The product URL uses the local basket's store code, or the default review
                    // store when the basket has none.
                    if (LocalBasket.getInstance().getCodeMagasin() != null) {
                        sUrl = getResources().getString(R.string.url_ws_produit_ean, LocalBasket.getInstance().getCodeMagasin(), contents.trim());
                    } else {
                        String storeId = getResources().getString(R.string.url_ws_monavis_default_store);
                        sUrl = getResources().getString(R.string.url_ws_produit_ean, storeId, contents.trim());
                    }

                    sUrl = ToolBox.getWsUrl(sUrl);

                    if (isId) {
                        try {
                            RestClientUri uri = new RestClientUri(sUrl);
                            final Activity activityTmp = currentActivity;
                            // The wait dialog opens on this activity while the toast shows on the
                            // current one. Both callbacks close the dialog.
                            MCasinoApplication.showWaitingDialog(this);
                            Toast.makeText(currentActivity, R.string.scan_loading_info_product, Toast.LENGTH_SHORT).show();
                            CasinoWsAsyncTask<Product> myWsAsyncTask = new CasinoWsAsyncTask<>(activityTmp, new CasinoWsResultHandler<Product>() {
                                @Override
                                public void onSuccess(Product json, Activity activity) {
                                    // The product is added with quantity 1 through the receiving
                                    // activity's context. The side basket list refreshes only when
                                    // the pane exists.
                                    MCasinoApplication.unShowWaitingDialog();
                                    Toast.makeText(activity, String.format(activity.getResources().getString(R.string.ajoute_au_panier), json.getLibelle()),
                                            Toast.LENGTH_LONG).show();
                                    ((CasinoFragmentActivity) activity).getCasinoActivityContext().updateBasket(json, 1, null);
                                    if (mRelativeLayoutBasket != null && mBasketFragment != null) {
                                        mBasketFragment.refreshProductList();
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    MCasinoApplication.unShowWaitingDialog();
                                    ToolBox.displayStandardErrors(activityTmp, code, msg);
                                }

                            }, Product.class);
                            myWsAsyncTask.execute(uri);

                        } catch (NullPointerException e) {
                            Log.e(CasinoFragmentActivity.class.getSimpleName(), "WS sent invalid data. cannot read it");
                            MCasinoApplication.unShowWaitingDialog();
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            Log.e(CasinoFragmentActivity.class.getSimpleName(), "WS sent invalid data. cannot read it");
        }
    }

    public void showWait(boolean show, long key) {
        m_casinoCtx.showWait(show, key);
    }

    @Override
    public CasinoActivityContext getCasinoActivityContext() {
        return m_casinoCtx;
    }

    public static BitmapDrawable getBackgroundTile(Context context) {
        if (mBackgroundTile == null) {
            // Decoded once per process and cached statically. mutate keeps the tile-mode change
            // from reaching other drawables built from the same resource. Only vertical repeat is
            // set.
            mBackgroundTile = new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), R.drawable.wallpaper));
            mBackgroundTile.mutate();
            mBackgroundTile.setTileModeY(Shader.TileMode.REPEAT);
        }
        return mBackgroundTile;
    }

    /* *********************************** */
    /* *********** Custom view *********** */
    /* *********************************** */

    private android.view.View.OnClickListener launchMoodStock = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Without m-commerce settings, the store picker is not opened. A warning instead
            // offers to start a basket by opening home through the m-commerce gate. Otherwise the
            // product scanner starts.
            CapptainAgent.getInstance(CasinoFragmentActivity.this).sendEvent("click_home_scan", null);

            // No m-commerce store or login
            if (!checkMCommerceSettings(false)) {
                AlertDialog alert = new AlertDialog.Builder(CasinoFragmentActivity.this).setTitle(R.string.main_header_scan_warning_title)
                        .setMessage(R.string.main_header_scan_warning_text).setNegativeButton(R.string.button_later, null)
                        .setPositiveButton(R.string.main_header_search_warning_button_start_basket, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
                                startActivityWithMCommerce(intent);
                            }
                        }).create();
                alert.show();
            }
            // m-commerce settings are ready
            else {
                startScan(false);
            }
        }
    };

    private void performSearch(AutoCompleteTextView mEditTextSearchProduct) {
        // Shared by suggestion taps and the keyboard action. It closes the keyboard and
        // suggestions and logs the query, then searches in place on the m-commerce screen or
        // starts a search elsewhere.
        hideKeyboard();
        mEditTextSearchProduct.dismissDropDown();
        String productName = mEditTextSearchProduct.getText().toString();

        Bundle bundle = new Bundle();
        bundle.putString("search_content", productName);
        CapptainAgent.getInstance(this).sendEvent("click_home_search", bundle);

        if (this instanceof MCommerceActivity) {
            ((MCommerceActivity) this).goToSearchMCommerceFragment(productName);
        } else {
            startSearch(productName);
        }
    }

    public void addSearchFunctionality(final AutoCompleteTextView mEditTextSearchProduct) {

        // Wires autocomplete, the search action and a focus guard to the given field. The clear
        // listener goes on mEditTextSearch, so that field must be assigned before the call and be
        // a ClearableEditText; both call sites assign it first.
        ToolBox.initAutoComplete(getApplicationContext(), mEditTextSearchProduct);
        mEditTextSearchProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                performSearch(mEditTextSearchProduct);
            }
        });

        mEditTextSearchProduct.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // && binds tighter than ||, so a hardware Enter counts only on key down, while the
                // two IME actions count whatever the event. For those two actions the || stops
                // before the event is read.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    performSearch(mEditTextSearchProduct);
                    handled = true;
                }
                return handled;
            }
        });

        mEditTextSearchProduct.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus without m-commerce settings is refused and the no-basket dialog is shown;
                // the store picker is not opened from here.
                if (hasFocus && !checkMCommerceSettings(false)) {
                    // No m-commerce store or login
                    mEditTextSearchProduct.clearFocus();
                    showNoBasketAlertDialog(null);
                }
            }
        });

        ((ClearableEditText) mEditTextSearch).setListener(new ClearableEditText.OnClearListener() {

            @Override
            public void didClearText() {
                // Here we remove the autocomplete
                mEditTextSearch.clearComposingText();
            }
        });
    }

    private void startSearch(String productName) {
        Intent intent;

        // A non-empty name opens MCommerceActivity with the productname extra. An empty or null
        // name opens home. Both go through the m-commerce gate.
        if (ToolBox.isNotNullOrEmpty(productName)) {
            intent = new Intent(getApplicationContext(), MCommerceActivity.class);
            intent.putExtra("productname", productName);
        }
        else {
            intent = new Intent(getApplicationContext(), HomeScreenActivity.class);
        }
        startActivityWithMCommerce(intent);
    }

    protected void showNoBasketAlertDialog(final String searchName) {
        AlertDialog alert = new AlertDialog.Builder(CasinoFragmentActivity.this).setTitle(R.string.main_header_search_warning_title)
                .setMessage(R.string.main_header_search_warning_text).setNegativeButton(R.string.button_later, null)
                .setPositiveButton(R.string.main_header_search_warning_button_start_basket, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens home through the m-commerce gate, which can lead the user to
                        // choose a store.
                        startSearch(null);
                    }
                }).create();
        alert.show();
    }

    private void startScan(boolean isQrCode) {
        MCasinoApplication mCasinoApp = (MCasinoApplication) getApplicationContext();
        // Tried in order: the in-app ScanActivity when CompatHelper.isMoodstocksAvailable is set,
        // then the external ZXing scanner's SCAN intent, then a prompt to install a scanner. Both
        // scanners answer with request code 1006.
        if (CompatHelper.isMoodstocksAvailable) {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("isFidScanner", false);
            intent.putExtra("isQrCode", isQrCode);
            startActivityForResult(intent, 1006);
        } else if (ToolBox.isZxingScannerAvailable(mCasinoApp.getCurrentActivity())) {
            Intent intent = new Intent("com.google.zxing.client.android.SCAN");
            intent.putExtra("SCAN_AVIS", false);
            startActivityForResult(intent, 1006);
        } else {
            // Install the anyway scan barcode
            ToolBox.askUserForScannerInstallation(mCasinoApp.getCurrentActivity());
        }
    }

    public void refreshBasket() {
        // Only the always-visible basket pane is refreshed. In MCC mode it shows a sync state
        // first.
        if (alwaysShowBasket && mBasketFragment != null) {
            if (MCasinoApplication.isMCC()) {
                mBasketFragment.showIsSync();
            }
            mBasketFragment.refreshProductList();
        }
    }

    public void clearSearchBar() {
        setSearchBar("");
    }

    public void setSearchBar(String text) {
        // Does nothing where no search field was wired.
        if (mEditTextSearch != null) {
            mEditTextSearch.setText(text);
            mEditTextSearch.clearFocus();
        }
    }

    public static int getmSelectedItem() {
        return mSelectedItem;
    }

    public static void setmSelectedItem(int mSelectedItem) {
        CasinoFragmentActivity.mSelectedItem = mSelectedItem;
    }

    public void displayOptinsMCC(Intent intent) {
        // Keeps the returned dialog so that showScanResult can write a scanned fidelity number
        // into it.
        mDialogLastStep = ((MCasinoApplication) getApplicationContext()).displayOptinsMCC(this, intent);
    }

    public void goToVouchersList(boolean myVouchers, String brandName) {
        // The tab is "MY" for the user's vouchers and "ALL" otherwise. The brand extra is added
        // only when given. The intent goes through the fidelity login gate.
        String selectedTab = "ALL";
        if (myVouchers) {
            selectedTab = "MY";
        }
        Intent intent = new Intent(this, VouchersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("CouponsSelectTab", selectedTab);
        if (!StringUtils.isNullOrEmpty(brandName)) {
        	intent.putExtra("CouponsSelectBrand", brandName);
        }
        startActivityWithLoginSmiles(intent);
    }

    public void goToProspectus(Catalog prospectusItem) {
        Intent intent = new Intent(getApplicationContext(), ProspectusActivity.class);
        // The catalogue ID is sent as text, along with its name, short validity text and node
        // flag.
        intent.putExtra("TAG_CATALOG_ID", String.valueOf(prospectusItem.getCatalogid()));
        intent.putExtra("TAG_CATALOG_NAME", prospectusItem.getName());
        String textDate = prospectusItem.getStartEndDateString(getResources(), R.string.prospectus_validity_text_short);
        intent.putExtra("TAG_TEXT_DATE", textDate);
        intent.putExtra("TAG_NODE_ALONE", prospectusItem.getNode_alone());
        startActivity(intent);
    }

    public void refreshActionBarLogo() {
        refreshActionBarLogo(MCasinoApplication.isStoreFavoriteCasinoShopping());
    }

    public void refreshActionBarLogo(boolean isShopping) {
        // Rebuilds the logo and toggle only when the shopping state really changes.
        if (isCSHLogo != isShopping) {
            isCSHLogo = isShopping;

            changeActionBarLogo(true);
        }
    }

    @Override
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }

    /**
     * Handles the init-basket response started from updateUserAndInitBasket.
     */
    public final class InitBasketRequestListener extends ShowAlertOnErrorRequestListener<Basket> {
        @Override
        protected Activity getActivity() {
            return CasinoFragmentActivity.this;
        }

        @Override
        public void onRequestSuccess(Basket basket) {

            // Runs for every response, including one with a "-1" code that is then passed to
            // onRequestFailure, which closes the dialog again.
            MCasinoApplication.unShowWaitingDialog();

            // An error code of "-1" in the basket is handled as a request failure
            if (basket != null && basket.getErrorCode() != null && basket.getErrorCode().equals("-1")) {
                // We force an error doing this a reacheable error
                this.onRequestFailure(new SpiceException(basket.getErrorMessage()));
            }
            else {
                // The InitBasket request is over
                MCasinoApplication.setIsForceUpdateUserAndInitBasketInProgress(false);

                // Be sure to set as MCC
                MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");

                // Replaces and persists the local basket, then clears the forced-update and
                // updating flags, so later MCC gate checks can pass directly.
                LocalBasket.getInstance().resetBasket(basket);
                LocalBasket.getInstance().saveBasketIntoSharedPreference();
                MCasinoApplication.setForceUpdateUserAndInitBasket(false);
                MCasinoApplication.isUpdatingUserData = false;

                // Same follow-up as the basket listener: a parked intent is started first;
                // otherwise the side basket or current basket fragment refreshes.
                CasinoFragmentActivity activity = (CasinoFragmentActivity) getActivity();
                if (activity != null && mIntentToStart != null) {
                    activity.startActivity(mIntentToStart);
                    mIntentToStart = null;
                    if (activity instanceof BaseCasinoMapActivity) {
                	activity.finish();
                    }
                }
                else if (mBasketFragment != null) {
                    mBasketFragment.updateView();
                } else if (mFragment instanceof BasketFragment) {
                    ((BasketFragment) mFragment).updateView();
                }

                ((CasinoFragmentActivity) getActivity()).getCasinoActivityContext().updatePersistentBasket();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Every failure, including a "-1" basket code, clears the in-progress flag and counts
            // towards the reset. Example: the first two failures keep the store. The third makes
            // the count 3, which is over 2, so the count goes back to 0 and the stored m-commerce
            // store is cleared.
            super.onRequestFailure(spiceException);
            MCasinoApplication.unShowWaitingDialog();
            MCasinoApplication.setIsForceUpdateUserAndInitBasketInProgress(false);

            // After three failures the store is reset
            INITBASKET_RETRY_ATTEMPT++;
            if (INITBASKET_RETRY_ATTEMPT > 2) {
                INITBASKET_RETRY_ATTEMPT = 0;

                // We need the user to choose a new store and store re-init basket
                PreferenceHelper.setStoreMCommerceObject(null);
            }
        }
    }

    /**
     * Resumes the scan express session through the self scan SDK; the SDK calls noActiveSession when there is none.
     * 
     * @param url
     *            the scan express URL, or null to keep the previous one
     */
	private void startScanExpress(String url) {
		// Shows the wait dialog, marks the session as open for onResume, and turns the menu item
		// on before asking the SDK to continue. The item stays visible until a session finishes
		// with a cart.
		if (url != null) {
			mUrlScanExpress = url;
		}
		MCasinoApplication.showWaitingDialog(this);
		Toast.makeText(this, R.string.scanexpress_start, Toast.LENGTH_SHORT).show();
		isScanExpressOpen = true;
        PreferencesUtils.setBooleanValueToPreferences("showScanExpressInMenu", true);
        initDrawerMenu();
		CasinoSelfScanFrameworkInstance.getInstance(this).continueSession();
	}

    @Override
    public void noActiveSession() {
        // Starts a new SDK session with the stored fidelity number and the store code and label
        // taken from the saved URL's query. Example: a query ?code=12&nom=Centre gives budCode
        // "12" and budLabel "Centre". Keys are compared ignoring case, and other keys are skipped.
        // With no saved URL, the code, label and URL passed are all null.
        String assignedFidelityCardNumber = PreferenceHelper.getFidNumber();
		String budCode = null;
		String budLabel = null;
		if(mUrlScanExpress != null){
			// reads the store code and name from the query parameters "code" and "nom"
			String []stoc = mUrlScanExpress.split("\\?")[1].split("&");
			for (String param : stoc) {
				String []paramValueStoc = param.split("=");
				String key = paramValueStoc[0];
				String value = paramValueStoc[1];
				if(key != null){
					if(key.equalsIgnoreCase("code")){
						budCode = value;
					}else if(key.equalsIgnoreCase("nom")){
						budLabel = value;
					}
				}
			}
		}
		CasinoSelfScanFrameworkInstance.getInstance(this).startSession(assignedFidelityCardNumber, budCode, budLabel, mUrlScanExpress, getApplicationContext());
    }

	@Override
    public void sessionClosedByUserWithCart(CartLite cartLite) {
        // A session the user closes keeps the menu item. The drawer is rebuilt and the dialog
        // closed.
        initDrawerMenu();
		MCasinoApplication.unShowWaitingDialog();
	}

	@Override
    public void sessionFinishedWithCart(CartLite cartLite) {
        // Only a session that finishes with a cart hides the scan express item again.
        if (cartLite != null) {
            PreferencesUtils.setBooleanValueToPreferences("showScanExpressInMenu", false);
        }
        initDrawerMenu();
        MCasinoApplication.unShowWaitingDialog();
	}
}
