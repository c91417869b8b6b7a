/*
 * Fills store list rows for StoreNew items on top of BaseStoreAdapter, which supplies the context,
 * the stores list and getItem. Each row shows one of two things: the brand logo and brand name
 * looked up from the store's code, or a placeholder picture with the store's own name. Below that
 * come the street, the postal code with the city, and a distance label when a positive distance is
 * known.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.base.BaseStoreAdapter;
import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.extension.Brand;

import java.text.DecimalFormat;
import java.util.List;

public class LadDriveStoreAdapter extends BaseStoreAdapter<StoreNew> {

    public LadDriveStoreAdapter(Context context, List<StoreNew> stores) {
        super(context, stores);
    }

    @Override
    public String getStoreId(int position) {
        return stores.get(position).getStoreId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.listviewcell_stores, parent, false);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.magasinListViewCellMagasins_img_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_title);
            viewHolder.name = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_nom);
            viewHolder.address = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_addresse);
            viewHolder.zipcode = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_cp);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_detail);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        StoreNew store = (StoreNew) getItem(position);
        Resources res = parent.getContext().getResources();

        // Looks up the brand from the store's code; a null result means no known brand and selects
        // the placeholder branch.
        Brand brand = Brand.getBrandByCodeEnseigne(store.getCodeEnseigne());

        if (brand != null) {

            int imageResID = brand.resIDlogo;
            int nameResID = brand.resIDname;

            // These null checks let layouts that lack some of the views still bind.
            if (viewHolder.img != null) {
                Drawable logoEnseigne = res.getDrawable(imageResID);
                viewHolder.img.setImageDrawable(logoEnseigne);
            }

            if (viewHolder.title != null) {
                viewHolder.title.setText(res.getString(nameResID));
            }

            // The name view is hidden in both branches, so the title carries the displayed name.
            viewHolder.name.setVisibility(View.GONE);

        } else {

            viewHolder.img.setImageResource(R.drawable.no_picture);
            viewHolder.title.setText(store.getName());
            viewHolder.name.setVisibility(View.GONE);
        }

        if (viewHolder.address != null) {
            viewHolder.address.setText(store.getStreet());
        }

        if (viewHolder.zipcode != null) {
            // Joins the postal code and the city with one space, e.g. "75001" and "Paris" give
            // "75001 Paris".
            String zipCode = store.getPostalCode() + " " + store.getCity();
            viewHolder.zipcode.setText(zipCode);
        }

        Float distance = store.getDistance();

        // Integer.MIN_VALUE marks an unknown distance; the Float is unboxed and compared against
        // it.
        if ((viewHolder.detail != null) && (distance != Integer.MIN_VALUE)) {

            viewHolder.detail.setVisibility(View.VISIBLE);

            // Prints at most two decimals and drops trailing zeros, e.g. 3.456 gives "3.46" and
            // 12.0 gives "12".
            DecimalFormat decimalFormat = new DecimalFormat("#####.##");

            // A zero or negative distance hides the label instead of showing "à 0 km".
            if (distance > 0) {
                viewHolder.detail.setText("à " + decimalFormat.format(distance) + " km");
            } else {
                viewHolder.detail.setVisibility(View.GONE);
            }

        } else {
            viewHolder.detail.setVisibility(View.GONE);
        }

        return convertView;
    }

}
