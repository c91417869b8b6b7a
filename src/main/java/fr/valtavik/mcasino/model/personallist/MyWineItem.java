/*
 * Holds the details of one wine on a personal list as plain text values. The constructor sets them
 * all together and the setters change them one by one. No value is parsed or checked, so price,
 * quantity and vintage keep whatever string they were given, null included.
 */
package fr.valtavik.mcasino.model.personallist;

/**
 * Wine item of a personal list
 */
public class MyWineItem {
    private String id;
    private String title;
    private String prix;
    private String promo;
    private String qt;
    private String region;
    private String millesime;


    /**
     * Arguments are stored in the order given; since all seven are strings, two swapped arguments
     * still compile.
     */
    public MyWineItem(String id, String title, String prix, String promo, String qt, String region, String millesime) {
        this.id = id;
        this.title = title;
        this.prix = prix;
        this.promo = promo;
        this.qt = qt;
        this.region = region;
        this.millesime = millesime;
    }

    @Override
    public String toString() {
        // Only title, id and promo appear; price, quantity, region and vintage are left out.
        return "Wine Item Name: " + title + ", id: " + id +  ", promo: " + promo;

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrix() {
        return prix;
    }

    public void setPrix(String prix) {
        this.prix = prix;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getQt() {
        return qt;
    }

    public void setQt(String qt) {
        this.qt = qt;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMillesime() {
        return millesime;
    }

    public void setMillesime(String millesime) {
        this.millesime = millesime;
    }
}
