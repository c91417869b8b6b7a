/*
 * Shows a store's opening-hours lines as a list through OpeningHoursAdapter. The lines come from
 * the constructor; the no-argument constructor uses an empty list. The adapter is set in onAttach,
 * before the view from onCreateView exists.
 */
package fr.valtavik.mcasino.fragment.storelocator;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.OpeningHoursAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;

import java.util.ArrayList;
import java.util.List;

public class StoreLocatorDetailOpeningHours extends CasinoListFragment {

	private static final String TAG = StoreLocatorDetailOpeningHours.class.getSimpleName();

	List<String> listOpeningHours;

	public StoreLocatorDetailOpeningHours() {
		this(new ArrayList<String>());
	}

	public	 StoreLocatorDetailOpeningHours(List<String> listOpeningHours) {
		// The list is kept by reference, so changes made by the caller before attach show up in
		// the adapter.
		this.listOpeningHours = listOpeningHours;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Store_schedule";
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_locator_opening_hours_list, container, false);
    }
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each attach builds a new adapter from listOpeningHours.
		showOpeningHours();
	}
	
	public void showOpeningHours() {
		setListAdapter(new OpeningHoursAdapter(getActivity(), listOpeningHours));
	}
}
