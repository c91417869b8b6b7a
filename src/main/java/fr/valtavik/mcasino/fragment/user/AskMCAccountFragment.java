/*
 * Variant of the account question with a fourth "later" button and analytics events on three of
 * its buttons. It reuses the parent's fields and the parent's save and restore of the resource id.
 * The question text is set only when the id is neither 0 nor -1, otherwise the layout's own text
 * stays.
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

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.listener.OnAskAccountListener;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class AskMCAccountFragment extends AskAccountFragment {
	
	public static final String TAG = AskMCAccountFragment.class.getSimpleName();
	private Button mButtonLater;
	
	
	
	public AskMCAccountFragment() {
	}
	
	/**
	 * This constructor runs the parent's no-arg constructor, not the one with arguments, so the
	 * analytics name is set in onCreate instead.
	 */
	public AskMCAccountFragment(int resIDString, OnAskAccountListener listener) {
		mListener = listener;
		mResIDString = resIDString;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_login_ask_mc, null);
		
		TextView tv = (TextView)fragmentView.findViewById(R.id.login_ask_fgt_tv_question);
		// A 0 id, as after the no-arg constructor with no saved state, or a -1 id leaves the
		// layout's text unchanged.
		if(mResIDString != -1 && mResIDString != 0) {
			tv.setText((getString(mResIDString)).toUpperCase(Locale.FRANCE));
		}
		
		mButtonYes = (Button)fragmentView.findViewById(R.id.login_ask_fgt_bt_yes);
		mButtonNo = (Button)fragmentView.findViewById(R.id.login_ask_fgt_bt_no);
		mButtonSkip = (ImageButton)fragmentView.findViewById(R.id.login_ask_fgt_ibt_skip);
		mButtonLater = (Button)fragmentView.findViewById(R.id.login_ask_fgt_bt_no_later);
		

		mButtonYes.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The event is sent before the listener is checked, so it is still logged when
				// mListener is null after recreation.
				CapptainAgent.getInstance(getActivity()).sendEvent("click_login_account", null);
				if (mListener != null) mListener.onPositiveClickListener();
			}
			
		});
		
		mButtonNo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The "no" button logs a create-account event, then calls the negative callback.
				CapptainAgent.getInstance(getActivity()).sendEvent("click_create_account", null);
				if (mListener != null) mListener.onNegativeClickListener();
			}
			
		});
		
		mButtonSkip.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (mListener != null) mListener.onSkipClickListener();
			}
			
		});
		
		mButtonLater.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// This button bypasses the listener and casts the host activity directly, so this
				// fragment must live in a UserAuthenticationActivity or the click throws
				// ClassCastException.
				CapptainAgent.getInstance(getActivity()).sendEvent("click_end_account_setup", null);
				((UserAuthenticationActivity)getActivity()).goToStoreChoser(null);
			}
			
		});
		

		return fragmentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The parent's onCreate has already restored the resource id; the name set next replaces
		// any earlier value.
		super.onCreate(savedInstanceState);
		mCapptainFragmentName="Account_Setup";

	}


	
}
