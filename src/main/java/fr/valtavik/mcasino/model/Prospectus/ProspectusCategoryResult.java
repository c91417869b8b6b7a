/*
 * Holds one catalog category entry, with its id, label, current page, last page and page URL, all
 * as strings that Jackson binds through the annotated getters; unknown JSON keys are skipped.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProspectusCategoryResult {


  private String id;
  private String libelle;
  private String last_page;
  private String page;
  private String url_page;


  public ProspectusCategoryResult(){

  }
  /**
   * Takes page before last_page, the reverse of the field order, so callers must pass the current
   * page third and the last page fourth; both are Strings, so swapping them still compiles.
   */
  public ProspectusCategoryResult(String id, String libelle, String page, String last_page, String url_page) {
    super();
    this.id = id;
    this.libelle = libelle;
    this.last_page = last_page;
    this.page = page;
    this.url_page = url_page;
  }
  @JsonProperty("id") public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }
  @JsonProperty("libelle") public String getLibelle() {
    return libelle;
  }

  public void setLibelle(String libelle) {
    this.libelle = libelle;
  }
  @JsonProperty("page") public String getPage() {
    return page;
  }

  public void setPage(String page) {
    this.page = page;
  }
  @JsonProperty("last_page") public String getLast_page() {
    return last_page;
  }

  public void setLast_page(String last_page) {
    this.last_page = last_page;
  }
  @JsonProperty("url_page") public String getUrl_page() {
    return url_page;
  }

  public void setUrl_page(String url_page) {
    this.url_page = url_page;
  }



}
