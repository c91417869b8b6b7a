/*
 * Lists product categories as rows with an upper-cased label and an optional picture. For each row
 * getView first looks for a bundled drawable named after the category's section id. If none exists
 * it falls back to the category's image URL loaded through the image loader, and then to a
 * placeholder picture. The withPicture flag hides the picture view when a row is first inflated.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.product.Category;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;
import java.util.Locale;

public class CategoryAdapter extends ArrayAdapter<Category> {

	private static String TAG = CategoryAdapter.class.getSimpleName();

	private Context mCtx;

	private ImageLoader imageLoader;
	private boolean withPicture;
	private Context context;

	public CategoryAdapter(Context context,
                         int textViewResourceId, List<Category> items, boolean withPicture) {
		super(context, textViewResourceId);
		this.mCtx = context;
		this.imageLoader = MCasinoApplication.getImageLoader();
		for (Category cat : items) {
			this.add(cat);
			// Assigned inside the loop, so with an empty item list the flag stays false until
			// setWithPicture is called.
			this.withPicture = withPicture;
		}
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listviewcell_category, parent,
					false);

			ImageView productPicture = (ImageView) view
					.findViewById(R.id.mcommerce_lvc_category_iv_imgcategory);

			// Visibility is set only for newly inflated rows; recycled rows keep theirs, so a
			// later setWithPicture affects only rows inflated afterwards.
			if(!withPicture) {
				productPicture.setVisibility(View.GONE);
			}
		}

		final Category item = (Category) getItem(position);
		if (item != null) {


			// No holder is kept, so the picture view is looked up again on every bind.
			ImageView productPicture = (ImageView) view
					.findViewById(R.id.mcommerce_lvc_category_iv_imgcategory);

			int ReId = getLocalPhotoRessourceId(context, item);
			// A non-zero id means a bundled drawable exists and is preferred over the network
			// image.
			if (ReId != 0) {
				Resources res = parent.getContext().getResources();
				Drawable image = res.getDrawable(ReId);

				productPicture.setImageDrawable(image);
			} else {
				String url = getInternetPhotoUrl(item);
				if (ToolBox.isNotNullOrEmpty(url)) {
					imageLoader.displayImage(url, productPicture);
				} else {
					productPicture.setImageDrawable(context.getResources().getDrawable(R.drawable.no_picture));
				}
			}

			TextView libelle = (TextView) view
					.findViewById(R.id.mcommerce_lvc_category_tv_lblcategory);
			if(libelle != null) {
				// The label is upper-cased with French locale rules.
				libelle.setText(item.getLabel().toUpperCase(Locale.FRANCE));
			}
		}

		return view;

	}

	/**
	 *
	 * @param ctx
	 *          le context du mcasino
	 * @param cat
	 *          l'objet categorie pour lequel on veut l'id de la ressource
	 * @return L'id de la ressource dans les drawables, 0 si aucune ressource
	 *         correspondante
	 */
	public static int getLocalPhotoRessourceId(Context ctx, Category cat) {
		// Dashes become underscores and the name is lower-cased; for example section id "AB-12"
		// gives "categories_ab_12".
		String photoUrl = "categories_"
				+ cat.getSectionId().replace("-", "_").toLowerCase(Locale.FRANCE);

		// getIdentifier returns 0 when the package has no drawable with that name, which callers
		// treat as no local picture.
		int returnId = ctx.getResources().getIdentifier(photoUrl, "drawable",
				ctx.getPackageName());

		return returnId;
	}

	/**
	 *
	 * @param cat
	 *          l'objet category dont on veut l'url de la photo sur Internet
	 * @return l'url de la photo associée à l'objet
	 */
	public static String getInternetPhotoUrl(Category cat) {

		// May be null or empty; getView checks this before loading and otherwise shows the
		// placeholder.
		String returnUrl = cat.getImageUrl();

		return returnUrl;
	}

	public boolean isWithPicture() {
		return withPicture;
	}

	/**
	 * Changes only rows inflated after the call.
	 */
	public void setWithPicture(boolean withPicture) {
		this.withPicture = withPicture;
	}
}
