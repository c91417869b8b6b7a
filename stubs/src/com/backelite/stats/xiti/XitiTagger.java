// Stand-in for the Xiti page-tagging statistics library (no registry serves it): it accepts the calls and sends nothing.
package com.backelite.stats.xiti;

import android.content.Context;

/**
 * Both methods are empty, so no page hit is ever sent.
 */
public class XitiTagger {

	private static final XitiTagger INSTANCE = new XitiTagger();

	public static XitiTagger getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context, String domain, String siteId, String subSiteId) {
	}

	public void tagPage(String page) {
	}
}
