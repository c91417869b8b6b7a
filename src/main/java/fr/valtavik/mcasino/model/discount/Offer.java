/*
 * Describes a discount catalog offer: a catalog image, a catalog link, and the period from
 * StartDate to EndDate. Jackson maps the capitalized JSON keys through the @JsonProperty getters
 * and setters. It converts the two dates into java.util.Date according to its configured date
 * handling.
 */
package fr.valtavik.mcasino.model.discount;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Offer {
    private String ImageCatalog;
    private String UrlCatalog;
    private Date StartDate;
    private Date EndDate;


    @JsonProperty("ImageCatalog")
    public String getImageCatalog() {
        return ImageCatalog;
    }

    public void setImageCatalog(String imageCatalog) {
        ImageCatalog = imageCatalog;
    }

    @JsonProperty("UrlCatalog")
    public String getUrlCatalog() {
        return UrlCatalog;
    }

    public void setUrlCatalog(String urlCatalog) {
        UrlCatalog = urlCatalog;
    }

    @JsonProperty("StartDate")
    public Date getStartDate() {
        return StartDate;
    }

    public void setStartDate(Date startDate) {
        StartDate = startDate;
    }

    @JsonProperty("EndDate")
    public Date getEndDate() {
        return EndDate;
    }

    public void setEndDate(Date endDate) {
        EndDate = endDate;
    }

    public Offer(String imageCatalog, String urlCatalog, Date startDate, Date endDate) {
        ImageCatalog = imageCatalog;
        UrlCatalog = urlCatalog;
        StartDate = startDate;
        EndDate = endDate;
    }

    /**
     * Empty constructor lets Jackson instantiate the offer before calling the setters.
     */
    public Offer() {
    }
}
