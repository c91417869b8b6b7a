package fr.valtavik.mcasino.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.model.personallist.MyListItem;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Expandable list with two fixed groups, the shopping list and the wine list, kept in the same
 * order in parentList and items.
 */
public class ExpandablePenseBeteListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnGroupExpandListener {

	private static String TAG = CategoryAdapter.class.getSimpleName();

	/** Index of My List, which is the 1st parent */
	public static final int MA_LISTE_INX = 0;

	/** Index of My Wines List, which is the 2nd parent */
	public static final int MA_LISTE_DE_VINS_INX = 1;

	private ExpandableListView thisExpandableList = null;
	private Context mContext;
	private ArrayList<String> parentList;
	private ArrayList<ArrayList<MyListItem>> items;

	private EditText enterItemText;

	public ExpandablePenseBeteListAdapter(final Context mContext, final ArrayList<String> parentList, final ArrayList<ArrayList<MyListItem>> items) {
		this.mContext = mContext;
		this.parentList = parentList;
		this.items = items;
	}

	/**
	 *
	 * Returns the child for the specified group and position
	 *
	 * @param groupPosition
	 *            the group number
	 * @param childPosition
	 *            the child position
	 * @return the MyListItem at the specified child position
	 *
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).get(childPosition);
	}

	/**
	 *
	 * Returns the child id for the specified group and position
	 *
	 * @param groupPosition
	 *            the group number
	 * @param childPosition
	 *            the child position
	 * @return the id associated with that child position
	 *
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 *
	 * Returns the number of children associated with that group
	 *
	 * @param groupPosition
	 *            the group number
	 * @return the number of children in that group
	 *
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		// children of My List is the items in the list, children of My Wines
		// List is the wines in that list; an empty My List still counts one row
		int ret = items.get(groupPosition).size();

		// An empty My List still reserves one row, so the empty-list message has somewhere to show.
		if (ret == 0 && groupPosition == MA_LISTE_INX)
			++ret;

		// always add one for Add Item to the List and Clear optional child
		// element
		if (groupPosition == MA_LISTE_INX)
			++ret;

		return ret;
	}

	/**
	 *
	 * Returns the group for the specified group position
	 *
	 * @param groupPosition
	 *            the group number
	 * @return the child object for the specified group position
	 *
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	/**
	 *
	 * Returns the number of group items
	 *
	 * @return the number of group items
	 *
	 */
	@Override
	public int getGroupCount() {
		int ret = items.size();
		return ret;
	}

