/*
 * Fills the shared info layout's title and text from the howdoesworks string resources. Unlike the
 * customer service screen, it does not touch the layout's action button, so the button keeps
 * whatever state the layout gives it.
 */
package fr.valtavik.mcasino.fragment.user.fid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;

/**
 * Explains how a voucher is loaded on the fidelity card and used at the checkout.
 */
public class HowDoesWorksFragment extends CasinoFragment {

	public static final String TAG = HowDoesWorksFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, on the field inherited from CasinoFragment.
		mCapptainFragmentName = "Coupon_how_it_works";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screens_fragment_info, container, false);
		((TextView) view.findViewById(R.id.screens_info_tv_title)).setText(R.string.screens_howdoesworks_title);
		((TextView) view.findViewById(R.id.screens_info_tv_text)).setText(R.string.screens_howdoesworks_text);
		return view;
	}
}
