/*
 * Holds one entry of a personal list: a display name, a checked flag and an optional wine. The
 * wine stays null unless the full constructor or setMyWine supplies one, and toString reports only
 * the name and the flag.
 */
package fr.valtavik.mcasino.model.personallist;

public class MyListItem{
    //our Item structure
    private MyWineItem myWine;
    private String itemName;
    private boolean checked;

    public MyListItem() {
    }

    public MyListItem(String itemName) {
        this.itemName = itemName;
        this.checked = false;
    }

    public MyListItem(String itemName, boolean checked) {
        this.checked = checked;
        this.itemName = itemName;
        setMyWine(null);
    }

    /**
     * The item name is taken from title, so it matches the title of the wine built here.
     */
    public MyListItem(boolean checked, String itemName, String id, String title, String prix, String promo, String qt, String region, String millesime) {
        this.checked = checked;
        this.itemName = title;
        setMyWine(new MyWineItem(id, title, prix, promo, qt, region, millesime));
    }

    @Override
    public String toString() {
        return "List Item Name: " + itemName + ", is checked: " + checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public MyWineItem getMyWine() {
        return myWine;
    }

    public void setMyWine(MyWineItem myWine) {
        this.myWine = myWine;
    }
}