	/**
	 *
	 * Returns the group item id for the specified group item position
	 *
	 * @param groupPosition
	 *            the group number
	 * @return the group item id for the specified group item position
	 *
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 *
	 * Indicates whether the child and group ids are stable across changes to the
	 * underlying data
	 *
	 * @return whether or not the same id always refers to the same object
	 *
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 *
	 * Indicates whether the child at the specified position is selectable
	 *
	 * @return true if the row should be selectable
	 *
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 *
	 * Indicates whether all the items in this adapter are enabled.
	 *
	 * @return true if all items are enabled
	 *
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * 
	 * Gets a View that displays the data for the given child within the given
	 * group
	 * 
	 * @param groupPosition
	 *            the group number
	 * @param childPosition
	 *            the child position
	 * @param isLastChild whether or not this is the last child item within the group
	 * @param convertView the old view to re-use, if possible
	 * @param parent the parent which will be attached to the returned view
	 * @return a View corresponding to the data at the specified group and
	 *         childPosition
	 * 
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {

		// A recycled view may come from either group or row type; marker views tell which layout
		// it holds, and a different layout is inflated when they don't match.
		View myRowView = convertView;
		final LayoutInflater inflater = LayoutInflater.from(mContext);

		// determine which row xml needs to be inflated based on which view
		// previously existed in myRowView (or hadn't been inflated yet)
		boolean isMyListFirstItem = false;
		boolean isMyListItem = false;
		boolean isMyWinesItem = false;

		if (myRowView != null) {
			if (myRowView.findViewById(R.id.isMyListFirstItem) != null)
				isMyListFirstItem = true;
			else
				isMyListFirstItem = false;
			if (myRowView.findViewById(R.id.isMyListItem) != null)
				isMyListItem = true;
			else
				isMyListItem = false;

			if (myRowView.findViewById(R.id.isMyWinesItem) != null)
				isMyWinesItem = true;
			else
				isMyWinesItem = false;
		}

		// CHECK GROUP TO INFLATE THE RESPECTIVE ROW VIEWS TO DISPLAY ITS CHILD
		// ITEMS

		// MY LIST FIRST ROW TO INFLATE
		if (groupPosition == ExpandablePenseBeteListAdapter.MA_LISTE_INX) {
			if (childPosition == 0) {

				if (myRowView == null || !isMyListFirstItem) {
					myRowView = inflater.inflate(R.layout.listviewcell_home_pensebetelist_mylist_firstitem, null);
				}

				// Keeps a reference to the current entry field so the listener can clear it after
				// adding an item.
				this.enterItemText = (EditText) myRowView.findViewById(R.id.enterItemText);

				this.enterItemText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Accepts either the IME Done action or a hardware Enter key-down; event
						// is null for IME actions, hence the null check.
						if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {

							// Blank input is ignored, but the key press is still consumed.
							if (ToolBox.isNotNullOrEmpty(v.getText().toString())) {
								final MyListItem curItem = new MyListItem(v.getText().toString());
								ExpandablePenseBeteListAdapter.this.enterItemText.setText("");

								ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).add(curItem);

								// save the changes
								PreferenceHelper.saveMyListIntoSharedPreference(items.get(MA_LISTE_INX));
								ExpandablePenseBeteListAdapter.this.notifyDataSetChanged();
								// Invalidating as well as notifying makes the list rebuild its
								// rows, which replaces the entry field view; the delayed post
								// below puts focus back on the new one.
								ExpandablePenseBeteListAdapter.this.notifyDataSetInvalidated();

								// placer le curseur dans le champ pour encoder

								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										final EditText editText = (EditText) parent.findViewById(R.id.enterItemText);
										editText.requestFocus();
									}
								}, 200);
							}

							return true;
						}
						return false;
					}
				});

				return myRowView;

			} else {

				// INFLATE THE ROW VIEW TO DISPLAY the entered items

				final ViewHolder holder = new ViewHolder();

				if (myRowView == null || !isMyListItem) {
					myRowView = inflater.inflate(R.layout.listviewcell_home_pensebetelist_mylist, null);
				}

				final TextView itemName = (TextView) myRowView.findViewById(R.id.itemName);
				final ImageView deleteButton = (ImageView) myRowView.findViewById(R.id.deleteButton);
				final TextView emptyText = (TextView) myRowView.findViewById(R.id.emptyListText);

				// empty list message
				if (items.get(MA_LISTE_INX).size() == 0) {
					emptyText.setVisibility(View.VISIBLE);

					deleteButton.setVisibility(View.GONE);
					itemName.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.GONE);

					// ***********************************
					// itemName onCheckBoxClick
					// ***********************************
					itemName.setTag(holder);
					holder.itemName = itemName;
					holder.itemName.setVisibility(View.VISIBLE);

					holder.itemName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {
							// The position comes from the holder tagged on the view, which is
							// refreshed on each bind, rather than from the captured childPosition.
							final ViewHolder selectedHolder = (ViewHolder) v.getTag();
							final int pos = selectedHolder.position;
							final MyListItem curItem = ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).get(pos);

							// Unchecking an item moves it to the top of the list; checking it
							// moves it to the bottom, so done items gather at the end.
							if (curItem.isChecked()) {
								curItem.setChecked(false);
								ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).remove(curItem);
								ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).add(0, curItem);
							} else {
								curItem.setChecked(true);
								ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).remove(curItem);
								ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).add(ExpandablePenseBeteListAdapter.this.items.get(MA_LISTE_INX).size(), curItem);
							}

							// save the changes
							PreferenceHelper.saveMyListIntoSharedPreference(items.get(MA_LISTE_INX));

							ExpandablePenseBeteListAdapter.this.notifyDataSetChanged();
							ExpandablePenseBeteListAdapter.this.notifyDataSetInvalidated();
						}
					});
					// *****************************************
					// *****************************************

					// the first row is the entry field, so items start at child 1
					// *****************************************
					int realChildPosition = childPosition - 1;
					final MyListItem curItem = items.get(ExpandablePenseBeteListAdapter.MA_LISTE_INX).get(realChildPosition);
					holder.itemName.setText("- " + curItem.getItemName());
					holder.position = realChildPosition;
					holder.deleteButton = deleteButton;
					holder.deleteButton.setTag(holder);
					holder.deleteButton.setVisibility(View.VISIBLE);

					// ***********************************
					// deleteButton onClick
					// ***********************************
					deleteButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(final View v) {

							final ViewHolder deleteHolder = (ViewHolder) v.getTag();
							final int pos = deleteHolder.position;
							// Removes by index, which stays right only while the list has not
							// changed since this row was bound.
							ExpandablePenseBeteListAdapter.this.items.get(ExpandablePenseBeteListAdapter.MA_LISTE_INX).remove(pos);

							// update display
							ExpandablePenseBeteListAdapter.this.notifyDataSetChanged();

							// save the changes
							PreferenceHelper.saveMyListIntoSharedPreference(items.get(MA_LISTE_INX));
						}
					});
					// *****************************************
					// *****************************************

					// FORMAT THE TEXTVIEW AND DELETE BUTTON ***************
					if (curItem.isChecked()) {
						deleteButton.setVisibility(View.VISIBLE);
						holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						deleteButton.setVisibility(View.GONE);
					}
					// *****************************************
				}
			}

			return myRowView;
		}
		// MY WINE LIST ROW TO INFLATE
		else if (groupPosition == ExpandablePenseBeteListAdapter.MA_LISTE_DE_VINS_INX) {

			if (myRowView == null || !isMyWinesItem) {
				myRowView = inflater.inflate(R.layout.listviewcell_home_pensebetelist_mywineslist, null);
			}

			final ViewHolder holder = new ViewHolder();

			// The wine group has no extra entry row, so childPosition maps straight to the index
			// in the list.
			MyListItem curItem = items.get(ExpandablePenseBeteListAdapter.MA_LISTE_DE_VINS_INX).get(childPosition);

			holder.itemName = (TextView) myRowView.findViewById(R.id.wineItemName);
			holder.itemPrice = (TextView) myRowView.findViewById(R.id.wineItemPrice);
			holder.deleteButton = (ImageView) myRowView.findViewById(R.id.deleteButton);

			// Price is shown only when the wine and its price exist; the layout may leave out the
			// price view.
			if (holder.itemPrice != null && curItem != null && curItem.getMyWine() != null && curItem.getMyWine().getPrix() != null)
				holder.itemPrice.setText(curItem.getMyWine().getPrix() + " \u20ac");

			holder.itemDetails = (TextView) myRowView.findViewById(R.id.wineItemDetails);
			if (holder.itemDetails != null) {
				holder.itemDetails.setText(curItem.getMyWine().getPromo());
			}

			holder.itemName.setText(curItem.getMyWine().getTitle());

			// ***********************************
			// itemName onCheckBoxClick
			// ***********************************
			holder.itemName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					final ViewHolder selectedHolder = (ViewHolder) v.getTag();
					final int pos = selectedHolder.position;

					final MyListItem curItem = items.get(MA_LISTE_DE_VINS_INX).get(pos);
					if (curItem.isChecked()) {
						curItem.setChecked(false);
						items.get(MA_LISTE_DE_VINS_INX).remove(curItem);
						items.get(MA_LISTE_DE_VINS_INX).add(0, curItem);

					} else {
						curItem.setChecked(true);
						items.get(MA_LISTE_DE_VINS_INX).remove(curItem);
						items.get(MA_LISTE_DE_VINS_INX).add(items.get(MA_LISTE_DE_VINS_INX).size(), curItem);
					}

					ExpandablePenseBeteListAdapter.this.notifyDataSetChanged();

				}
			});
			// *****************************************
			// *****************************************

			// ***********************************
			// deleteButton onClick
			// ***********************************
			holder.position = childPosition;
			holder.itemName.setTag(holder);

			holder.deleteButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {

					final ViewHolder deleteHolder = (ViewHolder) v.getTag();
					final int pos = deleteHolder.position;
					final MyListItem curItem = items.get(MA_LISTE_DE_VINS_INX).get(pos);

					// Calls removeItem with the wine id before the row is dropped from the list,
					// and the id is read from the item that is about to be removed.
					removeItem(curItem.getMyWine().getId());
					items.get(MA_LISTE_DE_VINS_INX).remove(pos);

					// update display
					ExpandablePenseBeteListAdapter.this.notifyDataSetChanged();

				}
			});
			// *****************************************
			// *****************************************

			// FORMAT THE TEXTVIEW AND DELETE BUTTON ***************
			if (curItem.isChecked()) {
				holder.deleteButton.setVisibility(View.VISIBLE);

				holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

			} else {
				holder.deleteButton.setVisibility(View.GONE);
				holder.itemName.setPaintFlags(holder.itemName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
			}
			// *****************************************

			holder.deleteButton.setTag(holder);

		}

		return myRowView;

	}

	protected void removeItem(String id) {
		// Shows a cancelable waiting dialog; mContext must be an Activity, or the cast throws.
		MCasinoApplication.showWaitingDialogCancelableAndCloseActivity((Activity) mContext);
	}

	/**
	 *
	 * Gets a View that displays the data for the given group.
	 *
	 * @param groupPosition
	 *            the group number
	 * @param isExpanded boolean value whether or not the group is expanded
	 * @param convertView the old view to re-use, if possible
	 * @param parent the parent which will be attached to the returned view
	 * @return a View corresponding to the data at the specified group position
	 *
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {

		// The expand listener is set once, on the first parent view seen.
		if (thisExpandableList == null) {
			thisExpandableList = (ExpandableListView) parent;
			thisExpandableList.setOnGroupExpandListener(this);
		}

		String parentName = parentList.get(groupPosition);

		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.listviewcell_home_pensebete_parents, null);
		}

		ImageView arrowFwd = (ImageView) convertView.findViewById(R.id.arrowFwd);
		ImageView arrowDown = (ImageView) convertView.findViewById(R.id.arrowDown);

		if (isExpanded) {
			arrowFwd.setVisibility(View.GONE);
			arrowDown.setVisibility(View.VISIBLE);
		} else {
			arrowFwd.setVisibility(View.VISIBLE);
			arrowDown.setVisibility(View.GONE);
		}

		TextView itemName = (TextView) convertView.findViewById(R.id.itemName);

		// Group titles use French upper-casing rules, whatever the device locale.
		itemName.setText(parentName.toUpperCase(Locale.FRANCE));
		return convertView;
	}

	/**
	 *
	 * Called when a group has expanded
	 *
	 * @param groupPosition
	 *            the group number
	 *
	 */
	@Override
	public void onGroupExpand(final int groupPosition) {
		// a group has been expanded

	}

	/**
	 * Per-row references; position is the index in the group's list, already corrected for the
	 * entry row in My List.
	 */
	private static class ViewHolder {
		TextView itemName;
		TextView itemDetails;
		TextView itemPrice;
		ImageView deleteButton;

		int position;

	}
}
