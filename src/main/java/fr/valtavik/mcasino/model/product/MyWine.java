/*
 * Jackson binds the annotated private fields directly, without accessors. All values, price and
 * quantity included, are kept as strings, and unknown keys are skipped.
 */
package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A wine of the wine list, as the wine service sends it (same fields as MyWineItem)
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MyWine {

    @JsonProperty("id")
    private String id;
    @JsonProperty("title")
    private String title;
    @JsonProperty("prix")
    private String prix;
    @JsonProperty("promo")
    private String promo;
    @JsonProperty("qt")
    private String qt;
    @JsonProperty("region")
    private String region;
    @JsonProperty("millesime")
    private String millesime;
}
