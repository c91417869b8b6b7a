// Stand-in for the product-database server (index.php?outletId=...[&cv=...]): builds a store's casino.db with SQLite from
// db/schema.sql and the db/t_*.tsv rows, prices AES-encrypted with the app's kns_price_key, and answers the whole file
// (zipped), "up to date", or a patch in the layout PatchUtils.applyPatch reads.
package stubs.selfscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

final class ProductDatabaseServer implements HttpHandler {

	private static final Pattern CREATE_TABLE = Pattern.compile("CREATE TABLE (\\w+)");
	private static final Pattern CLIENT_VERSION = Pattern.compile("(\\w+)-(\\d{1,6})");

	private final Path db;
	private final Set<String> stores;
	private final SecretKeySpec priceKey;
	private final String base;

	ProductDatabaseServer(Path data, String priceKey, String base) throws IOException {
		this.db = data.resolve("db");
		this.stores = SelfScanServers.index(SelfScanServers.readTsv(data.resolve("stores.tsv")), "code").keySet();
		this.priceKey = new SecretKeySpec(Base64.getDecoder().decode(priceKey), "AES");
		this.base = base;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = SelfScanServers.query(exchange);
		String outlet = query.get("outletId");
		if (!"GET".equals(exchange.getRequestMethod()) || outlet == null) {
			SelfScanServers.send(exchange, 400, "text/plain", "GET index.php?outletId=<store>[&cv=<version>]".getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (!stores.contains(outlet)) {
			SelfScanServers.send(exchange, 204, null, null);
			return;
		}
		try {
			int current = currentVersion(outlet);
			String version = outlet + "-" + current;
			String clientVersion = query.get("cv");
			byte[] body;
			exchange.getResponseHeaders().set("Version", version);
			if (clientVersion == null) {
				body = zip("casino.db", build(outlet, current));
				exchange.getResponseHeaders().set("Updating", "true");
				exchange.getResponseHeaders().set("File Type", "ZIP");
			} else if (clientVersion.equals(version)) {
				body = null;
				exchange.getResponseHeaders().set("Updating", "false");
			} else {
				Matcher m = CLIENT_VERSION.matcher(clientVersion);
				int old = m.matches() && stores.contains(m.group(1)) ? Integer.parseInt(m.group(2)) : 0;
				if (old < 1 || old > currentVersion(m.group(1))) {
					exchange.getResponseHeaders().remove("Version");
					SelfScanServers.send(exchange, 400, "text/plain", ("Unknown version " + clientVersion).getBytes(StandardCharsets.UTF_8));
					return;
				}
				body = patch(build(m.group(1), old), build(outlet, current));
				exchange.getResponseHeaders().set("Updating", "true");
				exchange.getResponseHeaders().set("File Type", "PATCH");
			}
			SelfScanServers.send(exchange, 200, body == null ? null : "application/octet-stream", body);
		} catch (SQLException | GeneralSecurityException e) {
			exchange.getResponseHeaders().remove("Version");
			SelfScanServers.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The store's database version: the highest version among the rows that apply to it. */
	private int currentVersion(String outlet) throws IOException {
		int version = 0;
		for (String table : tables()) {
			for (Map<String, String> row : SelfScanServers.readTsv(db.resolve(table + ".tsv"))) {
				if ("*".equals(row.get("outlet")) || outlet.equals(row.get("outlet"))) {
					version = Math.max(version, Integer.parseInt(row.get("version")));
				}
			}
		}
		return version;
	}

	private List<String> tables() throws IOException {
		List<String> tables = new ArrayList<>();
		Matcher m = CREATE_TABLE.matcher(new String(Files.readAllBytes(db.resolve("schema.sql")), StandardCharsets.UTF_8));
		while (m.find()) {
			tables.add(m.group(1));
		}
		return tables;
	}

	/**
	 * The rows of a table in the store's database at that version: rows for every store (*) or for this one, up to that
	 * version; a row of a later version replaces the one with the same first column.
	 */
	private List<Map<String, String>> rows(String table, String outlet, int version) throws IOException {
		Map<String, Map<String, String>> rows = new LinkedHashMap<>();
		Map<String, Integer> versions = new LinkedHashMap<>();
		for (Map<String, String> row : SelfScanServers.readTsv(db.resolve(table + ".tsv"))) {
			int rowVersion = Integer.parseInt(row.remove("version"));
			String rowOutlet = row.remove("outlet");
			if (rowVersion > version || !"*".equals(rowOutlet) && !outlet.equals(rowOutlet)) {
				continue;
			}
			String key = row.values().iterator().next();
			if (versions.getOrDefault(key, 0) <= rowVersion) {
				rows.put(key, row);
				versions.put(key, rowVersion);
			}
		}
		return new ArrayList<>(rows.values());
	}

	/** Builds casino.db for the store at that version; the same store and version always give the same bytes. */
	byte[] build(String outlet, int version) throws IOException, SQLException, GeneralSecurityException {
		Path file = Files.createTempFile("casino", ".db");
		try {
			try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file, new Properties())) {
				c.setAutoCommit(false);
				try (Statement st = c.createStatement()) {
					String schema = new String(Files.readAllBytes(db.resolve("schema.sql")), StandardCharsets.UTF_8);
					for (String statement : schema.replaceAll("(?m)^--.*$", "").split(";")) {
						if (!statement.trim().isEmpty()) {
							st.execute(statement.trim());
						}
					}
				}
				for (String table : tables()) {
					List<Map<String, String>> rows = rows(table, outlet, version);
					if (rows.isEmpty()) {
						continue;
					}
					List<String> columns = new ArrayList<>(rows.get(0).keySet());
					String sql = "INSERT INTO " + table + " (" + String.join(", ", columns) + ") VALUES ("
							+ String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
					try (PreparedStatement insert = c.prepareStatement(sql)) {
						for (Map<String, String> row : rows) {
							for (int i = 0; i < columns.size(); i++) {
								String value = row.get(columns.get(i));
								if (value != null && "product_price".equals(columns.get(i))) {
									value = encryptPrice(value);
								} else if (value != null) {
									value = value.replace("{base}", base);
								}
								insert.setString(i + 1, value);
							}
							insert.executeUpdate();
						}
					}
				}
				c.commit();
			}
			return Files.readAllBytes(file);
		} finally {
			Files.deleteIfExists(file);
		}
	}

	/** AES (the provider's default mode, as the app's Product.decrypt uses it) of the decimal price, Base64-encoded. */
	private String encryptPrice(String price) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, priceKey);
		return Base64.getEncoder().encodeToString(cipher.doFinal(price.getBytes(StandardCharsets.UTF_8)));
	}

	private static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry(name));
			zip.write(content);
			zip.closeEntry();
		}
		return out.toByteArray();
	}

	/**
	 * A patch turning oldFile into newFile: four longs (old size, control length, length of the first gzip block, new
	 * size), one control triple (bytes to add to the old file, bytes to copy, seek), the gzip of the byte-wise differences
	 * over the common length, then the gzip of the bytes past it.
	 */
	static byte[] patch(byte[] oldFile, byte[] newFile) throws IOException {
		int common = Math.min(oldFile.length, newFile.length);
		byte[] diff = new byte[common];
		for (int i = 0; i < common; i++) {
			diff[i] = (byte) (newFile[i] - oldFile[i]);
		}
		byte[] diffBlock = gzip(diff);
		byte[] extraBlock = gzip(Arrays.copyOfRange(newFile, common, newFile.length));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(oldFile.length);
		out.writeLong(12);
		out.writeLong(diffBlock.length);
		out.writeLong(newFile.length);
		out.writeInt(common);
		out.writeInt(newFile.length - common);
		out.writeInt(0);
		out.write(diffBlock);
		out.write(extraBlock);
		out.flush();
		return bytes.toByteArray();
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(data);
		}
		return out.toByteArray();
	}
}
