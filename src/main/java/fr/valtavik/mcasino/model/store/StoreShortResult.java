/*
 * Empty subclass that gives ArrayList<StoreShort> a concrete class, so Jackson knows the element
 * type when it binds a JSON array.
 */
package fr.valtavik.mcasino.model.store;

import java.util.ArrayList;

/**
 * Named list type so Jackson can bind a JSON array of StoreShort.
 */
public class StoreShortResult extends ArrayList<StoreShort> {

    private static final long serialVersionUID = 1L;
}
