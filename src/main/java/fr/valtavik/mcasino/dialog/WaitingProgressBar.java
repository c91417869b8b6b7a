/*
 * Shows a full-screen translucent loading dialog with an optional message. It cannot be cancelled
 * until one of the two setters turns cancelling on and attaches a listener. One listener finishes
 * the host activity and the other forwards a back press to it. Each call to show() restyles the
 * text and border from MCasinoApplication.isCasinoShopping() before displaying.
 */
package fr.valtavik.mcasino.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;

/**
 * Une progressBar de chargement avec son layout associé
 */
public class WaitingProgressBar extends Dialog {

    private TextView tvMessage;
    /**
     * Host activity kept for the cancel listeners, which finish it or send it a back press.
     */
    private Activity context;
    /**
     * String resource id for the message; -1, as the one-argument constructor passes, keeps the
     * layout's own text.
     */
    private int messageID;

    private DialogInterface.OnCancelListener onCancelListenerCloseActivity;
    private DialogInterface.OnCancelListener onCancelListenerPressBack;

    public WaitingProgressBar(final Activity context) {
        this(context, -1);
    }

    public WaitingProgressBar(final Activity context, int message) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress_bar);
        // Not cancellable by default, so back presses and outside touches leave the loader up
        // until a setter below enables cancelling.
        setCancelable(false);
        this.messageID = message;

        this.onCancelListenerCloseActivity = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Skips activities already finishing, so a cancel that arrives during teardown
                // does not finish them a second time.
                if (context != null && !context.isFinishing()) {
                    context.finish();
                }
            }
        };

        this.onCancelListenerPressBack = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (context != null && !context.isFinishing()) {
                    context.onBackPressed();
                }
            }
        };
    }

    /**
     * Later calls to either setter replace the listener set by the earlier one, because
     * setOnCancelListener keeps only one.
     */
    public void setCancelableWithOnCancelListenerCloseActivity() {
        setCancelable(true);
        setOnCancelListener(this.onCancelListenerCloseActivity);
    }

    public void setCancelableWithOnCancelListenerPressBack() {
        setCancelable(true);
        setOnCancelListener(this.onCancelListenerPressBack);
    }

    @Override
    public void show() {
        // Views are looked up again on every show, so the colours follow the current value of
        // isCasinoShopping, not its value at construction.
        if(MCasinoApplication.isCasinoShopping()) {
            tvMessage = (TextView) findViewById(R.id.progressbar_tv_patienter);
            tvMessage.setTextColor(getContext().getResources().getColor(R.color.pink));
            LinearLayout progressbar_lyt_main = (LinearLayout) findViewById(R.id.progressbar_lyt_main);
            progressbar_lyt_main.setBackgroundResource(R.drawable.basicborderselectedpink);

        } else {
            tvMessage = (TextView) findViewById(R.id.progressbar_tv_patienter);
            tvMessage.setTextColor(getContext().getResources().getColor(R.color.text_green));
            LinearLayout progressbar_lyt_main = (LinearLayout) findViewById(R.id.progressbar_lyt_main);
            progressbar_lyt_main.setBackgroundResource(R.drawable.basicborderselected);
        }
        // The -1 sentinel means no message id was given, so the default text stays.
        if (messageID != -1) {
            tvMessage.setText(messageID);
        }

        super.show();
    }

}
