/*
 * Shows the lines of the shopping basket as product rows with picture, marketing label, brand,
 * unit price and quantity picker. The row count comes from the local basket in the fragment's
 * activity context, while getItem reads the LocalBasket singleton by position. Presses on the
 * quantity picker are handed to the fragment by row position, and the fragment performs the add or
 * remove. Rows are recycled through a static ViewHolder kept in the view's tag.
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
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.fragment.mcommerce.basket.BasketFragment;
import fr.valtavik.mcasino.model.LocalBasket;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.ui.layout.QuantityPicker;
import fr.valtavik.mcasino.utils.ToolBox;

public class BasketAdapter extends BaseAdapter {
  private Context context;

  private ImageLoader imageLoader;

  private BasketFragment fragment;

  public BasketAdapter(BasketFragment fragment) {
    // Application context kept from the fragment; here it is used only to read the euro string.
    this.context = fragment.getApplicationContext();
    this.imageLoader = MCasinoApplication.getImageLoader();
    this.fragment = fragment;
  }

  @Override
  public int getCount() {
    // Count stays zero when there is no activity context, no store code or no item list, so the
    // list draws no rows.
    int nbLignesPanier = 0;

    CasinoActivityContext activityContext = fragment.getCasinoActivityContext();
    if (activityContext != null && activityContext.getLocalBasket().getCodeMagasin() != null
        && activityContext.getLocalBasket().getItems() != null) {
      nbLignesPanier = activityContext.getLocalBasket().getItems().size();
    }

    return nbLignesPanier;
  }

  @Override
  public BasketLineItem getItem(int position) {
    // The position must be below getCount; items are cast to BasketLineItem.
    return (BasketLineItem) LocalBasket.getInstance().getItems().get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the row id.
    return position;
  }

  @Override
  public View getView(final int pos, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
      convertView = inflater.inflate(R.layout.listviewcell_productlist_item, parent, false);

      viewHolder = new ViewHolder();

      viewHolder.prixunitaire = (TextView) convertView
          .findViewById(R.id.listViewCellProduct_txt_prix);
      viewHolder.libelle = (TextView) convertView.findViewById(R.id.listViewCellProduct_txt_libelle);
      viewHolder.marque = (TextView) convertView.findViewById(R.id.listViewCellProduct_txt_marque);
      viewHolder.productPicture = (ImageView) convertView
          .findViewById(R.id.listViewCellProduct_img_produit);
      viewHolder.quantityPicker = (QuantityPicker) convertView
          .findViewById(R.id.listViewCellProduct_quantity_picker);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    final BasketLineItem item = (BasketLineItem) getItem(pos);
    if (item != null) {

      // The placeholder is set before the image loads, so a recycled row does not show the
      // previous product's picture in the meantime.
      viewHolder.productPicture.setImageResource(R.drawable.no_picture);
      imageLoader.displayImage(item.getProduct_Image_FileName(), viewHolder.productPicture);

      // Each view is checked for null because findViewById returns null when the layout lacks that
      // id; an empty label leaves the text unchanged.
      if (viewHolder.libelle != null
          && !TextUtils.isEmpty(item.getCASLibelleMarketing())) {
        viewHolder.libelle.setText(Html.fromHtml(item.getCASLibelleMarketing()));
      }

      if (viewHolder.marque != null && !TextUtils.isEmpty(item.getCASMarque())) {
        viewHolder.marque.setText(item.getCASMarque());
      }

      if (viewHolder.prixunitaire != null) {
        // The price is turned into text, commas become dots so Double.parseDouble accepts it, then
        // it is formatted by ToolBox.getPrice; for example "2,49" becomes 2.49 before formatting.
        String price = String.valueOf(item.getListPrice());
        if(ToolBox.isNotNullOrEmpty(price)) {

          price = ToolBox.getPrice(Double.parseDouble(price.replaceAll(",", ".")));
        } else {
          // Placeholder text shown when no usable price text exists.
          price = "-.--";
        }
        viewHolder.prixunitaire.setText(price + context.getResources().getString(R.string.euro));
      }

      // Picker quantity
      if (viewHolder.quantityPicker != null) {

        // The quantity is cast to int, so any fractional part is dropped, e.g. 2.0 shows as 2.
        viewHolder.quantityPicker.setQuantity((int) item.getQuantity());
        // A final copy of the holder lets the listener pass this row's picture view to addToCart.
        final ViewHolder holder = viewHolder;
        viewHolder.quantityPicker.setListener(new QuantityPicker.QuantityPickerListener() {

          @Override
          public void onRemoveClicked() {
            // The callbacks capture pos, and the listener is replaced on every bind so they always
            // refer to the row now shown.
            fragment.removeFromCart(pos);
          }

          @Override
          public void onAddClicked() {
            fragment.addToCart(pos, holder.productPicture);
          }
        });
      }
    }

    return convertView;
  }

  private static class ViewHolder {
    public TextView libelle;
    public TextView marque;
    public TextView prixunitaire;
    public ImageView productPicture;
    QuantityPicker quantityPicker;
  }
}
