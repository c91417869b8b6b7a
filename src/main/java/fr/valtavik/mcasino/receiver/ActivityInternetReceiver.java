/*
 * On each broadcast it asks the fragment given at construction to refresh its view, but only when
 * that fragment is a CasinoListFragment; any other fragment is ignored.
 */
package fr.valtavik.mcasino.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;

import fr.valtavik.mcasino.fragment.parent.CasinoListFragment;

/**
 * Receveur rafraîchissant la vue du fragment associé.
 */
public class ActivityInternetReceiver extends BroadcastReceiver {

    private ListFragment fragment;

    /**
     * This form leaves fragment null, so onReceive then does nothing.
     */
    public ActivityInternetReceiver() {

    }

    public ActivityInternetReceiver(ListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if(fragment != null && fragment instanceof CasinoListFragment){
            ((CasinoListFragment)fragment).refreshView();
        }
    }

}
