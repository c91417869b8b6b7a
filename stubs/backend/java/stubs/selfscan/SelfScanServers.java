// Stand-in for the self-scan servers: the shopping-trip and product SOAP services, the product-database server (index.php)
// and the image server, all on one loopback port, with their data in stubs/backend/data/selfscan.
package stubs.selfscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SelfScanServers {

	/** The port the app's settings (kns_settings.xml) point at. */
	public static final int PORT = 18081;

	static final Path DATA = Paths.get("stubs", "backend", "data", "selfscan");
	static final Path SETTINGS = Paths.get("src", "main", "res", "values", "kns_settings.xml");

	private static HttpServer server;

	private SelfScanServers() {
	}

	/** Starts the stand-ins on localhost:port with the data and settings of the working tree; a second call returns the running server. */
	public static synchronized HttpServer start(int port) throws IOException {
		if (server != null) {
			return server;
		}
		String base = "http://localhost:" + port;
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ShoppingTripService trips = new ShoppingTripService(DATA);
		s.createContext("/shoppingmiddle/services/shoppingtrip", trips);
		s.createContext("/keyshoppingmiddle/services/product", new ProductService(DATA, trips));
		s.createContext("/android/services/index.php", new ProductDatabaseServer(DATA, setting(SETTINGS, "kns_price_key"), base));
		ImageServer images = new ImageServer(DATA);
		s.createContext("/imageserver/", images);
		s.createContext("/middle/image", images);
		s.start();
		server = s;
		return s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		start(port);
		System.out.println("Self-scan stand-ins on http://localhost:" + port);
	}

	/** Reads a string setting of the app's resources. */
	static String setting(Path file, String name) throws IOException {
		NodeList strings = parse(Files.newInputStream(file)).getElementsByTagName("string");
		for (int i = 0; i < strings.getLength(); i++) {
			Element e = (Element) strings.item(i);
			if (name.equals(e.getAttribute("name"))) {
				return e.getTextContent().trim();
			}
		}
		throw new IOException("No setting " + name + " in " + file);
	}

	/** Rows of a tab-separated file with a header line; lines starting with # are comments, an empty cell is null. */
	static List<Map<String, String>> readTsv(Path file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<>();
		String[] header = null;
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < header.length; i++) {
				row.put(header[i], i < cells.length && !cells[i].isEmpty() ? cells[i] : null);
			}
			rows.add(row);
		}
		return rows;
	}

	static Map<String, Map<String, String>> index(List<Map<String, String>> rows, String key) {
		Map<String, Map<String, String>> map = new HashMap<>();
		for (Map<String, String> row : rows) {
			map.put(row.get(key), row);
		}
		return map;
	}

	static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	static Document parse(InputStream in) throws IOException {
		try (InputStream is = in) {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			return f.newDocumentBuilder().parse(is);
		} catch (javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e) {
			throw new IOException("Unreadable XML: " + e.getMessage(), e);
		}
	}

	/** Text of the first element of that local name (any namespace), or null. */
	static String text(Node root, String localName) {
		NodeList list = root instanceof Document ? ((Document) root).getElementsByTagNameNS("*", localName)
				: ((Element) root).getElementsByTagNameNS("*", localName);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	/** The SOAP operation: the last segment of the SOAPAction header, else the first element in the Body. */
	static String operation(HttpExchange exchange, Document request) {
		String action = exchange.getRequestHeaders().getFirst("SOAPAction");
		if (action != null && !action.replace("\"", "").trim().isEmpty()) {
			action = action.replace("\"", "").trim();
			return action.substring(action.lastIndexOf('/') + 1);
		}
		NodeList bodies = request.getElementsByTagNameNS("*", "Body");
		for (Node n = bodies.getLength() > 0 ? bodies.item(0).getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return n.getLocalName();
			}
		}
		return "";
	}

	/** Reads a SOAP request, or answers 405 and returns null when it is not a POST. */
	static Document soapRequest(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
			return null;
		}
		return parse(exchange.getRequestBody());
	}

	/** Answers a SOAP envelope whose body holds {@code <operationResponse><return>content</return></operationResponse>}. */
	static void soapReply(HttpExchange exchange, String operation, String content) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + operation + "Response><return>" + content + "</return></" + operation + "Response>"
				+ "</soap:Body></soap:Envelope>";
		send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static void soapFault(HttpExchange exchange, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Client</faultcode><faultstring>" + esc(message) + "</faultstring>"
				+ "</soap:Fault></soap:Body></soap:Envelope>";
		send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static String element(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
	}
}
