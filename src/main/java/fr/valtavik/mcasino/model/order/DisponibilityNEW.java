/*
 * Holds the TimeSlot list directly under "creneauField", without the TimeSlots wrapper that
 * Disponibility uses.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class DisponibilityNEW {

      private List<TimeSlot> creneauField;

      public DisponibilityNEW() {
      }

      @JsonProperty("creneauField")
      public List<TimeSlot> getCreneauField() {
            return creneauField;
      }

      public void setCreneauField(List<TimeSlot> creneauField) {
            this.creneauField = creneauField;
      }
}
