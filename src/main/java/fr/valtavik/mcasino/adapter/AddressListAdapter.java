/*
 * Lists a user's saved addresses, one numbered card per address. The card whose id matches the
 * current address id is highlighted with a star icon and green number text. The given items are
 * copied into the ArrayAdapter one by one, and setmCurrentAddressId changes which card is
 * highlighted the next time rows are bound. Each card shows the full name, the street line, an
 * optional second line with floor, and the postcode with the upper-cased city.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.user.AddressUser;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class AddressListAdapter extends ArrayAdapter<AddressUser> {

	private static String TAG = AddressListAdapter.class.getSimpleName();

	private Context mCtx;

	private ImageLoader imageLoader;
	private boolean withPicture;
	private Context context;
	/**
	 * Compared ignoring case against each address id; a null value matches no address, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private String mCurrentAddressId;

	public AddressListAdapter(Context context, int textViewResourceId,
			List<AddressUser> items, String currentAddressId) {
		// No list is given to super, so the adapter keeps its own list filled through add, and
		// later changes to items do not reach it.
		super(context, textViewResourceId);
		this.mCtx = context;
		this.imageLoader = MCasinoApplication.getImageLoader();
		this.mCurrentAddressId = currentAddressId;
		for (AddressUser addressUser : items) {
			this.add(addressUser);
		}
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) mCtx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listviewcell_address, parent,
					false);

			holder = new ViewHolder();

			holder.tvAddressNumber = (TextView) view
					.findViewById(R.id.listviewcell_address_tv_number);
			holder.tvAddressLine1 = (TextView) view
					.findViewById(R.id.listviewcell_address_tv_address_line1);
			holder.tvAddressLine2 = (TextView) view
					.findViewById(R.id.listviewcell_address_tv_address_line2);
			holder.tvAddressLine3 = (TextView) view
					.findViewById(R.id.listviewcell_address_tv_address_line3);
			holder.tvAddressLine4 = (TextView) view
					.findViewById(R.id.listviewcell_address_tv_address_line4);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		AddressUser addressUser = getItem(position);
		boolean isSelectedAddress = false;

		if (addressUser != null) {
			// The null check on the id guards the equalsIgnoreCase call; the comparison ignores
			// letter case.
			if( addressUser.getId() != null &&
					addressUser.getId().equalsIgnoreCase(mCurrentAddressId)){
				isSelectedAddress = true;
			}

			// The shown number is position + 1, so the first card reads as address 1.
			holder.tvAddressNumber.setText(context.getResources().getString(R.string.change_shipping_address_addressname,
					(position + 1)));
			holder.tvAddressLine1.setText(String.format("%1$s %2$s",
					addressUser.getFirstName(), addressUser.getLastName()));

			if(isSelectedAddress){
				// A 10 dp gap between star and text, converted to pixels for the current screen
				// density.
				holder.tvAddressNumber.setCompoundDrawablePadding((int)ToolBox.convertDpToPixel(10, getContext()));
				Drawable favoriDrawable = context.getResources().getDrawable(R.drawable.picto_favoris_on);
				if (favoriDrawable != null)
				{
					// setCompoundDrawables draws nothing without bounds, so the star gets a square
					// of magasin_star_size pixels on each side.
					favoriDrawable.setBounds(
							0, 0,
							context.getResources().getDimensionPixelSize(R.dimen.magasin_star_size),
							context.getResources().getDimensionPixelSize(R.dimen.magasin_star_size)
							);
				}
				holder.tvAddressNumber.setCompoundDrawables (favoriDrawable, null,
						null, null );
				holder.tvAddressNumber.setTextColor(context.getResources().getColor(R.color.casino_green));
			} else {
				// The star and color are reset here because recycled rows may still carry the
				// highlighted look.
				holder.tvAddressNumber.setCompoundDrawables (null, null, null, null );
				holder.tvAddressNumber.setTextColor(context.getResources().getColor(R.color.text_black));
			}

			if (!TextUtils.isEmpty(addressUser.getLine1())) {
				holder.tvAddressLine2.setText(String.format("%1$s",
						addressUser.getLine1()));
			}
			// The third line is hidden only when both line2 and floor are empty; with line2 "Bat
			// A" and floor "3" it reads "Bat A. Et. 3".
			if (TextUtils.isEmpty(addressUser.getLine2())
					&& TextUtils.isEmpty(addressUser.getFloor())) {
				holder.tvAddressLine3.setVisibility(View.GONE);
			} else {
				holder.tvAddressLine3.setVisibility(View.VISIBLE);
				holder.tvAddressLine3.setText(String.format("%1$s. Et. %2$s",
						addressUser.getLine2(), addressUser.getFloor()));
			}
			// The postcode line is written only when both postcode and city are present; the city
			// is upper-cased with the default locale.
			if (!TextUtils.isEmpty(addressUser.getCodePostale())
					&& !TextUtils.isEmpty(addressUser.getVille())) {
				holder.tvAddressLine4.setText(String.format("%1$s %2$s",
						addressUser.getCodePostale(), addressUser.getVille()
								.toUpperCase()));
			}
		}

		return view;
	}

	/**
	 * Takes effect when rows are next bound, not on the rows already drawn.
	 */
	public void setmCurrentAddressId(String mCurrentAddressId) {
		this.mCurrentAddressId = mCurrentAddressId;
	}


	private class ViewHolder {
		TextView tvAddressNumber;
		TextView tvAddressLine1;
		TextView tvAddressLine2;
		TextView tvAddressLine3;
		TextView tvAddressLine4;

	}

}
