/*
 * Fetches the MBLSettings object from the url_ws_advertisment endpoint on a CasinoWsAsyncTask and
 * passes it to the caller's handler; a null activity means no request and no callback.
 */
package fr.valtavik.mcasino.webservice;

import android.app.Activity;
import android.util.Log;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.marketing.MBLSettings;
import fr.valtavik.mcasino.net.RestClientUri;
import fr.valtavik.mcasino.task.CasinoWsAsyncTask;
import fr.valtavik.mcasino.utils.ToolBox;

public class SettingsService {

    private static final String TAG = SettingsService.class.getSimpleName();

    public static void getAdvertisment(Activity activity, CasinoWsResultHandler<MBLSettings> casinoWsResultHandler) {
        if (activity != null) {
            String sUrl = activity.getResources().getString(R.string.url_ws_advertisment);
            // This uses the one-argument getWsUrl overload, not the url_ws_main_v2 form used by
            // the profile and store calls.
            sUrl = ToolBox.getWsUrl(sUrl);
            try {
                RestClientUri uri = new RestClientUri(sUrl);
                // The single boolean flag is false here.
                CasinoWsAsyncTask<MBLSettings> asyncTask = new CasinoWsAsyncTask<MBLSettings>(activity, casinoWsResultHandler, false, MBLSettings.class);
                asyncTask.executeParallel(uri);
            } catch (NullPointerException npe) {
                Log.e(TAG, "WS url is not valid, cannot get results", npe);
            }
        }
    }

}
