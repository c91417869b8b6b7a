/*
 * Shows the payment-success screen and starts a fresh basket. onCreate clears the activity's
 * RESULT_PAYMENT_SIPS and calls initBasket. initBasket sends an init-basket request through the
 * activity's SpiceManager. On success it replaces the local basket with the returned one, saves it
 * to shared preferences and resets application flags. The back button ends the analytics job and
 * returns to MCommerceActivity.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.maps.StoreLocatorContext;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.BasketPost;
import fr.valtavik.mcasino.request.mcommerce.basket.InitBasketRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;

/*
 *
 * Fragment spécial montrant un affichage 'paiement réussi'
 * et réinitialisant le panier.
 *
 */

public class CheckoutPaymentSuccessFragment extends CasinoFragment {

	public static final String TAG = CheckoutPaymentSuccessFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        mCapptainFragmentName = "Payment_validated";
		((CheckoutActivity) getActivity()).RESULT_PAYMENT_SIPS = null;
		// Runs before the view exists, and runs again whenever the fragment is recreated.
		initBasket();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_payment_success, container, false);

		Button retour = (Button) v.findViewById(R.id.mesCoursesPaiementSuccess_btn_retour);
		retour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
                CapptainAgent.getInstance(getActivity()).sendEvent("click_back_validation", null);
                CapptainAgent.getInstance(getActivity()).endJob(((CheckoutActivity) getActivity()).getCapptainJobTag());
				Intent launchIntent = new Intent(getActivity(), MCommerceActivity.class);
				// CLEAR_TOP brings an existing MCommerceActivity forward and removes the
				// activities above it; finish also ends this checkout activity directly.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(launchIntent);
				getActivity().finish();
			}
		});
		return v;
	}

    private void initBasket()
    {
        /**
         * Accès des services d'initialisation de panier
         */
        String typeExcecution = null;

        // Stays null for other stores, and is sent as null in both the body and the request.
        if (StoreLocatorContext.getInstance().isDrv())
        {
            typeExcecution = "DRV";
        }

        BasketPost basketPost = new BasketPost(PreferenceHelper.getStoreMCommerce(), null, MCasinoApplication.getApplicationType(), typeExcecution, true);

        // Dismissed by either callback below.
        MCasinoApplication.showWaitingDialog(this.getActivity());

        // The store code comes from the local basket here, while the body uses the store saved in
        // preferences.
        InitBasketRequest request = new InitBasketRequest(LocalBasket.getInstance().getCodeMagasin(), typeExcecution, true, basketPost);

        ((CasinoActivity) this.getActivity()).getSpiceManager().execute(request, new ShowAlertOnErrorRequestListener<Basket>()
        {
            @Override
            protected Activity getActivity()
            {
                // Gives the base listener the fragment's current activity to attach its error
                // alert to.
                return CheckoutPaymentSuccessFragment.this.getActivity();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                // The dialog is dismissed before the base class shows its alert.
                MCasinoApplication.unShowWaitingDialog();

                super.onRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Basket basket)
            {
                MCasinoApplication.unShowWaitingDialog();

                // Resets first, then saves, so the stored basket matches the new one.
                LocalBasket.getInstance().resetBasket(basket);
                LocalBasket.getInstance().saveBasketIntoSharedPreference();

                // Puts the application type back to a fixed value and marks the user and basket
                // refresh as no longer needed or running.
                MCasinoApplication.setApplicationType("MesCoursesCasinoSAP");
                MCasinoApplication.setForceUpdateUserAndInitBasket(false);
                MCasinoApplication.isUpdatingUserData = false;
            }
        });
    }
}
