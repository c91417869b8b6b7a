/*
 * Shows a list of catalogs, one row per Catalog, with a cover image, a name and a validity text.
 * The constructor copies the given list into the adapter one add at a time. getView reuses
 * recycled rows through a ViewHolder kept in the row's tag, so findViewById runs only when a row
 * is first inflated. Cover images load through the application-wide ImageLoader, with a bundled
 * placeholder when a catalog has no cover URL.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.marketing.Catalog;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class ProspectusListAdapter extends ArrayAdapter<Catalog> {

	private static String TAG = ProspectusListAdapter.class.getSimpleName();
	private Context mCtx;
	private ImageLoader imageLoader;
	private Context context;

	/**
	 * Only context and textViewResourceId reach the superclass, and the activity argument is not
	 * stored. Each catalog is added one at a time into the adapter's own list, so later changes to
	 * items do not show up here.
	 */
	public ProspectusListAdapter(Context context, int textViewResourceId,
			List<Catalog> items, Activity activity) {
		super(context, textViewResourceId);
		mCtx = context;
		this.imageLoader = MCasinoApplication.getImageLoader();
		for (Catalog cat : items) {
			this.add(cat);
		}
		this.context = context;
	}


	/**
	 * Returns the same value as getCount.
	 */
	public int getSize() {
		return getCount();
	}

	class ViewHolder {
		ImageView ivPicture;
		TextView tvLibelle;
		TextView tvValidity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder;

		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.listviewcell_catalog, null);
			holder.tvLibelle = (TextView) view
					.findViewById(R.id.prospectus_lvc_catalog_tv_lbltitle);
			holder.ivPicture = (ImageView) view
					.findViewById(R.id.prospectus_lvc_catalog_iv_cover);
			holder.tvValidity = (TextView) view
					.findViewById(R.id.prospectus_lvc_catalog_tv_validity);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		Catalog item = getItem(position);
		if (item != null) {

			String url = item.getZero_couv();

			// When there is no URL the placeholder is set explicitly, because a recycled row would
			// otherwise keep the previous catalog's cover.
			if (ToolBox.isNotNullOrEmpty(url)) {
				imageLoader.displayImage(url, holder.ivPicture);
			} else {
				holder.ivPicture.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.no_picture));
			}

			// The null checks let the inflated layout leave out the title or validity view without
			// breaking binding.
			if (holder.tvLibelle != null) {
				holder.tvLibelle.setText(item.getName());
			}

			if (holder.tvValidity != null) {
				// date de validité
				String validity = item.getStartEndDateString(mCtx.getResources(),
						R.string.prospectus_validity_text);
				holder.tvValidity.setText(validity);

			}

		}
		return view;
	}

}
