package fr.valtavik.mcasino.fragment.mcommerce.basket;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.Basket;
import fr.valtavik.mcasino.model.basket.PromoCode;
import fr.valtavik.mcasino.request.mcommerce.basket.AddCodePromoRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class AddCodePromoFragment extends CasinoFragment{

	/** Log TAG */
	public static String TAG = AddCodePromoFragment.class.getSimpleName();
	
	private EditText edt ;
	private ImageView iv;
	private TextView tv;

	public AddCodePromoFragment() {
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mcommerce_addcodepromo, null);
		Button btn = (Button)v.findViewById(R.id.mesCoursesAddCodePromo_btn_ok);
		edt = (EditText)v.findViewById(R.id.mesCoursesAddCodePromo_edt_code);
		iv = (ImageView) v.findViewById(R.id.mesCoursesAddCodePromo_iv_statut);
		tv = (TextView) v.findViewById(R.id.mesCoursesAddCodePromo_tv_errormessage);
		edt.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
		    @Override
		    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
		    {
		        boolean handled = false;
		        if(actionId == EditorInfo.IME_ACTION_DONE)
		        {
		            validate(); //We call the validate method when we push OK in the keyboard
		            handled = true;
		        }
		        return handled;
		    }
		 });
		 btn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(final View view) {
	            	validate();
	            }
	        });
		 return v;
	}

	
	/**
	 * Validate the promo code entered by the user
	 */
	private void validate(){
		// we get the component that displays the promo code
		String code = edt.getText().toString();
		// An empty code is refused locally with a toast and no request is sent.
		if(!ToolBox.isNotNullOrEmpty(code))
		{
			Toast.makeText(getActivity(),R.string.error_empty_code_promo, Toast.LENGTH_SHORT).show();
		}
		else
		{
			
			/* Shows waiting dialog */
			MCasinoApplication.showWaitingDialogBlocking(getActivity());
			
			
			// we send the promo code to the WS for the selected store
	    	AddCodePromoRequest request = new AddCodePromoRequest(code,PreferenceHelper.getStoreMCommerce());
			((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(request, new AddCodePromoRequestListener());
		}
		
	}
	
	public final class AddCodePromoRequestListener extends ShowAlertOnErrorRequestListener<Basket> {

		// Resets the local basket if the promo code is valid. Otherwise it displays an error message.
		@Override
		public void onRequestSuccess(Basket basket) {

			/* Hide the waiting dialog */
			MCasinoApplication.unShowWaitingDialog();

			/* Check if basket is filled */
			if (basket == null) {
				Log.e(TAG, "WS sent invalid data. cannot read it");
			} else {
				List<PromoCode> codesPromosArray = basket.getPromoList();
				// Only the first entry of the returned promo list is read as the code just added;
				// an empty list would throw here.
				PromoCode lastPromoAdded = codesPromosArray.get(0);

				if (lastPromoAdded != null) {
					boolean isValid = lastPromoAdded.getPromoIsValid();

					// An invalid code leaves the basket unchanged and shows the error text and the
					// status icon.
					if(!isValid)
					{
						tv.setText(getResources().getString(R.string.error_activation_code_promo));
						tv.setVisibility(View.VISIBLE);
						iv.setVisibility(View.VISIBLE);
					}
					else
					{
						// now the adding promos codes is fine so we reset the basket as it was proposed by the WS
						LocalBasket.getInstance().resetBasket(basket);
						
			            ((CasinoFragmentActivity) getActivity()).onBasketClick();
			            
					}

                }
			}
			
		}

		/**
		 * Lets the base listener reach the hosting activity through this fragment.
		 */
		@Override
		protected Activity getActivity() {
			return AddCodePromoFragment.this.getActivity();
		}
	}
}
