/*
 * Lets fragments reach the host's CasinoActivityContext and SpiceManager without knowing its
 * concrete class. CasinoFragment uses it this way to find the context.
 */
package fr.valtavik.mcasino.activity.parent;

import com.octo.android.robospice.SpiceManager;

import fr.valtavik.mcasino.context.CasinoActivityContext;

/**
 * An activity of the application: it owns a CasinoActivityContext, which it feeds its lifecycle, and
 * a started spice manager for the web service requests of its screens.
 */
public interface ICasinoActivity {

    public CasinoActivityContext getCasinoActivityContext();

    public SpiceManager getSpiceManager();
}
