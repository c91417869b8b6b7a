/*
 * Fills a grid of root product categories, each cell showing an image and a label. For the image,
 * getView first looks for a drawable bundled with the app whose name is derived from the
 * category's section id. Only when none exists does it load the category's image URL through the
 * shared ImageLoader, and it falls back to a placeholder if that URL is empty. Cells are recycled,
 * but their child views are looked up again on every call.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

public class RootCategoryAdapter extends ArrayAdapter<Category> {

	private static String TAG = RootCategoryAdapter.class.getSimpleName();
	private Context mCtx;
	private ImageLoader imageLoader;

	/**
	 * Categories are copied one at a time into the adapter's own list.
	 */
	public RootCategoryAdapter(Context context, int textViewResourceId, List<Category> items) {
		super(context, textViewResourceId);
		mCtx = context;
		this.imageLoader = MCasinoApplication.getImageLoader();
		for (Category cat : items) {
			this.add(cat);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// assign the view we are converting to a local variable
		View v = convertView;

		// first check to see if the view is null. if so, we have to inflate it.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing parent with attachToRoot false gives the cell the grid's layout params
			// without adding it to the grid yet.
			v = vi.inflate(R.layout.gridviewcell_root_category, parent, false);
		}

		/*
		 * Recupere l'item courant
		 */
		Category item = getItem(position);

		if (item != null) {
			ImageView productPicture = (ImageView) v.findViewById(R.id.mcommerce_catalog_gridviewcell_root_category_img_category);
			if (productPicture != null) {
				// A resId of 0 means no bundled drawable matched the section id.
				int resId = getLocalPhotoRessourceId(mCtx, item);
				if (resId != 0) {
					Resources res = parent.getContext().getResources();
					Drawable image = res.getDrawable(resId);
					productPicture.setImageDrawable(image);
				} else {
					String url = getInternetPhotoUrl(item);
					if (ToolBox.isNotNullOrEmpty(url)) {
						imageLoader.displayImage(url, productPicture);
					} else {
						productPicture.setImageDrawable(mCtx.getResources().getDrawable(R.drawable.no_picture));
					}
				}
			}

			TextView tvCategoryName = (TextView) v.findViewById(R.id.mcommerce_catalog_gridviewcell_root_category_tv_name);
			// A null or empty label shows an empty string, so a recycled cell does not keep the
			// previous category's name.
			String categoryName = "";
			if (!TextUtils.isEmpty(item.getLabel())) {
				categoryName = item.getLabel();
			}
			tvCategoryName.setText(categoryName);
		}
		return v;
	}


	/**
	 * Builds the drawable name as "categories_" plus the section id, with hyphens turned into
	 * underscores and lowercased; "Fruits-Legumes" becomes "categories_fruits_legumes". Hyphens
	 * are replaced because resource names cannot contain them. getIdentifier returns 0 when no
	 * drawable by that name exists.
	 */
	public static int getLocalPhotoRessourceId(Context ctx, Category cat) {
		String photoUrl = "categories_"
				+ (cat.getSectionId().replace("-", "_").toLowerCase(Locale.FRANCE));
		return ctx.getResources().getIdentifier(photoUrl, "drawable", ctx.getPackageName());
	}

	/**
	 * The URL may be null or empty; getView checks this before loading.
	 */
	public static String getInternetPhotoUrl(Category cat) {
		return cat.getImageUrl();
	}

}
