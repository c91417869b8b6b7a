/*
 * Shows the order amounts from the local basket and drives the card-payment pages inside a web
 * view. onCreateView fills in the amounts, shows a cancelable waiting dialog, enables JavaScript
 * with a "GETDATA" bridge and loads the payment HTML from the bundle or the basket. The
 * WebViewClient checks every URL. On the card-selection page, or on the card form before it has
 * been restyled, it hides the view and has the page send its HTML to showHTML, which swaps the
 * stylesheet for a local asset and reloads it. On the return page it has the page send its text to
 * getData, which maps it to a result and passes that to CheckoutActivity.
 */
package fr.valtavik.mcasino.fragment.mcommerce.checkout;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.checkout.CheckoutActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.bundle.PaymentBundle;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

/*
 * 
 * Affiche le récapitulatif des montants de la commande et charge la webview de Sips reçue du WS.
 *
 */

public class CheckoutPaymentFragment extends CasinoFragment {

	public static String TAG = CheckoutPaymentFragment.class.getSimpleName();
    /**
     * Analytics screen names: "Payment_choice" from creation, switched to "Payment" once the
     * card-selection page has loaded.
     */
    public static String CAPPTAIN_TAG_PAYMENT_CHOICE = "Payment_choice";
    public static String CAPPTAIN_TAG_PAYMENT = "Payment";
	private static final String KEY_ARG_PAYMENTBUNDLE = TAG+".KEY_ARG_PAYMENTBUNDLE";
	private static final String KEY_ARG_IS_DRIVE = TAG+".KEY_ARG_IS_DRIVE";

    /**
     * Set by showHTML after it reloads the restyled form, and cleared when a page matching no
     * pattern finishes. While it is true, the credit-card form URL is neither hidden nor extracted
     * again, which stops an endless extract-and-reload cycle. Being static, it is shared by all
     * instances and outlives any one fragment.
     */
    private static boolean RELOAD_PAIEMENT_FORM_WEBVIEW = false;

	private WebView webView;

	public static CheckoutPaymentFragment newInstance(PaymentBundle bundle, boolean isDrive)
	{
		Log.v(TAG, "newInstance: PaymentCgu");
		CheckoutPaymentFragment fragment = new CheckoutPaymentFragment();
		Bundle args = fragment.getArguments();
		if (args == null)
		{
			args = new Bundle();
		}
		args.putParcelable(KEY_ARG_PAYMENTBUNDLE, bundle);
		args.putBoolean(KEY_ARG_IS_DRIVE, isDrive);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        mCapptainFragmentName = CAPPTAIN_TAG_PAYMENT_CHOICE;
        // This job is ended in getData, after an error is sent for a cancelled or refused payment.
        CapptainAgent.getInstance(getActivity()).startJob("buffering_ws_order_vaildation", null);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_mcommerce_checkout_payment, container, false);

		// The subtotal is derived as total minus shipping. For example, a total of 52.40 with 5.00
		// shipping shows 47.40. Each value is formatted by ToolBox.getPrice and followed by the
		// euro string.
		String subTotal = ToolBox.getPrice((LocalBasket.getInstance().getBasket().getTotal()) - (LocalBasket.getInstance().getBasket().getShippingTotal()));
		String shippingTotal = ToolBox.getPrice(LocalBasket.getInstance().getBasket().getShippingTotal());
		String total = ToolBox.getPrice(LocalBasket.getInstance().getBasket().getTotal());
		boolean isDrive = getArguments().getBoolean(KEY_ARG_IS_DRIVE,true);

		TextView montantCommande = (TextView) v.findViewById(R.id.mesCoursesPaiement_txt_montant_commande);
		montantCommande.setText(subTotal + getResources().getString(R.string.euro));

