/*
 * Jackson bean that keeps only the messages object of a news feed answer; @JsonIgnoreProperties
 * skips every other key, so new server fields do not break reading.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of the news feed response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedResponseItem {

    /**
     * Null when the answer has no messages key.
     */
    private NewsFeedResponseMessages messages;

    @JsonProperty("messages")
    public NewsFeedResponseMessages getMessages() {
        return messages;
    }

    public void setMessages(NewsFeedResponseMessages messages) {
        this.messages = messages;
    }
}
