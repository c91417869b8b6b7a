/*
 * Runs one GET to the casino web service on an AsyncTask, turns the JSON reply into the caller's
 * result class and passes it, or an error code and message, to a CasinoWsResultHandler. When
 * authentication is forced, the constructor checks for a logged-in user. If there is none, it
 * either reports error 1010 or opens the login screen, and in both cases marks the task burned. A
 * 401 reply on a task allowed to prompt clears the stored credentials and also opens login.
 * reLaunch re-runs the recorded URI through a clone whose login-attempt counter is one higher. A
 * wait indicator keyed by a per-task random value is shown before the request and hidden when it
 * completes or is cancelled.
 */
package fr.valtavik.mcasino.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.dalvalix.itframework.exception.ITException;
import com.dalvalix.itframework.utils.JsonUtils;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.activity.user.UserAuthenticationActivity;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.net.RestClient;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandler;
import fr.valtavik.mcasino.webservice.CasinoWsResultHandlerDetach;

import org.json.JSONObject;

public class CasinoWsAsyncTask<ResultObjectClass> extends AsyncTask<RestClientUri, Void, Object> implements Cloneable {
	private static final String TAG = CasinoWsAsyncTask.class.getSimpleName();

	/**
	 * Le context
	 */
	protected Activity m_ctx;
	/**
	 * Context given to the primary constructor; when authentication is forced it is cast to
	 * MCasinoApplication, so it must be the application object.
	 */
	protected Context m_mCtx;

	/**
	 * L'handler s'il (non nul) qui doit être appelé lorsque l'appel ws est ok
	 * ou en erreur
	 */
	protected CasinoWsResultHandler<ResultObjectClass> m_res;

	/**
	 * Un flag pour indiquer s'il est nécessaire ou non d'authentifier
	 */
	protected boolean m_forceAuth = false;
	// false by default
	protected boolean m_forceNoCache = false;
	protected boolean m_forcePopupLogin = false;
	private boolean m_showLoading = true;
	/**
	 * Login attempt number, 1 for a task built directly; clone() sets it one higher, and onError
	 * stops prompting once it exceeds 3.
	 */
	private int cptErrorLogin = 1;

	/**
	 * Set when the constructor found no logged-in user, whether it opened the login screen or
	 * reported the error directly. doInBackground then skips the request and onPostExecute reports
	 * nothing. After the login screen, the retry comes from the relaunched clone.
	 */
	private boolean burned = false;
	/**
	 * Pairs the showWait calls of this task and identifies it in the application's waiting list
	 * through the taskToRelaunch extra; each clone draws a new one.
	 */
	private long m_key = MCasinoApplication.getNewRandomValue();

	/**
	 * Le type de la classe de l'objet de retour
	 */
	private Class<ResultObjectClass> m_resultClassObject;
	
	/**
	 * URI of the last execution, reused by reLaunch.
	 */
	private RestClientUri urlRelance;
	
	public CasinoWsAsyncTask(Context ctx, CasinoWsResultHandler<ResultObjectClass> res, boolean forceAuthentication, boolean forceNocache, boolean proposePopupLogin, Class<ResultObjectClass> resultClassObject) {
		m_mCtx = ctx;
		m_res = res;
		m_forceAuth = forceAuthentication;
		m_forceNoCache = forceNocache;
		m_forcePopupLogin = proposePopupLogin;
		m_resultClassObject = resultClassObject;

		if (m_mCtx != null && m_forceAuth) {
			MCasinoApplication casinoApp = (MCasinoApplication) m_mCtx;
			// Starts as the application's current activity so promptLogin has an Activity to start
			// from; the Activity constructors overwrite it with their own activity once this
			// returns.
			m_ctx = casinoApp.getCurrentActivity();
			
			if (!casinoApp.CheckUser(m_mCtx)) {
				if (!proposePopupLogin) {
					// This reaches the handler from inside the constructor, before the task is
					// executed. The task is marked burned, so executing it later sends no
					// request and reports nothing more.
					m_res.onError(1010, "Not able to login and proposePopupLogin variable is set to FALSE");
					casinoApp.cleanCasinoUser();
					burned = true;
				} else {
					promptLogin();
					burned = true;
				}
			}
		}
	}

