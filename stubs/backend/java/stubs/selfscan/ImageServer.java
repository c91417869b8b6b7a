// Stand-in for the image servers: plain placeholder PNGs (images/) for the product images (property 1001), the label
// images (property 1013) of product_details.tsv, and the promotion images under images/promo.
package stubs.selfscan;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ImageServer implements HttpHandler {

	private static final Pattern PRODUCT = Pattern.compile("/imageserver/MC2/(\\w)/(\\w+)_M1_TN\\.png");
	private static final Pattern PROMO = Pattern.compile("/imageserver/promo/([\\w-]+\\.png)");

	private final Path images;
	private final Set<String> productImages = new HashSet<>();
	private final Set<String> labelImages = new HashSet<>();

	ImageServer(Path data) throws IOException {
		images = data.resolve("images");
		for (Map<String, String> row : SelfScanServers.readTsv(data.resolve("product_details.tsv"))) {
			if ("1001".equals(row.get("code"))) {
				productImages.add(row.get("value"));
			} else if ("1013".equals(row.get("code"))) {
				labelImages.add(row.get("value"));
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Path image = null;
		Matcher product = PRODUCT.matcher(path);
		Matcher promo = PROMO.matcher(path);
		if (product.matches() && productImages.contains(product.group(2)) && product.group(2).endsWith(product.group(1))) {
			image = images.resolve("product.png");
		} else if (promo.matches()) {
			image = images.resolve("promo").resolve(promo.group(1));
		} else if (path.equals("/middle/image") && labelImages.contains(SelfScanServers.query(exchange).get("uri"))) {
			image = images.resolve("label.png");
		}
		if (!"GET".equals(exchange.getRequestMethod()) || image == null || !Files.isRegularFile(image)) {
			SelfScanServers.send(exchange, 404, null, null);
			return;
		}
		SelfScanServers.send(exchange, 200, "image/png", Files.readAllBytes(image));
	}
}
