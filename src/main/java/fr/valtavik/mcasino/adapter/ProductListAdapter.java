/*
 * Binds catalog products to rows that show the image, an optional promo badge, the description,
 * the brand, the price, and a quantity picker seeded from the local basket. Picker taps call back
 * into ProductListFragment's addToCart or removeFromCart with the row position and view, and the
 * cart count is read through the fragment's activity context. Image views keep the last loaded URL
 * in their tag so a recycled row reloads only when the URL changes. Unavailable products hide the
 * picker and show a not-available layout.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.mcommerce.catalog.ProductListFragment;
import fr.valtavik.mcasino.model.product.ProductNew;
import fr.valtavik.mcasino.ui.layout.QuantityPicker;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapater pour l'affichage de la liste des produits du catalogue, dans le layout "listviewcell_productlist_item".
 */

public class ProductListAdapter extends BaseAdapter {

    private static String TAG = ProductListAdapter.class.getSimpleName();
    private List<ProductNew> items;
    private ImageLoader imageLoader;
    private ProductListFragment fragment;
    private Context mContext;
    /**
     * Keyed by product id; a later call for the same id replaces the earlier quantity.
     */
    private Map<String, Integer> userSlidingDialogSelectedQties = new HashMap<String, Integer>();

	/**
	 * Constructeur de l'adapter
	 *
	 * @param fragment
	 * @param products
	 */
    public ProductListAdapter(ProductListFragment fragment, List<ProductNew> products) {
        this.items = products;
        this.imageLoader = MCasinoApplication.getImageLoader();
        this.fragment = fragment;
        this.mContext = (Context) fragment.getActivity();
    }

	/**
	 * DESC: Enregistre la quantite choisie dans le dialog utilisateur pour le produit avec l'identifiant donne.
	 *
	 * @param productId l'identifiant du produit.
	 * @param selectedQuantity la quantite choisie.
	 */
    public void setSelectedQuantity(String productId, int selectedQuantity) {
        userSlidingDialogSelectedQties.put(productId, selectedQuantity);
    }

