/*
 * Shows the catalog list for a store. onResume picks a store ID from the fragment arguments, then
 * from saved preferences, or else shows a default header. bindCatalogsToList then sends a cached
 * request through the host activity's spice manager. The listener fills the list on success. When
 * a store-specific request comes back empty or unreadable, it sets the shared catalog-list-default
 * preference and sends the request again with a null store ID. showCatalogs narrows the list to
 * the favorite store's brand, sorts it newest first, and opens a catalog directly when its ID was
 * passed in the arguments.
 */
package fr.valtavik.mcasino.fragment.prospectus;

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
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.activity.prospectus.ProspectusMenuActivity;
import fr.valtavik.mcasino.adapter.ProspectusListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;
import fr.valtavik.mcasino.model.marketing.Catalog;
import fr.valtavik.mcasino.model.marketing.Catalogs;
import fr.valtavik.mcasino.model.store.Store;
import fr.valtavik.mcasino.request.prospectus.ProspectusRequest;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * Acts as its own row click listener, which is attached in onActivityCreated once the list view
 * exists.
 */
public class ProspectusMenuFragment extends CasinoListFragment implements AdapterView.OnItemClickListener {

    public static String TAG = ProspectusMenuFragment.class.getSimpleName();
    /**
     * Both argument keys are prefixed with TAG so they stay distinct from other keys in the same
     * arguments bundle.
     */
    private static final String KEY_ARG_STOREID = TAG+".KEY_ARG_STOREID";
    private static final String KEY_ARG_CATALOGID = TAG+".KEY_ARG_CATALOGID";

    private TextView tvTitle;
    private TextView tvEmpty;
    private TextView tvInfo;
    private ProgressBar progressBar;
    /**
     * Resolved once in onResume and kept for later resumes; null means the store-less default list
     * is requested.
     */
    private String storeId;

    /**
     * Replaced by each successful response and possibly narrowed to the favorite brand in
     * showCatalogs; the adapter is first built on this list.
     */
    private List<fr.valtavik.mcasino.model.marketing.Catalog> catalogs;
    private ProspectusListAdapter adapter;
    private ProspectusRequest mProspectusRequest;

    /**
     * Both IDs are stored as strings; a non-null catalogId must parse as an int, because
     * showCatalogs converts it with Integer.valueOf to open that catalog automatically.
     */
    public static ProspectusMenuFragment newInstance(String storeID, String catalogId) {

        Log.v(TAG,"newInstance: StoreId = "+storeID);

        ProspectusMenuFragment prospectusMenuFragment = new ProspectusMenuFragment();

        // A freshly constructed fragment has no arguments yet, so a new Bundle is created here.
        Bundle args = prospectusMenuFragment.getArguments();
        if (args==null) args = new Bundle();
        args.putString(KEY_ARG_STOREID,storeID);
        args.putString(KEY_ARG_CATALOGID,catalogId);
        prospectusMenuFragment.setArguments(args);

        return prospectusMenuFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mCapptainFragmentName = "Catalog_list";

        doesListContainImages = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v(TAG,"onCreateView: savedInstanceState "+(savedInstanceState==null?"==":"!=")+" null");

        View fragmentView = inflater.inflate(R.layout.fragment_prospectus_menu, null);

        tvTitle = (TextView) fragmentView.findViewById(R.id.fragment_prospectus_title);
        tvEmpty = (TextView) fragmentView.findViewById(R.id.fragment_prospectus_tv_empty);
        tvInfo = (TextView) fragmentView.findViewById(R.id.fragment_prospectus_tv_information);
        progressBar = (ProgressBar) fragmentView.findViewById(R.id.fragment_prospectus_progressBar);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The list view only exists after the view has been created, so the click listener is
        // attached here rather than in onCreateView.
        getListView().setOnItemClickListener(this);

    }



    private void showCatalogs(){

        if(tvEmpty.getVisibility()==View.VISIBLE) tvEmpty.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);

        // Brand filtering runs only when a favorite store ID is saved and the current list is the
        // default one. If no catalog matches the favorite brand, the full list is kept. Example: a
        // favorite brand of 3 and catalogs with brands 3, 5 and 3 keeps two catalogs.
        if(PreferenceHelper.getFavoriteStoreID()!=null && PreferenceHelper.isCatalogListDefault()){
            List<fr.valtavik.mcasino.model.marketing.Catalog> catalogListByFavoriteBrand = new ArrayList<fr.valtavik.mcasino.model.marketing.Catalog>();
            if(PreferenceHelper.getFavoriteStoreObject() != null){
                Store favStore = PreferenceHelper.getFavoriteStoreObject();
                for (fr.valtavik.mcasino.model.marketing.Catalog catalog : catalogs) {
                    if (favStore.getMonkeesBrandId() == catalog.getBrand())catalogListByFavoriteBrand.add(catalog);
                }

                if (catalogListByFavoriteBrand.size()>0)catalogs=catalogListByFavoriteBrand;
            }
        }

        // Negating compareTo reverses the natural order, so later validity start dates come first.
        Collections.sort(catalogs, new Comparator<fr.valtavik.mcasino.model.marketing.Catalog>() {
            public int compare(fr.valtavik.mcasino.model.marketing.Catalog cata1, fr.valtavik.mcasino.model.marketing.Catalog cata2) {
                return -cata1.getValidity_start_date().compareTo(cata2.getValidity_start_date()); //most recent first
            }
        });

