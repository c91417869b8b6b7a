/*
 * Hosts the new address form. It installs a fresh CreateNewAddressFragment through setFragment
 * every time onCreate runs, including after the activity is recreated.
 */
package fr.valtavik.mcasino.activity.user;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.CreateNewAddressFragment;

public class CreateNewAddressActivity extends CasinoFragmentActivity {

	private static String TAG = CreateNewAddressActivity.class.getSimpleName();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new CreateNewAddressFragment());
    }    
}
