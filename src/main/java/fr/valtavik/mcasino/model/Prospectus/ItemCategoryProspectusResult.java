/*
 * Plain holder for an item's image URL, name and price, all kept as strings. It has no Jackson
 * annotations, and the constructor and setters store whatever they receive, null included, with no
 * parsing or checks.
 */
package fr.valtavik.mcasino.model.Prospectus;

public class ItemCategoryProspectusResult {



  String urlImageItem;
  String itemName;
  String priceItem;



  public ItemCategoryProspectusResult(){

  }
  public ItemCategoryProspectusResult(String urlImageItem, String itemName, String priceItem      ) {
    super();
    this.urlImageItem = urlImageItem;
    this.itemName = itemName;
    this.priceItem = priceItem;
  }

  public String getUrlImageItem() {
    return urlImageItem;
  }

  public void setUrlImageItem(String urlImageItem) {
    this.urlImageItem = urlImageItem;
  }

  public String getItemName() {
    return itemName;
  }

  public void setItemName(String itemName) {
    this.itemName = itemName;
  }

  public String getPriceItem() {
    return priceItem;
  }

  public void setPriceItem(String priceItem) {
    this.priceItem = priceItem;
  }
}
