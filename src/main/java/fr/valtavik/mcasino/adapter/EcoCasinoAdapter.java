/*
 * Shows each EcoProduct as a two-part row: the original basket item beside its replacement, with
 * quantities, prices and the price gap. Tapping either half stores the choice in the product's
 * checked flag, recolours both halves, and updates a static discount total that is pushed to
 * EcoCasinoFragment.updateMainView. The total is static, so every instance shares it, and each new
 * adapter resets it to zero. The static updateView and colorTheSelectedOne can bind a row for any
 * BaseAdapter.
 */
package fr.valtavik.mcasino.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvalix.itframework.ITApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.fragment.mcommerce.basket.EcoCasinoFragment;
import fr.valtavik.mcasino.model.basket.BasketLineItem;
import fr.valtavik.mcasino.model.basket.EcoProduct;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.List;

public class EcoCasinoAdapter extends BaseAdapter {

	/**
	 * Running sum of item total minus replacement list price times item quantity, over rows
	 * switched to the replacement. For example, total 10.0, quantity 2 and list price 3.5 add 3.0
	 * when switched and remove 3.0 when switched back.
	 */
	private static double discount = 0;

	private static String TAG = EcoCasinoAdapter.class.getSimpleName();
	
	private final Context context;
	private List<EcoProduct> data;

	private ImageLoader imageLoader;

	public static final String ISCHECKED = "ischecked";

	/**
	 * Resetting the shared discount here means only switches made after construction count toward
	 * the total.
	 */
	public EcoCasinoAdapter(final Context context, final List<EcoProduct> data) {
		super();

		// On initialise toujours la meme variable en statique

		EcoCasinoAdapter.discount = 0;

		this.context = context;
		this.data = data;
		this.imageLoader = ITApplication.getImageLoader();
	}

	@Override
	public int getCount() {
		// A null list yields an empty adapter instead of throwing.
		return this.data != null ? this.data.size() : 0;
	}

	@Override
	public EcoProduct getItem(final int position) {
		// Any lookup failure, such as an out-of-range position, is logged and turned into a null
		// result.
		EcoProduct jsonObject = null;
		try {
			jsonObject = (EcoProduct) this.data.get(position);
		} catch (final Exception e) {
			Log.e(EcoCasinoAdapter.TAG, "JSONobject malformed:" + this.data.toString());
			return null;
		}

		return jsonObject;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// Rows are inflated only when no recycled view is given; updateView then rebinds every
		// field, so recycled rows show the current product.
		if (convertView == null) {
			final LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.listviewcell_mcommerce_eco_casino, null);

		}

		EcoCasinoAdapter.updateView(convertView, position, this.data, this.imageLoader, this.context, this);

