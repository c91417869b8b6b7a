package jalverex.casinoselfscanningframework;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * A class used to create the HttpClient instances used for the http requests,
 * configured with the connection and socket timeouts
 */
public final class HttpClientFactory {


	//Time out set on HttpClient Connexion
	private static int connectTimeout = 10000;
	
	//Socket time out in ms
	private static int socketTimeout = 10000;

	/** 
	 * Create an HttpClient and return it
	 */
	public static DefaultHttpClient createClient() {
		// Both timeouts are in milliseconds, so every client gives up after 10 seconds on
		// connecting and 10 seconds between packets.
		final BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, HttpClientFactory.connectTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, HttpClientFactory.socketTimeout);
		// A new client is built on each call, so changing the static timeouts only affects clients
		// created afterwards.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		return(httpClient); 

	}


}
