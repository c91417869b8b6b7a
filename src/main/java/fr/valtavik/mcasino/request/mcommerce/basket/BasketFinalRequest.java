package fr.valtavik.mcasino.request.mcommerce.basket;

import fr.valtavik.mcasino.model.basket.BasketFinal;
import fr.valtavik.mcasino.model.general.EmptyObject;
import fr.valtavik.mcasino.request.parent.CasinoSpiceRequest;
import fr.valtavik.mcasino.utils.ToolBox;

/**
 * Une requête permettant de obtenir le panier final du CCTP
 */
public class BasketFinalRequest extends CasinoSpiceRequest<BasketFinal> {

	/**
	 * Je stocke le code magasin
	 */
	private String storeId;

	/**
	 * Je stocke le mode de retrait
	 */
	private String retrievalMode;

	public BasketFinalRequest(String pCodeMagasin, String pRetrievalMode) {
		super(BasketFinal.class);
		storeId = pCodeMagasin;
		forceAuthentication = true;
		retrievalMode = pRetrievalMode;
		// The body object is empty because store and mode travel in the URL.
		mObjectPOST = new EmptyObject();
	}

	@Override
	protected String getURL() {

		// création du chemin
		String url = String.format("%1$s/basketFinal?modeRetrait=%2$s", storeId, retrievalMode);
		return ToolBox.getWsUrl(url);
	}

	@Override
	public String getCacheKey() {
		return null;
	}
}
