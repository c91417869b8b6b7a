// Stand-in for the iharder Base64 class under its old package name (the served artifact uses net.iharder): decodes with android.util.Base64.
package net.sourceforge.iharder;

import java.io.IOException;

public class Base64 {

	public static byte[] decode(String s) throws IOException {
		try {
			// Gzipped input is returned still compressed here, whereas iharder's decode(String)
			// unzips it.
			return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new IOException("Bad Base64 input", e);
		}
	}
}
