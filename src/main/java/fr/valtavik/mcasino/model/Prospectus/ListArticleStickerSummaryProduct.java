/*
 * Concrete list type that lets Jackson bind a JSON array of sticker entries into
 * ArticleStickerSummaryProduct items.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListArticleStickerSummaryProduct extends ArrayList<ArticleStickerSummaryProduct> {

  public ListArticleStickerSummaryProduct() {
    super();
  }

  private static final long serialVersionUID = 1L;
}
