/*
 * Lists eco replacement offers for basket lines and, when validated, moves each checked line's
 * quantity onto its replacement product through the host activity's updateBasket. newInstance
 * packs the EcoBasket JSON, a discount and a request code into the arguments that onCreateView
 * reads back. The total and economy views and the basket total are static so that the static
 * updateMainView can refresh them, which means they belong to whichever instance last ran
 * onCreateView. Both buttons end in the same navigation, chosen by the request code.
 */
package fr.valtavik.mcasino.fragment.mcommerce.basket;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.adapter.EcoCasinoAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.basket.EcoBasket;
import fr.valtavik.mcasino.model.basket.EcoProduct;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

public class EcoCasinoFragment extends CasinoListFragment implements View.OnClickListener{

	public static String TAG = EcoCasinoFragment.class.getSimpleName();

	private static TextView total,economie;

	private TextView totalserveur;

	private double ecoAmount;

	private EcoCasinoAdapter mainAdapter;

	private int requestcode;

	private static double totalBasket;

	private View v;
	
	/**
	 * A fresh fragment has no arguments yet, so a new Bundle is made; reqCode is unboxed by
	 * putInt, so passing null throws a NullPointerException.
	 */
	public static EcoCasinoFragment newInstance(String productID, double discount, Integer reqCode) {
		Log.v(TAG, "newInstance: EcoCasinoFragment = "+productID+"::"+discount+"::"+reqCode);
		EcoCasinoFragment ecoCasinoFragment = new EcoCasinoFragment();
		Bundle args = ecoCasinoFragment.getArguments();
		if (args == null)
			args = new Bundle();

		args.putString("ecobasket", productID);
		args.putDouble("discountTotal", discount);
		args.putInt("requestcode", reqCode);

		ecoCasinoFragment.setArguments(args);
		return ecoCasinoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Mcommerce_Ecocasino";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Without a stored code the value is -2, which sends onClick to the plain back navigation.
		this.requestcode = getArguments().getInt("requestcode",-2);

		// we load a layout and display it
		v = inflater.inflate(R.layout.fragment_mcommerce_eco_casino, null);
		if(getActivity() != null)
		{

			// we get the ecobasket from the fragment arguments
			EcoBasket data = new EcoBasket();
			// If the JSON cannot be parsed, the error is logged and the adapter is built from the
			// EcoBasket created just above.
			try {
				data  = JsonUtils.deserializeJson(getArguments().getString("ecobasket"), EcoBasket.class);
			} catch (ITException e) {
				Log.e(TAG,"JSONArray malformed:"+getArguments().getString("ecobasket"));
			}
			mainAdapter = new EcoCasinoAdapter(getActivity(), data.getLineItems());
			setListAdapter(mainAdapter);

		}
		
		// we affect the button for cancel or validate
		Button valider = (Button)v.findViewById(R.id.mesCoursesEcoCasino_btn_valid);
		Button annuler = (Button)v.findViewById(R.id.mesCoursesEcoCasino_btn_cancel);
		
		// opened from the checkout: the cancel button becomes "ignore"
		if(865 == requestcode){
			annuler.setText(getResources().getString(R.string.ignorer).toUpperCase(Locale.FRANCE));
		}
		

		valider.setOnClickListener(this);
		annuler.setOnClickListener(this);

		
		total = (TextView)v.findViewById(R.id.mesCoursesEcoCasino_tv_total_value);
		economie = (TextView)v.findViewById(R.id.mesCoursesEcoCasino_tv_economie_value);
		totalserveur = (TextView)v.findViewById(R.id.mesCoursesEcoCasino_tv_totalserveur);

		// This subtotal after promotions is the base from which updateMainView subtracts the
		// discount.
		totalBasket = LocalBasket.getInstance().getSubTotalWithPromo();

		// we display the total discount

		total.setText(getResources().getString(R.string.eco_produit_price_value, ToolBox.getPrice(totalBasket)));
		// The economy figure starts at zero and changes only through updateMainView.
		ecoAmount =0.0;
		economie.setText(getResources().getString(R.string.eco_produit_price_value , ToolBox.getPrice(ecoAmount)));
		// OR-ing keeps the view's other paint flags while adding the strike-through on the
		// original total.
		totalserveur.setPaintFlags(totalserveur.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		totalserveur.setText(ToolBox.getPrice(totalBasket) + getResources().getString(R.string.euro));

		return v;
	}


	@Override
	public void onClick(View v) {
		// in case of the validate button is pushed
		if(R.id.mesCoursesEcoCasino_btn_valid == v.getId()){ 
			// A line is swapped only when it is checked and has a replacement with a non-empty
			// product id and a non-zero quantity. With a quantity of 3, the original gets -3 and
			// the replacement +3, so the moved quantity is unchanged.
			for(int i=0;i<mainAdapter.getData().size();i++){
				EcoProduct items = (EcoProduct)mainAdapter.getData().get(i);

				if(items != null){

					BasketLineItem initialItem = items.getItem();
					if(initialItem != null){

						int itemQty = (int) initialItem.getQuantity();
						boolean itemIschecked = items.getIschecked();

						if(itemIschecked){

							BasketLineItem newItem = items.getReplacementItem();
							if(newItem!=null){

								String newItemId = newItem.getProductId();

								if(itemQty!=0 && ToolBox.isNotNullOrEmpty(newItemId)){

									getCasinoActivityContext().updateBasket(initialItem, -itemQty,null);
									getCasinoActivityContext().updateBasket(newItem, itemQty,null);
								}
							}	
						}
					}
				}
			}

			if(getActivity() != null){

			}
		}


		else if(R.id.mesCoursesEcoCasino_btn_cancel == v.getId()){ 
		}

		// This runs after either button: 865 opens CheckoutActivity and pops this fragment off the
		// back stack, and any other code simply goes back.
		if(865 == requestcode){
			Intent intent = new Intent(getActivity(), CheckoutActivity.class);
			startActivity(intent);
			getActivity().getSupportFragmentManager().popBackStack();
		}else{

			getActivity().onBackPressed();
		}
	}
	
	/**
	 * This uses the static views, so it only works after onCreateView has run. With totalBasket
	 * 20.0 and discount 3.5, the total shows the price of 16.5 and the economy shows 3.5; a NaN
	 * discount leaves the economy text unchanged.
	 */
	public static void updateMainView(double discount,Context context){
		
		total.setText(context.getResources().getString(R.string.eco_produit_price_value, ToolBox.getPrice(totalBasket-discount)));

		if(!Double.isNaN(discount)){
			economie.setText(context.getResources().getString(R.string.eco_produit_price_value ,  ToolBox.getPrice(discount)));
		}
	}
}
