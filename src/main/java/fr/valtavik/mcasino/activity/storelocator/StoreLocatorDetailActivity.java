/*
 * Hosts the store detail fragment. On first creation it builds a new fragment and installs it with
 * setFragment. After recreation it looks up the existing fragment by the tag "fragment" instead of
 * adding a second one.
 */
package fr.valtavik.mcasino.activity.storelocator;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.storelocator.StoreLocatorDetailFragment;

public class StoreLocatorDetailActivity extends CasinoFragmentActivity {
	
	StoreLocatorDetailFragment fragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null){
			fragment = (StoreLocatorDetailFragment) getSupportFragmentManager().findFragmentByTag("fragment");
        }else {
        	fragment = new StoreLocatorDetailFragment();
	        setFragment(fragment);
	           
        }
    }

}