		return convertView;
	}
	
	/**
	 * Fills both halves of the row and attaches one shared click listener to both layouts. If any
	 * step throws, for example on a missing replacement item, the exception is logged and the
	 * partly filled view is still returned.
	 */
	public static View updateView(View convertView, final int position, final List<EcoProduct> data, ImageLoader imageLoader, final Context context, final BaseAdapter adapter){

		// On initialise le layout, on est dans un binome

		View lyt = convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_lyt_initialitem);
		final View lytEco = convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_lyt_ecoitem);

		try {
			final EcoProduct items = data.get(position);

			final BasketLineItem item = items.getItem();
			final BasketLineItem itemEqu = items.getReplacementItem();

			final ImageView img = (ImageView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_img_produit);
			final TextView marque = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_txt_marque);
			final TextView libelle = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_txt_libelle);
			final TextView qty = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_txt_qty);
			final TextView prix = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduit_txt_prix);

			final ImageView imgEco = (ImageView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_img_produit);
			final TextView marqueEco = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_txt_marque);
			final TextView libelleEco = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_txt_libelle);
			final TextView qtyEco = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_txt_qty);
			final TextView prixEco = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_txt_prix);
			final TextView discount = (TextView) convertView.findViewById(R.id.mesCoursesListViewCellEcoProduitEqu_txt_discount);

			imageLoader.displayImage(item.getProduct_Image_FileName(), img);
			libelle.setText(item.getCASLibelleMarketing());
			libelleEco.setText(itemEqu.getCASLibelleMarketing());
			marque.setText(item.getCASMarque());
			marqueEco.setText(itemEqu.getCASMarque());

			final int quantity = (int) item.getQuantity();
			// Unit price is the line total divided by the quantity, which is truncated to an int:
			// total 10.0 with quantity 2 shows 5.0.
			final double price = item.getTotal() / quantity;
			qty.setText("x" + String.valueOf(quantity));
			prix.setText(ToolBox.getPrice(price) + context.getResources().getString(R.string.euro));

			// The replacement is shown at its list price, not at its line total.
			final double priceEco = itemEqu.getListPrice();
			final int quantityEco = (int) itemEqu.getQuantity();
			qtyEco.setText("x" + String.valueOf(quantityEco));
			prixEco.setText(ToolBox.getPrice(priceEco) + context.getResources().getString(R.string.euro));

			imageLoader.displayImage(itemEqu.getProduct_Image_FileName(), imgEco);
			// The gap is per unit: replacement list price minus original unit price, so 3.5
			// against 5.0 shows -1.5.
			discount.setText(ToolBox.getPrice(priceEco - price) + context.getResources().getString(R.string.euro));

			// Colours come from the stored flag, so a recycled row keeps its selection.
			colorTheSelectedOne(items, lytEco, lyt, context);
			
			final View lytfinal = lyt;
			final View lytEcofinal = lytEco;

			final View.OnClickListener clicklistener = new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					try {

						boolean z = false;
						
						// Any click that does not come from the replacement layout counts as
						// choosing the original item.
						if (v.getId() == R.id.mesCoursesListViewCellEcoProduit_lyt_ecoitem) {
							z = true;
						}

						final boolean curr = items.getIschecked();

						// Acting only on a real change keeps repeated taps on the same half from
						// applying the discount twice.
						if (z != curr) {
							items.setIschecked(z);
							updateTotal(item, itemEqu, z, context);
							colorTheSelectedOne(items, lytEcofinal, lytfinal, context);
						}

					} catch (Exception e) {
						Log.e(EcoCasinoAdapter.TAG, "Impossible to update item state");
					}

				}
			};

			lyt.setOnClickListener(clicklistener);
			lytEco.setOnClickListener(clicklistener);

		} catch (Exception e) {
			Log.e(EcoCasinoAdapter.TAG, "JSONobject malformed:" + data.toString());
			return convertView;
		}

		return convertView;
	}

	/**
	 * An unchecked product highlights the original layout; a checked one highlights the
	 * replacement.
	 */
	public static void colorTheSelectedOne(final EcoProduct items, final View lytEco, final View lyt, final Context context) {

		if (!items.getIschecked()) {
			lyt.setBackgroundResource(R.drawable.basicborderselectedeco);
			lytEco.setBackgroundResource(R.drawable.basicborder);
		} else {
			lytEco.setBackgroundResource(R.drawable.basicborderselectedeco);
			lyt.setBackgroundResource(R.drawable.basicborder);

		}
	}

	/**
	 * Adding and subtracting the same amount means switching back and forth nets zero. The amount
	 * uses the original item's quantity, not the replacement's.
	 */
	private static void updateTotal(final BasketLineItem item, final BasketLineItem itemEqu, final boolean iseco, final Context context) {

		// On enleve le TOTAL de l'article quand c'est un article initial,
		// et on le rajoute dans le cas contraire

		if (iseco) {
			EcoCasinoAdapter.discount += item.getTotal() - itemEqu.getListPrice() * item.getQuantity();
		} else {
			EcoCasinoAdapter.discount -= item.getTotal() - itemEqu.getListPrice() * item.getQuantity();
		}

		EcoCasinoFragment.updateMainView(EcoCasinoAdapter.discount, context);

	}

	/**
	 * Returns the adapter's own list, so changes to it show up on the next redraw.
	 */
	public List<EcoProduct> getData() {
		return this.data;
	}

}
