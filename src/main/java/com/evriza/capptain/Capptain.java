package com.evriza.capptain;

/**
 * Holder for Capptain configuration constants.
 */
public class Capptain {

    /**
     * Capptain domain.
     */
    public static final String CAPPTAIN_DOMAIN = "prod.capptain.com";
    /**
     * Capptain API level.
     */
    public static final int API_LEVEL = 21;
    /**
     * Built from the domain, giving "api.prod.capptain.com".
     */
    public static final String API_DOMAIN = "api." + CAPPTAIN_DOMAIN;
    /**
     * API ID of the project on Capptain.
     */
    public static final String API_ID = "YOUR_CAPPTAIN_API_ID";
}
