// Stand-in for the Capptain analytics default connection policy used by ServerConfig (no library serves it).
package com.evriza.capptain;

public class DefaultConnectionPolicy implements ConnectionPolicy {
}
