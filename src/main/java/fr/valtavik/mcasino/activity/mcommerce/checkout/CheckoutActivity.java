/*
 * Runs a multi-step checkout inside one fragment container, moving from a pickup or delivery date
 * screen through terms acceptance, payment or order recap, to a result screen. onCreate picks the
 * theme and analytics job tag from the application mode, starts a Capptain job that onDestroy
 * ends, and then shows the date step. Each display method swaps or adds a fragment and writes the
 * static checkoutStep. Back presses send an analytics event chosen by the visible fragment before
 * popping the back stack. Address screens are stacked on top, and two relay methods pass address
 * changes to fragments looked up by tag.
 */
package fr.valtavik.mcasino.activity.mcommerce.checkout;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutCSHOrderRecapFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutCSHOrderSucceedFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutChooseShippingAddressFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutDriveDateFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutLadDateFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutPaymentCanceledFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutPaymentCguFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutPaymentFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutPaymentRefusedFragment;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.CheckoutPaymentSuccessFragment;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.fragment.user.AddressFragment;
import fr.valtavik.mcasino.model.basket.bundle.PaymentBundle;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.utils.PreferenceHelper;

import java.util.ArrayList;

public class CheckoutActivity extends CasinoActivity {

    private static String TAG = CheckoutActivity.class.getSimpleName();

    public String RESULT_PAYMENT_SIPS = null;
    /**
     * Static, so one value is shared by every instance of this activity in the process and
     * outlives recreation; the display methods below write values 0 to 3.
     */
    private static int checkoutStep = 0;

    private String currentAddressId;

    /**
     * Null until onCreate runs; the same tag must be used to start the job, send its events and
     * end it.
     */
    private String mCapptainJobTag = null;

    public String getCapptainJobTag() {
        return mCapptainJobTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the inflated layout uses it.
        if (MCasinoApplication.isMCC()) {
            setTheme(R.style.CasinoAppTheme);
            mCapptainJobTag = "checkout_funnel";
        } else {
            setTheme(R.style.CasinoAppThemePink);
            mCapptainJobTag = "cs_checkout_funnel";
        }

        // start job
        CapptainAgent.getInstance(this).startJob(mCapptainJobTag, null);

        // Every transaction in this activity targets the container from this layout.
        setContentView(R.layout.activity_mcommerce_checkout);
        // The flow always starts at the date step.
        displayCheckoutStep1DriveDateFragment();

    }

    @Override
    protected void onDestroy() {
        // Ends the job opened in onCreate, using the tag stored there.
        CapptainAgent.getInstance(this).endJob(mCapptainJobTag);
        super.onDestroy();
    }

