/*
 * Performs one blocking HTTP exchange per call and turns every outcome into either a JSONObject or
 * a CasinoWsError, so callers test the returned type instead of catching exceptions. HttpGetJson
 * opens the connection and adds Basic credentials from getAuthorizationHeader when asked. It
 * writes the JSON body for a POST, then checks the error header, the HTTP status and the body, in
 * that order; read collects the body. The connection is always released in the finally block.
 */
package fr.valtavik.mcasino.net;

import android.content.Context;
import android.util.Base64;

import fr.valtavik.mcasino.utils.PreferenceHelper;
import fr.valtavik.mcasino.utils.ToolBox;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Synchronous JSON calls to the web services (run it off the UI thread).
 */
public class RestClient {

	/** Response header carrying the application error code. */
	public static final String ERROR_HEADER = "X-MC2Error";

	/**
	 * In milliseconds: 10 s to connect and 90 s between reads, so slow answers can still arrive.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 90000;

	/**
	 * GETs the URL, or POSTs its JSON body.
	 *
	 * @param forceAuth    send the stored account credentials
	 * @param forceNoCache bypass the HTTP response cache
	 * @return the answer as a JSONObject, or a CasinoWsError: the code of the X-MC2Error header, 3
	 *         for an HTTP 401 without it, -666 for another HTTP error or an answer that is not a JSON
	 *         object, 99 when the server cannot be reached; the HTTP status is kept in it
	 */
	public static Object HttpGetJson(RestClientUri uri, Context appCtx, boolean forceAuth, boolean forceNoCache) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.getUrl()).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// With forceNoCache, the installed response cache is neither read nor filled for this
			// request.
			connection.setUseCaches(!forceNoCache);
			connection.setRequestProperty("Accept", "application/json");
			if (forceAuth) {
				String authorization = getAuthorizationHeader();
				// Without a stored account, the request goes out without the header.
				if (authorization != null) {
					connection.setRequestProperty("Authorization", authorization);
				}
			}
			if (uri.getBody() != null) {
				// Encoded once so that the declared length counts bytes, not characters: "é" is
				// one char but two UTF-8 bytes.
				byte[] body = uri.getBody().toString().getBytes("UTF-8");
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				// A fixed length sends the body as it is written, with a Content-Length header,
				// instead of buffering it.
				connection.setFixedLengthStreamingMode(body.length);
				OutputStream out = connection.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}

			// Asking for the status sends the request, so the body must be written before this
			// call.
			int httpCode = connection.getResponseCode();
			String errorCode = connection.getHeaderField(ERROR_HEADER);
			// The application error header wins over the HTTP status: a 200 carrying " 7" becomes
			// error 7 after trimming.
			if (errorCode != null) {
				try {
					return new CasinoWsError(Integer.parseInt(errorCode.trim()), "", httpCode);
				} catch (NumberFormatException e) {
					return new CasinoWsError(CasinoWsError.ERR_UKN, "Bad " + ERROR_HEADER + " header: " + errorCode, httpCode);
				}
			}
			if (httpCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return new CasinoWsError(CasinoWsError.ERR_CASINO_LOGIN_NO_ACCOUNT, connection.getResponseMessage(), httpCode);
			}
			// Any remaining status of 400 or more, such as 404 or 500, is reported without reading
			// its body.
			if (httpCode >= 400) {
				return new CasinoWsError(CasinoWsError.ERR_UKN, connection.getResponseMessage(), httpCode);
			}
			try {
				// A JSON array or plain text fails here and becomes an error that keeps the
				// status.
				return new JSONObject(read(connection.getInputStream()));
			} catch (JSONException e) {
				return new CasinoWsError(CasinoWsError.ERR_UKN, "The answer is not a JSON object", httpCode);
			}
		} catch (IOException e) {
			// Covers timeouts, unreachable hosts and stream failures; there is no HTTP status to
			// keep in these cases.
			return new CasinoWsError(CasinoWsError.ERR_CON, e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The web services take HTTP Basic credentials: the stored account e-mail and password.
	 *
	 * @return the Authorization header value, or null when no account is stored
	 */
	public static String getAuthorizationHeader() {
		String email = PreferenceHelper.getUserEmail();
		// The stored password is decrypted just before use.
		String password = ToolBox.decryptAES(PreferenceHelper.getUserPassword());
		if (email == null || password == null) {
			return null;
		}
		try {
			// NO_WRAP keeps the Base64 on one line, since a line break would end the header value.
			// Every Java runtime supports UTF-8, so the catch is not expected to trigger.
			return "Basic " + Base64.encodeToString((email + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// Bytes are gathered first and decoded at the end, so a multi-byte character split
			// across two 8 KiB reads is not corrupted.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
