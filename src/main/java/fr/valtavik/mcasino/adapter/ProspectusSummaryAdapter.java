/*
 * Lists prospectus category labels in upper case, one TextView per row. The TextView comes from
 * the layout passed to the constructor and is cached in a holder kept in the row tag between
 * recycles.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.Prospectus.ProspectusCategoryResult;

import java.util.Locale;

public class ProspectusSummaryAdapter extends ArrayAdapter<ProspectusCategoryResult> {
	private LayoutInflater mInflater = null;

	StorageCatalogSummaryRelativeLayoutDatas layoutDatas;
	public String storage;

	int resourceTV = 0;

	/**
	 * The superclass gets no list and resource 0, so the rows come from later add calls and
	 * getView inflates resourceTV itself.
	 */
	public ProspectusSummaryAdapter(Context mContext, int textViewResourceId) {
		super(mContext,0);
		mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		resourceTV = textViewResourceId;
	}

	@Override
	public final View getView(int position, View convertView, final ViewGroup parent) {
		layoutDatas = new StorageCatalogSummaryRelativeLayoutDatas();
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(resourceTV, parent, false);
			layoutDatas.rubriqueCatalog = (TextView)view.findViewById( R.id.itemName_summary);
			view.setTag(layoutDatas);
		}else {
			layoutDatas = (StorageCatalogSummaryRelativeLayoutDatas) view.getTag(); 
		}

		String entity = getItem(position).getLibelle();

		// Upper-casing with the French locale keeps the result independent of the device locale;
		// for example "épicerie" becomes "ÉPICERIE".
		layoutDatas.rubriqueCatalog.setText(entity.toUpperCase(Locale.FRANCE));


		return view;

	}

	class StorageCatalogSummaryRelativeLayoutDatas {
		TextView rubriqueCatalog;
	}
}
