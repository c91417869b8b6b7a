package fr.valtavik.mcasino.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.valtavik.mcasino.model.EcommerceBasketShopping;

/**
 * Receveur effectuant l'action de chargement de plus d'informations sur le bundle.
 */
public class InternetReceiver extends BroadcastReceiver {

    public InternetReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every broadcast triggers a load on the shared singleton, whatever the intent carries.
        EcommerceBasketShopping.getInstance().loadMoreInformationAboutBundle(context);
    }

}
