// Stand-in for the old "filecache" library (not on any registry): capturing keeps no copy on disk, it hands back the given handler.
package com.google.android.filecache;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public class FileResponseCache {

	public static ContentHandler capture(ContentHandler handler, Object cookie) {
		return handler;
	}

	/** A handler that reads the content to its end and keeps nothing. */
	public static ContentHandler sink() {
		return new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				InputStream in = connection.getInputStream();
				try {
					byte[] buffer = new byte[8192];
					while (in.read(buffer) != -1) {
						// discard
					}
				} finally {
					in.close();
				}
				return null;
			}
		};
	}
}
