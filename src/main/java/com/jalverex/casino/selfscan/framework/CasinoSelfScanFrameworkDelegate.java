package com.jalverex.casino.selfscan.framework;

/**
 * Callbacks the host app implements to learn how a framework session ended; a cart passed in may
 * be null when no transaction or context exists.
 */
public interface CasinoSelfScanFrameworkDelegate {
	
	/**
	 * Methode permettant d'avertir que la session s'est terminée normalement
	 * 
	 * @param cart 
	 * 			le CartLite contenant les informations du panier en cours
	 */
	public void sessionFinishedWithCart(final CartLite cart);
	
	/**
	 * Methode permettant d'avertir que la session a été arretée par l'utilisateur
	 * 
	 * @param cart 
	 * 			le CartLite contenant les informations du panier en cours
	 */
	public void sessionClosedByUserWithCart(final CartLite cart);
	
	/**
	 * Methode permettant d'avertir qu'il n'y a pas de session active
	 */
	public void noActiveSession();
}
