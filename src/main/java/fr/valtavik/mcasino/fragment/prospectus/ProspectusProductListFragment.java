/*
 * Lists the products of one catalog category. onCreate builds the request from the catalog and
 * summary IDs given to the constructor. onResume sends it through the host activity's spice
 * manager unless an adapter already exists. The listener appends the results to listItems and
 * binds them. The header shows the upper-cased category with an item count once items exist, plus
 * the validity text passed in. A row click hands the matching listItems entry to
 * ProspectusActivity, so list positions must line up with listItems.
 */
package fr.valtavik.mcasino.fragment.prospectus;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusActivity;
import fr.valtavik.mcasino.adapter.ProspectusProductListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.listener.ShowAlertOnErrorRequestListener;
import fr.valtavik.mcasino.model.Prospectus.DetailSummaryProspectusCategoryResult;
import fr.valtavik.mcasino.model.Prospectus.ListDetailSummaryProspectus;
import fr.valtavik.mcasino.request.prospectus.DetailSummaryProspectusCategoryRequest;

import java.util.ArrayList;
import java.util.Locale;

public class ProspectusProductListFragment extends CasinoListFragment {

    ProgressBar progressBar;
    TextView tvEmpty;
    TextView tvCategoryTitle;
    TextView tvDate;
    TextView tvSummaryDmtCatalogText;

    /**
     * Stays null until the first non-empty result is bound; while it exists, onResume does not
     * request again.
     */
    ProspectusProductListAdapter productListAdapter = null;

    /**
     * Accumulates results: the success handler appends to it without clearing, and row clicks
     * index into it by position.
     */
    ArrayList<DetailSummaryProspectusCategoryResult> listItems = new ArrayList<DetailSummaryProspectusCategoryResult>();

    DetailSummaryProspectusCategoryRequest detailSummaryProspectusCategoryRequest = null;

    String categorySummary;
    String catalogID;
    String summaryID;
    String catalogTextDate;
    public DetailSummaryProspectusCategoryResult mDetailSummaryProspectusCategoryResult ;

    public ProspectusProductListFragment(String catalogTextDate,String categorySummary,String catalogID,String summaryID){
        this.categorySummary = categorySummary;
        this.catalogID = catalogID;
        this.summaryID = summaryID;
        this.catalogTextDate = catalogTextDate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mCapptainFragmentName  = "Catalog_list_products";
        mCapptainFragmentBundle = new Bundle();
        mCapptainFragmentBundle.putString("name_category", categorySummary);

        doesListContainImages = true;

        // Built once per fragment creation and reused by every resume that needs to load.
        detailSummaryProspectusCategoryRequest = new DetailSummaryProspectusCategoryRequest(catalogID,summaryID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_prospectus_product_list,container,false);

        progressBar = (ProgressBar)v.findViewById(R.id.prospectus_product_list_progressBar);
        tvEmpty = (TextView)v.findViewById(R.id.prospectus_product_list_tv_empty);
        tvEmpty.setVisibility(View.GONE);
        tvCategoryTitle = (TextView)v.findViewById(R.id.prospectus_product_list_tv_title);
        tvDate = (TextView)v.findViewById(R.id.prospectus_product_list_tv_validity);
        refreshHeaderTitle();
        tvSummaryDmtCatalogText = (TextView)v.findViewById(R.id.summary_fmt_catalog_tv_text);
        tvDate.setText(catalogTextDate);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The row position indexes listItems directly, which matches the adapter as long as both
        // hold the same items in the same order.
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ProspectusActivity) getActivity()).goToProductDetail(listItems.get(position));
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // After a successful bind, only the progress bar is hidden. Otherwise the request runs and
        // may reuse a cached result up to 86,400,000 ms (one day) old.
        if (productListAdapter!=null){

            if(progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);

        }else{

            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(
                    detailSummaryProspectusCategoryRequest,
                    detailSummaryProspectusCategoryRequest.getCacheKey(),
                    86400000L,
                    new DetailSummaryRequestListener());
        }
    }

    /**
     * Creates the adapter on the first call and clears it on later calls, then refills it. Before
     * Honeycomb the items are added one by one; from Honeycomb on they are added with addAll. The
     * only caller passes listItems, so both branches add the same items.
     */
    void bindDatas(ArrayList<DetailSummaryProspectusCategoryResult> listItem){

        if(productListAdapter == null){
            productListAdapter = new ProspectusProductListAdapter(getApplicationContext(),R.layout.listviewcell_prospectus_product);
        }
        else{
            productListAdapter.clear();
        }

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            for (DetailSummaryProspectusCategoryResult detailSummaryProspectusCategoryResult : listItem){
                productListAdapter.add(detailSummaryProspectusCategoryResult);
            }
        }else{
            productListAdapter.addAll(listItems);
        }

        setListAdapter(productListAdapter);

        // Refreshed after binding so the header picks up the item count.
        refreshHeaderTitle();

    }

    /**
     * Example: category "Fruits" with 3 items shows "FRUITS (3)", and with none just "FRUITS".
     * onCreateView calls this before any load, so the count appears only once items exist.
     */
    private void refreshHeaderTitle(){

        String categoryTitle = categorySummary;

        if (listItems!=null && listItems.size()>0){
            categoryTitle +=" ("+listItems.size()+")";
        }

        tvCategoryTitle.setText(categoryTitle.toUpperCase(Locale.FRANCE));
    }

    /**
     * Overrides getActivity to return this fragment's activity at the time of the call.
     */
    public final class DetailSummaryRequestListener extends ShowAlertOnErrorRequestListener<ListDetailSummaryProspectus>{

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            onErrorBack = true;

            progressBar.setVisibility(View.GONE);

            // No network shows the empty text with its layout wording; every other error goes to
            // the parent listener's handling.
            if(spiceException instanceof NoNetworkException){
                tvEmpty.setVisibility(View.VISIBLE);
            }
            else{
                super.onRequestFailure(spiceException);
            }

        }

        @Override
        public void onRequestSuccess(ListDetailSummaryProspectus result) {

            // Results that arrive after the fragment has been detached are dropped.
            if(getActivity()!=null){

                progressBar.setVisibility(View.GONE);

                // An empty response never creates the adapter, so the next resume sends the
                // request again.
                if(result.getListDetailSummaryProspectus().size()==0){

                    tvEmpty.setText(R.string.prospectus_empty_no_elements);
                    tvEmpty.setVisibility(View.VISIBLE);

                }else{

                    // Items are appended to listItems, which is never cleared here, and then the
                    // whole list is bound.
                    for (DetailSummaryProspectusCategoryResult detail:result.getListDetailSummaryProspectus()) {

                        listItems.add(detail);

                    }

                    bindDatas(listItems);
                }
            }
        }

        @Override
        protected Activity getActivity() {
            return ProspectusProductListFragment.this.getActivity();
        }
    }
}
