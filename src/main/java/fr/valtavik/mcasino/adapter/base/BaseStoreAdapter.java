/*
 * Holds a context and a store list for list adapters. getCount treats a null list as empty, item
 * ids are plain positions, and subclasses supply the rows and getStoreId.
 */
package fr.valtavik.mcasino.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter over stores of one model type; subclasses fill the rows (see ViewHolder) and say
 * how a store is identified.
 *
 * @param <StoreType> the store model
 */
public abstract class BaseStoreAdapter<StoreType> extends BaseAdapter {

	protected Context context;
	/**
	 * Protected and not copied, so subclasses and whoever passed the list share the same instance.
	 */
	protected List<StoreType> stores;

	public BaseStoreAdapter(Context context, List<StoreType> stores) {
		this.context = context;
		this.stores = stores;
	}

	@Override
	public int getCount() {
		return stores == null ? 0 : stores.size();
	}

	@Override
	public Object getItem(int position) {
		return stores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** @return the identifier of the store at that position */
	public abstract String getStoreId(int position);

	/** Views of a store row, kept as the row's tag */
	public static class ViewHolder {
		/**
		 * The fields are public and unset until a subclass fills them when it builds a row.
		 */
		public ImageView img;
		public TextView title;
		public TextView name;
		public TextView address;
		public TextView zipcode;
		public TextView detail;
	}
}