    public void displayCheckoutStep1DriveDateFragment(){
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // A store mode of "Z3" selects the LAD date screen, and any other non-empty mode selects
        // the drive date screen. If the store object is null or its mode is empty, nothing is
        // replaced, but the empty transaction is still committed.
        if (PreferenceHelper.getMCommerceStoreObject() != null
                && !TextUtils.isEmpty(PreferenceHelper.getMCommerceStoreObject().getModeRetrait())) {
            if (PreferenceHelper.getMCommerceStoreObject().getModeRetrait().equals("Z3")) {
                CheckoutLadDateFragment checkoutLadDateFragment = (CheckoutLadDateFragment) fm.findFragmentByTag(CheckoutLadDateFragment.TAG);
                // The tag lookup keeps a second copy from being placed when this screen is already
                // showing.
                if (fm != null && checkoutLadDateFragment == null) {
                    fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, new CheckoutLadDateFragment(), CheckoutLadDateFragment.TAG);
                }
            } else {
                if (!PreferenceHelper.getMCommerceStoreObject().getModeRetrait().equals("Z3")) {
                    CheckoutDriveDateFragment checkoutDriveDateFragment = (CheckoutDriveDateFragment) fm.findFragmentByTag(CheckoutDriveDateFragment.TAG);
                    if (fm != null && checkoutDriveDateFragment == null) {
                        fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, new CheckoutDriveDateFragment(), CheckoutDriveDateFragment.TAG);
                    }
                }
            }
        }
        // Committed without a back stack entry, so the date screen is the root and a back press
        // with an empty stack finishes the activity.
        fragmentTransaction.commit();
        checkoutStep = 0;
    }

    public void displayCheckoutLadChooseShippingAddressFragment(ArrayList<AddressUser> addresses, String idAddress){
        // The isFinishing guard and commitAllowingStateLoss let the call run late in the lifecycle
        // without an exception. executePendingTransactions then makes the fragment findable by tag
        // at once, which updateChangeShippingFragment relies on.
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragmentManager != null) {
                // add, unlike replace, keeps the date fragment alive underneath. That lets
                // setCurrentAddressId still find it, and a back press reveals it again.
                ft.add(R.id.mcommerce_checkout_fl_container, CheckoutChooseShippingAddressFragment.newInstance(addresses, idAddress), CheckoutChooseShippingAddressFragment.TAG);
                ft.addToBackStack(CheckoutChooseShippingAddressFragment.TAG);
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void displayCreateAddressFragment() {
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (fragmentManager != null) {
                // Stacked like the address chooser, so a back press returns to whatever screen was
                // below it.
                ft.add(R.id.mcommerce_checkout_fl_container, AddressFragment.newInstance(true), AddressFragment.TAG);
                ft.addToBackStack(AddressFragment.TAG);
                ft.commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        }
    }

    public void displayCheckoutStep1CguFragment(PaymentBundle bundle, boolean isDrive) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        CheckoutPaymentCguFragment checkoutPaymentCguFragment = (CheckoutPaymentCguFragment) fm.findFragmentByTag(CheckoutPaymentCguFragment.TAG);
        // If a terms fragment already exists, nothing is replaced, yet a back stack entry is still
        // recorded.
        if (fm != null && checkoutPaymentCguFragment == null) {
            new CheckoutPaymentCguFragment();
            fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, CheckoutPaymentCguFragment.newInstance(bundle, isDrive), CheckoutPaymentCguFragment.TAG);
        }
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // The step moves to 1 only when a bundle is supplied.
        if(bundle!=null)
            checkoutStep = 1;
    }

    public void displayCheckoutStep2PaymentFragment(PaymentBundle bundle, boolean isDrive) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, CheckoutPaymentFragment.newInstance(bundle, isDrive), CheckoutPaymentFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        checkoutStep = 2;
    }

    public void displayCheckoutStep3CSHRecapFragment(PaymentBundle bundle) {

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, CheckoutCSHOrderRecapFragment.newInstance(bundle), CheckoutCSHOrderRecapFragment.TAG);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
        // The recap screen records step 2, the same as the payment screen, because it is the
        // alternative second step.
        checkoutStep = 2;
    }

    public void displayCheckoutStep3CSHSuccessFragment(String bundle) {
        User user = PreferenceHelper.getUser();
        // The user's flag is saved through PreferenceHelper before the success screen is shown, so
        // the order stays marked as in process even if the screen never appears.
        user.setCSHOrderInProcess("true");
        PreferenceHelper.setUser(user);

        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Registered under the recap tag and with no back stack entry, so a lookup by the recap
        // tag now returns this success screen.
        fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, CheckoutCSHOrderSucceedFragment.newInstance(bundle), CheckoutCSHOrderRecapFragment.TAG);
        fragmentTransaction.commit();
        checkoutStep = 3;
    }

    public void displayCheckoutStep3PaymentResult(String result) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // Popping every entry inclusively clears the flow, so back cannot return to payment. The
        // pop is queued before this transaction's commit, so it runs first.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        // result must be non-null and is matched without regard to case. Any other value commits
        // an empty transaction, which leaves the current screen in place while the step is still
        // set to 3.
        if (result.equalsIgnoreCase("success")) {
            CheckoutPaymentSuccessFragment checkoutPaymentSuccessFragment = (CheckoutPaymentSuccessFragment) fm.findFragmentByTag(CheckoutPaymentSuccessFragment.TAG);
            if (fm != null && checkoutPaymentSuccessFragment == null) {
                fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, new CheckoutPaymentSuccessFragment(), CheckoutPaymentSuccessFragment.TAG);
            }
        } else if (result.equalsIgnoreCase("cancelled")) {
            CheckoutPaymentCanceledFragment checkoutPaymentCanceledFragment = (CheckoutPaymentCanceledFragment) fm.findFragmentByTag(CheckoutPaymentCanceledFragment.TAG);
            if (fm != null && checkoutPaymentCanceledFragment == null) {
                fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, new CheckoutPaymentCanceledFragment(), CheckoutPaymentCanceledFragment.TAG);
            }
        } else if (result.equalsIgnoreCase("refused")) {
            CheckoutPaymentRefusedFragment checkoutPaymentRefusedFragment = (CheckoutPaymentRefusedFragment) fm.findFragmentByTag(CheckoutPaymentRefusedFragment.TAG);
            if (fm != null && checkoutPaymentRefusedFragment == null) {
                fragmentTransaction.replace(R.id.mcommerce_checkout_fl_container, new CheckoutPaymentRefusedFragment(), CheckoutPaymentRefusedFragment.TAG);
            }
        }

        fragmentTransaction.commit();
        checkoutStep = 3;
    }

    @Override
    public void onBackPressed() {

        FragmentManager fm = this.getSupportFragmentManager();
        // The topmost fragment in the container is read, and the cast requires every fragment
        // shown there to extend CasinoFragment.
        CasinoFragment currentFragment = (CasinoFragment) fm.findFragmentById(R.id.mcommerce_checkout_fl_container);
        if (currentFragment instanceof CheckoutDriveDateFragment) {
            CapptainAgent.getInstance(this).sendJobEvent("click_back_slote", mCapptainJobTag, null);
        } else if (currentFragment instanceof CheckoutPaymentCguFragment) {
            CapptainAgent.getInstance(this).sendJobEvent("click_back_CGV", mCapptainJobTag, null);
        } else if (currentFragment instanceof CheckoutCSHOrderRecapFragment) {
            CapptainAgent.getInstance(this).sendJobEvent("click_back_Order_validation", mCapptainJobTag, null);
        } else if (currentFragment instanceof CheckoutPaymentFragment) {
            // The payment fragment sets its own Capptain name, which decides between the payment
            // event and the payment choice event.
            if (currentFragment.mCapptainFragmentName == CheckoutPaymentFragment.CAPPTAIN_TAG_PAYMENT) {
                CapptainAgent.getInstance(this).sendJobEvent("click_back_payment", mCapptainJobTag, null);
            }
            else {
                CapptainAgent.getInstance(this).sendJobEvent("click_back_payment_choice", mCapptainJobTag, null);
            }
        } else if (currentFragment instanceof CheckoutPaymentSuccessFragment) {
            CapptainAgent.getInstance(this).sendJobEvent("click_back_validation", mCapptainJobTag, null);
        }


        // Stacked screens such as the address chooser are popped synchronously; with an empty
        // stack the default behaviour finishes the activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The id is stored and forwarded only while the LAD date fragment exists; otherwise the call
     * has no effect.
     */
    public void setCurrentAddressId(String currentAddressId) {
        FragmentManager fm = this.getSupportFragmentManager();
        CheckoutLadDateFragment checkoutLadDateFragment = (CheckoutLadDateFragment) fm.findFragmentByTag(CheckoutLadDateFragment.TAG);
        if (checkoutLadDateFragment != null) {
            this.currentAddressId = currentAddressId;
            checkoutLadDateFragment.setIdxAddress(currentAddressId);
        }
    }

    /**
     * Asks the address chooser to reload the user's addresses, and does nothing when the chooser
     * is not present.
     */
    public void updateChangeShippingFragment(){
        FragmentManager fm = this.getSupportFragmentManager();
        CheckoutChooseShippingAddressFragment checkoutChooseShippingAddressFragment = (CheckoutChooseShippingAddressFragment) fm.findFragmentByTag(CheckoutChooseShippingAddressFragment.TAG);
        if (checkoutChooseShippingAddressFragment != null) {
            checkoutChooseShippingAddressFragment.updateUserAddresses();
        }
    }
}
