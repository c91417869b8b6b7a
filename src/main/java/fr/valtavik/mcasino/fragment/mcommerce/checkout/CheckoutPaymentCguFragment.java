/*
 * Shows the terms of sale in a web view and lets the user accept them or leave checkout.
 * newInstance stores the payment bundle and the drive flag as fragment arguments. onCreateView
 * reads them and wires the two buttons, and onResume picks the terms URL for the current
 * application flavour and loads it. Accepting records the acceptance in preferences for that
 * flavour, then asks the hosting CheckoutActivity for the next step: the payment step with bundle
 * and drive flag for MCC, or the recap step with only the bundle for Casino Shopping.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.basket.bundle.PaymentBundle;
import fr.valtavik.mcasino.utils.PreferenceHelper;

/*
 * 
 * Gere l'affichage des CGU ('Terme et conditions de vente')
 * Ou les CGU de CS
 *
 */

public class CheckoutPaymentCguFragment extends CasinoFragment {

	/**
	 * Used for logging and as the prefix of the argument keys, so the keys are unique to this
	 * class.
	 */
	public static String TAG = CheckoutPaymentCguFragment.class.getSimpleName();
	
	private static final String	KEY_ARG_PAYMENTBUNDLE		= TAG + ".KEY_ARG_PAYMENTBUNDLE";
	private static final String	KEY_ARG_IS_DRIVE		    = TAG + ".KEY_ARG_IS_DRIVE";

	private PaymentBundle         bundle;

	WebView	webView;
	
	public static CheckoutPaymentCguFragment newInstance(PaymentBundle paymentBundle, boolean isDrive)
	{
		Log.v(TAG, "newInstance: PaymentCgu");
		CheckoutPaymentCguFragment fragment = new CheckoutPaymentCguFragment();
		
		// A freshly constructed fragment has no arguments, so a new Bundle is created; the check
		// keeps any arguments that already exist.
		Bundle args = fragment.getArguments();
		if (args == null)
		{
			args = new Bundle();
		}
		args.putParcelable(KEY_ARG_PAYMENTBUNDLE, paymentBundle);
		args.putBoolean(KEY_ARG_IS_DRIVE, isDrive);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        // Analytics screen name; every flavour other than MCC gets "CS_CGV".
        if (MCasinoApplication.isMCC())
            mCapptainFragmentName = "CGV";
        else
            mCapptainFragmentName = "CS_CGV";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Kept in a field because the accept listener reads it when clicked, not when created.
		bundle = getArguments().getParcelable(KEY_ARG_PAYMENTBUNDLE);
		View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_payment_cgu, container, false);

		webView = (WebView) v.findViewById(R.id.mes_courses_paiement_wv_cgu);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Opens at 90 percent scale, and built-in zoom lets the user enlarge the text.
		webView.setInitialScale(90);
		webView.getSettings().setBuiltInZoomControls(true);
		
		Button btnAccepter = (Button) v.findViewById(R.id.mesCoursesPaiement_btn_accepter);
		Button btnAnnuler = (Button) v.findViewById(R.id.mesCoursesPaiement_btn_annuler);
		// Defaults to true when the argument is absent; captured as final for the accept listener.
		final boolean isDrive = getArguments().getBoolean(KEY_ARG_IS_DRIVE,true);

		btnAccepter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				// If another activity hosts the fragment, or neither flavour matches, the click
				// saves nothing and shows no step.
				if (getActivity() instanceof CheckoutActivity)
				{
					final CheckoutActivity activity = (CheckoutActivity) getActivity();

                    if (MCasinoApplication.isMCC())
                    {
                        PreferenceHelper.setCgvMccAccepted(true);
                        activity.displayCheckoutStep2PaymentFragment(bundle, isDrive);
                    }
                    else if(MCasinoApplication.isCasinoShopping())
                    {
                        PreferenceHelper.setCgvCsAccepted(true);
                        activity.displayCheckoutStep3CSHRecapFragment(bundle);
                    }
				}
			}
		});
		
		btnAnnuler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0)
			{
				// Cancel closes the whole checkout activity, not just this fragment.
				getActivity().finish();
			}
		});

		return v;
		
	}

	@Override
	public void onResume() 
	{
		bundle = getArguments().getParcelable(KEY_ARG_PAYMENTBUNDLE);
		super.onResume();
		// Stays null when neither flavour applies, and then nothing is loaded.
		String url = null;

        if(MCasinoApplication.isMCC())
       	    url = getResources().getString(R.string.url_mes_courses_paiement_cgu);
        else if(MCasinoApplication.isCasinoShopping())
            url = getResources().getString(R.string.url_mes_courses_paiement_casinoshopping_cgu);

		// Loading here rather than in onCreateView reloads the terms each time the fragment
		// returns to the foreground.
		if (webView != null && url != null){
			webView.loadUrl(url);
		}
	}
}
