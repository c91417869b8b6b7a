/*
 * Sends one request on an AsyncTask background thread and returns the result to JsonListener on
 * the UI thread: onSuccess for a JSONObject, onFailed with the error's message otherwise. The
 * method and listener are fixed at construction, and the URL is the first argument to execute. An
 * AsyncTask runs only once, so each request needs a new instance.
 */
package fr.valtavik.mcasino.webservice;

import android.os.AsyncTask;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.net.RestClient;
import fr.valtavik.mcasino.net.RestClientUri;

import org.json.JSONObject;

/**
 * Fetches one JSON object in the background and hands it to the listener on the UI thread.
 */
public class JsonHelper extends AsyncTask<String, Void, Object> {

	public interface JsonListener {
		void onSuccess(JSONObject jsonObj);

		void onFailed(String reason);
	}

	private final String mMethod;
	private final JsonListener mListener;

	/**
	 * @param method "get", or "post" to send an empty JSON object
	 */
	public JsonHelper(String method, JsonListener listener) {
		mMethod = method;
		mListener = listener;
	}

	@Override
	protected Object doInBackground(String... urls) {
		// Only urls[0] is used. Any method other than "post", in any case, sends a GET.
		RestClientUri uri = "post".equalsIgnoreCase(mMethod) ? new RestClientUri(new JSONObject(), urls[0]) : new RestClientUri(urls[0]);
		return RestClient.HttpGetJson(uri, ITApplication.getItApplicationContext(), false, false);
	}

	@Override
	protected void onPostExecute(Object result) {
		if (result instanceof JSONObject) {
			mListener.onSuccess((JSONObject) result);
		} else {
			// Any result that is not a JSONObject is cast to CasinoWsError.
			mListener.onFailed(((CasinoWsError) result).getMessage());
		}
	}
}
