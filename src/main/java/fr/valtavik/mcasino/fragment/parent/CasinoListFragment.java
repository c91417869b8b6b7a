package fr.valtavik.mcasino.fragment.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.receiver.ActivityInternetReceiver;

public class CasinoListFragment extends ListFragment implements ICapptainActivity {
	/** use to send connectivity change to listeners */
	private ActivityInternetReceiver broadcastReceiver;

	/** Name of the Capptain activity; nothing is reported to Capptain when null. */
	public String mCapptainFragmentName = null;
	public Bundle mCapptainFragmentBundle = null;

	/**
	 * Specifies if the list contains images; if true we launch the pause on scroll listener
	 */
	protected boolean doesListContainImages = false;

	/**
	 * mIndex and mTop are saved in onPause and applied once in onResume.
	 */
	protected int mIndex = -1; /* What to select by default, -1 if nothing */
	protected int mTop = 0; /* When to start displaying */
	
	private Context context;
	
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		// Keeps the application context so it can still be used after the fragment is detached
		// from its activity.
		context = activity.getApplicationContext();
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (getActivity() != null) {
			context = getActivity().getApplicationContext();
		}
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		if (doesListContainImages) {
			// if list contains any images in view
			// we pause image loading while scrolling
			PauseOnScrollListener listener = new PauseOnScrollListener(MCasinoApplication.getImageLoader(), true, true);
			getListView().setOnScrollListener(listener);
		}
	}
	
	@Override
	public void startCapptainActivity() {
		if (mCapptainFragmentName != null) {
			CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), mCapptainFragmentName, mCapptainFragmentBundle);
		}
	}
	

	@Override
	public void endCapptainActivity() {
		if (mCapptainFragmentName != null) {
			CapptainAgent.getInstance(getActivity()).endActivity();
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();

		// allow ActivityInternetReceiver to send internet state to current
		// activity
		broadcastReceiver = new ActivityInternetReceiver(this);
		// A new receiver is registered on every resume. It is unregistered in onPause.
		this.getApplicationContext().registerReceiver(broadcastReceiver,
				new IntentFilter("fr.valtavik.mcasino.CONNECTIVITY_CHANGE"));

		startCapptainActivity();
		scrollToMemorizedPosition();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		if (broadcastReceiver != null) {
			this.getApplicationContext().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		endCapptainActivity();
		memorizePositionInList();
	}
	
	
	/** When the view is paused, we save the position in the list in {@link #mIndex} and {@link #mTop}. */
	protected void memorizePositionInList() {
		// Save scroll position
		mIndex = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		// When the list has no child views, the offset falls back to 0.
		mTop = (v == null) ? 0 : v.getTop();
	}
	
	
	/** @return the Casino activity context contained in the parent CasinoFragmentActivity */
	public CasinoActivityContext getCasinoActivityContext() {
		
		// avoid trying to getCasinoActivityContext() while the fragment is closing
		CasinoActivityContext context;
		if (this.getActivity() == null) {
			context = null;
		} else {
			if (!(getActivity() instanceof CasinoFragmentActivity)) {
				// Fails hard when the host activity is not a CasinoFragmentActivity; a detached
				// fragment returns null instead.
				throw new IllegalArgumentException(
						"You cannot get context from an Activity that is not a CasinoFragmentActivity");
			}
			context = ((CasinoFragmentActivity) this.getActivity()).getCasinoActivityContext();
		}
		return context;
	}
	
	
	public Context getApplicationContext() {
		
		return context;
	}

	public void refreshView() {

	}
	
	
	protected void scrollToMemorizedPosition() {
		// Load scroll position
		if (mIndex != -1) { // the list was onPause()'d
			getListView().setSelectionFromTop(mIndex, mTop);
			// Reset so the saved position is applied only once per pause.
			mIndex = -1; // resets
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relies on the stored context being the MCasinoApplication instance, as
		// getApplicationContext returns in onAttach.
		MCasinoApplication app = (MCasinoApplication)getApplicationContext();
		boolean isValide = app.validateAppContext(getActivity());
		if (isValide) {
			app.setCurrentActivity(getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
