/*
 * Gives Jackson a concrete list type for a JSON array of image entries, with unknown properties
 * ignored rather than failing the bind.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListArticleImageSummaryProduct extends ArrayList<ArticleImageSummaryProduct> {

  public ListArticleImageSummaryProduct() {
    super();
  }



  private static final long serialVersionUID = 1817191777168834495L;
}
