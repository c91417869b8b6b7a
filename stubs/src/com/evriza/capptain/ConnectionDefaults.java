// Stand-in for the Capptain analytics connection defaults used by ServerConfig (no library serves it).
package com.evriza.capptain;

public class ConnectionDefaults {

	public static boolean secureByDefault = true;
}
