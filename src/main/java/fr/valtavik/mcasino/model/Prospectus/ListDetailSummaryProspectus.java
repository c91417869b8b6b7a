/*
 * Wraps the detailed articles found under the JSON key catalog, ignoring any other top-level keys.
 * The list starts empty, so a JSON object without catalog still yields an empty list, but the
 * constructor and setter store the caller's list itself, possibly null, without copying.
 */
package fr.valtavik.mcasino.model.Prospectus;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ListDetailSummaryProspectus implements Serializable {

  List<DetailSummaryProspectusCategoryResult> catalog = new ArrayList<DetailSummaryProspectusCategoryResult>();



  public ListDetailSummaryProspectus(){

  }

  public ListDetailSummaryProspectus(List<DetailSummaryProspectusCategoryResult> detailListProspectus){
    super();
    this.catalog = detailListProspectus;
  }

  @JsonProperty("catalog")
  public List<DetailSummaryProspectusCategoryResult> getListDetailSummaryProspectus() {
    return catalog;
  }

  public void setListDetailSummaryProspectus(List<DetailSummaryProspectusCategoryResult> detailListProspectus) {
    this.catalog = detailListProspectus;
  }


  private static final long serialVersionUID = 1626449704640895070L;

}
