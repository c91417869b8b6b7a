/*
 * Links a basket line item to a replacement line item and a checked flag, read and written under
 * the keys Item, ReplacementItem and ischecked.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class EcoProduct {

	private BasketLineItem Item;
	
	private BasketLineItem ReplacementItem;
	
	/**
	 * Starts as false after the no-argument constructor, but the three-argument constructor and
	 * the setter both accept null.
	 */
	private Boolean Ischecked = false;
	
	public EcoProduct() {
		
	}

	public EcoProduct(BasketLineItem item, BasketLineItem replacementItem,
			Boolean ischecked) {
		this.Item = item;
		this.ReplacementItem = replacementItem;
		this.Ischecked = ischecked;
	}

	@JsonProperty(value="Item")
	public BasketLineItem getItem() {
		return Item;
	}

	public void setItem(BasketLineItem item) {
		this.Item = item;
	}

	@JsonProperty(value="ReplacementItem")
	public BasketLineItem getReplacementItem() {
		return ReplacementItem;
	}

	public void setReplacementItem(BasketLineItem replacementItem) {
		this.ReplacementItem = replacementItem;
	}

	@JsonProperty(value="ischecked")
	public Boolean getIschecked() {
		return Ischecked;
	}

	public void setIschecked(Boolean ischecked) {
		this.Ischecked = ischecked;
	}
}
