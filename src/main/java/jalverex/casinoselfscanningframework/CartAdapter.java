/*
 * Shows the products of the session cart as list rows, reading the row count and each product from
 * the shared Session cart on every call instead of from the list handed to the super constructor.
 * getView resolves every view id by name at runtime, formats prices with two decimals, and shows
 * the offer price layout only when a non-zero offer leaves the final price different from price
 * times quantity. When a product has a discount to show and a "cart_image" detail entry, the row
 * loads that image in the background and hides the offer layout. A click on the quantity text
 * reports the row position to the ProductSelectionListener. Image load results come back through
 * the ImageLoadCallback methods, which only log.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Product;
import com.jalverex.casino.selfscan.models.Session;

import java.text.DecimalFormat;
import java.util.Map;

public class CartAdapter extends ArrayAdapter implements ImageLoadCallback {
	private final String logTag = CartAdapter.class.getName();
	/**
	 * Package-private so that ProductClickListener can read it directly when a row is clicked.
	 */
	ProductSelectionListener listener;
	private final Context context;

	public CartAdapter(Context context, ProductSelectionListener callback)
	{
		// The layout id is looked up by name in the application package. The cart's product list
		// is only the initial backing list, because getCount and getItem are overridden to read
		// the cart.
		super(context, ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "layout", "kns_product_item"), Session.getInstance().getCart().getProducts());
		this.context = context;
		this.listener = callback;
	}

	@Override
	public int getCount()
	{
		// Read from the cart on each call, so the row count always matches the cart's current
		// product count.
		return Session.getInstance().getCart().getProductCount();
	}

	public static Product getProduct(int position)
	{
		// Two lookups: the position gives a barcode, and the barcode gives the Product. It is
		// static, so it can be called without an adapter instance.
		return Session.getInstance().getCart().getProduct(Session.getInstance().getCart().getBarcodeAt(position));
	}

	@Override
	public Object getItem(int position)
	{
		return getProduct(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the position itself, so ids shift when products before a row are removed.
		return position;
	}

	/**
	 * Overwritten on every getView call, so it only holds the layout of the row bound most
	 * recently.
	 */
	private RelativeLayout offerPriceLayout;

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/*
		 * Get the product
		 */
		Product currentItem = getProduct(position);
		/*
		 * Inflate the row item if needed
		 */
		View rowView = convertView;
		// A recycled row is reused as it is. Every view below is reset, so no values carry over
		// from the product it showed before.
		if(rowView == null)
		{
			rowView = inflater.inflate(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "layout", "kns_product_item"), parent, false);
		}
		/*
		 * Get the different view
		 */
		TextView price = (TextView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "price"));
		TextView offerPriceTxt = (TextView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "ui_offer_price"));
		TextView name = (TextView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "name"));
		TextView number = (TextView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "number"));
		TextView changeText = (TextView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "numberChange"));
		
		offerPriceLayout = (RelativeLayout) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "ui_offer_price_layout"));
		ImageView img = (ImageView) rowView.findViewById(ResourcesFinder.getResourceId(context.getApplicationContext().getPackageName(), "id", "ui_promo_bg_iv"));

		/*
		 * Set the texts
		 */
		DecimalFormat df = new DecimalFormat("#############################0.00");
		// With no offer, the price is price times quantity. For example, price 2.5 and quantity 3
		// give "7.50". The pattern always prints at least one integer digit and exactly two
		// decimals.
		if(currentItem.getOfferPrice() == 0)
		{
			offerPriceLayout.setVisibility(RelativeLayout.INVISIBLE);
			price.setText(df.format(currentItem.getQuantity() * currentItem.getPrice()) + " \u20ac");
		} else
		{
			// The comparison is exact. If the final price is 6.00 against a normal 7.50, the offer
			// layout shows 7.50 and the main price shows 6.00. If they are equal, only the main
			// price shows.
			if(currentItem.getFinalPrice() == (currentItem.getPrice() * currentItem.getQuantity()))
			{
				offerPriceLayout.setVisibility(RelativeLayout.INVISIBLE);
			} else
			{
				offerPriceLayout.setVisibility(RelativeLayout.VISIBLE);
				offerPriceTxt.setText(df.format(currentItem.getQuantity() * currentItem.getPrice()) + " \u20ac");
			}
			Log.i(logTag, "The normal price is : " + currentItem.getPrice() * currentItem.getQuantity());
			Log.i(logTag, "The final price is : " + currentItem.getFinalPrice());
			price.setText(df.format(currentItem.getFinalPrice()) + " \u20ac");
		}
		// The promo image is used only when both the discount and the detail map exist. Otherwise
		// the image view is removed from the layout (GONE), so it takes no space.
		if(currentItem.getDiscountToDisplay() != 0 && currentItem.getDetailMap() != null)
		{
			Map<String, DetailInfo> map = currentItem.getDetailMap();
			if(map.containsKey("cart_image"))
			{
				// Hides the offer layout even when the pricing branch above made it visible, so a
				// row with a promo image never shows both.
				offerPriceLayout.setVisibility(RelativeLayout.INVISIBLE);
				ImageLoader2 loader = new ImageLoader2();
				// The adapter passes itself as the callback, so load results reach the logging
				// methods below and the row is not changed here.
				loader.loadImage(context, map.get("cart_image").value, img, true, GlobalConfig.imagesDirectory, this, 10485760L);
			} else
			{
				img.setVisibility(View.GONE);
			}
		} else
		{
			img.setVisibility(View.GONE);
		}
		name.setText(currentItem.getName());
		// The quantity is shown twice in two formats, "3 x" and "x 3", in separate views.
		number.setText(currentItem.getQuantity() + " x");
		changeText.setText("x " + currentItem.getQuantity());
		/*
		 * Set up the modification of the number of selected product on click
		 */
		number.setOnClickListener(new ProductClickListener(this, position));
		return rowView;
	}
	
	/**
	 * All callbacks below only log under the "getPromoImage" tag. A failed load leaves the image
	 * view as it is.
	 */
	@Override
	public final void onNoUrl() {
		Log.e("getPromoImage", "badURL entered");
	}

	@Override
	public final void onLowSpace(long availableSpace) {
		Log.e("getPromoImage", "impossibleToSaveMediaInCacheDirectory : " + availableSpace);
	}

	@Override
	public final void onError(Exception e) {
		Log.e("getPromoImage", "impossibleToSaveImageInCacheDirectory : " + e);
	}

	@Override
	public final void onInvalidUrl(String urlS) {
		Log.e("getPromoImage", "badURL entered : " + urlS);
	}

	@Override
	public final void onSuccess() {
		Log.d("getPromoImage", "imageLoadedFromURL");
	}

	@Override
	public final void onCacheError(String cacheDirectory) {
		Log.e("getPromoImage", "impossibleToCreateCacheDirectory : " + cacheDirectory);
	}
}
