package fr.valtavik.mcasino.webservice;

import android.app.Activity;

/**
 * Result handler for calls whose activity may be destroyed (e.g. on
 * orientation change) before the result arrives. When onSuccessDetach is
 * called, the implementer must check whether the activity is still attached
 * before doing any UI work.
 * 
 * @param <ResultObjectClass>
 */
public interface CasinoWsResultHandlerDetach<ResultObjectClass> extends
		CasinoWsResultHandler<ResultObjectClass> {
	/**
	 * Success callback for a target activity that may no longer be attached. Check attachment
	 * before any UI work.
	 */
	public void onSuccessDetach(ResultObjectClass aResultObjectClass,
			Activity aTargetActivity);

}
