/*
 * Reuses the generic info layout: its title and text come from string resources, and its action
 * button is made visible. The button's label is formatted with the service number read from
 * resources, and a tap passes that number to the dialer.
 */
package fr.valtavik.mcasino.fragment.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;

/**
 * Customer service: its opening hours and a button that dials its number.
 */
public class CallClientServiceFragment extends CasinoFragment {

	public static final String TAG = CallClientServiceFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, on the field inherited from CasinoFragment.
		mCapptainFragmentName = "Customer_service";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screens_fragment_info, container, false);
		((TextView) view.findViewById(R.id.screens_info_tv_title)).setText(R.string.screens_call_client_service_title);
		((TextView) view.findViewById(R.id.screens_info_tv_text)).setText(R.string.screens_call_client_service_text);

		// Final so the click listener below can capture it.
		final String number = getString(R.string.screens_call_client_service_number);
		Button callButton = (Button) view.findViewById(R.id.screens_info_btn_action);
		// The number is the format argument of the button label string.
		callButton.setText(getString(R.string.screens_call_client_service_button, number));
		callButton.setVisibility(View.VISIBLE);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the dialer with the number, the user places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Spaces are removed so that a displayed form such as "01 23 45" becomes
				// "tel:012345".
				intent.setData(Uri.parse("tel:" + number.replace(" ", "")));
				startActivity(intent);
			}
		});
		return view;
	}
}
