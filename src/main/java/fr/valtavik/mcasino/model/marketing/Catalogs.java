/*
 * Wraps the JSON object whose "catalogs" key holds the array of Catalog entries. Unknown keys are
 * ignored, and the list is null when the key is absent.
 */
package fr.valtavik.mcasino.model.marketing;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalogs {

      private List<Catalog> CatalogList;
    
      @JsonProperty("catalogs")
      public List<Catalog> getCatalogList() {
            return CatalogList;
      }     
      public void setCatalogList(List<Catalog> catalogList) {
            this.CatalogList = catalogList;
      }
      
      /**
       * Keeps the given list itself, so later changes to it show through getCatalogList.
       */
      public Catalogs(List<Catalog> catalogList) {
            this.CatalogList = catalogList;
      }
    
      public Catalogs() {
            
      }
    
     
}
