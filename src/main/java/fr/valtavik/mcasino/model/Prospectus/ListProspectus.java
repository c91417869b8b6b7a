/*
 * Wraps the category entries found under the JSON key catalog, the same key
 * ListDetailSummaryProspectus reads, so the target class decides which item type that array binds
 * to.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListProspectus {

  ArrayList<ProspectusCategoryResult> prospectus;



  public ListProspectus(){

  }
  public ListProspectus(ArrayList<ProspectusCategoryResult> listProspectus) {
    super();
    this.prospectus = listProspectus;
  }
  /**
   * Unlike the detail list, this field starts null, so the getter returns null until it is set or
   * bound.
   */
  @JsonProperty("catalog")
  public ArrayList<ProspectusCategoryResult> getListProspectus() {
    return prospectus;
  }

  public void setListProspectus(ArrayList<ProspectusCategoryResult> listProspectus) {
    this.prospectus = listProspectus;
  }



  ;

}
