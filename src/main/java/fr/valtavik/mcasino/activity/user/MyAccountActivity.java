/*
 * Hosts the account screen by installing a new MyAccountFragment through setFragment every time
 * onCreate runs.
 */
package fr.valtavik.mcasino.activity.user;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.MyAccountFragment;

public class MyAccountActivity extends CasinoFragmentActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragment(new MyAccountFragment());
    }
	
	

}