	public CasinoWsAsyncTask(Activity ctx, CasinoWsResultHandler<ResultObjectClass> res, Class<ResultObjectClass> resultClassObject) {
		this(ctx, res, false, false, resultClassObject);
	}

	public CasinoWsAsyncTask(Activity ctx, CasinoWsResultHandler<ResultObjectClass> res, boolean forceAuthentication, Class<ResultObjectClass> resultClassObject) {
		this(ctx, res, forceAuthentication, false, resultClassObject);
	}

	public CasinoWsAsyncTask(Activity ctx, CasinoWsResultHandler<ResultObjectClass> res, boolean forceAuthentication, boolean forceNocache, Class<ResultObjectClass> resultClassObject) {
		// Login popup is proposed by default, for this overload and the two that delegate to it.
		this(ctx, res, forceAuthentication, forceNocache, true, resultClassObject);
	}

	public CasinoWsAsyncTask(Activity ctx, CasinoWsResultHandler<ResultObjectClass> res, boolean forceAuthentication, boolean forceNocache, boolean proposePopupLogin, Class<ResultObjectClass> resultClassObject) {
		// The application context is passed so the cast in the primary constructor succeeds.
		this(ctx.getApplicationContext(), res, forceAuthentication, forceNocache, proposePopupLogin, resultClassObject);
		m_ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		if (m_showLoading && m_ctx != null) {
			CasinoActivityContext casinoCtx = CasinoActivityContext.getCasinoActivityContext(m_ctx);
			if (casinoCtx != null) {
				casinoCtx.showWait(true, m_key);
			}
		}
	}

	@Override
	protected Object doInBackground(RestClientUri... urls) {
		// Recorded before the burned check, because reLaunch on a burned task executes its clone
		// with this URI.
		urlRelance = urls[0];
		return burned ? null : !ToolBox.isNetworkAvailable(m_ctx) ? new CasinoWsError(99,
				"Aucune connexion détectée. Merci de vérifier vos paramètres.") : RestClient.HttpGetJson(urlRelance,
				m_ctx.getApplicationContext(), m_forceAuth, m_forceNoCache);
	}

	@Override
	protected void onCancelled() {
		if (m_showLoading && m_ctx != null) {
			CasinoActivityContext casinoCtx = CasinoActivityContext
					.getCasinoActivityContext(m_ctx);
			if (casinoCtx != null) {
				casinoCtx.showWait(false, m_key);
			}
		}
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object data) {
		if (m_showLoading && m_ctx != null) {
			CasinoActivityContext casinoCtx = CasinoActivityContext
					.getCasinoActivityContext(m_ctx);
			if (casinoCtx != null) {
				casinoCtx.showWait(false, m_key);
			}
		}

		if (!burned) {
			if (data instanceof JSONObject) {
				Object resultObject = null;
				try {
					// On ITException the error is logged and resultObject stays null, which is
					// reported below as -666.
					resultObject = JsonUtils.deserializeJson(data.toString(), m_resultClassObject);
				} catch (ITException e) {
					Log.e(TAG, "Error deserializing result object - "+  e.getITExceptionMessage());
				}
				if (resultObject == null) {
					m_res.onError(-666, "The object retrieved by the WS is null");
				} else {
			    // Detach handlers get the result even when the activity is no longer current;
			    // onSuccess below runs only for the current one.
			    if(m_res instanceof CasinoWsResultHandlerDetach) {
			    	((CasinoWsResultHandlerDetach)m_res).onSuccessDetach((ResultObjectClass)resultObject, m_ctx);
			    }


					//only act if the activity still exists (it's possible to be waiting for user login, and during that time to leave the activity)
					if (ToolBox.isCurrentActivity(m_ctx)){
						m_res.onSuccess((ResultObjectClass) resultObject, m_ctx);
					}
				}
			} else if (data instanceof CasinoWsError) {
				onError((CasinoWsError) data);
			} else {
				// Also reached when RestClient returned null.
				m_res.onError(-666, RestClient.class.getSimpleName() + " returned an unknown object type?!?");
			}
		}
	}


