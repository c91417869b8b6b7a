package fr.valtavik.mcasino.activity.user.fid;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.fid.SmilesCardFragment;
import fr.valtavik.mcasino.utils.PreferenceHelper;

/**
 * Hosts the Smiles card screen; like the other fidelity screens it closes on resume if no card is
 * stored.
 */
public class SmilesCardActivity extends CasinoFragmentActivity {

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		SmilesCardFragment fragment = new SmilesCardFragment();
		this.setFragment(fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// on vérifie qu'on a bien une carte stockée
		boolean haveStoredCard = PreferenceHelper.checkSmilesCardIsStored();
		
		// Runs on each return to the foreground, not only at creation.
		if (!haveStoredCard) {
			
			// on ferme l'activity pour enlever cette activity de la pile
			this.finish();
		}
	}
}
