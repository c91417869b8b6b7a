/*
 * Main screen reached after the splash. It checks the installed version against limits from the
 * cached startup settings, runs favorite-store operations for three store types, and then either
 * redirects to authentication or shows one of two home fragments depending on whether the favorite
 * store is the shopping kind. An ad URL from the launch intent is kept statically and shown once
 * in a web view fragment on the next resume. On other resumes, the home fragment is swapped if the
 * favorite store kind changed, and the logo and menu are refreshed.
 */
package fr.valtavik.mcasino.activity.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dalvalix.itframework.utils.Log;
import com.dalvalix.itframework.utils.StringUtils;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.ForceUpdateActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.fragment.home.HomeScreenCSHFragment;
import fr.valtavik.mcasino.fragment.home.HomeScreenFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.runnable.StoreDBBackgroundOperation;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/**
 * Home Screen Activity
 *
 */
public class HomeScreenActivity extends CasinoFragmentActivity {

    private static String TAG = HomeScreenActivity.class.getSimpleName();
    /**
     * The field is static so the URL survives until onResume shows it; it is cleared right after.
     */
    private static String adUrl = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-empty extra replaces adUrl, so an intent without one leaves a pending URL
        // untouched.
        if (!StringUtils.isNullOrEmpty(getIntent().getStringExtra(SplashAdScreenActivity.ADVERTISEMENT_URL))) {
            adUrl = getIntent().getStringExtra(SplashAdScreenActivity.ADVERTISEMENT_URL);
        }

        showHeader = true;
        showHeaderSearch();

        // check min version
        MBLSettings cachedSettings = MCasinoApplication.getStartupJsonObject(this);
        if (cachedSettings != null) {
            // Missing limits fall back to "1.0". For example, a null minimum with an available
            // "3.1" compares 1.0 and then 3.1 against the installed version name.
            checkVersion(cachedSettings.getVersionMinimum() != null ? cachedSettings
                    .getVersionMinimum() : "1.0",
                    cachedSettings.getVersionDisponible() != null ? cachedSettings
                            .getVersionDisponible() : "1.0");
        }

        // Store favorite store when we are loading home screen
        StoreDBBackgroundOperation sbdbo = new StoreDBBackgroundOperation(StoreDBBackgroundOperation.StoreTypeEnum.NORMAL);
        // The three operations run one after another in the order normal, DRV, LAD, before the
        // setup check below.
        sbdbo.run();

        // Store DRV favorite store when we are loading home screen
        StoreDBBackgroundOperation sbdDRVbo = new StoreDBBackgroundOperation(
                StoreDBBackgroundOperation.StoreTypeEnum.DRV);
        sbdDRVbo.run();

        // Store LADROGUERIE favorite store when we are loading home screen
        StoreDBBackgroundOperation sbdLADbo = new StoreDBBackgroundOperation(
                StoreDBBackgroundOperation.StoreTypeEnum.LAD);
        sbdLADbo.run();

