/*
 * Binds the JSON key message to a list of NewsFeedResponseMessage through its getter and setter;
 * the list is stored as given, and the empty constructor serves data binding.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NewsFeedResponseMessages {

    private List<NewsFeedResponseMessage> message;

    //<editor-fold desc="Getter">
    @JsonProperty("message")
    public List<NewsFeedResponseMessage> getMessage() {
        return message;
    }
    public void setMessage(List<NewsFeedResponseMessage> message) {
        this.message = message;
    }
    //</editor-fold>


    public NewsFeedResponseMessages(List<NewsFeedResponseMessage> message) {
        this.message = message;
    }

    public NewsFeedResponseMessages() {}
}
