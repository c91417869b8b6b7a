/*
 * Hosts a single voucher detail fragment inside the shared fragment activity; onCreate builds the
 * fragment and hands it to setFragment.
 */
package fr.valtavik.mcasino.activity.user.fid;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.fid.VoucherDetailFragment;

public class VoucherDetailActivity extends CasinoFragmentActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		VoucherDetailFragment fragment = new VoucherDetailFragment();
		
		this.setFragment(fragment);
	}
}
