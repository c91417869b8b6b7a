/*
 * A base fragment that ties its resumed period to Capptain tracking: onResume starts a Capptain
 * activity under mCapptainFragmentName, and onPause ends it. onAttach stores the application
 * context and refreshes the static isSAPActivated flag from the startup settings, so every attach
 * updates the shared value. On an activity result, the fragment makes its host
 * MCasinoApplication's current activity again before the usual dispatch.
 */
package fr.valtavik.mcasino.fragment.parent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.parent.ICasinoActivity;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.model.marketing.MBLSettings;

/**
 * Parent of the application's screens that are not lists (see CasinoListFragment for those): it
 * reports the screen to Capptain while resumed, keeps the application context, and may ask its
 * CasinoFragmentActivity to hide the action bar while it is shown.
 */
public class CasinoFragment extends Fragment implements ICapptainActivity {

	public static String TAG = CasinoFragment.class.getSimpleName();

	/**
	 * Whether the SAP services are on, as the startup web service last said; read by the account
	 * screens.
	 */
	public static boolean isSAPActivated = false;

	/** Name of the Capptain activity; nothing is reported to Capptain when null. */
	public String mCapptainFragmentName = null;
	/**
	 * Extras sent with the Capptain start call; they may stay null.
	 */
	public Bundle mCapptainFragmentBundle = null;

	private boolean hideActionBar = false;

	private Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the application context so it can still be used after the fragment is detached
		// from its activity.
		context = activity.getApplicationContext();

		// Read again on every attach; with no settings available, the shared flag is set to false.
		MBLSettings settings = MCasinoApplication.getStartupJsonObject(context);
		isSAPActivated = settings != null && settings.isSAPActivated();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so the bar is hidden again each time the fragment comes back;
		// hosts of any other type ignore the flag.
		if (hideActionBar && getActivity() instanceof CasinoFragmentActivity) {
			((CasinoFragmentActivity) getActivity()).hideActionBar();
		}
		// Runs after super.onResume and is paired with the end call in onPause.
		startCapptainActivity();
	}

	@Override
	public void onPause() {
		super.onPause();
		endCapptainActivity();
	}

	@Override
	public void startCapptainActivity() {
		if (mCapptainFragmentName != null) {
			// Reports only if a subclass has set the name before resume; the bundle goes with it
			// as it stands.
			CapptainAgent.getInstance(getActivity()).startActivity(getActivity(), mCapptainFragmentName, mCapptainFragmentBundle);
		}
	}

	@Override
	public void endCapptainActivity() {
		if (mCapptainFragmentName != null) {
			// Uses the same null check as the start call, so an end is sent only when a start was
			// sent.
			CapptainAgent.getInstance(getActivity()).endActivity();
		}
	}

	public boolean isHideActionBar() {
		return hideActionBar;
	}

	/** The host hides its action bar when this fragment resumes; back navigation shows it again. */
	public void setHideActionBar(boolean hideActionBar) {
		this.hideActionBar = hideActionBar;
	}

	/**
	 * @return the Casino activity context of the host, a CasinoFragmentActivity or a CasinoActivity;
	 *         null while the fragment is detached
	 */
	public CasinoActivityContext getCasinoActivityContext() {
		if (getActivity() instanceof ICasinoActivity) {
			return ((ICasinoActivity) getActivity()).getCasinoActivityContext();
		}
		return null;
	}

	public Context getApplicationContext() {
		return context;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Relies on the stored context being the MCasinoApplication instance, as in
		// CasinoListFragment.
		MCasinoApplication app = (MCasinoApplication) getApplicationContext();
		// The host becomes current again only if validateAppContext accepts it; this happens
		// before the result reaches the superclass.
		if (app.validateAppContext(getActivity())) {
			app.setCurrentActivity(getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
