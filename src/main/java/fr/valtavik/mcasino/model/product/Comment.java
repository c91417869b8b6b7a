package fr.valtavik.mcasino.model.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
 * A customer comment of a product ("commentaires"); nothing reads its content
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
}