        // The first result creates the adapter over the catalogs list. Later results clear and
        // refill the same adapter, so the list view keeps a single adapter instance.
        if(adapter==null){
            adapter = new ProspectusListAdapter(getApplicationContext(),R.layout.listviewcell_catalog, catalogs,getActivity());
            setListAdapter(adapter);
        }
        else {
            adapter.clear();
            for (fr.valtavik.mcasino.model.marketing.Catalog cat : catalogs) {
                adapter.add(cat);
            }
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Every loaded catalog whose ID equals the catalog ID passed at creation is opened through
        // the host activity. The arguments are never cleared, so this repeats on each call.
        if(getArguments()!=null){
            String catalogID = getArguments().getString(KEY_ARG_CATALOGID);
            if(catalogID!=null){
                int catalogIDint = Integer.valueOf(catalogID);
                for (Catalog catalog : catalogs) {
                    if(catalogIDint == catalog.getCatalogid()){
                        ((CasinoFragmentActivity) getActivity()).goToProspectus(catalog);
                    }
                }
            }
        }
    }

    /**
     * Sets the header for the store-less list. With no favorite store saved, the info text becomes
     * clickable and asks ProspectusMenuActivity to open the store locator, keeping the layout's
     * own wording. Otherwise it shows a fixed info string.
     */
    private void showDefault(){
        tvTitle.setText(R.string.prospectus_home_title);
        if (!ToolBox.isNotNullOrEmpty(PreferenceHelper.getFavoriteStoreID())) {
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ProspectusMenuActivity) getActivity()).launchStoreLocatorProspectus(true);
                }
            });
        }else{
            tvInfo.setVisibility(View.VISIBLE);
            tvInfo.setText(R.string.prospectus_default_info);
        }
    }

    /**
     * The favorite store's name becomes the title only when both the store object and its name are
     * present; otherwise the current title stays. The info text is hidden in both cases.
     */
    private void showFavorite(){
        if(PreferenceHelper.getFavoriteStoreObject()!=null &&
                !StringUtils.isNullOrEmpty(PreferenceHelper.getFavoriteStoreObject().get_Name())){
            tvTitle.setText(PreferenceHelper.getFavoriteStoreObject().get_Name());
        }
        tvInfo.setVisibility(View.GONE);
    }

    /**
     * Records in preferences whether this is the default request, which has no store ID. The
     * listener and showCatalogs read that flag back to decide on fallbacks and brand filtering.
     * The request is sent only while the fragment is attached, and a cached result up to
     * 86,400,000 ms (one day) old is reused under the request's cache key.
     */
    private void bindCatalogsToList(String storeID){

        mProspectusRequest = new ProspectusRequest(storeID);

        if (ToolBox.isNotNullOrEmpty(storeID)){
            PreferenceHelper.setCatalogListDefault(false);
        }else{
            PreferenceHelper.setCatalogListDefault(true);
        }

        if(getActivity()!=null){
            ((CasinoFragmentActivity) getActivity()).getSpiceManager().execute(
                    mProspectusRequest,
                    mProspectusRequest.getCacheKey(),
                    86400000L,
                    new ProspectusRequestListener());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null list adapter means no catalogs have been shown yet. The load therefore runs on
        // the first resume, and again on later resumes until a success binds the list; after that,
        // resuming does nothing.
        if (getListAdapter()==null) {

            // Store ID priority is the fragment argument, then the saved prospectus store, then
            // none. Example: with no argument and a saved store "42", the favorite header is shown
            // and store 42 is requested.
            if(storeId==null){
                if(getArguments()!=null) {
                    storeId = getArguments().getString(KEY_ARG_STOREID);
                }
                if(storeId!=null){
                    showFavorite();
                }else{
                    storeId = PreferenceHelper.getStoreForProspectus();
                    if(storeId==null){
                        showDefault();
                    }
                    else showFavorite();
                }
            }
            bindCatalogsToList(storeId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only catalogs that have a link open the prospectus; clicks on other rows are ignored.
        if(adapter!=null) {
            fr.valtavik.mcasino.model.marketing.Catalog item = adapter.getItem(position);
            if(item.getCatalogLink()!=null)((CasinoFragmentActivity) getActivity()).goToProspectus(item);
        }
    }


    /**
     * Callbacks act on the enclosing fragment's views and adapter. A null result or a null catalog
     * list is ignored and leaves the progress bar visible.
     */
    public final class ProspectusRequestListener implements RequestListener<Catalogs>{

        @Override
        public void onRequestFailure(SpiceException spiceException) {

            // On failure, catalogs already on screen are kept. Otherwise the empty text is shown,
            // except when a store-specific response could not be parsed: that case switches to the
            // default list and requests it. Because the default flag is set first, a second parse
            // failure lands in the last branch.
            if (adapter != null && adapter.getSize() > 0) {
                tvEmpty.setVisibility(View.GONE);
            }else{
                if(spiceException instanceof NoNetworkException){
                    progressBar.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                else if(spiceException.getCause() instanceof HttpMessageNotReadableException && !PreferenceHelper.isCatalogListDefault()){
                    PreferenceHelper.setCatalogListDefault(true);
                    showDefault();
                    bindCatalogsToList(null);
                }
                else{
                    progressBar.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onRequestSuccess(Catalogs resultObject) {
            //An empty store-specific list falls back to the default catalog list
            if (resultObject != null && resultObject.getCatalogList()!=null) {

                catalogs = resultObject.getCatalogList();
                // && binds tighter than ||, so catalogs are shown when the list is non-empty or
                // when this was already the default request. An empty default result is therefore
                // shown as is rather than requested again, which keeps the fallback from looping.
                if(catalogs!=null && catalogs.size()!=0 || PreferenceHelper.isCatalogListDefault()){
                    showCatalogs();
                }

                else{
                    PreferenceHelper.setCatalogListDefault(true);
                    showDefault();
                    bindCatalogsToList(null);
                }

            }
        }
    }
}
