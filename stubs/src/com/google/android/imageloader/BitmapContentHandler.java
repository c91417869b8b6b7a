// Stand-in for the old "imageloader" library's bitmap handler (not on any registry): decodes the fetched bytes into a Bitmap.
package com.google.android.imageloader;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

public class BitmapContentHandler extends ContentHandler {

	@Override
	public Object getContent(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}
}
