/*
 * Callbacks for the three choices of an account prompt: skip, positive and negative.
 */
package fr.valtavik.mcasino.listener;

public interface OnAskAccountListener {

    public void onSkipClickListener();

    public void onPositiveClickListener();

    public void onNegativeClickListener();

}
