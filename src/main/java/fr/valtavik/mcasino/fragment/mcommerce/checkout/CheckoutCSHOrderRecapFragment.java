/*
 * Shows a recap of the local basket and the chosen pickup slot before the order is validated.
 * newInstance stores a PaymentBundle in the fragment arguments, and onCreateView reads it back.
 * onCreateView fills the item count, promo subtotal and store name from the LocalBasket singleton,
 * formats the bundle's day and hour into a slot label, and wires two buttons. The validate button
 * builds an Order from the basket, day and hour, and hands its JSON to CheckoutActivity's success
 * step. The store row opens the store detail screen. The inner request listener reaches the same
 * success step, but it first empties and persists the basket.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.activity.storelocator.StoreLocatorDetailActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.bundle.PaymentBundle;
import fr.valtavik.mcasino.model.order.Order;
import fr.valtavik.mcasino.utils.ToolBox;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CheckoutCSHOrderRecapFragment extends CasinoFragment {

    /**
     * Serves as the log tag and as the prefix of the argument key, so the key cannot clash with
     * keys from other fragments.
     */
    public static String TAG = CheckoutCSHOrderRecapFragment.class.getSimpleName();
    private final static String KEY_ARG_PAYMENTBUNDLE = TAG + ".KEY_ARG_PAYMENTBUNDLE";


    /**
     * Set from the arguments in onCreateView; it supplies the day as dd-MM-yyyy text and the hour
     * as an integer string.
     */
    private PaymentBundle bundle;

    // --------------------------------------------------
    // Life cycle

    public static CheckoutCSHOrderRecapFragment newInstance(PaymentBundle paymentBundle) {

        Log.v(TAG, "newInstance: PaymentCgu");
        CheckoutCSHOrderRecapFragment checkoutCSHOrderRecap = new CheckoutCSHOrderRecapFragment();

        Bundle args = checkoutCSHOrderRecap.getArguments();

        if (args == null) {
            args = new Bundle();
        }

        // Stored as a Parcelable argument so the bundle is restored with the fragment when Android
        // recreates it.
        args.putParcelable(KEY_ARG_PAYMENTBUNDLE, paymentBundle);
        checkoutCSHOrderRecap.setArguments(args);

        return checkoutCSHOrderRecap;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCapptainFragmentName = "CS_Order_validation";
    }

    // --------------------------------------------------
    // UI

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on newInstance having set the arguments; a fragment built any other way has no
        // arguments to read here.
        bundle = getArguments().getParcelable(KEY_ARG_PAYMENTBUNDLE);
        View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_csh_recap, null);

        TextView articles = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_articles);
        TextView prix = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_prix);
        TextView magasin = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_magasin);
        TextView horaire = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_horaire);
        TextView magasinTitle = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_magasintitle);
        LinearLayout magasinLyt = (LinearLayout) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_lyt_magasin);
        TextView jourHeureTitle = (TextView) v.findViewById(R.id.mesCoursesCasinoShoppingRecap_tv_jourheuretitle);

        final int qtity = LocalBasket.getInstance().getTotalQuantity();

        // A quantity of 0 selects the plural form for 1 but is still passed as the format
        // argument, so an empty basket prints 0 with the singular wording; 3 selects the form for
        // 3.
        String articleValue = getResources().getQuantityString(R.plurals.number_of_articles, qtity == 0 ? 1 : qtity, qtity);
        articles.setText(articleValue);

        prix.setText(ToolBox.getPrice(LocalBasket.getInstance().getSubTotalWithPromo()) + getResources().getString(R.string.euro));

        magasin.setText(LocalBasket.getInstance().getBasket().getStoreName());

        final String jour;
        String oldjour = bundle.getJour();
        final String heure = bundle.getHoraire();

        // Integer.valueOf throws NumberFormatException unless horaire is a plain integer string,
        // e.g. "14" gives 14; the result is reused both for the label and for the order.
        final int hour = Integer.valueOf(heure);

        // Despite the variable names, the input pattern is dd-MM-yyyy and the output is the
        // weekday name (default locale) followed by dd/MM/yyyy.
        DateFormat df_yyyyMMdd = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("EEEE dd/MM/yyyy");

        Date d = new Date(0);

        String newDate = "";
        try {
            d = df_yyyyMMdd.parse(oldjour);
            newDate = sdf_yyyyMMdd.format(d);
            // The slot label is only set when parsing succeeded; it shows a one-hour range, e.g.
            // hour 14 gives "14" and "15".
            if (ToolBox.isNotNullOrEmpty(newDate) && ToolBox.isNotNullOrEmpty(heure)) {
                int val = 1;
                horaire.setText(getResources().getString(R.string.date_recap , ToolBox.toTitleCase(newDate), String.valueOf(hour), String.valueOf(hour+val)));
            }
        } catch (ParseException pe) {
            // On failure the slot label keeps its layout text and newDate stays "", which then
            // becomes jour.
            Log.e(TAG, "impossible to parse this date:" + oldjour);
        }
        // jour holds the reformatted weekday text rather than the original dd-MM-yyyy string, and
        // it is what the validate button passes into the order.
        jour = newDate.toString();

        Button btnValid = (Button) v.findViewById(R.id.mescoursescasinoshopping_btn_valid);
        btnValid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CapptainAgent.getInstance(getActivity()).sendEvent("cs_click_validate_order", null);

                MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity());

                MCasinoApplication.unShowWaitingDialog();

                // The order is built locally from the basket, jour and hour; no request is issued
                // on this path.
                Order order = ToolBox.constructOrderFromLocalBasketAndSchedules(LocalBasket.getInstance(), jour, hour);
                // The order goes to the activity as a JSON string, which is the form
                // CheckoutCSHOrderSucceedFragment.newInstance accepts.
                JSONObject orderJSONobj = ToolBox.convertBusinessObjectToJSONObject(order);
                ((CheckoutActivity) getActivity()).displayCheckoutStep3CSHSuccessFragment(orderJSONobj.toString());
            }

        });

        magasinLyt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The store detail screen receives the basket's store id under "_Id", and its
                // action bar is hidden.
                Intent intent = new Intent(getApplicationContext(), StoreLocatorDetailActivity.class);
                Bundle b = new Bundle();
                b.putString("_Id", LocalBasket.getInstance().getBasket().getStoreId());
                b.putBoolean("hideActionBar", true);
                intent.putExtras(b);
                startActivity(intent);
            }

        });

        return v;
    }

    /**
     * Declared as an inner class so that getActivity can reach the enclosing fragment's activity.
     */
    public final class TransformCasinoShoppingBasketRequestListener extends ShowAlertOnErrorRequestListener<Order> {

        // --------------------------------------------------
        // Request callback

        @Override
        public void onRequestSuccess(Order order) {

            MCasinoApplication.unShowWaitingDialog();
            // The order is converted before the basket is emptied, so the JSON describes the order
            // returned by the request.
            JSONObject orderJSONobj = ToolBox.convertBusinessObjectToJSONObject(order);

            // The basket is emptied and then saved, so the persisted copy is the empty one.
            LocalBasket.getInstance().makeBasketEmpty(true); // empty localBasket
            LocalBasket.getInstance().saveBasketIntoSharedPreference();

            ((CheckoutActivity) getActivity()).displayCheckoutStep3CSHSuccessFragment(orderJSONobj.toString());

        }

        // --------------------------------------------------
        // Other

        @Override
        protected Activity getActivity() {
            // Returns null while the fragment is not attached, as Fragment.getActivity does.
            return CheckoutCSHOrderRecapFragment.this.getActivity();
        }

    }
}
