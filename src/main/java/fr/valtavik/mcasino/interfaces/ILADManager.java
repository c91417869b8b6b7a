/*
 * Callback contract for presenting a list of stores, then reporting which store was selected and
 * which was validated.
 */
package fr.valtavik.mcasino.interfaces;

import fr.valtavik.mcasino.model.store.StoreNew;

import java.util.List;

public interface ILADManager {

    public void showStoreSelectionView(List<StoreNew> stores);

    public void onStoreSelected(StoreNew storeNew);

    public void onStoreValidated(StoreNew storeNew);


}
