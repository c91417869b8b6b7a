/*
 * Renders product rows for a prospectus category: image, name, formatted price and an optional
 * promotion text. getView inflates the layout id given to the constructor and caches the row's
 * views in a holder kept in the row tag. It also stores the requested image URL in the ImageView's
 * own tag, so a recycled row showing the same product does not restart the download. The
 * superclass is built without a list, so rows come only from later add calls.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.Prospectus.DetailSummaryProspectusCategoryResult;

public class ProspectusProductListAdapter extends ArrayAdapter<DetailSummaryProspectusCategoryResult> {
	private LayoutInflater mInflater = null;
	public DetailSummaryProspectusCategoryResult storage =new DetailSummaryProspectusCategoryResult();
	/**
	 * Holder of the row being bound. It is reassigned on every getView call, so it only means
	 * something within one call.
	 */
	StorageSummaryProspectusDetailLayout layoutDatas;

	/**
	 * Layout inflated for each new row. It arrives as textViewResourceId but is used as a whole
	 * row layout.
	 */
	int resource = 0;

	public ProspectusProductListAdapter(Context mContext, int textViewResourceId) {
		// The superclass gets resource 0 because getView inflates its own layout and never calls
		// super.getView.
		super(mContext,0);
		mInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		resource = textViewResourceId;


	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		layoutDatas = new StorageSummaryProspectusDetailLayout();
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(resource, parent, false);
			layoutDatas.image = (ImageView)view.findViewById( R.id.imvDetailSummary_img_produit );
			layoutDatas.nomProduit = (TextView)view.findViewById( R.id.tv_nom_produit);
			layoutDatas.prixProduit = (TextView)view.findViewById( R.id.tv_prix_produit);
			layoutDatas.tvPromo = (TextView) view.findViewById(R.id.tv_promo_text);
			view.setTag(layoutDatas);

		}else {
			layoutDatas = (StorageSummaryProspectusDetailLayout) view.getTag();
		}

		DetailSummaryProspectusCategoryResult entity = getItem(position);

		// The ImageView tag holds the URL last requested for this view, or null after the
		// placeholder was shown.
		String tag = (String) layoutDatas.image.getTag();


		String photoUrl = null;
		// Only the first image's zoom source is used. A null or empty list, or a null first entry,
		// leaves photoUrl null.
		if(entity.getArticle_images() != null
				&& entity.getArticle_images().size() > 0
				&& entity.getArticle_images().get(0) != null ) {
			photoUrl = entity.getArticle_images().get(0).getSrc_zoom();
		}
		if(photoUrl == null) {
			// Cancelling any pending task keeps a download started for the row's previous product
			// from replacing the placeholder.
			MCasinoApplication.getImageLoader().cancelDisplayTask(layoutDatas.image);
			layoutDatas.image.setImageResource(R.drawable.no_picture);
			layoutDatas.image.setTag(null);
		} else {
			// The URL comparison ignores case. When the tag already matches, the image was already
			// requested for this view, so nothing is reloaded.
			if(tag == null || !tag.equalsIgnoreCase(photoUrl)) {
				layoutDatas.image.setImageResource(R.drawable.no_picture);
				MCasinoApplication.getImageLoader().displayImage(photoUrl, layoutDatas.image);
				layoutDatas.image.setTag(photoUrl);
			}
		}



		String eurosCasino = getContext().getResources().getString(R.string.casino_euros);

		layoutDatas.nomProduit.setText(entity.getName());

		// The price string is parsed as a double, and a value of zero or less hides the price
		// view. For example, "3.5" is shown as 3.50 followed by the currency string, with the
		// default locale's decimal separator.
		Double doublePrix = Double.parseDouble(entity.getPrice());
		doublePrix *= 1;
		
		if(doublePrix>0) {
			String prixProduit = String.format("%.2f", doublePrix);
			layoutDatas.prixProduit.setText(prixProduit + " " + eurosCasino);
			layoutDatas.prixProduit.setVisibility(View.VISIBLE);
		} else {
			layoutDatas.prixProduit.setVisibility(View.GONE);
		}

		// A null reduction hides the promotion view. Otherwise the text is interpreted as HTML
		// before it is displayed.
		String promo = entity.getReduction(getContext());

		if (promo != null) {
			layoutDatas.tvPromo.setVisibility(View.VISIBLE);
			layoutDatas.tvPromo.setText(Html.fromHtml(promo));
		} else {
			layoutDatas.tvPromo.setVisibility(View.GONE);
		}



		return view;

	}

	class StorageSummaryProspectusDetailLayout {
		ImageView image;
		TextView nomProduit;
		TextView prixProduit;
		TextView tvPromo;
	}
}
