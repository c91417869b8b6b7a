package jalverex.casinoselfscanningframework;

/**
 * Notified when the selected item's quantity changes.
 */
public interface QuantityListener {
	/**
	 * Si la quantité de l'item qui est sélectionnée dans l'adapter
	 * change, appelle cette méthode en notifiant la nouvelle
	 * quantité de l'item sélectionné.
	 *
	 * @param quantity la nouvelle quantité de l'item sélectionné.
	 */
	void onQuantityChanged(int quantity);
}
