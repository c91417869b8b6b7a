/*
 * Binds a list of products to selectable rows, each with a checkbox, title, price, brand, picture
 * and quantity picker. Which products are selected, and with what quantities, is kept in the
 * owning fragment. getView asks the fragment whether a product id is selected and what quantity it
 * has, and sends checkbox taps and picker presses back to it. The adapter itself never notifies a
 * data change. Rows are recycled through a ViewHolder stored in the view's tag. Products missing
 * from the current catalog are drawn dimmed and cannot be selected.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.parent.AbstractSelectableListProductsFragment;
import fr.valtavik.mcasino.model.product.Product;
import fr.valtavik.mcasino.ui.layout.QuantityPicker;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

/**
 * getCount and getItem read the public data list each time they are called, so a list replaced or
 * changed by a caller shows on the next redraw.
 */
public class AbstractSelectableListProductsAdapter extends BaseAdapter {
	private static String TAG = AbstractSelectableListProductsAdapter.class.getSimpleName();

	/**
	 * Captured once in the constructor, so the fragment must already be attached to its activity
	 * when the adapter is built.
	 */
	private Activity activity;

	private ImageLoader imageLoader;

	public AbstractSelectableListProductsFragment fragment;
	public List<Product> data;

	public AbstractSelectableListProductsAdapter(
      AbstractSelectableListProductsFragment abstractSelectableListProductsFragment,
      List<Product> data) {

	  super();
		this.data = data;
		this.imageLoader = MCasinoApplication.getImageLoader();

		this.fragment = abstractSelectableListProductsFragment;
		this.activity = abstractSelectableListProductsFragment.getActivity();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Product getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its children are looked up once; recycled rows reuse the
		// holder kept in their tag.
		if (currentView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			currentView = inflater.inflate(
					R.layout.listviewcell_selectablelist_products, null);

			holder = new ViewHolder();
			holder.checkbox = (CheckBox) currentView
					.findViewById(R.id.mescoursesListViewCellSelectableListProduit_chk_selected);
			holder.tvTitle = (TextView) currentView
					.findViewById(R.id.listViewCellProduct_txt_libelle);
			holder.tvPrice = (TextView) currentView
					.findViewById(R.id.listViewCellProduct_txt_prix);
			holder.quantityPicker = (QuantityPicker) currentView
					.findViewById(R.id.listViewCellProduct_quantity_picker);
			holder.tvBrand = (TextView) currentView
					.findViewById(R.id.listViewCellProduct_txt_marque);
			holder.ivPicture = (ImageView) currentView
					.findViewById(R.id.listViewCellProduct_img_produit);
			holder.viewClickArea = currentView
					.findViewById(R.id.mescoursesListViewCellSelectableListProduit_lyt_clickarea);

			currentView.setTag(holder);
		} else {
			holder = (ViewHolder) currentView.getTag();
		}

		final Product product = (Product) getItem(pos);

		final Resources res = activity.getResources();

		// The checkbox is ticked here and cleared in the else branch further down, so a recycled
		// row never keeps the previous product's tick; it must be settled before isChecked is read
		// in the availability branch.
		if (fragment.isProductSelected(product.getId())) {
			holder.checkbox.setChecked(true);
		}

		holder.tvTitle.setText(Html.fromHtml(product.getLibelleMarketing()));

		// A non-empty price is shown followed by the euro string from resources; a missing or
		// empty price shows a dash.
		if (ToolBox.isNotNullOrEmpty(product.getPrix())) {
			String poidprix = product.getPrix() + res.getString(R.string.euro);
			holder.tvPrice.setText(poidprix);
		} else {
			holder.tvPrice.setText("-");
		}

		if (ToolBox.isNotNullOrEmpty(product.getMarque())) {
			holder.tvBrand.setText(product.getMarque());
		} else {
			holder.tvBrand.setText("-");
		}

		imageLoader.displayImage(product.getPhoto_url(), holder.ivPicture);
		// The product's own quantity is the default, replaced just below by the quantity the
		// fragment tracks when the product is selected.
		holder.quantityPicker.setQuantity(product.getQuantity());

		if (fragment.isProductSelected(product.getId())) {
			holder.quantityPicker.setQuantity(fragment
					.getQtyForProductSelected(product.getId()));
		} else {
			holder.checkbox.setChecked(false);
		}

		boolean available = product.getExistInCurrentCatalog();
		// For an available product the picker buttons appear only while the row is ticked, so a
		// quantity can be changed only after selecting.
		if (available) {
			if (holder.checkbox.isChecked()) {
				holder.quantityPicker.showButtons();
			} else {
				holder.quantityPicker.hideButtons();
			}
			holder.quantityPicker.show();
			holder.viewClickArea.setVisibility(View.VISIBLE);
			holder.checkbox.setVisibility(View.VISIBLE);
			ToolBox.setImageViewAlpha(holder.ivPicture, 1);
			holder.tvTitle.setTextColor(res
					.getColor(R.color.casino_dark_grey));
			holder.tvBrand.setVisibility(View.VISIBLE);
		} else {
			holder.viewClickArea.setVisibility(View.INVISIBLE);
			holder.checkbox.setVisibility(View.INVISIBLE);
			// An unavailable row is dimmed to 0.58 alpha, its price text becomes the not-available
			// message, and the click area, checkbox and picker are hidden so it cannot be
			// selected.
			ToolBox.setImageViewAlpha(holder.ivPicture, (float) 0.58);
			holder.tvTitle.setTextColor(res
					.getColor(R.color.casino_light_grey));
			holder.tvPrice.setTextColor(res
					.getColor(R.color.casino_dark_grey));
			holder.tvBrand.setVisibility(View.GONE);
			holder.tvPrice
				.setText(res.getString(R.string.article_non_disponible));
			holder.quantityPicker.hide();
		}

		// The listener is replaced on each bind so the callbacks point at the product now shown in
		// this row; they pass a delta of -1 or +1 to the fragment.
		holder.quantityPicker
				.setListener(new QuantityPicker.QuantityPickerListener() {

					@Override
					public void onRemoveClicked() {
						fragment.updateSelectedProductQty(product.getId(), -1);

					}

					@Override
					public void onAddClicked() {
						fragment.updateSelectedProductQty(product.getId(), 1);

					}
				});

		// Keeping the CheckBox lets a tap on the wider click area give the fragment the same
		// CheckBox that a direct tap on the box would give.
		final CheckBox check = holder.checkbox;
		holder.viewClickArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View currentView) {
				fragment.onCheckBoxClick(check, product);

			}
		});

		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View currentView) {
				fragment.onCheckBoxClick(currentView, product);

			}
		});

		return currentView;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvPrice;
		TextView tvBrand;
		CheckBox checkbox;
		ImageView ivPicture;
		QuantityPicker quantityPicker;
		View viewClickArea;
	}
}