        // Until setup is done, the user goes to authentication and this activity finishes without
        // creating a home fragment. The version check above has already run by then.
        if (!PreferenceHelper.getSetupDone()) {
            Intent launchIntent = new Intent(this, UserAuthenticationActivity.class);
            startActivity(launchIntent);
            finish();
        } else {
            if (!MCasinoApplication.isStoreFavoriteCasinoShopping()) {
                // The fragment type follows the favorite store: the shopping kind gets the CSH
                // home, and any other kind gets the standard home.
                setFragment(new HomeScreenFragment());
            } else {
                setFragment(new HomeScreenCSHFragment());
            }

            if (getIntent().getBooleanExtra("openBasket", false)) {
                onBasketClick();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending ad URL takes priority over the fragment swap and the logo refresh for this
        // resume. The web view fragment hides the action bar and is tagged for analytics.
        if (!StringUtils.isNullOrEmpty(adUrl)) {
            CasinoFragment fragmentToStart = new CasinoWebViewFragment(adUrl, "");
            String TAG = CasinoWebViewFragment.TAG;
            fragmentToStart.setHideActionBar(true);
            fragmentToStart.mCapptainFragmentName = "Interstitiel_WV";
            if (fragmentToStart != null && TAG != null) {
                setFragment(fragmentToStart, TAG, true);
            }

            // Clearing the static URL makes the ad show only once; the next resume takes the else
            // branch.
            adUrl = null;

        } else {
            boolean isShopping = MCasinoApplication.isStoreFavoriteCasinoShopping();
            // The fragment is swapped only when its type disagrees with the favorite store kind.
            // For example, a HomeScreenFragment shown while the favorite is now shopping is
            // replaced by a HomeScreenCSHFragment. Any other fragment is left alone.
            if (mFragment instanceof HomeScreenFragment && isShopping) {
                setFragment(new HomeScreenCSHFragment());
            } else if (mFragment instanceof HomeScreenCSHFragment && !isShopping) {
                setFragment(new HomeScreenFragment());
            }

            refreshActionBarLogo(isShopping);
        }

        // Below API 11 the support library's menu invalidation is used; newer systems call the
        // framework method.
        if (Build.VERSION.SDK_INT < 11) {
            supportInvalidateOptionsMenu();
        } else {
            invalidateOptionsMenu();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes 1001 and 1 are handled alike. The returned data goes to checkLoginMCC only
        // when the result is RESULT_OK and the application's force-update flag is set.
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    if (MCasinoApplication.getForceUpdateUserAndInitBasket()) {
                        checkLoginMCC(data);
                    }
                }
                break;

            case 1:
                if (resultCode == RESULT_OK && MCasinoApplication.getForceUpdateUserAndInitBasket()) {
                    checkLoginMCC(data);
                }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses Maven version ordering, so "3.0.10" counts as newer than "3.0.9". A minimum above the
     * installed version takes the forced path. Otherwise, an available version above it offers an
     * optional update, and equal or lower values do nothing. The chosen message id is also stored
     * on the application.
     */
    private void checkVersion(String versionMinimum, String versionDisponible) {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_META_DATA);

            ArtifactVersion vCurrent = new DefaultArtifactVersion(pInfo.versionName);
            ArtifactVersion vMini = new DefaultArtifactVersion(versionMinimum);
            if (vMini.compareTo(vCurrent) > 0) {
                MCasinoApplication.versionCheckerMsg = R.string.warn_deprecated;
                askUserForUpdateApplication(R.string.warn_deprecated);
            } else {
                ArtifactVersion vDispo = new DefaultArtifactVersion(versionDisponible);
                if (vDispo.compareTo(vCurrent) > 0) {
                    MCasinoApplication.versionCheckerMsg = R.string.new_version_available;
                    askUserForUpdateApplication(R.string.new_version_available);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This is reached only if the package manager cannot find this app's own package, and
            // then no prompt is shown.
            Log.e(TAG, "WS sent invalid data. cannot read it");
        }
    }

    /**
     * Builds the dialog on the application's current activity, not on this one. The
     * optional-update message gets a cancelable dialog whose yes button opens the store listing.
     * The deprecated message instead starts ForceUpdateActivity with CLEAR_TOP, finishes this
     * activity and returns before any dialog is built.
     */
    public void askUserForUpdateApplication(int messageId) {
        MCasinoApplication app = ((MCasinoApplication) getApplicationContext());
        final Context ctx = app.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        String msg = this.getResources().getString(messageId);
        if (messageId == R.string.new_version_available) {
            builder.setMessage(msg)
                    .setCancelable(true)
                    .setTitle(R.string.nouvelle_version)
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
                                            .parse("market://details?id=fr.valtavik.mcasino"));
                                    ctx.startActivity(goToMarket);
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
        } else if (messageId == R.string.warn_deprecated) {
            Intent sendToForceUpdateActivity = new Intent(ctx, ForceUpdateActivity.class);
            sendToForceUpdateActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ctx.startActivity(sendToForceUpdateActivity);
            finish();
            return;
        }

        // The dialog is created and shown for every message id except the forced-update path.
        AlertDialog alert = builder.create();
        alert.show();
    }
}
