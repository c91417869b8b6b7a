/*
 * Lets a component be told of a back key press and answer with a boolean.
 */
package fr.valtavik.mcasino.listener;

public interface OnBackPressedListener {

    public boolean onBackPressed();

}
