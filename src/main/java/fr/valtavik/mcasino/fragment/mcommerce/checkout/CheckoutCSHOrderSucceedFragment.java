/*
 * Shows the confirmation screen for a placed order that was passed in as a JSON string.
 * newInstance stores the string as an argument, and onCreateView deserializes it into an Order.
 * onCreateView then fills a message with the store, the day (converted from yyyyMMdd to
 * dd-MM-yyyy) and the hour slot. It also wires a reminder button that opens the calendar's event
 * editor prefilled with the slot, and a back button that finishes the activity. All of this runs
 * inside one try block, so any exception leaves the inflated layout with no text set and no
 * listeners attached.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalvalix.itframework.utils.JsonUtils;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CheckoutCSHOrderSucceedFragment extends CasinoFragment {

    public static String TAG = CheckoutCSHOrderSucceedFragment.class.getSimpleName();
    private final static String KEY_ARG_ORDERBUNDLE = TAG + ".KEY_ARG_ORDERBUNDLE";

    /**
     * Set from the order's dummy-delivery flag; when true, the calendar event spans two hours
     * instead of one.
     */
    boolean islad;


    // --------------------------------------------------
    // Life cycle

    public static CheckoutCSHOrderSucceedFragment newInstance(String orderBundle) {

        Log.v(TAG, "newInstance: PaymentCgu");
        CheckoutCSHOrderSucceedFragment checkoutCSHOrderSucceedFragment = new CheckoutCSHOrderSucceedFragment();

        Bundle args = checkoutCSHOrderSucceedFragment.getArguments();

        if (args == null) {
            args = new Bundle();
        }

        args.putString(KEY_ARG_ORDERBUNDLE, orderBundle);
        checkoutCSHOrderSucceedFragment.setArguments(args);

        return checkoutCSHOrderSucceedFragment;
    }

    // --------------------------------------------------
    // UI

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final String bundle = getArguments().getString(KEY_ARG_ORDERBUNDLE);

        View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_csh_succeed, null);

        try {
            // A failure here skips everything below, including the button listeners, and only logs
            // the raw string.
            final Order order = JsonUtils.deserializeJson(bundle, Order.class);
            islad =  order.getIsDummyDelivery();

            // EVENT RAPPEL
            Button btnRappel = (Button) v.findViewById(R.id.casinoshopping_btn_rappel);
            btnRappel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both calendars start at the current time; if the delivery date is empty they
                    // are never adjusted, so the event begins and ends now.
                    Calendar startCal = Calendar.getInstance();
                    Calendar endCal = Calendar.getInstance();

                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setType("vnd.android.cursor.item/event");

                    String date = order.getDeliveryDate();
                    if (date.length() != 0) {
                        // Slices the yyyyMMdd text: characters 0-4 give the year, 4-6 the month
                        // minus 1 because Calendar months start at 0 (e.g. "03" becomes 2), and
                        // 6-8 the day. Minutes are set to 0, but seconds and milliseconds keep
                        // their current values.
                        startCal.set(Integer.valueOf(date.substring(0, 4)).intValue(), Integer.valueOf(date.substring(4, 6)).intValue() - 1, Integer.valueOf(date.substring(6, 8)).intValue(), order.getDeliveryHour().intValue(), 00);
                        if(islad) {
                            // The end is delivery hour plus 2 in this branch and plus 1 otherwise;
                            // with the lenient default Calendar, hour 23 plus 1 rolls over to
                            // midnight of the next day.
                            endCal.set(Integer.valueOf(date.substring(0, 4)).intValue(), Integer.valueOf(date.substring(4, 6)).intValue() - 1, Integer.valueOf(date.substring(6, 8)).intValue(), order.getDeliveryHour().intValue() + 2, 00);
                        } else {
                            endCal.set(Integer.valueOf(date.substring(0, 4)).intValue(), Integer.valueOf(date.substring(4, 6)).intValue() - 1, Integer.valueOf(date.substring(6, 8)).intValue(), order.getDeliveryHour().intValue() + 1, 00);
                        }
                    }

                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis());
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCal.getTimeInMillis());
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, getResources().getString(R.string.evenement_description, ToolBox.getPrice(order.getMontantTotal()), order.getStoreName()));
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION, order.getStoreName());

                    intent.putExtra(CalendarContract.Events.TITLE, getResources().getString(R.string.retrait_commande));

                    startActivityForResult(intent,881);

                }
            });

            // RETOUR
            Button retour = (Button) v.findViewById(R.id.casinoshopping_btn_retour);
            retour.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the whole hosting activity, not just this fragment.
                    getActivity().finish();
                }
            });

            // VALUE FIELD
            TextView magasin = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_magasin);

            String jour = order.getDeliveryDate();
            SimpleDateFormat oldformatter = new SimpleDateFormat("yyyyMMdd");
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            // This placeholder is shown if the delivery date does not parse as yyyyMMdd.
            String jourFormated = "(unknown date)";
            try {
                jourFormated = formatter.format(oldformatter.parse(jour));
            } catch (ParseException pe) {
                Log.e(TAG, "Problem with date format: " + jour);
            }

            // The message always shows a one-hour slot (hour and hour+1), even when islad makes
            // the calendar event two hours long.
            magasin.setText(getResources().getString(R.string.votre_commande_est_envoyee,
                    order.getStoreName(),
                    jourFormated,
                    order.getDeliveryHour(),
                    String.valueOf(order.getDeliveryHour()+ 1)));

        } catch (Exception e) {
            // The message says JSON, but any exception thrown in the block above, including from
            // view lookups or formatting, ends up here.
            Log.e(TAG, "JSONObject malformed: " + bundle);
        }


        return v;
    }

}
