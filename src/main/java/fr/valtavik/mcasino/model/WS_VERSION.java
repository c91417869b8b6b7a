/*
 * Two constants, MC2SERVICES and MC2SERVICESV2, with no fields or behaviour.
 */
package fr.valtavik.mcasino.model;

/**
 * Enum WS_VERSION.
 */
public enum  WS_VERSION {
    MC2SERVICES,
    MC2SERVICESV2;
}
