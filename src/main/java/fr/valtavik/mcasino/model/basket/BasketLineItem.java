package fr.valtavik.mcasino.model.basket;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One basket product line. Field names are capitalised, so serialization depends on the annotated
 * getters.
 */
public class BasketLineItem{

	private String ProductId;
	private String Product_Image_FileName;
	private String CASLibelleMarketing;
	private String CASMarque;
	private String CASCodeEAN;
	private int QuantityInStock;
	private double ListPrice;
	/**
	 * A double, not an int, so fractional quantities are held as they are.
	 */
	private double Quantity;
	private double Total;
	private String ModeDeRetrait;
	private String IsPromo;
	private String TextePromo;
	/**
	 * Defaults to Long.MAX_VALUE, not 0, so a line whose save time was never set compares as the
	 * latest rather than the earliest.
	 */
	private long DateSave = Long.MAX_VALUE;
	private String Unite;
	private double InitialQuantity;
	
	public BasketLineItem() {
		
	}
	
	/**
	 * This constructor leaves IsPromo, TextePromo, Unite and InitialQuantity unset, and DateSave
	 * at Long.MAX_VALUE.
	 */
	public BasketLineItem(String productId, String productImageFileName,
			String cASLibelleMarketing, String cASMarque, String cASCodeEAN,
			int quantityInStock, double listPrice, double quantity,
			double total, String modeDeRetrait) {
		this.ProductId = productId;
		this.Product_Image_FileName = productImageFileName;
		this.CASLibelleMarketing = cASLibelleMarketing;
		this.CASMarque = cASMarque;
		this.CASCodeEAN = cASCodeEAN;
		this.QuantityInStock = quantityInStock;
		this.ListPrice = listPrice;
		this.Quantity = quantity;
		this.Total = total;
		this.ModeDeRetrait = modeDeRetrait;
	}

	/**
	 * @return the productId
	 */
	@JsonProperty(value="ProductId")
	public String getProductId() {
		return ProductId;
	}

	/**
	 * @param productId the productId to set
	 */
	public void setProductId(String productId) {
		this.ProductId = productId;
	}

	/**
	 * @return the product_Image_FileName
	 */
	@JsonProperty(value="Product_Image_FileName")
	public String getProduct_Image_FileName() {
		return Product_Image_FileName;
	}

	/**
	 * @param product_Image_FileName the product_Image_FileName to set
	 */
	public void setProduct_Image_FileName(String product_Image_FileName) {
		this.Product_Image_FileName = product_Image_FileName;
	}

	/**
	 * @return the cASLibelleMarketing
	 */
	@JsonProperty(value="CASLibelleMarketing")
	public String getCASLibelleMarketing() {
		return CASLibelleMarketing;
	}

	/**
	 * @param cASLibelleMarketing the cASLibelleMarketing to set
	 */
	public void setCASLibelleMarketing(String cASLibelleMarketing) {
		this.CASLibelleMarketing = cASLibelleMarketing;
	}

	/**
	 * @return the cASMarque
	 */
	@JsonProperty(value="CASMarque")
	public String getCASMarque() {
		return CASMarque;
	}

	/**
	 * @param cASMarque the cASMarque to set
	 */
	public void setCASMarque(String cASMarque) {
		this.CASMarque = cASMarque;
	}

	/**
	 * @return the cASCodeEAN
	 */
	@JsonProperty(value="CASCodeEAN")
	public String getCASCodeEAN() {
		return CASCodeEAN;
	}

	/**
	 * @param cASCodeEAN the cASCodeEAN to set
	 */
	public void setCASCodeEAN(String cASCodeEAN) {
		this.CASCodeEAN = cASCodeEAN;
	}

	/**
	 * @return the quantityInStock
	 */
	@JsonProperty(value="QuantityInStock")
	public int getQuantityInStock() {
		return QuantityInStock;
	}

	/**
	 * @param quantityInStock the quantityInStock to set
	 */
	public void setQuantityInStock(int quantityInStock) {
		this.QuantityInStock = quantityInStock;
	}

	/**
	 * @return the listPrice
	 */
	@JsonProperty(value="ListPrice")
	public double getListPrice() {
		return ListPrice;
	}

	/**
	 * @param listPrice the listPrice to set
	 */
	public void setListPrice(double listPrice) {
		this.ListPrice = listPrice;
	}

	/**
	 * @return the quantity
	 */
	@JsonProperty(value="Quantity")
	public double getQuantity() {
		return Quantity;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(double quantity) {
		this.Quantity = quantity;
	}

	/**
	 * @return the total
	 */
	@JsonProperty(value="Total")
	public double getTotal() {
		return Total;
	}

	/**
	 * @param total the total to set
	 */
	public void setTotal(double total) {
		this.Total = total;
	}

	/**
	 * @return the modeDeRetrait
	 */
	@JsonProperty(value="ModeDeRetrait")
	public String getModeDeRetrait() {
		return ModeDeRetrait;
	}

	/**
	 * @param modeDeRetrait the modeDeRetrait to set
	 */
	public void setModeDeRetrait(String modeDeRetrait) {
		this.ModeDeRetrait = modeDeRetrait;
	}

	/**
	 * @return the dateSave
	 */
	public long getDateSave() {
		return DateSave;
	}

	/**
	 * @param dateSave the dateSave to set
	 */
	public void setDateSave(long dateSave) {
		this.DateSave = dateSave;
	}

	public void setInitialQuantity(double initialQuantity) {
		this.InitialQuantity = initialQuantity;
	}

	@JsonProperty(value="InitialQuantity")
	public double getInitialQuantity() {
		return InitialQuantity;
	}

	public void setIsPromo(String isPromo) {
		this.IsPromo = isPromo;
	}

	@JsonProperty(value="IsPromo")
	public String getIsPromo() {
		return IsPromo;
	}
	
	public void setTextePromo(String textePromo) {
		this.TextePromo = textePromo;
	}

	@JsonProperty(value="TextePromo")
	public String getTextePromo() {
		return TextePromo;
	}

	public void setUnite(String unite) {
		this.Unite = unite;
	}

	@JsonProperty(value="Unite")
	public String getUnite() {
		return Unite;
	}
}
