// Stand-in for the Capptain analytics configuration (no library serves it): it only holds the application id.
package com.evriza.capptain;

public class CapptainConfiguration {

	private String appId;

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
