/*
 * Shows a screen whose only action opens the app's store listing so the user can install a newer
 * version. HomeScreenActivity sends users here when the installed version is below the required
 * minimum.
 */
package fr.valtavik.mcasino.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.valtavik.mcasino.R;
import fr.valtavik.mcasino.activity.parent.CasinoActivity;

/**
 * Force Update Activity
 *
 */
public class ForceUpdateActivity extends CasinoActivity {

    public static final String TAG = ForceUpdateActivity.class.getSimpleName();

    private Button mGoToStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_update);

        mGoToStore = (Button) findViewById(R.id.focusupdate_btn_gotoplaystore);

        mGoToStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to Play Store in order to install last update
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("market://details?id=fr.valtavik.mcasino"));
                // The market URI opens the store's details page, and this screen stays underneath
                // because nothing here finishes it.
                startActivity(goToMarket);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics activity session each time the screen is paused.
        CapptainAgent.getInstance(ForceUpdateActivity.this).endActivity();
    }

}
