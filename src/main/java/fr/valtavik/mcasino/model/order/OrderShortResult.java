/*
 * Gives a concrete subclass of ArrayList for a JSON array of OrderShort, so Jackson can read the
 * element type from the class signature.
 */
package fr.valtavik.mcasino.model.order;

import java.util.ArrayList;

public class OrderShortResult extends ArrayList<OrderShort> {

    private static final long serialVersionUID = -4955506624859260316L;

    public OrderShortResult() {
        
    }
}
