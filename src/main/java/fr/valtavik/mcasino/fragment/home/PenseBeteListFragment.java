/*
 * Declares an empty class with no fields, methods or supertype.
 */
package fr.valtavik.mcasino.fragment.home;

public class PenseBeteListFragment {}
