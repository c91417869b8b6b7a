/*
 * Holds one article image entry, with its zoom and picto image references and a main flag, read
 * and written by Jackson through the annotated getters.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ArticleImageSummaryProduct {



  String src_zoom;
  String src_picto;
  String is_main;



  public ArticleImageSummaryProduct(){

  }
  public ArticleImageSummaryProduct(String src_zoom, String src_picto, String is_main) {
    super();
    this.src_zoom = src_zoom;
    this.src_picto = src_picto;
    this.is_main = is_main;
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

  @JsonProperty("is_main")
  public boolean isIs_main() {
    // True only for the string "1" in any letter case; null, "0" or any other value gives false.
    return "1".equalsIgnoreCase(is_main);
  }

  public void setIs_main(String is_main) {
    this.is_main = is_main;
  }



  ;

}
