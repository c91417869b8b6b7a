package com.jalverex.promoengine.model.discount;

/**
 * Discount Value Type enumration.
 */
public enum PromoEngineDiscountValueType { 

    /**
     * <B>FREE :</b> Discount with value Free. 
     */
    FREE,

    /**
     * <B>VALUE :</b> Discount with Value.
     */
    VALUE,

    /**
     * <B>PERCENT :</b> Discount with discount percent.
     */
    PERCENT,

    /**
     * <B>NEW_PRICE :</b> Discount with new price.
     */
    NEW_PRICE,
}
