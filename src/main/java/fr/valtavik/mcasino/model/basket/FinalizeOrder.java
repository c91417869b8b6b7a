/*
 * Holds the result of finalizing an order as Jackson maps it: the resulting BasketFinal under the
 * key BasketMobile, an htmlSips string, an order number, and an error type with its value. Every
 * field other than the basket is a String, and any field stays null when the JSON omits it.
 */
package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

public class FinalizeOrder {
	
	private BasketFinal basket;

	private String htmlSips;

	private String numCommande;

	private String typeErreur;

	private String valeur;

    @JsonProperty(value="BasketMobile")
    public BasketFinal getBasket() {
		return basket;
	}

	public void setBasket(BasketFinal basket) {
		this.basket = basket;
	}

    @JsonProperty(value="htmlSips")
    public String getHtmlSips() {
		return htmlSips;
	}

	public void setHtmlSips(String htmlSips) {
		this.htmlSips = htmlSips;
	}

    @JsonProperty(value="numCommande")
    public String getNumCommande() {
		return numCommande;
	}

	public void setNumCommande(String numCommande) {
		this.numCommande = numCommande;
	}

    @JsonProperty(value="typeErreur")
    public String getTypeErreur() {
		return typeErreur;
	}

	public void setTypeErreur(String typeErreur) {
		this.typeErreur = typeErreur;
	}

    @JsonProperty(value="valeur")
    public String getValeur() {
		return valeur;
	}

	public void setValeur(String valeur) {
		this.valeur = valeur;
	}
	
}
