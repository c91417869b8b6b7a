package fr.valtavik.mcasino.request.home;

import fr.valtavik.mcasino.model.store.NewsFeedResponse;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;

/**
 * Une requête permettant de récupérer les dernières actualités Casino
 */
public class NewsRequest  extends CasinoSpiceRequest<NewsFeedResponse> {

	public NewsRequest() {
		super(NewsFeedResponse.class);
	}

	@Override
	public String getURL() {
		// A fixed absolute URL that does not go through ToolBox.getWsUrl, unlike the basket
		// requests.
		return "http://www.news-board.example/restapi/vc/boards/id/mCasino/posts/recent?xslt=json.xsl";
	}

	@Override
	public String getCacheKey() {
		// A null key means the result is not cached, so every run hits the network.
		return null;
	}
}