		TextView tvMontantLivraisonLabel = (TextView) v.findViewById(R.id.mesCoursesPaiement_tv_montant_livraison_label);
		TextView montantLivraison = (TextView) v.findViewById(R.id.mesCoursesPaiement_img_montant_livraison);
		// Drive orders have no delivery charge to show, so the label and amount are hidden. The
		// flag defaults to true when the argument is missing.
		if (isDrive)
		{
			tvMontantLivraisonLabel.setVisibility(View.GONE);
			montantLivraison.setVisibility(View.GONE);
		}
		else
		{
			montantLivraison.setText(shippingTotal + getResources().getString(R.string.euro));
		}


		TextView montantTotal = (TextView) v.findViewById(R.id.mesCoursesPaiement_img_montant_total);
		montantTotal.setText(total + getResources().getString(R.string.euro));
		
		// Dismissed in onPageFinished, so it stays up until the first page has loaded.
		MCasinoApplication.showWaitingDialogCancelableAndCloseActivity(getActivity(),R.string.progressdialog_checkout_payment);

		// initialisation de la webview
		webView = (WebView) v.findViewById(R.id.mesCoursesPaiement_wbv_web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Exposed to page scripts as window.GETDATA; only the @JavascriptInterface methods of
		// MyJavaScriptInterface can be called.
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "GETDATA");
		webView.setWebViewClient(wvc);
		webView.setHorizontalScrollBarEnabled(true);

		// The page of the order just finalised comes with the bundle; the basket holds it only when of the same store.
		PaymentBundle bundle = getArguments().getParcelable(KEY_ARG_PAYMENTBUNDLE);
		String data = bundle != null && bundle.getHtmlSips() != null ? bundle.getHtmlSips() : LocalBasket.getInstance().getBasket().getHtmlSips();

