/*
 * Presents the m-commerce menu as four buttons whose clicks all land in this fragment's onClick,
 * which forwards each one to a navigation method of the hosting MCommerceActivity. onCreate sets
 * mCapptainFragmentName from the application mode, onCreateView inflates the layout and wires the
 * buttons, and onResume adjusts their visibility each time the fragment returns to the front.
 * onResume reads the button fields assigned in onCreateView, so it depends on the view having been
 * created first.
 */
package fr.valtavik.mcasino.fragment.mcommerce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.mcommerce.MCommerceActivity;
import fr.valtavik.mcasino.fragment.parent.CasinoFragment;
import fr.valtavik.mcasino.model.user.User;
import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;

import java.util.Locale;

/**
 * CasinoFragment to display the Menu of Mcommerce.
 */
public class HomeMCommerceFragment extends CasinoFragment implements View.OnClickListener {

	public static String TAG = HomeMCommerceFragment.class.getSimpleName();


	/* Buttons */
	private Button mBtCatalog, mBtBasket, mBtOrderHistory, mBtFavoriteProducts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (MCasinoApplication.isMCC()) {
			mCapptainFragmentName = "Mcommerce_Home";
		} else {
			mCapptainFragmentName = "CS_Mcommerce_Home";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_mcommerce_home, null);

		/* Category button */
		mBtCatalog = (Button) fragmentView.findViewById(R.id.mcommerce_menu_bt_catalog);
		mBtCatalog.setOnClickListener(this);

		/* Shopping basket button */
		mBtBasket = (Button) fragmentView.findViewById(R.id.mcommerce_menu_bt_basket);
		mBtBasket.setOnClickListener(this);

		// The basket button is hidden only in tablet landscape; it keeps its click listener, so it
		// would still route to the basket if it were made visible again.
		if (ToolBox.isTabletLandscape(getActivity())) {
			mBtBasket.setVisibility(View.GONE);
		}

		/* Orders Button */
		mBtOrderHistory = (Button) fragmentView.findViewById(R.id.mcommerce_menu_bt_orders);
		mBtOrderHistory.setOnClickListener(this);

		/* Favorites Button */
		mBtFavoriteProducts = (Button) fragmentView.findViewById(R.id.mcommerce_menu_bt_favorites);
		mBtFavoriteProducts.setOnClickListener(this);

		return fragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only in casino shopping mode, favorites are hidden and the order button shows only when
		// a stored user exists and its in-process flag equals "true" ignoring case. So "TRUE"
		// shows it, while a null user or any other value hides it. Outside this mode, visibility
		// is left as inflated.
		if (MCasinoApplication.isCasinoShopping()) {
			mBtFavoriteProducts.setVisibility(View.GONE);
			User user = PreferenceHelper.getUser();

			if (user != null && user.getCSHOrderInProcess().equalsIgnoreCase("true")) {
				mBtOrderHistory.setVisibility(View.VISIBLE);
				mBtOrderHistory.setText(getString(R.string.mcommerce_menu_bt_orders_csh_title).toUpperCase(
						Locale.FRANCE));
			} else {
				mBtOrderHistory.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mBtCatalog)) {
			((MCommerceActivity) getActivity()).displayCatalogRootFragment(true);
		} else if (v.equals(mBtBasket)) {
			((MCommerceActivity) getActivity()).goToBasketFragment();
		} else if (v.equals(mBtOrderHistory)) {
			((MCommerceActivity) getActivity()).goToOrderHistory();
		} else if (v.equals(mBtFavoriteProducts)) {
			((MCommerceActivity) getActivity()).goToFavoritesFragment();
		}
	}
}
