/*
 * Holds one article sticker's zoom and picto image references as plain strings, bound by Jackson
 * through the annotated getters; unlike the image entry it carries no main flag.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleStickerSummaryProduct {




  String src_zoom;
  String src_picto;



  public ArticleStickerSummaryProduct(){

  }
  public ArticleStickerSummaryProduct(String src_zoom, String src_picto) {
    super();
    this.src_zoom = src_zoom;
    this.src_picto = src_picto;
  }

  @JsonProperty("src_zoom")
  public String getSrc_zoom() {
    return src_zoom;
  }

  public void setSrc_zoom(String src_zoom) {
    this.src_zoom = src_zoom;
  }
  @JsonProperty("src_picto")
  public String getSrc_picto() {
    return src_picto;
  }

  public void setSrc_picto(String src_picto) {
    this.src_picto = src_picto;
  }




  ;

}
