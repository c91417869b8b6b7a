/*
 * Shows the launch logo while fetching startup settings, may show an ad image from them, then
 * moves on to HomeScreenActivity. Two five-second timers bound the wait: the logo timer starts in
 * onCreate, and the ad timer starts once settings arrive. Timer expiry, the close controls, a
 * web-service error or a tap on the ad all lead to endSplashScreenActivity. That method cancels
 * both timers and starts the home screen unless the activity is already finishing. A tap on the ad
 * forwards its target URL to the home screen as an extra.
 */
package fr.valtavik.mcasino.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.dalvalix.itframework.utils.Log;
import com.dalvalix.itframework.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evriza.capptain.CapptainConfiguration;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandlerDetach;
import fr.valtavik.mcasino.webservice.SettingsService;

import io.fabric.sdk.android.Fabric;

/**
 * Splash Picture Activity displayed at launch
 *
 */
public class SplashAdScreenActivity extends CasinoActivity {

    public static final String TAG = SplashAdScreenActivity.class.getSimpleName();

    public static final String ADVERTISEMENT_URL = "ADVERTISEMENT_URL";
    /**
     * Both limits are in milliseconds: 5 * 1000 gives five seconds.
     */
    private static final long MAXIMUM_WAIT_DURATION = 5 * 1000;
    private static final long MAXIMUM_ADVERTISEMENT_DURATION = 5 * 1000;

    private View mSplash;
    private ImageView mAdImg;
    private ImageView mSplashbtn;
    private View mSplashbtnLyt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and the analytics agent are configured before any analytics call in this
        // class.
        Fabric.with(this, new Crashlytics());

        CapptainConfiguration capptainConfiguration = new CapptainConfiguration();
        capptainConfiguration.setAppId("CAPPTAIN_APP_ID");

        // Capptain init
        CapptainAgent.getInstance(this).configure(capptainConfiguration);

        final View.OnClickListener endSplashScreenActivityListener = new View.OnClickListener() {
            public void onClick(View btn) {
                CapptainAgent.getInstance(SplashAdScreenActivity.this).sendEvent("click_close_interstitiel", null);
                endSplashScreenActivity();
            }
        };

        // Marks the app as freshly restarted each time this screen is created.
        PreferenceHelper.setAppRestarted(true);

        setContentView(R.layout.activity_splash_screen);

        mSplash = findViewById(R.id.menu_lyt_logo);
        mSplash.setVisibility(View.VISIBLE);
        mAdImg = (ImageView) findViewById(R.id.menu_imv_ad);
        mAdImg.setVisibility(View.GONE);
        mSplashbtn = (ImageView) findViewById(R.id.menu_btn_splashbtn);
        mSplashbtn.setOnClickListener(endSplashScreenActivityListener);
        mSplashbtnLyt = findViewById(R.id.menu_lyt_boutonCloseBg);
        // The close container starts hidden and is shown once the ad image load completes or
        // fails; both it and the inner button end the splash.
        mSplashbtnLyt.setVisibility(View.GONE);
        mSplashbtnLyt.setOnClickListener(endSplashScreenActivityListener);

        // The web-service call starts first, but the logo timer starts unconditionally, so the
        // splash ends even if no response ever arrives.
        callStartupWS();
        /*
         * Start a timeout to check the maximum duration showing the advertisement / logo
		 */
        mLogoTimeout.start();

    }

    private void callStartupWS() {
        // Call StartupWS
        SettingsService.getAdvertisment(this, new CasinoWsResultHandlerDetach<MBLSettings>() {
            @Override
            public void onSuccess(MBLSettings resultObject, Activity activity) {
                // Not used in this case
            }

            @Override
            public void onError(int code, String msg) {
                CapptainAgent.getInstance(SplashAdScreenActivity.this).sendError("interstitiel_nodisplay", null);
                Log.e(SplashAdScreenActivity.TAG, "Error getting advertisement");

                endSplashScreenActivity();
            }

            @Override
            public void onSuccessDetach(MBLSettings resultObject, Activity activity) {
                // The settings are cached on the application first, so HomeScreenActivity can
                // later read the version limits from them.
                MCasinoApplication.setStartupJsonObject(activity.getApplicationContext(), resultObject);

                // The ad image loads only for users who have finished setup and only when an image
                // URL is present. Memory and disk caching are off, so each launch fetches it
                // again.
                if (PreferenceHelper.getSetupDone()
                        && ToolBox.isNotNullOrEmpty(resultObject.getImageUrl())) {
                    final ImageLoader imageLoader = MCasinoApplication.getImageLoader();
                    final DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(false).cacheOnDisc(false).build();

                    imageLoader.displayImage(resultObject.getImageUrl(), mAdImg, options,
                            imageLoadingListener);
                    CapptainAgent.getInstance(SplashAdScreenActivity.this).startActivity(SplashAdScreenActivity.this, "Interstitiel", null);
                }

                // Click on the advertisement ImageView
                final MBLSettings resultObjectFinalRef = resultObject;
                // The click listener and showAdvertise run even when no image was requested; the
                // ad view then stays GONE and cannot be tapped.
                mAdImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CapptainAgent.getInstance(SplashAdScreenActivity.this).sendEvent("click_interstitiel", null);
                        endSplashScreenActivity(resultObjectFinalRef.getUrl());
                    }
                });
                showAdvertise();

            }
        });
    }

    /**
     * onTick does nothing here, so only onFinish, after the full duration, has any effect.
     */
    private CountDownTimer mLogoTimeout = new CountDownTimer(MAXIMUM_WAIT_DURATION,
            MAXIMUM_WAIT_DURATION) {

        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onFinish() {
            endSplashScreenActivity();
        }
    };

    private CountDownTimer mAdTimeout = new CountDownTimer(MAXIMUM_ADVERTISEMENT_DURATION,
            MAXIMUM_ADVERTISEMENT_DURATION) {

        @Override
        public void onTick(long millisUntilFinished) {
            // do nothing
        }

        @Override
        public void onFinish() {
            endSplashScreenActivity();
        }
    };

    private void showAdvertise() {
        mSplash.setVisibility(View.VISIBLE);

        // For users who have not finished setup, the logo timer keeps running beside the ad timer,
        // and whichever fires first ends the splash.
        if (PreferenceHelper.getSetupDone() && mLogoTimeout != null) {
            mLogoTimeout.cancel();
        }

        mAdTimeout.start();
    }

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // do nothing
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load still reveals the close control, but the ad image stays hidden and the
            // logo remains.
            mSplashbtnLyt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            mSplashbtnLyt.setVisibility(View.VISIBLE);
            mAdImg.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the logo's layout space while the ad image takes its place on
            // screen.
            mSplash.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // do nothing
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        CapptainAgent.getInstance(this).startActivity(this, "Splashcreen", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        CapptainAgent.getInstance(this).endActivity();
    }

    private void endSplashScreenActivity() {
        endSplashScreenActivity(null);
    }

    /**
     * Both timers are cancelled first, so neither fires later. The isFinishing check keeps a
     * second call, for example a timer and a click together, from launching the home screen twice.
     * A null or empty URL adds no extra.
     */
    private void endSplashScreenActivity(String urlAd) {

        if (mAdTimeout != null) {
            mAdTimeout.cancel();
        }

        if (mLogoTimeout != null) {
            mLogoTimeout.cancel();
        }

        if (!isFinishing()) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            if (!StringUtils.isNullOrEmpty(urlAd)) {
                intent.putExtra(ADVERTISEMENT_URL, urlAd);
            }

            startActivity(intent);
            finish();
        }
    }
}
