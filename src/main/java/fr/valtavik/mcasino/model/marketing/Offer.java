/*
 * Holds an image URL, a target URL and a start and end Date, each read from or written to the
 * capitalised JSON key in its getter annotation. Apart from the constructor and accessors, the
 * class has no behaviour.
 */
package fr.valtavik.mcasino.model.marketing;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class Offer {

    private String ImageCatalog;
    private String UrlCatalog;
    /**
     * Unlike Catalog's string dates, these are java.util.Date values, so the JSON mapper converts
     * them and this class does no parsing.
     */
    private Date StartDate;
    private Date EndDate;
    
    public Offer() {        
    }
    
      public Offer(String ImageCatalog, String UrlCatalog, Date StartDate, Date EndDate) {
            this.ImageCatalog = ImageCatalog;
            this.UrlCatalog = UrlCatalog;
            this.StartDate = StartDate;
            this.EndDate = EndDate;
    } 
    
    @JsonProperty("ImageCatalog")
    public String getImageCatalog() {
        return ImageCatalog;
    }
    
    public void setImageCatalog(String ImageCatalog) {
        this.ImageCatalog = ImageCatalog;
    } 
    
    @JsonProperty("UrlCatalog")
    public String getUrlCatalog() {
        return UrlCatalog;
    }
    
    public void setUrlCatalog(String UrlCatalog) {
        this.UrlCatalog = UrlCatalog;
    } 
    
    @JsonProperty("StartDate")
    public Date getStartDate() {
        return StartDate;
    }
    
    public void setStartDate(Date StartDate) {
        this.StartDate = StartDate;
    }
    
    @JsonProperty("EndDate")
    public Date getEndDate() {
        return EndDate;
    }
    
    public void setEndDate(Date EndDate) {
        this.EndDate = EndDate;
    } 
    
}
