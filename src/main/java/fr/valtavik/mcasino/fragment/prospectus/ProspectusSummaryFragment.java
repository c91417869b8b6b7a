/*
 * Shows the categories of one catalog as a list, using the three constructor values as the catalog
 * id for the request and as the title and date shown in the header. onCreate builds the category
 * request from the id. onResume runs it through the host activity's SpiceManager with a one-day
 * cache, unless an adapter already exists. The listener appends the results to listItems and hands
 * them to bindDatas, which fills or clears the adapter, shows the empty text and, when neither
 * name nor date was given, an error dialog leading back to the catalog menu. A tap on a row, or a
 * result of exactly one category, passes that category to the host ProspectusActivity's
 * goToProductList.
 */
package fr.valtavik.mcasino.fragment.prospectus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvalix.itframework.utils.StringUtils;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.adapter.ProspectusSummaryAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.Prospectus.ListProspectus;
import fr.valtavik.mcasino.model.Prospectus.ProspectusCategoryResult;
import fr.valtavik.mcasino.request.prospectus.ProspectusCategoryProductRequest;

import java.util.ArrayList;
import java.util.Locale;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class ProspectusSummaryFragment extends CasinoListFragment {

	ProgressBar progressBar;
	TextView tvEmpty;
	TextView tvTitleFragment;
	TextView tvSummaryCatalogText;
	/**
	 * Stays null until the first bindDatas call; onResume uses its presence to skip sending the
	 * request again when the fragment comes back.
	 */
	ProspectusSummaryAdapter sumaryCatalogAdapter = null;
	public ProspectusCategoryResult mProspectusCategoryResult;

	/**
	 * Holds every category received and is indexed by list position in the click listener, so its
	 * order must match the adapter's.
	 */
	ArrayList<ProspectusCategoryResult> listItems = new ArrayList<ProspectusCategoryResult>();
	ProspectusCategoryProductRequest categoryProductsRequest = null;
	/**
	 * The no-arg constructor leaves all three as empty strings, which the title fallback and the
	 * error dialog check treat as missing.
	 */
	String catalogID = "";
	String catalogName = "";
	String catalogTextDate = "";

	public ProspectusSummaryFragment() {
		super();
	}

	/**
	 * These values live only in fields, not in the arguments bundle, so an instance rebuilt
	 * through the no-arg constructor starts with empty strings.
	 */
	public ProspectusSummaryFragment(String catalogID, String catalogName, String catalogTextDate) {
		super();
		this.catalogID = catalogID;
		this.catalogName = catalogName;
		this.catalogTextDate = catalogTextDate;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mCapptainFragmentName = "Catalog_contents";
		// Built once from catalogID, so the id must be set before onCreate runs; onResume reuses
		// this request and its cache key.
		categoryProductsRequest = new ProspectusCategoryProductRequest(catalogID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_prospectus_summary, container, false);
		progressBar = (ProgressBar) v.findViewById(R.id.summary_catalog_progressBar);
		tvTitleFragment = (TextView) v.findViewById(R.id.summary_fragment_tv_title);
		// Upper-cased with the French locale; a null or empty name falls back to the fixed title.
		tvTitleFragment.setText(!StringUtils.isNullOrEmpty(catalogName) ? catalogName.toUpperCase(Locale.FRANCE) : "Catalogue CASINO");
		tvEmpty = (TextView) v.findViewById(R.id.summary_catalog_tv_empty);
		// Stays hidden until bindDatas gets an empty list or the request fails.
		tvEmpty.setVisibility(View.GONE);
		tvSummaryCatalogText = (TextView) v.findViewById(R.id.tv_date_catalog);
		tvSummaryCatalogText.setText(catalogTextDate);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The position indexes listItems directly, which lines up with the rows because bindDatas
		// fills the adapter from that same list in order.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listItem, View arg1, int position, long arg3) {

				((ProspectusActivity) getActivity()).goToProductList(listItems.get(position));

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// A non-null adapter means data was already bound, so only the spinner is hidden;
		// otherwise the request runs, and a cached answer younger than one day can serve it.
		if (sumaryCatalogAdapter != null) {
			progressBar.setVisibility(View.GONE);

		} else {
			((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(categoryProductsRequest, categoryProductsRequest.getCacheKey(), DurationInMillis.ONE_DAY,
					new SummaryRequestListener());
		}
	}

	/**
	 * Receives the accumulated listItems; the first call creates the adapter and later calls clear
	 * it before refilling.
	 */
	void bindDatas(ArrayList<ProspectusCategoryResult> listItem) {

		if (sumaryCatalogAdapter == null) {
			sumaryCatalogAdapter = new ProspectusSummaryAdapter(getApplicationContext(), R.layout.listviewcell_summary_catalog);
		} else {
			sumaryCatalogAdapter.clear();

		}

		progressBar.setVisibility(View.GONE);
		// An empty result shows the empty text, and the dialog appears only when both name and
		// date are empty, as with a fragment built by the no-arg constructor.
		if (listItem.size() == 0) {
			tvEmpty.setVisibility(View.VISIBLE);

			// message d'erreurs

			if (StringUtils.isNullOrEmpty(catalogName) && StringUtils.isNullOrEmpty(catalogTextDate)) {

				AlertDialog alert = new AlertDialog.Builder(getActivity()).setTitle(R.string.error_title)
						.setMessage(R.string.prospectus_error_invalid)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// redirection vers le menu catalogue selon le
								// context
								if (getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof CasinoFragmentActivity) {

									// Reached only when the host still exists, isn't finishing and
									// is a CasinoFragmentActivity; the menu is opened and the
									// current activity finished so back does not return here.
									Intent intent = new Intent(ProspectusSummaryFragment.this.getApplicationContext(), ProspectusMenuActivity.class);
									startActivity(intent);
									getActivity().finish();
								}
							}
						}).create();

				alert.show();

			}

		}

		else {
			// ArrayAdapter.addAll exists only from API 11, so older versions add the items one at
			// a time.
			if (Build.VERSION.SDK_INT < 11) {
				for (ProspectusCategoryResult prospectusCategoryResult : listItem) {
					sumaryCatalogAdapter.add(prospectusCategoryResult);
				}
			} else {
				sumaryCatalogAdapter.addAll(listItem);
			}
		}
		// Set on every call, the empty case included, so the list shows the cleared adapter.
		this.setListAdapter(sumaryCatalogAdapter);

	}

	/**
	 * RoboSpice calls these methods on the UI thread, which is why they touch the fragment's views
	 * directly.
	 */
	public final class SummaryRequestListener implements RequestListener<ListProspectus> {

		@Override
		public void onRequestFailure(SpiceException spiceException) {

			// Failures are logged and the empty text replaces the spinner; no retry happens.
			progressBar.setVisibility(View.GONE);
			tvEmpty.setVisibility(View.VISIBLE);
			// Only no-network failures and unreadable responses are logged; any other failure just
			// swaps the spinner for the empty text.
			if (spiceException instanceof NoNetworkException) {
				Log.d("dede", "failure request for SummaryRequestListener " + spiceException.getCause());
			} else if (spiceException.getCause() instanceof HttpMessageNotReadableException) {
				Log.d("dede", "failure request for SummaryRequestListener " + spiceException.getCause());
			}

		}

		@Override
		public void onRequestSuccess(ListProspectus result) {

			// Results are appended to what listItems already holds rather than replacing it.
			for (ProspectusCategoryResult p : result.getListProspectus()) {
				listItems.add(p);
			}

			bindDatas(listItems);
			// With exactly one category the list is bypassed and that category opens at once; the
			// host must be a ProspectusActivity for the cast to hold.
			if (listItems.size() == 1) {
				// redirection vers catalog
				((ProspectusActivity) getActivity()).goToProductList(listItems.get(0));
			}
		}

	}

}
