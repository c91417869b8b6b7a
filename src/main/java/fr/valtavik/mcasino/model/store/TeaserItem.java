/*
 * Immutable value set only by the three-argument constructor. Nothing here checks for an empty or
 * "NULL" subject; that test is left to the code that reads getSubjectUrl.
 */
package fr.valtavik.mcasino.model.store;

/**
 * A news of the home screen: its picture (the message teaser, an image URL in HTML) and the page
 * it opens (the message subject, a URL; empty or "NULL" when none).
 */
public class TeaserItem {

    private int id;
    private String subjectUrl;
    private String imgUrl;

    public TeaserItem() {
    }

    /**
     * The subject becomes subjectUrl and the teaser becomes imgUrl, stored exactly as given.
     */
    public TeaserItem(int id, String subject, String teaser) {
        this.id = id;
        this.subjectUrl = subject;
        this.imgUrl = teaser;
    }

    public int getId() {
        return id;
    }

    public String getSubjectUrl() {
        return subjectUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
