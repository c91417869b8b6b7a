/*
 * Pairs a subtotal with a list of EcoProduct entries, each linking a line item to a possible
 * replacement.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class EcoBasket {

	/**
	 * Boxed Double, so a missing SubTotal stays null.
	 */
	private Double SubTotal;
	
	private List<EcoProduct> LineItems;

	@JsonProperty(value="SubTotal")
	public Double getSubTotal() {
		return SubTotal;
	}

	public void setSubTotal(Double subTotal) {
		this.SubTotal = subTotal;
	}

	@JsonProperty(value="LineItems")
	public List<EcoProduct> getLineItems() {
		return LineItems;
	}

	public void setLineItems(List<EcoProduct> lineItems) {
		this.LineItems = lineItems;
	}
}
