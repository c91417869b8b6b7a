/*
 * Every value lives in the arguments Bundle, which the no-argument constructor always creates, so
 * the constructors and setters can write to it straight away and the framework restores it when it
 * recreates the fragment. onCreateView reads the arguments only once. An empty or absent title
 * hides the title view. HTML takes priority over the URL, and with neither the WebView stays
 * blank. A setter called after the view exists has no effect until the view is built again.
 */
package fr.valtavik.mcasino.fragment.parent;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import fr.valtavik.mcasino.R;

/**
 * Shows a web page (news, advertisement, legal texts, scanned link) or a piece of HTML, under an
 * optional title. Links open in the same view. HTML given with the asset base resolves its relative
 * links (style sheets, fonts) against the application's assets.
 */
@SuppressLint("ValidFragment")
public class CasinoWebViewFragment extends CasinoFragment {

	public static String TAG = CasinoWebViewFragment.class.getSimpleName();

	private static final String ASSET_BASE_URL = "file:///android_asset/";

	private static final String ARG_URL = "CasinoWebViewFragment.url";
	private static final String ARG_TITLE = "CasinoWebViewFragment.title";
	private static final String ARG_HTML = "CasinoWebViewFragment.html";
	private static final String ARG_ASSET_BASE = "CasinoWebViewFragment.assetBase";

	public CasinoWebViewFragment() {
		// Because the Bundle is created here, getArguments() is never null for the constructor
		// below or for the setters.
		setArguments(new Bundle());
	}

	/**
	 * The framework recreates fragments through the no-argument constructor, so these values
	 * survive only because they are stored in the arguments rather than in fields.
	 */
	public CasinoWebViewFragment(String url, String title) {
		this();
		getArguments().putString(ARG_URL, url);
		getArguments().putString(ARG_TITLE, title);
	}

	public void setTitle(String title) {
		getArguments().putString(ARG_TITLE, title);
	}

	/**
	 * @param html the page to show in place of an URL
	 * @param useAssetBase whether relative links point into the application's assets
	 */
	public void setHtmlContent(String html, boolean useAssetBase) {
		getArguments().putString(ARG_HTML, html);
		getArguments().putBoolean(ARG_ASSET_BASE, useAssetBase);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screens_fragment_webview, container, false);
		Bundle args = getArguments();

		TextView tvTitle = (TextView) view.findViewById(R.id.screens_webview_tv_title);
		String title = args.getString(ARG_TITLE);
		if (TextUtils.isEmpty(title)) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}

		WebView webView = (WebView) view.findViewById(R.id.screens_webview_wv);
		// Without a client, a tapped link would be handed to another app instead of being loaded
		// here.
		webView.setWebViewClient(new WebViewClient());
		String html = args.getString(ARG_HTML);
		if (html != null) {
			// An absent flag reads as false, so HTML set without setHtmlContent's flag gets a null
			// base.
			String baseUrl = args.getBoolean(ARG_ASSET_BASE) ? ASSET_BASE_URL : null;
			// loadDataWithBaseURL is used so that the base applies to the HTML; no history URL is
			// given.
			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		} else if (!TextUtils.isEmpty(args.getString(ARG_URL))) {
			webView.loadUrl(args.getString(ARG_URL));
		}
		return view;
	}
}
