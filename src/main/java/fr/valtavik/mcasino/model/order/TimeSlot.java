/*
 * Holds one time slot with an available capacity, a date, a state, start and end times and an
 * immediate-pickup value. All of these except capacity are kept as raw strings, so parsing or
 * comparing them is left to callers. Each value uses the JSON key equal to its field name.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

public class TimeSlot {

      /**
       * Capacity is a primitive int, so a missing key gives 0, which looks the same as a slot with
       * no remaining capacity.
       */
      private int capacityAvailableField;
      private String dateField;
      private String etatField;
      private String heureDebutField;
      private String heureFinField;
      /**
       * retraitImmediat is a String, not a boolean, so callers compare its text rather than test a
       * flag.
       */
      private String retraitImmediat;

      public TimeSlot() {
      }

      /**
       * The arguments follow the field order; the four String parameters after capacity are easy
       * to transpose without a compile error.
       */
      public TimeSlot(int capacityAvailableField, String dateField, String etatField, String heureDebutField, String heureFinField, String retraitImmediat) {
            this.capacityAvailableField = capacityAvailableField;
            this.dateField = dateField;
            this.etatField = etatField;
            this.heureDebutField = heureDebutField;
            this.heureFinField = heureFinField;
            this.retraitImmediat = retraitImmediat;
      }

      @JsonProperty("capacityAvailableField")
      public int getCapacityAvailableField() {
            return capacityAvailableField;
      }

      public void setCapacityAvailableField(int capacityAvailableField) {
            this.capacityAvailableField = capacityAvailableField;
      }

      @JsonProperty("dateField")
      public String getDateField() {
            return dateField;
      }

      public void setDateField(String dateField) {
            this.dateField = dateField;
      }

      @JsonProperty("etatField")
      public String getEtatField() {
            return etatField;
      }

      public void setEtatField(String etatField) {
            this.etatField = etatField;
      }

      @JsonProperty("heureDebutField")
      public String getHeureDebutField() {
            return heureDebutField;
      }

      public void setHeureDebutField(String heureDebutField) {
            this.heureDebutField = heureDebutField;
      }

      @JsonProperty("heureFinField")
      public String getHeureFinField() {
            return heureFinField;
      }

      public void setHeureFinField(String heureFinField) {
            this.heureFinField = heureFinField;
      }

      @JsonProperty("retraitImmediat")
      public String getRetraitImmediat() {
            return retraitImmediat;
      }

      public void setRetraitImmediat(String retraitImmediat) {
            this.retraitImmediat = retraitImmediat;
      }
}
