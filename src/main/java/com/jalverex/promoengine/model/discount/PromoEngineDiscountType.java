package com.jalverex.promoengine.model.discount;

/**
 * Discount Type enumration.
 */
public enum PromoEngineDiscountType {

    /**
     * <B>RI :</b>Remise sur ticket. 
     */
    RI,

    /**
     * <B>BA : </b> Remise ligne à ligne
     */
    BA,
}
