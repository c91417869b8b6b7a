/*
 * Opens the address screen, either empty or prefilled. The two-argument newIntent puts an
 * AddressUser under EXTRA_ADDRESS. onCreate reads it back and picks the fragment factory to match,
 * then installs the fragment with setFragment.
 */
package fr.valtavik.mcasino.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.AddressFragment;
import fr.valtavik.mcasino.model.user.AddressUser;

public class AddressActivity extends CasinoFragmentActivity {
	
	private static final String EXTRA_ADDRESS = "extra_address";
	
	public static Intent newIntent(Context context) {
		return new Intent(context, AddressActivity.class);
	}

	public static Intent newIntent(Context context, AddressUser address) {
		Intent intent = new Intent(context, AddressActivity.class);
		intent.putExtra(EXTRA_ADDRESS, address);
		return intent;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AddressFragment addressFragment;
        AddressUser address = (AddressUser) getIntent().getParcelableExtra(EXTRA_ADDRESS);
        // With no extra, as from the one-argument newIntent, the address is null and the fragment
        // is built with newInstance(false). Otherwise the fragment is built from the given
        // address.
        if (address == null) {
        	addressFragment = AddressFragment.newInstance(false);
        } else {
        	addressFragment = AddressFragment.newInstance(address);
        }
        setFragment(addressFragment);
    }    
}
