/*
 * The adapter is attached in onActivityCreated, once the list and the host activity exist. It
 * receives this fragment and the row labels from the about_list_items array, each drawn with the
 * navigation row layout.
 */
package fr.valtavik.mcasino.fragment.settings;

import android.os.Bundle;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.SettingsListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;

/**
 * Settings and information menu (tutorial, legal notice, terms of sale, customer service, fidelity
 * card disconnection); SettingsListAdapter opens each entry.
 */
public class SettingsFragment extends CasinoListFragment {

	public static final String TAG = SettingsFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCapptainFragmentName = "Parametres";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The order of the array items is the order of the rows, and a new adapter is set each
		// time the activity is created.
		setListAdapter(new SettingsListAdapter(this, R.layout.listviewcell_nav_item, getResources().getStringArray(R.array.about_list_items)));
	}
}
