/*
 * Shows a question, uppercased with the French locale and read from a string resource, with yes,
 * no and skip buttons that forward to an OnAskAccountListener. The resource id is written in
 * onSaveInstanceState and read back in onCreate, but the listener is not kept across recreation.
 */
package fr.valtavik.mcasino.fragment.user;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.OnAskAccountListener;

import java.util.Locale;

/**
 * The constructor that takes arguments is kept despite the lint warning. After a fragment is
 * recreated, only the no-arg one runs, so mListener is null and mResIDString comes from the saved state.
 */
@SuppressLint("ValidFragment")
public class AskAccountFragment extends CasinoFragment {
	
	public static final String TAG = AskAccountFragment.class.getSimpleName();
	/**
	 * Bundle key for the question's string resource id.
	 */
	private static final String KEY_RES_ID_STRING = "resIDString";
	protected Button mButtonYes;
	protected Button mButtonNo;
	protected ImageButton mButtonSkip;
	
	/**
	 * Package-private, so the subclass in this package can assign it directly.
	 */
	OnAskAccountListener mListener;

	/**
	 * The id is 0 until a constructor or saved state sets it.
	 */
	int mResIDString;
	
	public AskAccountFragment() {
	}
	
	public AskAccountFragment(int resIDString, OnAskAccountListener listener) {
		mListener = listener;
		mResIDString = resIDString;
		// Of this class's two constructors, only this one sets the analytics name.
		mCapptainFragmentName = "Fidelity_Setup";

	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_login_ask, null);
		
		TextView tv = (TextView)fragmentView.findViewById(R.id.login_ask_fgt_tv_question);
		// Requires mResIDString to be a valid string resource at this point; unlike the subclass,
		// a 0 value is not guarded here.
		tv.setText((getString(mResIDString)).toUpperCase(Locale.FRANCE));
			
		mButtonYes = (Button)fragmentView.findViewById(R.id.login_ask_fgt_bt_yes);
		mButtonNo = (Button)fragmentView.findViewById(R.id.login_ask_fgt_bt_no);
		mButtonSkip = (ImageButton)fragmentView.findViewById(R.id.login_ask_fgt_ibt_skip);

		mButtonYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// After recreation mListener is null, because it is only set by the
				// constructor with arguments.
				if (mListener != null) mListener.onPositiveClickListener();
			}
			
		});
		
		mButtonNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onNegativeClickListener();
			}
			
		});
		
		mButtonSkip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onSkipClickListener();
			}
			
		});
		

		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so the restored id is in place when the question text
		// is set; without the key, the constructor value stays.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_RES_ID_STRING)) {
			mResIDString = savedInstanceState.getInt(KEY_RES_ID_STRING);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The id is written on every save, so repeated recreations keep the same question.
		outState.putInt(KEY_RES_ID_STRING, mResIDString);
	}


	
}
