/*
 * Drive pickup date step of checkout. The day, hour and submit buttons start disabled, and once
 * the view exists the fragment asks the web service for the store's planning. Day and hour values,
 * the slot lists, the store code, the delivery type and the request listener all live in
 * BaseCheckoutPlanningFragment. This class supplies that base class's hooks:
 * handleRetraitImmediat, checkPlanningRequirements and getAddressId. When an immediate-pickup slot
 * is handed to handleRetraitImmediat, a row appears; tapping it fills day and hour from that slot
 * and validates at once.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvalix.itframework.utils.Log;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;
import fr.valtavik.mcasino.fragment.mcommerce.checkout.base.BaseCheckoutPlanningFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.order.TimeSlot;
import fr.valtavik.mcasino.request.mcommerce.checkout.PlanningAvailabilityNEWRequest;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CheckoutDriveDateFragment extends BaseCheckoutPlanningFragment implements OnClickListener {

    public static String TAG = CheckoutDriveDateFragment.class.getSimpleName();
    private LinearLayout mLlDriveRetraitImmediat;
    private TimeSlot retraitImmediatTimeSlot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_planning_drive, container, false);
        // Set while the view is built, before any planning request starts.
        isDrive = true;

        LinearLayout layout = (LinearLayout) v.findViewById(R.id.mesCoursesPaiementJourHoraire_llt_bg);
        layout.requestFocus();

        btJour = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_choose_day);
        btJour.setOnClickListener(this);
        btHoraire = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_choose_hour);
        // This listener only shows an alert asking for a day first, even when the button is
        // enabled, and bypasses this fragment's onClick.
        btHoraire.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToolBox.displayAlert(getActivity(), R.string.info_title, R.string.DriveDate_error_choose_day);
            }
        });

        btSubmit = (Button) v.findViewById(R.id.mesCoursesPaiementJourHoraire_btn_submit);
        btSubmit.setOnClickListener(this);

        mLlDriveRetraitImmediat = (LinearLayout) v.findViewById(R.id.mesCoursesPaiementJourHoraire_ll_drive_retraitimmediat);
        mLlDriveRetraitImmediat.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                selectRetraitImmediatTimeSlotAndValid();
            }
        });

        // The buttons are re-enabled below only when the inherited state already holds both the
        // days and the available slots, or later by checkPlanningRequirements.
        btJour.setEnabled(false);
        btHoraire.setEnabled(false);
        btSubmit.setEnabled(false);

        TextView tv = (TextView) v.findViewById(R.id.mesCoursesPaiementJourHoraire_tv_choisir_date_creneau);
        // The pickup-specific prompt is used only for "DRV" delivery when the basket is not
        // isWallLad; otherwise the layout's default text stays.
        if (typeLivraison.equals("DRV")
                && !LocalBasket.getInstance().isWallLad()) {
            tv.setText(R.string.veuillez_choisir_date_creneau_retrait);
        }

        // jour is shown as stored here, with no date reformatting.
        if (jour != null) {
            btJour.setText(jour);
        }

        if (horaire != null) {
            btHoraire.setText(horaire);
        }

        if (jours != null && creneauxDisponibles != null) {
            btHoraire.setEnabled(true);
            btSubmit.setEnabled(true);
        }

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starting the request here, not in onCreateView, guarantees the buttons that the response
        // handling touches already exist.
        this.getPlanningFromWS();
    }

    @Override
    protected void getPlanningFromWS() {
        MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(), R.string.progressdialog_checkout_drivedate);

        // Drive planning is keyed only on store code and delivery type; unlike the home-delivery
        // fragment, no transport zone is sent.
        mRequest = new PlanningAvailabilityNEWRequest(codeMagasin, typeLivraison);
        ((CasinoActivity) this.getActivity()).getSpiceManager().execute(mRequest, new PlanningAvailabilityNEWRequestListener());
    }

    @Override
    protected void handleRetraitImmediat(TimeSlot timeSlot) {
        // The slot is kept so the row's tap handler can read its date and start hour later.
        mLlDriveRetraitImmediat.setVisibility(View.VISIBLE);
        this.retraitImmediatTimeSlot = timeSlot;
    }

    @Override
    protected void checkPlanningRequirements() {
        // The null check covers calls made before the view exists; only day and hour are enabled,
        // and submit keeps its current state.
        if (btHoraire != null && btSubmit != null) {
            this.btJour.setEnabled(true);
            this.btHoraire.setEnabled(true);
        }
    }

    @Override
    protected String getAddressId() {
        // A drive order carries no delivery address.
        return null;
    }

    /**
     * Fills jour and horaire from the stored immediate slot and then submits through
     * onValidateClicked, so the user never picks from the day list on this path. Without a stored
     * slot it logs and does nothing.
     */
    private void selectRetraitImmediatTimeSlotAndValid() {
        if (this.retraitImmediatTimeSlot == null) {
            Log.e(TAG, "Can't select a null Retrait Immediat time slot");
            return;
        }

        // date
        try {
            // jour keeps the raw dd/MM/yyyy text, and only the button shows the weekday, day
            // number and month name form. If parsing fails, jour is already updated while the
            // button keeps its old text.
            jour = this.retraitImmediatTimeSlot.getDateField();
            Date dateObj = new SimpleDateFormat("dd/MM/yyyy").parse(jour);
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE d MMMM");
            formatter.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            String dateTxt = formatter.format(dateObj);
            btJour.setText(dateTxt);
        } catch (ParseException e) {
            Log.e(TAG, "", e);
        }

        // horaire
        horaire = this.retraitImmediatTimeSlot.getHeureDebutField();
        // The start hour is shown exactly as the slot gives it.
        btHoraire.setText(horaire);

        onValidateClicked();
    }
}
