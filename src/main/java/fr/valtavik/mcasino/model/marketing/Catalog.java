/*
 * Holds one catalog entry read from JSON and turns its two validity dates into a display string.
 * Jackson fills the fields through the annotated getters and their setters, or callers use the
 * ten-argument constructor. getStartEndDateString reads only the validity start and end strings.
 * It parses them from a compact timestamp form, reformats each as day/month/year, and inserts both
 * into an Android string resource.
 */
package fr.valtavik.mcasino.model.marketing;

import android.content.res.Resources;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Extra keys in the catalog JSON are skipped rather than failing the read, so new server fields do
 * not break parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalog  {

      private String Name;
      private int Catalogid;
      private String Zero_couv;
      private String CatalogLink;
      private int Typeid;
      /**
       * Start_date and End_date are only stored and returned; getStartEndDateString reads the two
       * validity dates below instead.
       */
      private String Start_date;
      private String End_date;
      private String Validity_start_date;
      private String Validity_end_date;
      private String Last_modified;
      /**
       * Brand and node_alone are not set by the ten-argument constructor, so after it they stay 0
       * and null until their setters run.
       */
      private int Brand;
      private String node_alone;
    
      public Catalog() {        
    }
    
      public Catalog(String Name, int Catalogid, String Zero_couv, String CatalogLink, int Typeid, String Start_date, String End_date, String Validity_start_date, String Validity_end_date, String Last_modified) {
            this.Name = Name;
            this.Catalogid = Catalogid;
            this.Zero_couv = Zero_couv;
            this.CatalogLink = CatalogLink;
            this.Typeid = Typeid;
            this.Start_date = Start_date;
            this.End_date = End_date;
            this.Validity_start_date = Validity_start_date;
            this.Validity_end_date = Validity_end_date;
            this.Last_modified = Last_modified;            
    } 
    
    /**
     * The JSON keys are the lowercase names in these getter annotations; Jackson ties each setter
     * to the getter of the same property, so reading and writing use the same key.
     */
    @JsonProperty("name")
    public String getName() {
        return Name;
    }   
    public void setName(String Name) {
        this.Name = Name;
    }     
   
    @JsonProperty("catalogid")
    public int getCatalogid() {
        return Catalogid;
    } 
    public void setCatalogid(int Catalogid) {
        this.Catalogid = Catalogid;
    }     
       
    @JsonProperty("zero_couv")
    public String getZero_couv() {
        return Zero_couv;
    }    
    public void setZero_couv(String Zero_couv) {
        this.Zero_couv = Zero_couv;
    }
    
    @JsonProperty("cataloglink")
    public String getCatalogLink() {
        return CatalogLink;
    }    
    public void setCatalogLink(String CatalogLink) {
        this.CatalogLink = CatalogLink;
    }
    
    @JsonProperty("typeid")
    public int getTypeid() {
        return Typeid;
    }    
    public void setTypeid(int Typeid) {
        this.Typeid = Typeid;
    }    
    
    @JsonProperty("start_date")
    public String getStart_date() {
        return Start_date;
    }    
    public void setStart_date(String Start_date) {
        this.Start_date = Start_date;
    }

    @JsonProperty("end_date")
    public String getEnd_date() {
        return End_date;
    }   
    public void setEnd_date(String End_date) {
        this.End_date = End_date;
    }    
    
    @JsonProperty("validity_start_date")
    public String getValidity_start_date() {
        return Validity_start_date;
    }    
    public void setValidity_start_date(String Validity_start_date) {
        this.Validity_start_date = Validity_start_date;
    }

    @JsonProperty("validity_end_date")
    public String getValidity_end_date() {
        return Validity_end_date;
    }   
    public void setValidity_end_date(String Validity_end_date) {
        this.Validity_end_date = Validity_end_date;
    }

    @JsonProperty("last_modified")
    public String getLast_modified() {
        return Last_modified;
    }    
    public void setLast_modified(String Last_modified) {
        this.Last_modified = Last_modified;
    }
    
    @JsonProperty("brand")
    public int getBrand() {
        return Brand;
    }    
    public void setBrand(int Brand) {
        this.Brand = Brand;
    }
    
    @JsonProperty("node_alone")
    public String getNode_alone() {
        return node_alone;
    }

    public void setNode_alone(String node_alone) {
        this.node_alone = node_alone;
    }
    
    /**
     * Passes the two reformatted validity dates to the resource resStringId as its first and
     * second format arguments, so that resource text must take two arguments in that order.
     */
    public String getStartEndDateString(Resources res, int resStringId) {

        // Each part stays empty when its date is null or unparseable, so one bad date still yields
        // a string with the other date filled in.
        String startDate= "";
        String endDate= "";

        // Expects a four-digit year, month and day, a literal T, hours, minutes and seconds, then
        // a numeric offset such as +0100. Locale.US keeps parsing independent of the device
        // locale, and creating the formats inside the method means no instance is shared between
        // calls.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmssZ", Locale.US);

        // Formats in the device's default time zone, so an instant late in the day at offset +0000
        // shows the next day on a device at +0100.
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Date date;
        try {
            // A null date string is not a ParseException, so it is caught alongside it.
            date = inputFormat.parse(getValidity_start_date());
            startDate = outputFormat.format(date);
        } catch (ParseException | NullPointerException e) {
            Log.e("Catalog","error parding start date:" + e.getLocalizedMessage());
        }

        // The end date has its own try, so a failure here keeps the start date that was already
        // formatted.
        try {
            date = inputFormat.parse(getValidity_end_date());
            endDate = outputFormat.format(date);
        } catch (ParseException | NullPointerException e) {
            Log.e("Catalog","error parding end date:" + e.getLocalizedMessage());
        }

        return res.getString(resStringId,startDate,endDate);

    }
    
}
