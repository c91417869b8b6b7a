/*
 * Screen shown after the payment is canceled. On creation it clears the checkout activity's stored
 * payment result. Both of its buttons share one listener, which ends the activity's Capptain job
 * and closes the activity.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;

public class CheckoutPaymentCanceledFragment extends CasinoFragment {

    public static String TAG = CheckoutPaymentCanceledFragment.class.getSimpleName();
    private static boolean OPEN_BASKET = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getActivity must be a CheckoutActivity, or the cast in this method throws.
        super.onCreate(savedInstanceState);

        mCapptainFragmentName = "Payment_canceled";

        ((CheckoutActivity) getActivity()).RESULT_PAYMENT_SIPS = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a null parent, the root layout's layout_ attributes are not applied against the
        // container.
        View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_payment_canceled, null);

        Button retour = (Button) v.findViewById(R.id.mesCoursesPaiementCanceled_btn_retour);
        ImageButton skip = (ImageButton) v.findViewById(R.id.mesCoursesPaiementCanceled_ibt_skip);

        // If endJob or a cast throws, finish is skipped and the error is only logged at debug
        // level, so the screen stays open.
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    CapptainAgent.getInstance(getActivity())
                            .endJob(((CheckoutActivity) getActivity()).getCapptainJobTag());
                    getActivity().finish();
                } catch (Exception e) {
                    Log.d("fr.valtavik.mcasino", e.getMessage());
                }
            }
        };
        retour.setOnClickListener(listener);
        skip.setOnClickListener(listener);

        return v;
    }
}
