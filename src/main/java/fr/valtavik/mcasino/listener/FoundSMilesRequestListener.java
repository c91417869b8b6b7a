/*
 * Receives the outcome of a loyalty card request. Either outcome closes the waiting dialog. A
 * failure also sends a login_fidelity_error event that carries an error code, and shows the
 * standard error for that code. mActivity must be set before a failure arrives, because it is the
 * context for both the event and the error display.
 */
package fr.valtavik.mcasino.listener;

import android.app.Activity;
import android.os.Bundle;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.model.user.LoyaltyCardInfo;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

public class FoundSMilesRequestListener implements RequestListener<LoyaltyCardInfo> {

    protected Activity mActivity;

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        MCasinoApplication.unShowWaitingDialog();
        // Code 99 marks a missing network, both in the event and in the displayed error. A failure
        // that is neither this nor caused by a CasinoWsError only closes the waiting dialog.
        if (spiceException instanceof NoNetworkException) {
            Bundle b = new Bundle();
            b.putString("error_code", String.valueOf(99));
            CapptainAgent.getInstance(mActivity).sendEvent("login_fidelity_error", b);
            ToolBox.displayStandardErrors(mActivity, 99, null);

        } else if (spiceException.getCause() instanceof CasinoWsError) {
            // A web service error also clears the stored loyalty preferences before the error is
            // reported.
            PreferenceHelper.setSmilesPreferences(null, null);

            Bundle b = new Bundle();
            b.putString("error_code", String.valueOf(((CasinoWsError) spiceException.getCause()).getCode()));
            CapptainAgent.getInstance(mActivity).sendEvent("login_fidelity_error", b);
            ToolBox.displayStandardErrors(mActivity, ((CasinoWsError) spiceException.getCause()).getCode(), null);

        }
    }

    /**
     * The card info is not read here; success only closes the waiting dialog.
     */
    @Override
    public void onRequestSuccess(LoyaltyCardInfo loyaltyCardInfo) {
        MCasinoApplication.unShowWaitingDialog();
    }


}
