package fr.valtavik.mcasino.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.home.HomeScreenActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.global.TutorialFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.settings.CallClientServiceFragment;
import fr.valtavik.mcasino.fragment.user.AskAccountFragment;
import fr.valtavik.mcasino.fragment.user.AskMCAccountFragment;
import fr.valtavik.mcasino.fragment.user.CreateMCAccountFragment;
import fr.valtavik.mcasino.fragment.user.LoginFideliteFragment;
import fr.valtavik.mcasino.fragment.user.LoginMCFragment;
import fr.valtavik.mcasino.fragment.user.StoreChooserFragment;
import fr.valtavik.mcasino.fragment.user.fid.WhatToDoSmilesFragment;
import fr.valtavik.mcasino.listener.OnAskAccountListener;
import fr.valtavik.mcasino.listener.OnSkipScreenListener;
import fr.valtavik.mcasino.model.general.TutorialArray;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Activity made up of the following screens.
 * - First run screens.
 * - Login to my casino/fidelity.
 * This activity can be started for result where 2 result codes are possible:
 * - RESULT_OK, if user is logged.
 * - RESULT_CANCELED, if the user decides not to sign in from the app.
 */
public class UserAuthenticationActivity extends CasinoActivity {

    int intentRequestCode;
    Fragment mFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userauthentication);

        //BACKGROUND CONFIGURATION
        View viewRoot = findViewById(android.R.id.content).getRootView();
        ToolBox.setBackground( viewRoot, CasinoFragmentActivity.getBackgroundTile(this));

        //Check if launched from first launcher
        if (getCallingActivity() == null && getIntent().getIntExtra("requestCode", 0) == 0) {

            //Send capptain event when user skipped creation/login of my casino/fidelity account.
            Bundle appInfo = new Bundle();
            // This reports an all-false profile because the user has not yet logged in to any
            // account or picked a store during first launch.
            appInfo.putBoolean("account_logged", false);
            appInfo.putBoolean("fidelity_logged", false);
            appInfo.putBoolean("favorite_store", false);
            appInfo.putBoolean("coupon_loader", false);
            appInfo.putString("favorite_store_code", "");
            appInfo.putString("store_brand", "");
            CapptainAgent.getInstance(this).sendAppInfo(appInfo);

            //Start tutorial
            goToAppTutorialFragment();
        } else {
            //Get intent request code (if there is a result, if we have to handle multiple activities).
            intentRequestCode = getIntent().getIntExtra("requestCode", 1001);
            // The fragment is added without a back stack entry (false), so pressing back on this
            // first screen leaves the activity instead of returning to an empty container.
            if (intentRequestCode == 1001) {
                //If we come from other activities it is because we want to connect to Mc account
                //So, call login MC fragment.
                goToMCLoginFragment(false);
            } else if (intentRequestCode == 1002) {
                //If we come from other activities it is because we want to connect to loyalty account
                //So, call login fidelity fragment.
                goToFidLoginFragment(false);
            }
            //Unknown case, if intent key request code equals different to listed code.

        }
    }


    // **********************************************************************************************
    //                                      APP TUTORIAL
    // **********************************************************************************************

    public void goToAppTutorialFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            CasinoFragment frag = new TutorialFragment(TutorialArray.getAppTutorial( ToolBox.isTabletLandscape(getApplicationContext())),
                    new OnSkipScreenListener() {
                        @Override
                        public void onSkipScreenClickListener() {
                            //Checks if previous login for fid (and so mc) exist or not.
                            UserAuthenticationActivity.this.checkFidUser();
                        }
                    });
            frag.mCapptainFragmentName = "App_Tutorial";
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The tutorial is the root screen and has no back stack entry, so back from here
            // exits.
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, TutorialFragment.TAG);
            fragmentTransaction.commit();
            // This keeps track of the current screen so activity results can be forwarded to it.
            mFragment = frag;
        }
    }

    //Checks if previous login for fid (and so mc) exist or not.
    public void checkFidUser() {
        // Only null counts as "no saved credentials" here, so an empty stored number or password
        // still triggers the automatic login attempt.
        if (PreferenceHelper.getFidNumber() != null && PreferenceHelper.getFidPassword() != null) {
            //Saved fidelity credentials found, so make an automatic login !
            //Display loading text
            Toast.makeText(this, R.string.setup_login_fid, Toast.LENGTH_SHORT).show();

            //Show the waiting dialog while the fidelity connection then mc connection run.
            MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(this);

            ((MCasinoApplication) getApplication()).getFidelityUser(new MCasinoApplication.FoundFidelityUserListener() {
                @Override
                public void onNotFound(int retour, String retourMsg) {
                    //Hide the processing wheels
                    MCasinoApplication.unShowWaitingDialog();
                    //Notify the user of the connection error fidelity.
                    ToolBox.displayStandardErrors(UserAuthenticationActivity.this, retour, retourMsg);
                    //Ask the user to log in to his fidelity account.
                    UserAuthenticationActivity.this.goToAskFidFragment();

                }

                @Override
                public void onFound(LoyaltyCardInfo loyaltyCardInfo, String previousLogin, String previousPassword) {
                    //Hide the processing wheels
                    MCasinoApplication.unShowWaitingDialog();
                    //Log in to MC account.
                    UserAuthenticationActivity.this.checkMCUser();

                }
            }, null, null);
        } else {
            //No saved fidelity credentials, so ask user to login.
            goToAskFidFragment();
        }
    }

    // **********************************************************************************************
    //                                      ASK SMILE CARD USER
    // **********************************************************************************************

    // Notification that the user does not have a fidelity account
    public void goToAskFidFragment() {

        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            //Initiate the fragment to notify the user of the absence of a link
            // to his already created loyalty account.
            Fragment frag = new AskAccountFragment(R.string.login_ask_account_fid,
                    new OnAskAccountListener() {
                        @Override
                        public void onSkipClickListener() {
                            UserAuthenticationActivity.this.goToHome();
                        }

                        @Override
                        public void onPositiveClickListener() {
                            //Log in to "Fidelity" account.
                            UserAuthenticationActivity.this.goToFidLoginFragment();
                            //Send capptain event when user clicked login fidelity account.
                            if (!PreferenceHelper.getSetupDone()) {
                                CapptainAgent.getInstance(UserAuthenticationActivity.this)
                                        .sendEvent("click_login_fidelity", null);
                            }
                        }

                        @Override
                        public void onNegativeClickListener() {
                            //Send capptain event when user refused to login fidelity account.
                            CapptainAgent.getInstance(UserAuthenticationActivity.this)
                                    .sendEvent("click_end_fidelity_setup", null);
                            //Check MC user login
                            UserAuthenticationActivity.this.checkMCUser();

                        }
                    });
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, AskAccountFragment.TAG);
            // This is stacked, so closeFidLogin's onBackPressed() returns to this prompt.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }


    // **********************************************************************************************
    //                                      FIDELITE TUTORIAL
    // **********************************************************************************************

    public void goToFidTutorialFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            CasinoFragment frag = new TutorialFragment(TutorialArray.getFidTutorial(),
                    new OnSkipScreenListener() {
                        @Override
                        public void onSkipScreenClickListener() {
                            //Start the loyalty's account login screen, so the user can add it to Me Casino
                            UserAuthenticationActivity.this.goToFidLoginFragment();
                        }
                    });
            frag.mCapptainFragmentName = "Fidelity_Tutorial";
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, TutorialFragment.TAG);
            // Unlike the app tutorial, this one is stacked, so back returns to the screen that
            // opened it.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }

    // **********************************************************************************************
    //                                      FIDELITY LOGIN
    // **********************************************************************************************

    //User closes the loyalty account login screen without having logged in.
    public void closeFidLogin() {

        //Check whether or not the user is logged in.
        if (getCallingActivity() != null) {
            // Both the stored fidelity number and password must be non-empty to report RESULT_OK;
            // an empty string counts the same as a missing value.
            if ((!StringUtils.isNullOrEmpty(PreferenceHelper.getFidNumber())) && (!StringUtils.isNullOrEmpty(PreferenceHelper.getFidPassword()))) {
                //Send result user done his login.
                setResult(RESULT_OK);
            } else {
                //Send result user didn't his login.
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            //Back to the previous fragment that notified the user that he had not completed the login
            this.onBackPressed();
        }
    }

    //Notify the user to use a single password for both accounts, by creating an MC account.
    // Display "You will need a single password for both accounts: My Casinos & your loyalty account."
    public void goToAskMCFragment(Boolean calledFromFidelity) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            Fragment frag = new AskMCAccountFragment(R.string.login_ask_account_mc,
                    new OnAskAccountListener() {
                        @Override
                        public void onSkipClickListener() {
                            UserAuthenticationActivity.this.goToHome();
                        }

                        @Override
                        public void onPositiveClickListener() {
                            //Start the MC account login.
                            UserAuthenticationActivity.this.goToMCLoginFragment();
                        }

                        @Override
                        public void onNegativeClickListener() {
                            //Start creating an MC account.
                            UserAuthenticationActivity.this.goToMCCreateFragment();
                        }
                    });
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // This is tagged with AskAccountFragment.TAG, so it shares a tag with the fidelity
            // prompt.
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, AskAccountFragment.TAG);
            // checkMCUser always passes true, so this prompt can be popped back to the previous
            // screen.
            if (calledFromFidelity) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }

    // Display card login fidelity screen "
    public void goToFidLoginFragment() {

        goToFidLoginFragment(true);
    }

    public void goToFidLoginFragment(boolean calledFromMCLogin) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            //Kill the fidelity login fragment, if it exists, in order to remove the previous connection information
            Fragment loginFideliteFragment = fm.findFragmentByTag(LoginFideliteFragment.TAG);
            // The old login fragment is removed in its own committed transaction before the new
            // one replaces it under the same tag, so later tag lookups find only the fresh
            // instance.
            if (loginFideliteFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(loginFideliteFragment);
                fragmentTransaction.commit();
            }
            //Create a new fragment represented by a smile card user's login screen.
            Fragment frag = new LoginFideliteFragment();
            Bundle fragArguments = new Bundle();
            // The login fragment is flagged as part of setup unless the activity was opened for a
            // loyalty login (request code 1002). On the first-launch path the field keeps its
            // default 0, so the flag is true.
            fragArguments.putBoolean("ArgKeyIsSetupLogin", !(intentRequestCode == 1002));
            frag.setArguments(fragArguments);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            //Display the smile card user's connection screen.
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, LoginFideliteFragment.TAG);
            // The no-argument overload passes true, which adds a back stack entry. The direct call
            // from onCreate passes false so that back leaves the activity.
            if (calledFromMCLogin) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }

    // **********************************************************************************************
    //                                      MC LOGIN
    // **********************************************************************************************

    //check if user is logged to mc account or not
    public void checkMCUser() {

        // check if user has a list of product in the shoppingbasket with an older version of the app
        //if so, show message and migrate the shoppingbasketlist from old API
        if (PreferenceHelper.hasOldBasketCSH()) {
            Toast.makeText(this, R.string.setup_login_basketCSH, Toast.LENGTH_SHORT).show();
            // The account is reloaded only when the old basket was actually migrated. The
            // credential check below may reload it a second time.
            if (PreferenceHelper.migrateEcommerceBasketFromSharedPreference()) {
                LoginMCFragment.getUserWithBasket(this);
            }
        }

        // if no saved MC credentials, go to ask mycasinos account fragment
        if (PreferenceHelper.getUserEmail() == null || PreferenceHelper.getUserPassword() == null) {
            goToAskMCFragment(true);
        } else {
            //Display loading text
            Toast.makeText(this, R.string.setup_login_MC, Toast.LENGTH_SHORT).show();

            //Show the waiting dialog while the my casino connection runs.
            MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(this);

            //Log in to my casino.
            LoginMCFragment.getUserWithBasket(this);
        }
    }

    //Start a My Casinos account login
    public void goToMCLoginFragment() {

        goToMCLoginFragment(true);
    }

    public void goToMCLoginFragment(boolean calledFromFideliteLogin) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            //Kill the MC login fragment, if it exists, in order to remove the previous connection information
            Fragment loginMCFragment = fm.findFragmentByTag(LoginMCFragment.TAG);
            // This works the same way as the fidelity login: the stale instance is dropped first
            // so the new screen starts without the earlier input.
            if (loginMCFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(loginMCFragment);
                fragmentTransaction.commit();
            }
            //Create a new fragment represented by a my casino's connection screen.
            Fragment frag = new LoginMCFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            //Display the My Casinos connection screen.
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, LoginMCFragment.TAG);
            // onCreate passes false so this is the root screen. Other callers use the overload,
            // which passes true.
            if (calledFromFideliteLogin) {
                fragmentTransaction.addToBackStack(null);
            }
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }

    //Start creating an Mc account.
    public void goToMCCreateFragment() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            //Kill the MC account creation fragment, if it exists, in order to remove the previous information
            Fragment createMCAccountFragment = fm.findFragmentByTag(CreateMCAccountFragment.TAG);
            // The stale creation screen is removed so the form reopens without the earlier
            // entries.
            if (createMCAccountFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(createMCAccountFragment);
                fragmentTransaction.commit();
            }
            //Create a new fragment represented by an MC account creation screen.
            Fragment frag = new CreateMCAccountFragment();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            //Display the My Casinos account creation screen.
            fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, CreateMCAccountFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            mFragment = frag;
        }
    }

    //User closes the My casino account login screen without having logged in.
    public void closeMCLogin() {

        //Check whether or not the user is logged in.
        if (getCallingActivity() != null) {
            // Only the stored email decides the result here; the password is not checked, unlike
            // the fidelity case.
            if (!StringUtils.isNullOrEmpty(PreferenceHelper.getUserEmail())) {
                //Send result user done his login.
                setResult(RESULT_OK);
            } else {
                //Send result user didn't his login.
                setResult(RESULT_CANCELED);
            }
            finish();
        } else {
            //Back to the previous fragment that notified the user that he had not completed the login
            if (StringUtils.isNullOrEmpty(PreferenceHelper.getUserEmail()))
                this.onBackPressed();
            else
                this.goToStoreChoser(null);
        }
    }

    // **********************************************************************************************
    //                                      STORE CHOSER
    // **********************************************************************************************

    public void goToStoreChoser(Store store) {
        FragmentManager fm = getSupportFragmentManager();
        // The chooser is added only once. If it is already showing, a call with a non-null store
        // forwards the store to that instance instead. If it is showing and the store is null,
        // nothing happens.
        if (fm != null && fm.findFragmentByTag(StoreChooserFragment.TAG) == null) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.replace(R.id.userauthentication_fl_container,
                    new StoreChooserFragment(),
                    StoreChooserFragment.TAG);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else if (fm.findFragmentByTag(StoreChooserFragment.TAG) != null && store != null) {
            StoreChooserFragment storeChooserFrag = (StoreChooserFragment) fm.findFragmentByTag(StoreChooserFragment.TAG);
            storeChooserFrag.showConfirmStore(store);
        }
    }

    // **********************************************************************************************
    //                                      HOME
    // **********************************************************************************************

    public void goToHome() {
        // Setup is finished
        PreferenceHelper.setSetupDone(true);
        //Go to the homepage activity and close the current activity.
        Intent intentHome = new Intent(UserAuthenticationActivity.this, HomeScreenActivity.class);
        // CLEAR_TOP only drops activities above an existing home screen instance in the task.
        // finish() then closes this activity in every case.
        intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentHome);
        finish();
    }

    // **********************************************************************************************
    //                                      WHAT TO DO FIDELITY
    // **********************************************************************************************
    public void goToHelpFid(){
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = new WhatToDoSmilesFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // This is registered under the account creation tag, so a later goToMCCreateFragment()
        // call finds and removes this screen as the "previous" creation fragment.
        fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, CreateMCAccountFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        mFragment = frag;
    }


    // **********************************************************************************************
    //                                      CUSTOMER SERVICE
    // **********************************************************************************************
    public void goToCustomerService() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = new CallClientServiceFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.userauthentication_fl_container, frag, CallClientServiceFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        mFragment = frag;
    }

    // **********************************************************************************************
    //                                      GENERAL
    // **********************************************************************************************

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is forwarded only to the most recently shown fragment recorded in mFragment.
        // Fragments shown by goToStoreChoser are never recorded there. The background is reapplied
        // first.
        if (mFragment != null) {
            View viewRoot = findViewById(android.R.id.content).getRootView();
            ToolBox.setBackground(viewRoot, CasinoFragmentActivity.getBackgroundTile(this));
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        //If we have been called from a different activity, we have to quit.
        if (getCallingActivity() != null) {
            //if we come from other activities it is because we want to connect to MC account
            intentRequestCode = getIntent().getIntExtra("requestCode", 1001);
            // For a 1001 caller, back opens the home screen and finishes. super.onBackPressed()
            // still runs after that. For 1002 or other codes, back only pops the fragment stack or
            // finishes the activity without setting a result.
            if (intentRequestCode == 1001) {
                //So, go to the home screen.
                goToHome();
            }
        }

        // This is reached on every path, including after goToHome(), which has already called
        // finish().
        super.onBackPressed();
    }


    private final String TAG = getClass().getSimpleName();

}
