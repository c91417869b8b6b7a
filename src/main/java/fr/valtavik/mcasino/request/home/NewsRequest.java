package fr.valtavik.mcasino.request.home;

import com.dalvalix.itframework.ITApplication;

import fr.valtavik.mcasino.R;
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
		// An absolute URL of its own (the news feed setting) that does not go through
		// ToolBox.getWsUrl, unlike the basket requests.
		return ITApplication.getItApplicationContext().getString(R.string.url_ws_news_prod);
	}

	@Override
	public String getCacheKey() {
		// A null key means the result is not cached, so every run hits the network.
		return null;
	}
}
