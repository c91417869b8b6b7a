/*
 * Empty screen type that reuses the shared fragment-hosting activity behaviour unchanged.
 */
package fr.valtavik.mcasino.activity.user.fid;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;

public class DiscountActivity extends CasinoFragmentActivity {

}
