// Stand-in for the Capptain analytics connection policy type used by ServerConfig (no library serves it).
package com.evriza.capptain;

public interface ConnectionPolicy {
}
