/*
 * Mutable name and value pair with public fields and no checks.
 */
package jalverex.casinoselfscanningframework;

/**
 * One display property of a discount (a row of t_promo_discount_properties): banner text, colours,
 * image URL...
 */
public class DetailInfo {
	public String name;
	public String value;
}
