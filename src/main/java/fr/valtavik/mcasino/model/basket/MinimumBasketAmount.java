/*
 * Holds the minimum order amount as a double, which stays 0.0 until the setter is called.
 */
package fr.valtavik.mcasino.model.basket;

public class MinimumBasketAmount {

    private double montantMinimumCommande;

    public void setMontantMinimumCommande(double montant) {
        montantMinimumCommande = montant;
    }

    public double getMontantMinimumCommande () {
        return montantMinimumCommande;
    }
}
