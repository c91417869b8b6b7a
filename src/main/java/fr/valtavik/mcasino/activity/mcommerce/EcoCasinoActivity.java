/*
 * Reads the eco-basket string, discount total and request code from the launching intent and shows
 * them in one EcoCasinoFragment, kept off the back stack.
 */
package fr.valtavik.mcasino.activity.mcommerce;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import fr.valtavik.mcasino.activity.parent.CasinoFragmentActivity;
import fr.valtavik.mcasino.fragment.mcommerce.basket.EcoCasinoFragment;

public class EcoCasinoActivity extends CasinoFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get eco basket infos
        Intent intent = getIntent();
        String ecoBasket = intent.getStringExtra("ecobasket");
        double subTotalEcoBasket = intent.getDoubleExtra("discountTotal", 0d);
        // Absent extras give a 0 total and request code 1111; an absent basket arrives as null.
        int requestCode = intent.getIntExtra("requestcode", 1111);

        Fragment frag = EcoCasinoFragment.newInstance(ecoBasket, subTotalEcoBasket, requestCode);
        setFragment(frag, EcoCasinoFragment.TAG, false);
    }
}
