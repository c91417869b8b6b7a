/*
 * Paired hooks that open and close Capptain activity reporting; CasinoListFragment calls start on
 * resume and end on pause.
 */
package fr.valtavik.mcasino.fragment.parent;

public interface ICapptainActivity {

    public void startCapptainActivity();
    
    public void endCapptainActivity();
    
}
