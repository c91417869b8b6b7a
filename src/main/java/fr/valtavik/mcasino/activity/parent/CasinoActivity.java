/*
 * A base activity that passes each lifecycle callback to its CasinoActivityContext after the
 * superclass call. It also ties a RoboSpice manager to the started period, so requests from its
 * screens run only between onStart and onStop.
 */
package fr.valtavik.mcasino.activity.parent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.octo.android.robospice.SpiceManager;

import fr.valtavik.mcasino.MCasinoApplication;
import fr.valtavik.mcasino.context.CasinoActivityContext;
import fr.valtavik.mcasino.webservice.CasinoSpiceService;

/**
 * Parent of the activities that have no drawer (splash, scan, checkout, authentication). Like
 * CasinoFragmentActivity it owns a spice manager bound to CasinoSpiceService between onStart and
 * onStop, and forwards its lifecycle to a CasinoActivityContext, which keeps it as the application's
 * current activity and relaunches the requests waiting for a login (request 1001).
 */
public class CasinoActivity extends ActionBarActivity implements ICasinoActivity {

    /**
     * Created by the field initialiser with this activity, before onCreate, so the context exists
     * for every callback below.
     */
    private CasinoActivityContext m_casinoCtx = new CasinoActivityContext(this);

    private SpiceManager spiceManager = new SpiceManager(CasinoSpiceService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((MCasinoApplication) getApplication()).forceOrientation(this);
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the context always sees an activity that the framework has
        // already created.
        m_casinoCtx.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with shouldStop in onStop; getSpiceManager hands out this same instance, which is
        // started only while the activity is started.
        spiceManager.start(this);
        m_casinoCtx.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        m_casinoCtx.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_casinoCtx.onPause();
    }

    @Override
    public void onStop() {
        // Asked to stop before the superclass stops, matching its start in onStart.
        spiceManager.shouldStop();
        // The context's onStop runs last, after both the manager and the superclass have stopped.
        super.onStop();
        m_casinoCtx.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The superclass runs first and dispatches the result to the fragments; the context then
        // handles the codes it cares about.
        m_casinoCtx.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public CasinoActivityContext getCasinoActivityContext() {
        return m_casinoCtx;
    }

    @Override
    public SpiceManager getSpiceManager() {
        return spiceManager;
    }
}
