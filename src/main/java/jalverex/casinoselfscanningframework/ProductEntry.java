package jalverex.casinoselfscanningframework;

/**
 * A product of an offer group.
 */
public class ProductEntry {
	/** Product barcode (EAN). */
	public String productCode;
}