	private void onError(CasinoWsError data) {
		String user = PreferenceHelper.getUserEmail();
		// Errors go straight to the handler unless authentication and popup login are both on and
		// this is attempt 1 to 3; for example, a clone with count 4 reports the error instead of
		// prompting again.
		if (cptErrorLogin > 3 || !m_forceAuth || !m_forcePopupLogin) {
			m_res.onError(data.getCode(), data.getMessage());
		} else {
			if (user != null && data.getHttpCode() == 401 && !(m_ctx instanceof UserAuthenticationActivity)) {
				// Keeps the stored email but sets the other stored value to null before prompting.
				PreferenceHelper.setUserPreferences(user, null);
				promptLogin();
			} else {
				m_res.onError(data.getCode(), data.getMessage());
			}
		}
	}
	
	private void promptLogin() {
		Intent intent = new Intent(m_ctx.getApplicationContext(), UserAuthenticationActivity.class);
		CasinoActivityContext casinoCtx = CasinoActivityContext.getCasinoActivityContext(m_ctx);
		// The task is registered as waiting, and its key passed, only when the activity has a
		// CasinoActivityContext; otherwise the login screen opens with no task to relaunch.
		if (casinoCtx != null) {
			MCasinoApplication appContext = (MCasinoApplication) m_ctx.getApplicationContext();
			appContext.addTaskWaitingForLoggedIn(this);
			intent.putExtra("taskToRelaunch", m_key);
		}
		intent.putExtra("requestCode", 1001);
		m_ctx.startActivityForResult(intent, 1001);
	}
	
	public void reLaunch() {
		try {
			// A new instance is needed because an AsyncTask runs only once; it uses the serial
			// execute, not executeParallel.
			CasinoWsAsyncTask<ResultObjectClass> clone = clone();
			clone.execute(urlRelance);
		}catch (CloneNotSupportedException e) {
			Log.e(TAG, "Cloneable error ", e);
		}
	}

	@Override
	protected CasinoWsAsyncTask<ResultObjectClass> clone() throws CloneNotSupportedException {
		// Builds a fresh task instead of calling super.clone(). The Activity constructor repeats
		// the user check and may prompt again, sets proposePopupLogin to true and draws a new
		// m_key.
		CasinoWsAsyncTask<ResultObjectClass> clone = new CasinoWsAsyncTask<ResultObjectClass>(m_ctx, m_res, m_forceAuth,
				m_forceNoCache, m_resultClassObject);
		clone.setShowLoading(m_showLoading);
		clone.setCptErrorLogin(cptErrorLogin+1);
		return clone;
	}
	
	public int getCptErrorLogin() {
		return cptErrorLogin;
	}


	public void setCptErrorLogin(int cptErrorLogin) {
		this.cptErrorLogin = cptErrorLogin;
	}
	
	/**
	 * Returns this so the call can be chained before execute.
	 */
	public CasinoWsAsyncTask<ResultObjectClass> setShowLoading(boolean showLoading) {
		m_showLoading = showLoading;
		return this;
	}
	
	public long getKey() {
		return m_key;
	}
	
	/**
	 * Execute task in parallel, not 'serially' (SDK >= 11, otherwise launched serially)
	 */
	@SuppressLint("NewApi")
	public void executeParallel(RestClientUri ... params) {
		if (Build.VERSION.SDK_INT >= 11) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
}
