/*
 * Sends three shopping-trip SOAP calls (customer identity, trip start and trip end) and reports
 * each outcome to an Android Handler. Each public method loads an XML template from the assets,
 * fills in escaped values and posts it to the URL read from the kns_url_shopping_trip resource. It
 * then checks the HTTP status, parses the reply with DOM and sends a message whose what field
 * gives the result: 1 for success, 0 for a refusal, 2 for any exception, and 5 for a non-2xx
 * status in getCustomerIdentity only. All three calls block on the network and overwrite the
 * shared static endpointUrl.
 */
package jalverex.casinoselfscanningframework;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jalverex.casino.selfscan.framework.ResourcesFinder;
import com.jalverex.casino.selfscan.models.Session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Static class sending the shopping trip XML SOAP messages.
 * 
 * The messages are built from templates located in the assets folder.
 * 
 *
 */

public final class ShoppingTripWebService {

	/**
	 * Endpoint url of the shopping trip webservice.
	 */
	private static String endpointUrl = "http://selfscan-middleware.example/shoppingmiddle/services/shoppingtrip";

	/**
	 * Get the customer XML SOAP request template path.
	 */
	private static String customerIdentityTemplate = "soap_get_customer_identity.xml";

	/**
	 * Start Trip template XML SOAP request template path.
	 */
	private static String startTripTemplate = "soap_start_trip.xml";

	/**
	 * End Trip template XML SOAP request template path.
	 */
	private static String endTripTemplate = "soap_end_trip.xml";

	/**
	 * Escapes a value for the XML template and for its use as a replacement string.
	 */
	private static String toTemplateValue(String value) {
		// A null value is passed through unchanged instead of being escaped.
		if (value == null) {
			return null;
		}
		// Two escapes are applied in order. htmlEncode turns ampersands, angle brackets and quotes
		// into entities, so "A&B" becomes "A&amp;B" and a value cannot alter the XML structure.
		// quoteReplacement then protects $ and backslash, so replaceAll inserts them literally
		// instead of reading "$1" as a group reference.
		return Matcher.quoteReplacement(TextUtils.htmlEncode(value));
	}

	/**
	 * Creates a DocumentBuilderFactory refusing external entities where the parser supports it.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		// A new factory is created for each parse, so the feature settings below apply only to
		// this call's parser.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// Each feature is set in its own try, so a parser that rejects one still gets the
			// other; a rejected feature is ignored and parsing goes ahead.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		try {
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		return dbf;
	}

	/**
	 * This method reads the "GetCustomerIdentity" SOAP message template and replaces the values of customer number.
	 * 
	 * @param applicationContext
	 *            : The context of the current application.
	 * @param userPhoneNumber
	 *            : Customer number entered by the customer.
	 * @return : The SOAP message.
	 * @throws IOException
	 */
	private static String loadCustomerIdentityRequest(Context applicationContext, String userPhoneNumber) throws IOException {
		// The template is read from the app's assets by file name; the placeholders it contains
		// are replaced below.
		InputStream is = applicationContext.getAssets().open(customerIdentityTemplate);

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder rq = new StringBuilder();
		String line;

		// readLine strips line terminators, so the template's lines are joined into one string
		// with no newlines between them.
		while ((line = reader.readLine()) != null) {
			rq.append(line);
		}

		String debugRequest = rq.toString();

		// replaceAll treats the placeholder as a regular expression and replaces every occurrence;
		// the name has no special characters, so it matches literally.
		debugRequest = debugRequest.replaceAll("kreq_customerNumber", toTemplateValue(userPhoneNumber));
		// The full request, including the customer number, goes to the debug log.
		Log.d("GetCustomerIdentity", "request : " + debugRequest);

		return debugRequest;

	}

	/**
	 * This method reads the "loadStartTripRequest" SOAP message template and replaces the values of customer ID, store ID.
	 * 
	 * @param userID
	 *            : Customer number used to load the template.
	 * @param storeID
	 *            : identify the store the user is in.
	 * @param applicationContext
	 *            : The context of the current application.
	 * @return : The SOAP message.
	 * @throws IOException
	 */
	private static String loadStartTripRequest(String userID, String storeID, Context applicationContext) throws IOException {
		InputStream is = applicationContext.getAssets().open(startTripTemplate);

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder rq = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
			rq.append(line);
		}

		String debugRequest = rq.toString();

		// Values are trimmed before escaping, so " 123 " is sent as "123"; a null userID or
		// storeID throws here, and startTrip turns that into a what = 2 message.
		debugRequest = debugRequest.replaceAll("kreq_customerNumber", toTemplateValue(userID.trim()));
		debugRequest = debugRequest.replaceAll("kreq_outletNumber", toTemplateValue(storeID.trim()));

		Log.d("startTrip", "request : " + debugRequest);

