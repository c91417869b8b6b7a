package fr.valtavik.mcasino.request;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import fr.valtavik.mcasino.retry.CasinoRetryPolicy;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import org.springframework.http.ResponseEntity;

/**
 * Classe parente de toutes les requetes
 * Lève une CasinoWsError si la réponse contient un code d'erreur dans l'en-tête
 */
public class CasinoSpiceRequest<RESULT> extends SpringAndroidSpiceRequest<RESULT> {

	protected String mURL;

	public CasinoSpiceRequest(Class<RESULT> clazz) {
		super(clazz);
		// Each request gets its own retry policy instance.
		setRetryPolicy(new CasinoRetryPolicy());
	}

	@Override
	public RESULT loadDataFromNetwork() throws Exception {
		ResponseEntity<RESULT> entity = getRestTemplate().getForEntity(mURL, getResultType());

		// on verifie si la requete a bien retourne des resultats ou des erreurs ...
		final String errorCode = entity.getHeaders().getFirst("X-MC2Error");
		// The header marks an error even when the HTTP status is a success; its value must be an
		// integer, or Integer.valueOf throws NumberFormatException instead of CasinoWsError.
		if (errorCode != null) {
			int code = Integer.valueOf(errorCode);
			throw new CasinoWsError(code, "");
		}

		// The body is returned only when the error header is absent.
		return entity.getBody();
	}
}
