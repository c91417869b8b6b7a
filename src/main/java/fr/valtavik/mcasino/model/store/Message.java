/*
 * Package-private wrapper that binds the JSON key messageItem to a list of MessageItem through
 * getItem and setItem.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

class Message {

    private List<MessageItem> messageItem;

    //<editor-fold desc="Getter & Setter">
    @JsonProperty("messageItem")
    public List<MessageItem> getItem() { return messageItem; }
    public void setItem(List<MessageItem> item) {
        messageItem = item;
    }
    //</editor-fold>

    public Message() {}

}
