/*
 * Builds each row of a favorites product list from a list of FavoriteProduct. It reads selection
 * state and selected quantities from the owning FavoritesFragment and writes quantity changes back
 * to it. getView inflates or recycles a row, fills in the name, price, brand and pictures, and
 * then styles the row by whether the product exists in the current catalog. Taps on the row's
 * click area go to the optional selection listener, and the quantity picker's minus and plus
 * buttons call the fragment with a delta of -1 or 1. The fragment must be attached when the
 * adapter is built, because its activity is read once in the constructor.
 */
package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.TextUtils;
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
import fr.valtavik.mcasino.fragment.mcommerce.favorites.FavoritesFragment;
import fr.valtavik.mcasino.model.product.FavoriteProduct;
import fr.valtavik.mcasino.ui.layout.QuantityPicker;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class FavoriteProductAdapter extends BaseAdapter {

    private static String TAG = FavoriteProductAdapter.class.getSimpleName();

    /**
     * Callback fired when the user taps a row's click area; the adapter passes that row's
     * FavoriteProduct.
     */
    public interface OnFavoriteProductSelectedListener {
        void onFavoriteProductSelected(FavoriteProduct product);
    }

    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        CheckBox checkbox;
        ImageView ivPicture;
        ImageView ivPicturePromo;
        TextView tvTitle;
        TextView tvPrice;
        QuantityPicker quantityPicker;
        TextView tvBrand;
        View viewClickArea;
    }

    private FavoritesFragment fragment;
    private OnFavoriteProductSelectedListener onFavoriteProductSelectedListener;
    /**
     * Backing list, held by reference; getCount and getItem read it directly, so changes made to
     * it show up on the next refresh of the list.
     */
    private List<FavoriteProduct> data;
    private ImageLoader imageLoader;
    /**
     * Taken from the fragment at construction and used in getView only to reach resources.
     */
    private Activity activity;


    public FavoriteProductAdapter(FavoritesFragment abstractSelectableListProductsFragment, List<FavoriteProduct> data,
                                  OnFavoriteProductSelectedListener onFavoriteProductSelectedListener) {
        super();
        this.data = data;
        this.imageLoader = MCasinoApplication.getImageLoader();
        this.fragment = abstractSelectableListProductsFragment;
        this.activity = abstractSelectableListProductsFragment.getActivity();
        this.onFavoriteProductSelectedListener = onFavoriteProductSelectedListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FavoriteProduct getItem(int pos) {
        return data.get(pos);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the id, so ids don't stay stable when items are inserted
        // or removed.
        return id;
    }

    @Override
    public View getView(final int pos, View currentView, ViewGroup parent) {
        ViewHolder holder;
        if (currentView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            currentView = inflater.inflate(R.layout.listviewcell_selectablelist_products_zero, parent, false);

            holder = new ViewHolder();
            holder.checkbox = (CheckBox) currentView.findViewById(R.id.mescoursesListViewCellSelectableListProduit_chk_selected);
            holder.tvTitle = (TextView) currentView.findViewById(R.id.listViewCellProduct_txt_libelle);
            holder.tvPrice = (TextView) currentView.findViewById(R.id.listViewCellProduct_txt_prix);
            holder.quantityPicker = (QuantityPicker) currentView.findViewById(R.id.listViewCellProduct_quantity_picker);
            holder.tvBrand = (TextView) currentView.findViewById(R.id.listViewCellProduct_txt_marque);
            holder.ivPicture = (ImageView) currentView.findViewById(R.id.listViewCellProduct_img_produit);
            holder.ivPicturePromo = (ImageView) currentView.findViewById(R.id.listViewCellProduct_img_infopromo);
            holder.viewClickArea = (View) currentView.findViewById(R.id.mescoursesListViewCellSelectableListProduit_lyt_clickarea);

            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        final FavoriteProduct product = getItem(pos);
        Resources res = activity.getResources();

        // Selected products are checked here; unselected ones are unchecked further down, so a
        // recycled row doesn't keep a stale check.
        if (fragment.isProductSelected(product.getId())) {
            holder.checkbox.setChecked(true);
        }

        // NOM DU PRODUIT
        holder.tvTitle.setText(Html.fromHtml(product.getDescription()));

        // PRIX
        if (ToolBox.isNotNullOrEmpty(product.getPrice())) {
            // Appends the euro string resource to the raw price text; a null or empty price shows
            // "-" instead.
            final String poidsprix = product.getPrice() + res.getString(R.string.euro);
            holder.tvPrice.setText(poidsprix);
        } else {
            holder.tvPrice.setText("-");
        }

        // MARQUE
        if (!TextUtils.isEmpty(product.getBrand())) {
            holder.tvBrand.setText(product.getBrand());
        } else {
            holder.tvBrand.setText("-");
        }

        // PHOTO
        imageLoader.displayImage(product.getPhotoUrl(), holder.ivPicture);

        // PHOTO PROMO
        if (TextUtils.isEmpty(product.getPictoPromo())) {
            // With no promo image URL the promo view is hidden; otherwise it is loaded and made
            // visible again, since the view may come from a recycled row that had hidden it.
            holder.ivPicturePromo.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(product.getPictoPromo(), holder.ivPicturePromo);
            holder.ivPicturePromo.setVisibility(View.VISIBLE);
        }

        // Starts from the product's stored quantity; a selected product then overrides it with the
        // quantity the fragment tracks.
        holder.quantityPicker.setQuantity(Integer.valueOf(product.getQuantity()));

        if (fragment.isProductSelected(product.getId())) {
            holder.quantityPicker.setQuantity(fragment.getQtyForProductSelected(product.getId()));
        } else {
            holder.checkbox.setChecked(false);
        }

        // Products missing from the current catalog get a hidden click area and checkbox, a
        // picture faded to 0.58 alpha, a lighter title, an unavailable label in place of the
        // price, and no brand. The available branch restores visibility, full alpha and the dark
        // title color for recycled rows.
        boolean available = product.existInCurrentCatalog();

        if (available) {
            holder.viewClickArea.setVisibility(View.VISIBLE);
            holder.checkbox.setVisibility(View.VISIBLE);
            ToolBox.setImageViewAlpha(holder.ivPicture, 1.0f);
            holder.tvTitle.setTextColor(res.getColor(R.color.casino_dark_grey));
            holder.tvBrand.setVisibility(View.VISIBLE);

        } else {
            holder.viewClickArea.setVisibility(View.INVISIBLE);
            holder.checkbox.setVisibility(View.INVISIBLE);
            ToolBox.setImageViewAlpha(holder.ivPicture, 0.58f);
            holder.tvTitle.setTextColor(res.getColor(R.color.casino_light_grey));
            holder.tvPrice.setText(res.getString(R.string.article_non_disponible));
            holder.tvPrice.setTextColor(res.getColor(R.color.casino_dark_grey));
            holder.tvBrand.setVisibility(View.GONE);
        }

        // A new listener is set on each bind, so it captures the product at the current position
        // and not the product the view was first built for.
        holder.viewClickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onFavoriteProductSelectedListener != null) {
                    onFavoriteProductSelectedListener.onFavoriteProductSelected(product);
                }
            }
        });

        // Each press sends only a delta of -1 or +1; the fragment keeps the resulting quantity.
        holder.quantityPicker.setListener(new QuantityPicker.QuantityPickerListener() {

            @Override
            public void onRemoveClicked() {
                fragment.updateSelectedProductQty(product.getId(), -1);
            }

            @Override
            public void onAddClicked() {
                fragment.updateSelectedProductQty(product.getId(), 1);
            }
        });

        holder.checkbox.setVisibility(View.GONE);

        return currentView;
    }
}
