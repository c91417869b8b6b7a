/*
 * Callback for a click that skips the current screen.
 */
package fr.valtavik.mcasino.listener;

public interface OnSkipScreenListener {

    public void onSkipScreenClickListener();

}
