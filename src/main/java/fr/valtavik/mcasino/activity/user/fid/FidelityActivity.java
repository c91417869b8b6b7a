package fr.valtavik.mcasino.activity.user.fid;

import android.os.Bundle;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.user.fid.FidelityFragment;
import fr.valtavik.mcasino.utils.PreferenceHelper;

/**
 * Hosts the fidelity screen; closes itself whenever no Smiles card is stored.
 */
public class FidelityActivity extends CasinoFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideHeaderSearch();

		FidelityFragment fragment = new FidelityFragment();
		this.setFragment(fragment);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// on vérifie qu'on a bien une carte stockée
		boolean haveStoredCard = PreferenceHelper.checkSmilesCardIsStored();
		
		// Checked on every resume, so removing the card elsewhere closes this screen when the user
		// returns to it.
		if (!haveStoredCard) {
			
			// on ferme l'activity pour enlever cette activity de la pile
			this.finish();
		}
	}
}