		return debugRequest;

	}

	/**
	 * This method reads the XML SOAP template "GetCustomerIdentity" and sends it to the webservice, to get the customer identity. Response is
	 * parsed by a DOM Parser, the result is sent to the handler.
	 * 
	 * @param phoneNumber
	 *            : Customer number.
	 * @param applicationContext
	 *            : the context of the current application.
	 */

	public static void getCustomerIdentity(String phoneNumber, final Handler handler, final Context applicationContext) {

		// Everything from template loading to parsing sits inside one try, so any exception,
		// including one caused by a missing XML element, ends as a what = 2 message carrying the
		// exception text.
		try { // Prepares an Apache HttpPost object

			DefaultHttpClient httpclient = HttpClientFactory.createClient();
			// The shared static endpointUrl is replaced by the resource value on every call, and
			// the SOAPAction header below is built from it.
			endpointUrl = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext().getPackageName(), "string", "kns_url_shopping_trip"));
			HttpPost httppost = new HttpPost(endpointUrl);

			String message = loadCustomerIdentityRequest(applicationContext, phoneNumber);

			// Sets the POST request as the StringEntity Request
			StringEntity reqEntity = new StringEntity(message, "UTF-8");

			// Sets the request headers
			httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.addHeader("Content-Lenght", String.valueOf(message.length()));
			// SOAPAction is the endpoint URL with "/getCustomerIdentity" appended.
			httppost.addHeader("SOAPAction", endpointUrl + "/getCustomerIdentity");
			httppost.addHeader("Accept", "text/xml");
			httppost.addHeader("User-Agent", "Scan'Express Mobile");
			httppost.setEntity(reqEntity);

			HttpResponse response = null;

			// execute blocks until the server answers; results leave this method only through
			// handler messages.
			response = httpclient.execute(httppost);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// Integer division keeps the hundreds digit: 200 and 204 give 2 and pass, while 404
			// gives 4 and 500 gives 5 and are reported as failures.
			if (statusCode / 100 != 2) {
				if (handler != null) {
					Message m = handler.obtainMessage();
					// A non-2xx status is reported here as 5 with no object; the other two calls
					// use 0 for the same case.
					m.what = 5;
					m.sendToTarget();
				}
			} else {
				// response object
				DocumentBuilderFactory dbf = newDocumentBuilderFactory();
				DocumentBuilder db = dbf.newDocumentBuilder();
				// The reply body is parsed in one pass, then consumeContent releases any entity
				// content left over.
				Document doc = db.parse(response.getEntity().getContent());
				response.getEntity().consumeContent();

				NodeList nodeSuccess = doc.getElementsByTagName("success");
				// Only the first success element is read. If it is missing, the resulting
				// exception leads to what = 2; a value other than "true" or "false" sends no
				// message at all.
				if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("true")) {
					// the customer is found if the response holds a first name
					if (doc.getElementsByTagName("firstName").item(0) != null) {
						// The user fields are written into the Session singleton before the
						// message is sent, so the receiver can read them as soon as it gets 1.
						Session.getInstance().getUser().firstName = doc.getElementsByTagName("firstName").item(0).getFirstChild().getNodeValue();
						Session.getInstance().getUser().lastName = doc.getElementsByTagName("lastName").item(0).getFirstChild().getNodeValue();
						// smileNumber must be an integer; any other text throws and is reported as
						// 2.
						Session.getInstance().getUser().smileNumber = Integer.parseInt(doc.getElementsByTagName("smileNumber").item(0)
								.getFirstChild().getNodeValue());
						Session.getInstance().getUser().validityDate = doc.getElementsByTagName("validityDate").item(0).getFirstChild()
								.getNodeValue();

						Message m = handler.obtainMessage();
						m.what = 1;
						m.sendToTarget();
					} else {
						Message m = handler.obtainMessage();
						m.what = 0;
						m.sendToTarget();
					}

				} else if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("false")) {
					Message m = handler.obtainMessage();
					m.what = 0;
					m.sendToTarget();
				}
			}
		} catch (Exception ex) {
			// This one catch covers network, I/O, parser and DOM navigation failures alike.
			Log.e("UsersWebServices", "Exception levée : " + ex.toString());
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				// obj carries "EXCEPTION_SERVICE " followed by the exception text, for the
				// receiver to show or log.
				msg.obj = "EXCEPTION_SERVICE " + ex.toString();
				ex.printStackTrace();
				Log.e("UsersWebServices", "Exception levée : " + ex.toString());
				msg.sendToTarget();
			} else {
				// Without a handler the failure is only logged and no message is sent.
				Log.e("UsersWebServices", "Connection error", ex);
			}
		}
	}



	/**
	 * This method reads the XML template call "startTrip" and sends it to the webservice. Server's response is read by a DOM Parser, the result
	 * is sent to the handler.
	 * 
	 * @param userPhoneNumber
	 * @param storeID
	 * @param myHandler
	 *            Handler used to send the server's response asynchronously to the GUI Thread.
	 */
	public static void startTrip(String userPhoneNumber, String storeID, final Handler myHandler, Context applicationContext) {

		try {
			// Follows the same request flow as getCustomerIdentity with the startTrip template and
			// SOAPAction, but here both a non-2xx status and a refusal send 0.
			DefaultHttpClient httpclient = HttpClientFactory.createClient();

			// Prepares an Apache HttpPost object

			endpointUrl = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext().getPackageName(), "string", "kns_url_shopping_trip"));
			HttpPost httppost = new HttpPost(endpointUrl);

			String message = loadStartTripRequest(userPhoneNumber, storeID, applicationContext);
			// Sets the POST request as the StringEntity Request

			StringEntity reqEntity = new StringEntity(message, "UTF-8");
			reqEntity.setContentType("text/xml");
			httppost.setEntity(reqEntity);

			// Sets the request headers

			httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.addHeader("Content-Lenght", String.valueOf(message.length()));
			// The SOAPAction suffix selects the startTrip operation on the same endpoint.
			httppost.addHeader("SOAPAction", endpointUrl + "/startTrip");
			httppost.addHeader("Accept", " text/xml");
			httppost.addHeader("User-Agent", "Scan'Express Mobile");

			HttpResponse response = null;

			response = httpclient.execute(httppost);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			// A non-2xx status sends what = 0 with no obj, while a refusal below sends 0 with an
			// error text in obj; the receiver can tell the two apart only by obj.
			if (statusCode / 100 != 2) {
				if (myHandler != null) {
					Message m = myHandler.obtainMessage();
					m.what = 0;
					m.sendToTarget();
				}
			} else {

				DocumentBuilderFactory dbf = newDocumentBuilderFactory();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(response.getEntity().getContent());
				response.getEntity().consumeContent();

				NodeList nodeSuccess = doc.getElementsByTagName("success");
				if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("true")) {

					NodeList customerIdentityNodeList = doc.getElementsByTagName("customer");
					// On success the customer, outlet and transactionId node lists are passed to
					// the Session singleton, in that order, before the handler receives 1.
					Session.getInstance().setUser(customerIdentityNodeList);

					NodeList outetIdentityNodeList = doc.getElementsByTagName("outlet");
					Session.getInstance().setStore(outetIdentityNodeList);

					NodeList transactionIdNodeList = doc.getElementsByTagName("transactionId");
					Session.getInstance().setTransactionId(transactionIdNodeList);

					Message m = myHandler.obtainMessage();
					m.what = 1;
					m.sendToTarget();
				} else if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("false")) {

					// The error code is the text of the first child of the first child node of the
					// first error element; if any level is missing this throws and becomes what =
					// 2.
					String errorCode = doc.getElementsByTagName("error").item(0).getChildNodes().item(0).getFirstChild().getNodeValue();

					Message m = myHandler.obtainMessage();
					m.what = 0;

					// error messages are kept in the string resources
					String errorMessage = "Error";
					// The code must parse as an integer, or it throws and is reported as 2. Each
					// listed code maps to a string resource named after it: 7 becomes kns_e007 and
					// 3041 becomes kns_e3041.
					switch (Integer.parseInt(errorCode)) {
					case 100:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e100"));
						break;
					case 7:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e007"));
						break;
					case 1000:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e1000"));
						break;
					case 2010:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e2010"));
						break;
					case 2020:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e2020"));
						break;
					case 3010:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3010"));
						break;
					case 3011:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3011"));
						break;
					case 3012:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3012"));
						break;
					case 3020:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3020"));
						break;
					case 3030:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3030"));
						break;
					case 3040:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3040"));
						break;
					case 3041:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3041"));
						break;
					case 3042:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3042"));
						break;
					case 3050:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3050"));
						break;
					case 3051:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3051"));
						break;
					case 3052:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3052"));
						break;
					case 3060:
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e3060"));
						break;
					default:
						// errorMessage still holds "Error" at this point, so the condition is true
						// and an unlisted code is sent as the text "Error".
						if (!errorMessage.equals("null") && !errorMessage.equals(""))
							break;
						errorMessage = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext()
								.getPackageName(), "string", "kns_e100"));
						break;
					}

					// The handler receives what = 0 with the chosen text in obj.
					m.obj = errorMessage;
					m.sendToTarget();
				}
			}
		} catch (Exception ex) {
			// Exceptions are handled the same way as in getCustomerIdentity: what = 2 with the
			// exception text, or only a log line when there is no handler.
			Log.e("UsersWebServices", "Exception levée : " + ex.toString());
			if (myHandler != null) {
				Message msg = myHandler.obtainMessage();
				msg.what = 2;
				msg.obj = "EXCEPTION_SERVICE " + ex.toString();
				ex.printStackTrace();
				Log.e("UsersWebServices", "Exception levée : " + ex.toString());
				msg.sendToTarget();
			} else {
				Log.e("UsersWebServices", "Connection error", ex);
			}
		}
	}

	/**
	 * This method reads the XML template call "endTrip" and sends it to the webservice. Response is read by a DOM Parser, the result is sent to
	 * the handler.
	 * 
	 * @param checkoutNumber
	 *            : The checkout barcode
	 * @param transactionId
	 *            : The transaction id of the current trip
	 * @param myHandler
	 *            : The handler attached to the calling Activity
	 * @param applicationContext
	 *            : the context of the current application.
	 */

	public static void endTrip(String checkoutNumber, String transactionId, final Handler myHandler, final Context applicationContext) {

		try {
			// Follows the same flow again with the endTrip template and SOAPAction. A non-2xx
			// status or a "false" reply sends 0, "true" sends 1, and no reply data is kept.
			DefaultHttpClient httpclient = HttpClientFactory.createClient();

			// Prepares an Apache HttpPost object

			endpointUrl = applicationContext.getString(ResourcesFinder.getResourceId(applicationContext.getApplicationContext().getPackageName(), "string", "kns_url_shopping_trip"));
			HttpPost httppost = new HttpPost(endpointUrl);
			// loadEndTripRequest inserts the checkout barcode and the transaction id into the
			// template.
			String message = loadEndTripRequest(checkoutNumber, transactionId, applicationContext);
			// Sets the POST request as the StringEntity Request

			StringEntity reqEntity = new StringEntity(message, "UTF-8");
			reqEntity.setContentType("text/xml");
			httppost.setEntity(reqEntity);

			// Sets the request headers

			httppost.addHeader("Content-Type", "text/xml; charset=utf-8");
			httppost.addHeader("Content-Lenght", String.valueOf(message.length()));
			httppost.addHeader("SOAPAction", endpointUrl + "/endTrip");
			httppost.addHeader("Accept", " text/xml");
			httppost.addHeader("User-Agent", "Scan'Express Mobile");

			HttpResponse response = null;

			response = httpclient.execute(httppost);

			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode / 100 != 2) {
				if (myHandler != null) {
					Message m = myHandler.obtainMessage();
					m.what = 0;
					m.sendToTarget();
				}
			} else {

				DocumentBuilderFactory dbf = newDocumentBuilderFactory();
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(response.getEntity().getContent());
				response.getEntity().consumeContent();
				NodeList nodeSuccess = doc.getElementsByTagName("success");
				// As in the other calls, a success value other than "true" or "false" sends
				// nothing.
				if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("true")) {

					Message m = myHandler.obtainMessage();
					m.what = 1;
					m.sendToTarget();

				} else if (nodeSuccess.item(0).getFirstChild().getNodeValue().equals("false")) {
					Message m = myHandler.obtainMessage();
					m.what = 0;
					m.sendToTarget();
				}

			}
		} catch (Exception ex) {
			// Sends what = 2 with the exception text in obj; with a null handler the failure is
			// only logged.
			Log.e("UsersWebServices", "Exception levée : " + ex.toString());
			if (myHandler != null) {
				Message msg = myHandler.obtainMessage();
				msg.what = 2;
				msg.obj = "EXCEPTION_SERVICE " + ex.toString();
				ex.printStackTrace();
				Log.e("UsersWebServices", "Exception levée : " + ex.toString());
				msg.sendToTarget();
			} else {
				Log.e("UsersWebServices", "Connection error", ex);
			}
		}
	}

	/**
	 * This method reads the "loadEndTripRequest" SOAP message template and replaces the values of checkoutNumber, transaction Id.
	 * 
	 * @return String SOAP message.
	 * @throws IOException
	 */
	private static String loadEndTripRequest(String checkoutNumber, String transactionId, Context applicationContext) throws IOException {
		// Reads the template the same way as the other loaders, joining its lines without
		// newlines.
		InputStream is = applicationContext.getAssets().open(endTripTemplate);

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder rq = new StringBuilder();
		String line;

		while ((line = reader.readLine()) != null) {
			rq.append(line);
		}

		String debugRequest = rq.toString();

		// Both values are escaped but, unlike in loadStartTripRequest, not trimmed.
		debugRequest = debugRequest.replaceAll("kreq_checkoutBarcode", toTemplateValue(checkoutNumber));
		debugRequest = debugRequest.replaceAll("kreq_transactionId", toTemplateValue(transactionId));
		Log.d("endTrip", "request : " + debugRequest);

		return debugRequest;

	}
}
