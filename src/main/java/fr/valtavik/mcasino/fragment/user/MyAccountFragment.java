/*
 * Shows the account menu as a list whose rows come from the string array myaccount_list_items,
 * bound through MyAccountListAdapter with the navigation item cell layout.
 */
package fr.valtavik.mcasino.fragment.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.adapter.MyAccountListAdapter;
import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;

public class MyAccountFragment extends CasinoListFragment {

    public static String TAG = MyAccountFragment.class.getSimpleName();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mCapptainFragmentName = "Account";

        // Preparing account list items.
        String[] aboutItems = getResources().getStringArray(R.array.myaccount_list_items);

        // The adapter is built in onCreate before any view exists; ListFragment keeps it and
        // attaches it once the list view is created.
        MyAccountListAdapter adapter = new MyAccountListAdapter(
                    this,
                    R.layout.listviewcell_nav_item,
                    aboutItems
        );
        
        setListAdapter(adapter);      
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // The returned layout replaces ListFragment's default view, so it must contain the list
        // view id that ListFragment looks up.
        return inflater.inflate(R.layout.fragment_myaccount_screen, container, false);
    }

}
