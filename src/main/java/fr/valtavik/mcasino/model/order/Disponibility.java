/*
 * Holds one availability response: location codes, a start date string, two integer settings, a
 * type string, a flag, and the slots. The slots sit one level deeper than in DisponibilityNEW:
 * creneauxField is a TimeSlots object whose own creneauField holds the TimeSlot list. Each value
 * uses the JSON key that matches its field name, as set in the getter annotations. No
 * ignoreUnknown annotation is present.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Disponibility {

      private String codePostalField;
      private String codeVilleField;
      /**
       * The key here is "creneauxField", with an x, while the list inside TimeSlots and
       * DisponibilityNEW is keyed "creneauField".
       */
      private TimeSlots creneauxField;
      private String dateDebutField;
      /**
       * delaiFermeture, nbJoursField and useDbDelaiFermeture are primitives, so a missing key
       * leaves 0 or false rather than null, and callers cannot tell an absent value from a real
       * zero.
       */
      private int delaiFermeture;
      private String magasinField;
      private int nbJoursField;
      private String typeLivraisonField;
      private boolean useDbDelaiFermeture;
    
      public Disponibility() {        
    }
    
      /**
       * Takes every field in declaration order; the two ints sit fifth and seventh, so swapping
       * them at a call site compiles without error.
       */
      public Disponibility(String codePostalField, String codeVilleField, TimeSlots creneauxField, String dateDebutField, int delaiFermeture, String magasinField, int nbJoursField, String typeLivraisonField, boolean useDbDelaiFermeture) {
            this.codePostalField = codePostalField;
            this.codeVilleField = codeVilleField;
            this.creneauxField = creneauxField;
            this.dateDebutField = dateDebutField;
            this.delaiFermeture = delaiFermeture;
            this.magasinField = magasinField;
            this.nbJoursField = nbJoursField;
            this.typeLivraisonField = typeLivraisonField;
            this.useDbDelaiFermeture = useDbDelaiFermeture;
    } 
    
    @JsonProperty("codePostalField")
    public String getCodePostalField() {
        return codePostalField;
    }

    public void setCodePostalField(String codePostalField) {
        this.codePostalField = codePostalField;
    }

    @JsonProperty("codeVilleField")
    public String getCodeVilleField() {
        return codeVilleField;
    }

    public void setCodeVilleField(String codeVilleField) {
        this.codeVilleField = codeVilleField;
    }

    @JsonProperty("creneauxField")
    public TimeSlots getCreneauxField() {
        return creneauxField;
    }

    public void setCreneauxField(TimeSlots creneauxField) {
        this.creneauxField = creneauxField;
    }


    @JsonProperty("dateDebutField")
    public String getDateDebutField() {
        return dateDebutField;
    }

    public void setDateDebutField(String dateDebutField) {
        this.dateDebutField = dateDebutField;
    }

    @JsonProperty("delaiFermeture")
    public int getDelaiFermeture() {
        return delaiFermeture;
    }

    public void setDelaiFermeture(int delaiFermeture) {
        this.delaiFermeture = delaiFermeture;
    }


    @JsonProperty("magasinField")
    public String getMagasinField() {
        return magasinField;
    }

    public void setMagasinField(String magasinField) {
        this.magasinField = magasinField;
    }


    @JsonProperty("nbJoursField")
    public int getNbJoursField() {
        return nbJoursField;
    }

    public void setNbJoursField(int nbJoursField) {
        this.nbJoursField = nbJoursField;
    }

    @JsonProperty("typeLivraisonField")
    public String getTypeLivraisonField() {
        return typeLivraisonField;
    }

    public void setTypeLivraisonField(String typeLivraisonField) {
        this.typeLivraisonField = typeLivraisonField;
    }

    @JsonProperty("useDbDelaiFermeture")
    public boolean isUseDbDelaiFermeture() {
        return useDbDelaiFermeture;
    }

    public void setUseDbDelaiFermeture(boolean useDbDelaiFermeture) {
        this.useDbDelaiFermeture = useDbDelaiFermeture;
    }
}
