/*
 * Hosts a single CasinoWebViewFragment built from the intent's URL extra. The fragment is added
 * only on a fresh start, because after recreation the fragment manager restores the existing one.
 */
package fr.valtavik.mcasino.activity.parent;

import android.os.Bundle;

import fr.valtavik.mcasino.fragment.parent.CasinoWebViewFragment;

/**
 * Shows the web page given in the extra "extraUrl" (a scanned QR code link).
 */
public class CasinoWebViewActivity extends CasinoFragmentActivity {

    public static final String EXTRA_URL = "extraUrl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            setFragment(new CasinoWebViewFragment(getIntent().getStringExtra(EXTRA_URL), null), CasinoWebViewFragment.TAG, false);
        }
    }
}
