/*
 * Shows the "payment refused" message in the layout shared with the cancelled screen, then ends
 * checkout. onCreate clears the activity's RESULT_PAYMENT_SIPS so that
 * CheckoutPaymentFragment.getData handles a later payment result again. The back button and the
 * skip button share one listener: it ends the activity's analytics job and finishes the activity.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;

/*
 *
 * Fragment spécial montrant un affichage 'paiement refusé'.
 *
 */

public class CheckoutPaymentRefusedFragment extends CasinoFragment {

	public static String TAG = CheckoutPaymentRefusedFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // The cast that follows requires CheckoutActivity as host and throws otherwise.
        mCapptainFragmentName = "Payement_refused";
		((CheckoutActivity) getActivity()).RESULT_PAYMENT_SIPS = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reuses the cancelled-payment layout and changes only its text. With no parent, the
		// root's layout parameters are not applied.
		View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_payment_canceled, null);
		TextView tv = (TextView) v.findViewById(R.id.mesCoursesPaiementCanceled_tv);
		tv.setText(R.string.le_paiement_est_refuse);

		Button retour = (Button) v.findViewById(R.id.mesCoursesPaiementCanceled_btn_retour);
		ImageButton skip = (ImageButton) v.findViewById(R.id.mesCoursesPaiementCanceled_ibt_skip);
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
                CapptainAgent.getInstance(getActivity()).endJob(((CheckoutActivity) getActivity()).getCapptainJobTag());
				getActivity().finish();
			}
		};
		retour.setOnClickListener(listener);
		skip.setOnClickListener(listener);
		return v;
	}
}
