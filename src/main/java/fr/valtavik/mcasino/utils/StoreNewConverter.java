/*
 * Builds a short store record from a store model by copying its code, store id and name into the
 * matching setters.
 */
package fr.valtavik.mcasino.utils;

import fr.valtavik.mcasino.model.store.StoreNew;
import fr.valtavik.mcasino.model.store.StoreShort;

public class StoreNewConverter {

    public static StoreShort convert(StoreNew storeNew) {
        StoreShort store = new StoreShort();
        store.set_Id(storeNew.getCode());
        store.set_CodeMagasin(storeNew.getStoreId());
        store.set_Name(storeNew.getName());
        return store;
    }
}