		// If both sources are null, or on Casino Shopping, no page is loaded here.
		if(data != null && !MCasinoApplication.isCasinoShopping()){
			webView.getSettings().setJavaScriptEnabled(true);
			// Percent-escapes the HTML so loadData reads characters such as '#' and '%' as content
			// rather than as URL syntax.
			data = Uri.encode(data);
			webView.loadData(data, "text/html", "utf-8");
		}
		return v;
	}

	/**
	 * WebView calls these methods on a background thread, so each one posts its work to the UI
	 * thread before touching the activity or the view.
	 */
	class MyJavaScriptInterface
	{
		@JavascriptInterface
		public void getData(final String result)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					// Acts only while the activity has no result yet, so later callbacks are
					// ignored; the refused and success fragments reset the field to null.
					if(StringUtils.isNullOrEmpty(((CheckoutActivity) getActivity()).RESULT_PAYMENT_SIPS)) {
                        final CapptainAgent agent = CapptainAgent.getInstance(getActivity());
                        String res = null;
                        // Tested in order CANCEL, SUCCESS, REFUSED. Text containing both "CANCEL"
                        // and "SUCCESS" gives "cancelled", and text containing none of the three
                        // also counts as cancelled.
                        if (result.contains("CANCEL")){
                            agent.sendJobError("buffering _order_validation", "buffering_ws_order_vaildation", null);
                            res = "cancelled";
                        }
                        else if (result.contains("SUCCESS")){
                            res = "success";
                        }
                        else if (result.contains("REFUSED")){
                            agent.sendJobError("buffering _order_validation", "buffering_ws_order_vaildation", null);
                            res = "refused";
					    }
					    else {
                            Log.e(TAG, "WS sent invalid data. cannot read it");
                            res = "cancelled";
                        }

                        // The job is ended on every path; the error above only marks the cancelled
                        // and refused cases.
                        agent.endJob("buffering_ws_order_vaildation");
                        ((CheckoutActivity) getActivity()).RESULT_PAYMENT_SIPS = res;
                        ((CheckoutActivity) getActivity()).displayCheckoutStep3PaymentResult(res);

                    }
				}
			});
		}

		@JavascriptInterface
		public void showHTML(final String html)
		{
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
			        String data = html;
			        // Points the page at the local stylesheet, and the asset base URL lets that
			        // file reference resolve. The restyled page then finishes under a URL that
			        // matches neither payment pattern, so onPageFinished makes the view visible
			        // again.
			        data = data.replace("/images/logo_serveur/casinogeantfrance/mcasino_sips.css", "file:///android_asset/css-fonts/style_form_payment.css");
			        webView.loadDataWithBaseURL("file:///android_asset/css-fonts/style_form_payment.css", data, "text/html", "utf-8", null);
                    RELOAD_PAIEMENT_FORM_WEBVIEW = true;
				}
			});
		}
	}

    protected WebViewClient wvc = new WebViewClient()
    {
        //Called when page loading starts
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(webView, url, favicon);

            // The same two patterns appear in three callbacks and must be kept in step.
            String selectPaymentCardUrl = "cgis-payment/prod/callpayment";
            String formPaymentUrl = "cgis-payment/prod/callresource?rsc=creditcard";

            if(url != null){

                // On the payment host or a return URL, where "retouratos" is matched
                // case-insensitively, every touch is consumed while the page loads. onPageFinished
                // installs a listener that returns false, which gives touches back.
                if(url.contains("payment.sips-atos.com") || url.toLowerCase(Locale.FRANCE).contains("retouratos"))
                {

                    webView.setOnTouchListener(new View.OnTouchListener()
                    {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }

                // Hides the pages that will be replaced, so their unstyled versions are never
                // seen.
                if(url.contains(selectPaymentCardUrl) || (url.contains(formPaymentUrl) && !RELOAD_PAIEMENT_FORM_WEBVIEW)){
                    webView.setVisibility(View.INVISIBLE);
                }

            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            String selectPaymentCardUrl = "cgis-payment/prod/callpayment";
            String formPaymentUrl = "cgis-payment/prod/callresource?rsc=creditcard";

            if(url != null){
                if(url.contains(selectPaymentCardUrl) || (url.contains(formPaymentUrl) && !RELOAD_PAIEMENT_FORM_WEBVIEW)){
                  webView.setVisibility(View.INVISIBLE);
                }
            }
            // The base implementation returns false, so the WebView itself goes on loading every
            // link.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(webView, url);
            Log.v(TAG, "onPageFinished(" + url + ");");

            // Matches the card-selection URL exactly, with or without the explicit :443 port, to
            // switch the analytics screen.
            if (url.equals("https://payment.sips-atos.com:443/cgis-payment/prod/callpayment") ||
                    url.equals("https://payment.sips-atos.com/cgis-payment/prod/callpayment"))
            {
                endCapptainActivity();
                mCapptainFragmentName = CAPPTAIN_TAG_PAYMENT;
                startCapptainActivity();
            }

            // Return-page marker, read from a string resource.
            String atosResponse = getApplicationContext().getResources().getString(R.string.retour_atos);
            String selectPaymentCardUrl = "cgis-payment/prod/callpayment";
            String formPaymentUrl = "cgis-payment/prod/callresource?rsc=creditcard";

            // Same test as in onPageStarted. The view is hidden and the html element's inner HTML
            // is sent to showHTML for restyling.
            if(url.contains(selectPaymentCardUrl) || (url.contains(formPaymentUrl) && !RELOAD_PAIEMENT_FORM_WEBVIEW))
            {
                webView.setVisibility(View.GONE);

                webView.loadUrl("javascript:window.GETDATA.showHTML(window.document.getElementsByTagName('html')[0].innerHTML);");
            }
            else if(url.contains(atosResponse))
            {
                // The return page is never shown; its text goes to getData, which decides the
                // result.
                view.setVisibility(View.GONE);

                view.loadUrl("javascript:window.GETDATA.getData(document.getElementsByTagName('html')[0].innerHTML);");
            }
            else
            {
                // Any other page is shown, and clearing the flag means a later visit to the card
                // form is intercepted again.
                webView.setVisibility(View.VISIBLE);
                RELOAD_PAIEMENT_FORM_WEBVIEW = false;
            }

            // Runs after every page, including the intercepted ones.
            MCasinoApplication.unShowWaitingDialog();

            webView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });


        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            super.onReceivedSslError(view, handler, error);
        }

    };
}