    //Retourne la quantité de ce produit dans le panier du local
    private int getItemCountInCart(ProductNew itemToCheck) {
        int qty = 0;

        // A basket without a store code counts as empty, so every product then reports 0 in cart.
        if (fragment.getCasinoActivityContext().getLocalBasket().getCodeMagasin() != null) {
            qty = fragment.getCasinoActivityContext().getLocalBasket().getQtyOfItem(itemToCheck.getId());
        }
        return qty;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductNew getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int groupPosition, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            View view = LayoutInflater.from(mContext).inflate(R.layout.listviewcell_productlist_item, parent, false);

            holder.quantityPicker = (QuantityPicker) view.findViewById(R.id.listViewCellProduct_quantity_picker);
            holder.prix = (TextView) view.findViewById(R.id.listViewCellProduct_txt_prix);
            holder.productPicture = (ImageView) view.findViewById(R.id.listViewCellProduct_img_produit);
            holder.infoPromoPicture = (ImageView) view.findViewById(R.id.listViewCellProduct_img_infopromo);
            holder.libelle = (TextView) view.findViewById(R.id.listViewCellProduct_txt_libelle);
            holder.position = groupPosition;
            holder.wholeView = view;
            holder.notAvailableLayout = view.findViewById(R.id.listviewcell_productlist_not_available);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ProductNew item = getItem(groupPosition);

        if (item != null) {

            if(mContext.getResources().getBoolean(R.bool.tablet_layout_land)) {
                holder.productPicture.getLayoutParams().height = mContext.getResources().getDimensionPixelSize(R.dimen.listProductThumbHeightTablet);
            }

            // The tag holds the URL last loaded into this view; only when it differs is the
            // placeholder shown and a new load started, which avoids flicker when the same product
            // is bound again.
            String tag = (String) holder.productPicture.getTag();
            if (tag == null || !tag.equalsIgnoreCase(item.getImageUrl())) {
                holder.productPicture.setImageResource(R.drawable.no_picture);
                imageLoader.displayImage(item.getImageUrl(), holder.productPicture);
                holder.productPicture.setTag(item.getImageUrl());
            }

            // Info promo
            if (!TextUtils.isEmpty(item.getImagePromoUrl())) {

                String ipTag = (String) holder.infoPromoPicture.getTag();
                if (ipTag == null || !ipTag.equalsIgnoreCase(item.getImagePromoUrl())) {
                    holder.infoPromoPicture.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(item.getImagePromoUrl(), holder.infoPromoPicture);
                    holder.infoPromoPicture.setTag(item.getImagePromoUrl());

                }
            } else {
                // INVISIBLE keeps the badge's space in the layout, and clearing the tag makes sure
                // the next product with a promo loads its badge even if the URL matches an earlier
                // one.
                holder.infoPromoPicture.setVisibility(View.INVISIBLE);
                holder.infoPromoPicture.setTag(null);
            }


            if (holder.libelle != null) {
                holder.libelle.setText(Html.fromHtml(item.getDescriptif()));
            }

            // Looked up again on each bind, since the ViewHolder does not fill this field when the
            // row is created.
            holder.descriptif = (TextView) holder.wholeView.findViewById(R.id.listViewCellProduct_txt_marque);

            if (holder.descriptif != null) {
                if (ToolBox.isNotNullOrEmpty(item.getMarque())) {
                    holder.descriptif.setText(item.getMarque());

                } else {
                    holder.descriptif.setText("");
                }
            }

            holder.prix.setVisibility(View.VISIBLE);
            if (holder.prix != null) {
                // The price string is joined directly to the euro label with no space between
                // them.
                holder.prix.setText(item.getPrix() + fragment.getResources().getString(R.string.euro));
            }

            //On recupere la quantite du produit dans le panier

            int qtyInCart = getItemCountInCart(item);
            final View itemView = holder.wholeView;
            if (holder.quantityPicker != null) {

                if(mContext.getResources().getBoolean(R.bool.tablet_layout_land)){
                    holder.quantityPicker.setBigAddButton(true);
                }
                // The picker shows the basket quantity at bind time, and its listener is replaced
                // on each bind so the callbacks always use this row's position and view.
                holder.quantityPicker.setQuantity(qtyInCart);
                holder.quantityPicker.setListener(new QuantityPicker.QuantityPickerListener() {
                    @Override
                    public void onRemoveClicked() {
                        // The basket count is read again at click time, so a remove is passed to
                        // the fragment only while the product is actually in the cart.
                        if (getItemCountInCart(getItem(groupPosition)) > 0) {
                            fragment.removeFromCart(groupPosition, itemView);
                        }
                    }

                    @Override
                    public void onAddClicked() {
                        fragment.addToCart(groupPosition, itemView);
                    }
                });
            }

            // Availability shows either the picker or the not-available layout, never both, and
            // INVISIBLE keeps the row height the same in either case.
            if (item.isAvailable()) {
                if (holder.quantityPicker != null) {
                    holder.quantityPicker.setVisibility(View.VISIBLE);
                }

                if (holder.notAvailableLayout != null) {
                    holder.notAvailableLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                if (holder.quantityPicker != null) {
                    holder.quantityPicker.setVisibility(View.INVISIBLE);
                }
                if (holder.notAvailableLayout != null) {
                    holder.notAvailableLayout.setVisibility(View.VISIBLE);
                }
            }

        }
        return holder.wholeView;
    }

    /**
     * Vide la liste
     */
    public void clear() {
        // Empties the list object passed in by the caller, since items holds that same reference,
        // then notifies observers of the change and invalidates the data.
        items.clear();
        notifyDataSetChanged();
        notifyDataSetInvalidated();
    }


    /**
     * Replaces the backing list reference without notifying observers, so rows refresh only when
     * notifyDataSetChanged is called afterwards.
     */
    public void setProductList(List<ProductNew> items) {
        this.items = items;
    }

    /**
     * Classe ViewHolder
     */
    static class ViewHolder {
        QuantityPicker quantityPicker;
        TextView prix;
        ImageView productPicture;
        ImageView infoPromoPicture;
        TextView libelle;
        TextView descriptif;
        int position;
        View wholeView;
        View notAvailableLayout;
    }
}
