/*
 * Holds one news message bound from JSON. Every value except href is wrapped in a
 * NewsFeedTypeValueString or NewsFeedTypeValueInt, and getValue on the wrapper gives the raw
 * content. NewsFeedResponse reads id, subject and teaser from it.
 */
package fr.valtavik.mcasino.model.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON keys are skipped instead of making parsing fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsFeedResponseMessage {

    private String href;
    private NewsFeedTypeValueString last_edit_time;
    private NewsFeedTypeValueString teaser;
    private NewsFeedTypeValueString subject;
    private NewsFeedTypeValueInt id;

    //<editor-fold desc="Getter">
    @JsonProperty("id")
    public NewsFeedTypeValueInt getId() { return id; }
    public void setId(NewsFeedTypeValueInt id) { this.id = id; }

    @JsonProperty("teaser")
    public NewsFeedTypeValueString getTeaser() { return teaser; }
    public void setTeaser(NewsFeedTypeValueString teaser) { this.teaser = teaser; }

    @JsonProperty("href")
    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }

    @JsonProperty("subject")
    public NewsFeedTypeValueString getSubject() { return subject; }
    public void setSubject(NewsFeedTypeValueString subject) { this.subject = subject; }

    @JsonProperty("last_edit_time")
    public NewsFeedTypeValueString getLast_edit_time() {
        return last_edit_time;
    }

    /**
     * Assigns last_edit_time; it is an ordinary void method under this name, not a constructor.
     */
    public void NewsFeedTypeValueItem(NewsFeedTypeValueString last_edit_time) {
        this.last_edit_time = last_edit_time;
    }

    //</editor-fold>

    public NewsFeedResponseMessage(NewsFeedTypeValueString last_edit_time, NewsFeedTypeValueInt id, NewsFeedTypeValueString teaser, String href, NewsFeedTypeValueString subject) {
        this.last_edit_time = last_edit_time;
        this.id = id;
        this.teaser = teaser;
        this.href = href;
        this.subject = subject;
    }

    /**
     * The empty constructor lets Jackson create the object before filling its properties.
     */
    public NewsFeedResponseMessage(){}

}
