/*
 * Holds one city entry with a code, a label, an integer reference code and a site code. Each value
 * maps to the JSON key of the same name, as given in the getter annotations.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServedCity {

      private String code;
      private String libelle;
      /**
       * This is the only numeric field, so it reads 0 when its key is missing, while the three
       * string fields read null.
       */
      private int code_referentiel_ville;
      private String code_site;
    
      public ServedCity() {
    }
    
      public ServedCity(String code, String libelle, int code_referentiel_ville, String code_site) {
            this.code = code;
            this.libelle = libelle;
            this.code_referentiel_ville = code_referentiel_ville;
            this.code_site = code_site;
    } 
    
    @JsonProperty("code")
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
      
    @JsonProperty("libelle")
    public String getLibelle() {
        return libelle;
    }    
    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }
      
    @JsonProperty("code_referentiel_ville")
    public int getCode_referentiel_ville() {
        return code_referentiel_ville;
    }  
    public void setCode_referentiel_ville(int code_referentiel_ville) {
        this.code_referentiel_ville = code_referentiel_ville;
    }
      
    @JsonProperty("code_site")
    public String getCode_site() {
        return code_site;
    }   
    public void setCode_site(String code_site) {
        this.code_site = code_site;
    }
  
}
