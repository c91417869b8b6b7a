/*
 * Binds StoreShort items to store list rows, inflating the row layout only when no recycled view
 * is given and caching its child views in a holder kept in the row's tag. A store with a brand
 * shows the logo and title from resource ids the store supplies. A store without one shows the
 * no_picture placeholder and its own name. Each row also gets a one-line address, a postcode and
 * city line, and a distance label in km. getStoreId maps a list position to the store's id, using
 * the stores list held by the base class.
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
import fr.valtavik.mcasino.model.store.StoreShort;
import fr.valtavik.mcasino.model.user.Address;

import java.text.DecimalFormat;
import java.util.List;

public class StoreAdapter extends BaseStoreAdapter<StoreShort> {

	public StoreAdapter(Context context,List<StoreShort> stores) {
		super(context,stores);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row skips inflation and the findViewById lookups, so every row this adapter
		// hands out must carry its holder in the tag for the else branch.
		if(convertView==null) {
			viewHolder = new ViewHolder();
			// Passing parent with attachToRoot false applies the XML layout params without adding
			// the row to the list here.
			convertView = LayoutInflater.from(context).inflate(R.layout.listviewcell_stores, parent, false);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.magasinListViewCellMagasins_img_icon);
			viewHolder.title = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_title);
			viewHolder.name = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_nom);
			viewHolder.address = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_addresse);
			viewHolder.zipcode = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_cp);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.magasinListViewCellMagasins_txt_detail);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		StoreShort store = (StoreShort) getItem(position);
		Resources res = parent.getContext().getResources();
		if(store.getBrand()!=null) {
			int imageResID = store.getLogoResID();
			int nameResID = store.getNameResID();

			if(viewHolder.img!=null) {
				Drawable logoEnseigne = res.getDrawable(imageResID);
				viewHolder.img.setImageDrawable(logoEnseigne);
			}
			
			if(viewHolder.title!=null) {
				viewHolder.title.setText(res.getString(nameResID));	
			}
			
			
			String branchCode = store.get_CodeBranche();
			// Only branch codes "G" and "S" show the store's own name under the brand title.
			// get_CodeBranche must not return null, since equals is called on its result.
			if(branchCode.equals("G") || branchCode.equals("S")) {
				viewHolder.name.setVisibility(View.VISIBLE);
				if(viewHolder.name!=null) {
					viewHolder.name.setText(store.get_Name());	
				}
			}else{
				viewHolder.name.setVisibility(View.GONE);
			}
		}else{
			viewHolder.img.setImageResource(R.drawable.no_picture);
			viewHolder.title.setText(store.get_Name());
			viewHolder.name.setVisibility(View.GONE);
		}
		
		
		Address storeAddress = store.get_Adresse();
		if(storeAddress!=null) {
			if(viewHolder.address!=null) {
				// The one-line address is trimmed so that surrounding spaces don't show in the
				// cell.
				viewHolder.address.setText(storeAddress.toOneLine().trim());	
			}
			if(viewHolder.zipcode!=null) {
				viewHolder.zipcode.setText(storeAddress.get_CodePostale()+" "+storeAddress.get_Ville());	
			}
		}else{
			if(viewHolder.address!=null) {
				viewHolder.address.setText("");
			}
			if(viewHolder.zipcode!=null) {
				viewHolder.zipcode.setText("");
			}
		}
		
		// Integer.MIN_VALUE marks an unknown distance
		Float distance = store.getDistance();
		// The comparison unboxes distance, so getDistance must return a non-null value; the
		// sentinel is cast to float to compare like with like.
		if(viewHolder.detail!=null && distance!=(float) Integer.MIN_VALUE) {
			viewHolder.detail.setVisibility(View.VISIBLE);
			// The pattern prints at most two decimals and drops trailing zeros, using the default
			// locale's separator. For example, 3.456 gives "à 3.46 km" in an English locale and
			// 2.0 gives "à 2 km".
			DecimalFormat decimalFormat = new DecimalFormat("#####.##"); 
			// Zero or negative distances hide the label, the same as an unknown distance.
			if(distance>0) {
				viewHolder.detail.setText("à "+decimalFormat.format(distance)+" km");	
			}else{
				viewHolder.detail.setVisibility(View.GONE);
			}
		}else{
			viewHolder.detail.setVisibility(View.GONE);
		}
		
	
		return convertView;
	}

	@Override
	public String getStoreId(int position) {
		// The position must be within the stores list held by the base class.
		return stores.get(position).get_Id();
	}

	

}
