/*
 * An adapter for an autocomplete field over stores. mAllStores holds the full list given at
 * construction, and the filter builds a new list of matches that replaces mStores, which every row
 * method reads. Android's Filter runs performFiltering off the main thread and publishResults on
 * it, so the shown list is swapped only on the main thread.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists stores by city, as "CITY (ZIP)". Its filter keeps the stores whose city, upper-cased,
 * starts with the typed text, or whose zip code does.
 */
public class StoreAutoCompleteAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final int mResource;
    private final List<StoreNew> mAllStores;
    private List<StoreNew> mStores;
    private Filter mFilter;

    /**
     * @param resource row layout whose root is a TextView
     */
    public StoreAutoCompleteAdapter(Context context, int resource, List<StoreNew> stores) {
        mContext = context;
        mResource = resource;
        // A null list becomes an empty one so that getCount never meets null; otherwise the
        // caller's list is used as it is, without copying.
        mAllStores = stores == null ? new ArrayList<StoreNew>() : stores;
        // Starts as the same list, so every store shows until the first filtering.
        mStores = mAllStores;
    }

    @Override
    public int getCount() {
        return mStores.size();
    }

    @Override
    public StoreNew getItem(int position) {
        return mStores.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; the layout's root must be a TextView, or
        // this cast throws.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mResource, parent, false));
        StoreNew store = getItem(position);
        // Upper-cased with Locale.FRANCE whatever the device locale, the same way the filter
        // compares cities.
        String city = store.getCity() == null ? "" : store.getCity().toUpperCase(Locale.FRANCE);
        view.setText(city + " (" + store.getPostalCode() + ")");
        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and the same instance is returned afterwards.
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<StoreNew> result = new ArrayList<StoreNew>();
                    // Null or blank input gives an empty prefix, which every string starts with,
                    // so all stores match.
                    String prefix = constraint == null ? "" : constraint.toString().trim().toUpperCase(Locale.FRANCE);
                    for (StoreNew store : mAllStores) {
                        String city = store.getCity() == null ? "" : store.getCity().toUpperCase(Locale.FRANCE);
                        String zip = store.getPostalCode() == null ? "" : store.getPostalCode();
                        // For example, typing " par " becomes "PAR" and matches a store in PARIS,
                        // while typing "75" matches a zip code of 75001.
                        if (city.startsWith(prefix) || zip.startsWith(prefix)) {
                            result.add(store);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Only the reference is replaced, so mAllStores itself is never altered and a
                    // shorter prefix can widen the list again.
                    mStores = (List<StoreNew>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return mFilter;
    }
}
