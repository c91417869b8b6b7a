/*
 * Builds a short product summary from either of two product models, given the category it is
 * listed under. The price becomes text, and the other constructor arguments have the same fixed
 * values in both overloads.
 */
package fr.valtavik.mcasino.utils;

import fr.valtavik.mcasino.model.product.ProductFull;
import fr.valtavik.mcasino.model.product.ProductNew;
import fr.valtavik.mcasino.model.product.ProductShort;

public class ProductNewConverter {

	/**
	 * The price is turned into text with String.valueOf, and the id, description, brand and image
	 * URL are copied as they are.
	 */
	public static ProductShort convert(ProductNew productNew, String categoryId) {
		return new ProductShort(
									productNew.getId(), 
									productNew.getDescriptif(), 
									String.valueOf(productNew.getPrix()), 
									productNew.getMarque(), 
									productNew.getImageUrl(),
									null, null, null, null, 
									categoryId, 0, false, true);	
	}
	
	/**
	 * Maps the GUID, name, price, brand and picture into the same positions used for the other
	 * model.
	 */
	public static ProductShort convert(ProductFull productFull, String categoryId) {
		return new ProductShort(
									productFull.getProductFullGuid(),
									productFull.getProductName(),
									String.valueOf(productFull.getPrice()),
									productFull.getBrand(),
									productFull.getPicture(),
									null, null, null, null, 
									categoryId, 0, false, true);	
	}
}
