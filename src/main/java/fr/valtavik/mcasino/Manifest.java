/*
 * Exposes the app's custom permission name as a constant for code references.
 */
package fr.valtavik.mcasino;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="fr.valtavik.mcasino.permission.C2D_MESSAGE";
    }
}
