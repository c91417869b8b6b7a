/*
 * Wraps a list of line items so that a JSON object holding an array under BasketLineItemMobile
 * maps onto it. BasketFinal uses it for both current and removed items.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class BasketLineItems {

    private List<BasketLineItem> basketLineItemList;

    public BasketLineItems() {

    }

    public BasketLineItems(List<BasketLineItem> basketLineItemList) {
        this.basketLineItemList = basketLineItemList;
    }


    @JsonProperty("BasketLineItemMobile")
    public List<BasketLineItem> getBasketLineItemList() {
        return basketLineItemList;
    }

    public void setBasketLineItemList(List<BasketLineItem> basketLineItemList) {
        this.basketLineItemList = basketLineItemList;
    }
}
