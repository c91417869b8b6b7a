/*
 * Receives a web-service call's outcome: the typed result with an activity, or an error code and
 * message.
 */
package fr.valtavik.mcasino.webservice;

import android.app.Activity;

public interface CasinoWsResultHandler<ResultObjectClass> {

	public void onSuccess(ResultObjectClass aResultObjectClass,
			Activity aTargetActivity);

	public void onError(int codeError, String messageError);

}
