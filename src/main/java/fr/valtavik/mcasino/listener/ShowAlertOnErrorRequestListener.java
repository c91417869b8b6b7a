/*
 * Base request listener that turns every request failure into a standard error dialog and leaves
 * success handling to subclasses. Subclasses supply the activity that shows the dialog. Each
 * failure first closes the waiting dialog. When onErrorBack is set, clicking the error dialog's
 * button also performs a back press on that activity. A cancelled request closes the waiting
 * dialog and shows nothing else.
 */
package fr.valtavik.mcasino.listener;

import android.app.Activity;
import android.content.DialogInterface;

import com.octo.android.robospice.exception.NetworkException;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

public abstract class ShowAlertOnErrorRequestListener<T> implements RequestListener<T> {

    /**
     * When true, the error dialog's button calls onBackPressed on the activity. When false, no
     * click listener is passed and the user stays on the screen.
     */
    protected boolean onErrorBack = false;

    @Override
    public void onRequestFailure(SpiceException spiceException) {

        // Fetched once and used as the context for every error dialog below.
        Activity activity = getActivity();

        MCasinoApplication.unShowWaitingDialog();
        // Stays null unless onErrorBack is set.
        DialogInterface.OnClickListener dialogClickListener = null;
        if (onErrorBack) {
            // getActivity() is called again at click time rather than reusing the local variable,
            // so it must still return a usable activity then.
            dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // dialog dismiss ,-> out of activity
                    getActivity().onBackPressed();
                }
            };
        }

        // A RequestCancelledException shows no dialog at all.
        if (!(spiceException instanceof RequestCancelledException)) {
            if (spiceException instanceof NoNetworkException) {
                ToolBox.displayStandardErrors(activity, 99, null, dialogClickListener);
            }
            // RoboSpice wraps every error of a request in a NetworkException: an error the web
            // service answered (its code in the cause) is told apart before a network failure.
            else if (spiceException.getCause() instanceof CasinoWsError) {
                ToolBox.displayStandardErrors(activity, ((CasinoWsError) spiceException.getCause()).getCode(), ((CasinoWsError) spiceException.getCause()).getMessage(), dialogClickListener);
            }
            else if (spiceException instanceof NetworkException) {
                ToolBox.displayStandardErrors(activity, 99, null, dialogClickListener);
            }
            else {
                // The code -666 is passed for any failure that matches none of the cases above.
                ToolBox.displayStandardErrors(activity, -666, null, dialogClickListener);
            }
        }
    }

    /**
     * Supplies the activity for error dialogs; it is called on failure and again when the dialog
     * button is clicked.
     */
    protected abstract Activity getActivity();

}
