/*
 * Declares four deployment environment constants, with no other behavior.
 */
package fr.valtavik.mcasino.model;

public enum ENV_DEPLOY {
    PPROD,
    PROD,
    INTE,
    QUAL
}
