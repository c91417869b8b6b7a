// Stand-in for the BASE64Decoder class the app imports from the "Decoder" package (not served by any
// registry): a working Base64 decoder handing on to java.util.Base64. Like the class it replaces, it
// skips characters outside the Base64 alphabet (line breaks...) and reports bad input as IOException.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
