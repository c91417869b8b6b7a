/*
 * The fields are set once in the constructor and have no setters. The title has no getter, and the
 * class is Serializable with a fixed serialVersionUID.
 */
package fr.valtavik.mcasino.model.general;

import java.io.Serializable;

/**
 * A tutorial step: its picture is a drawable (id > 0) or an image URL.
 */
public class TutorialItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private int imgResourceId;
    private String imgUrl;

    /**
     * @param imgResourceId the drawable, or -1 when the picture comes from imgUrl
     */
    public TutorialItem(String title, int imgResourceId, String imgUrl) {
        this.title = title;
        this.imgResourceId = imgResourceId;
        this.imgUrl = imgUrl;
    }

    public int getImgResourceId() {
        return imgResourceId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
