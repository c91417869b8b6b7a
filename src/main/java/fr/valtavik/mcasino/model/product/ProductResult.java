/*
 * An ArrayList of Product given its own concrete class name.
 */
package fr.valtavik.mcasino.model.product;

import java.util.ArrayList;

public class ProductResult extends ArrayList<Product> {

	private static final long serialVersionUID = 7489005161053913678L;



}
