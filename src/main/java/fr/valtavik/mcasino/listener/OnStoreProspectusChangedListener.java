/*
 * Callback carrying the code of a store whose prospectus changed.
 */
package fr.valtavik.mcasino.listener;

public interface OnStoreProspectusChangedListener {

    public void onStoreProspectusChanged(String storeCode);

}
