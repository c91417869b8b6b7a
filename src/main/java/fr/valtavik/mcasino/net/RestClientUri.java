/*
 * Immutable pair of a URL and an optional JSON body; the one-argument constructor leaves the body
 * null, which makes RestClient send a GET.
 */
package fr.valtavik.mcasino.net;

import org.json.JSONObject;

/**
 * A web-service call for RestClient: a GET of the URL, or a POST of the JSON body when there is
 * one.
 */
public class RestClientUri {

	private final String url;
	private final JSONObject body;

	public RestClientUri(String url) {
		this(null, url);
	}

	public RestClientUri(JSONObject body, String url) {
		this.body = body;
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public JSONObject getBody() {
		return body;
	}
}
