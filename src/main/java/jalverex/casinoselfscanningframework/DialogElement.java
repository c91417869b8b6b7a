/*
 * Identifiers for the dialog's parts; ordinals follow the declaration order, from Price up to
 * Quantity.
 */
package jalverex.casinoselfscanningframework;

/** Enumeration of ids that designate the UI elements in the alert dialog. */
public enum DialogElement {
  
  Price,
  
  Title,
  
  Text,
  
  ButtonLeft,

  ButtonRight,
  
  Quantity;
}
