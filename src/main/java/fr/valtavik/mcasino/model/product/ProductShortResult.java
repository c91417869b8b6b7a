/*
 * An ArrayList of ProductShort given its own concrete class name.
 */
package fr.valtavik.mcasino.model.product;

import java.util.ArrayList;

public class ProductShortResult extends ArrayList<ProductShort> {

	private static final long serialVersionUID = 3436571369774087217L;



}
