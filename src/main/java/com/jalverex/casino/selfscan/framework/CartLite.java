/*
 * Holds a cart summary, item count and final price, that calculateCartLite fills from the session
 * cart and passes to the delegate callbacks.
 */
package com.jalverex.casino.selfscan.framework;

public class CartLite {

	private int productQuantity;

	private float finalPrice;

	/**
	 * Leaves quantity 0 and price 0.0f until the setters fill them.
	 */
	public CartLite() {
		super();
	}

	public CartLite(final int productQuantity, final float finalPrice) {
		super();
		this.productQuantity = productQuantity;
		this.finalPrice = finalPrice;
	}

	public float getFinalPrice() {
		return finalPrice;
	}

	public int getProductQuantity() {
		return productQuantity;
	}

	public void setFinalPrice(final float finalPrice) {
		this.finalPrice = finalPrice;
	}

	public void setProductQuantity(final int productQuantity) {
		this.productQuantity = productQuantity;
	}

	@Override
	public String toString() {
		return "CartLite [m_productQuantity=" + productQuantity + ", m_finalPrice=" + finalPrice + "]";
	}

}
