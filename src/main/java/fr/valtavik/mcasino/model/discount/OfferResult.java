/*
 * Behaves exactly as an ArrayList of Offer, adding no state or methods.
 */
package fr.valtavik.mcasino.model.discount;

import java.util.ArrayList;

/**
 * Named list type so Jackson can bind a JSON array of Offer.
 */
public class OfferResult extends ArrayList<Offer> {

    private static final long serialVersionUID = 1L;
}
