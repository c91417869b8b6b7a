/*
 * Wraps the TimeSlot list under "creneauField"; Disponibility nests this object, while
 * DisponibilityNEW holds the list directly.
 */
package fr.valtavik.mcasino.model.order;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class TimeSlots {

    private List<TimeSlot> creneauField;

    public TimeSlots() {
    }

    public TimeSlots(List<TimeSlot> creneauField) {
        this.creneauField = creneauField;
    }

    @JsonProperty("creneauField")
    public List<TimeSlot> getCreneauField() {
        return creneauField;
    }

    public void setCreneauField(List<TimeSlot> creneauField) {
        this.creneauField = creneauField;
    }

}
