package fr.valtavik.mcasino.activity.home;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;

/**
 * PenseBeteList Activity
 *
 */
public class PenseBeteListActivity extends CasinoFragmentActivity {

}
