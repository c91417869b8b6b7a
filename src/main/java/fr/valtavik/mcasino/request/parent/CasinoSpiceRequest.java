package fr.valtavik.mcasino.request.parent;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import fr.valtavik.mcasino.net.RestClient;
import fr.valtavik.mcasino.retry.CasinoRetryPolicy;
import fr.valtavik.mcasino.webservice.CasinoWsError;

import java.io.IOException;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.DefaultResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * Classe parente de toutes les requetes
 * Lève une CasinoWsError si la réponse contient un code d'erreur dans l'en-tête
 * (ou si le serveur refuse l'authentification)
 */
public abstract class CasinoSpiceRequest<RESULT> extends SpringAndroidSpiceRequest<RESULT> {

	/**
	 * Free for the subclasses (some keep the relative path of their URL here); the request goes to
	 * getURL().
	 */
	protected String mURL;

	/**
	 * Objet envoyé en JSON (POST) ; null pour un GET
	 */
	protected Object mObjectPOST;

	/**
	 * Envoie les identifiants du compte enregistré
	 */
	protected boolean forceAuthentication;

	public CasinoSpiceRequest(Class<RESULT> clazz) {
		super(clazz);
		// Each request gets its own retry policy instance.
		setRetryPolicy(new CasinoRetryPolicy());
	}

	/**
	 * @return the full URL of the request
	 */
	protected abstract String getURL();

	/**
	 * @return the key of the result in the cache
	 */
	public abstract String getCacheKey();

	@Override
	public RESULT loadDataFromNetwork() throws Exception {
		HttpHeaders headers = new HttpHeaders();
		if (forceAuthentication) {
			String authorization = RestClient.getAuthorizationHeader();
			if (authorization != null) {
				headers.set("Authorization", authorization);
			}
		}
		HttpMethod method = HttpMethod.GET;
		if (mObjectPOST != null) {
			method = HttpMethod.POST;
			headers.setContentType(MediaType.APPLICATION_JSON);
		}

		RestTemplate restTemplate = getRestTemplate();
		// The service's template runs only CasinoSpiceRequests: they all set this same handler.
		restTemplate.setErrorHandler(CasinoErrorHandler.INSTANCE);
		ResponseEntity<RESULT> entity;
		try {
			entity = restTemplate.exchange(getURL(), method, new HttpEntity<Object>(mObjectPOST, headers), getResultType());
		} catch (CasinoWsErrorResponse e) {
			throw e.error;
		}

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

	/**
	 * HTTP error statuses: the code of the X-MC2Error header becomes a CasinoWsError, as on a
	 * success status; HTTP 401 without it is "not logged in" (3). Other HTTP errors keep
	 * RestTemplate's exceptions.
	 */
	private static final class CasinoErrorHandler extends DefaultResponseErrorHandler {

		static final CasinoErrorHandler INSTANCE = new CasinoErrorHandler();

		@Override
		public void handleError(ClientHttpResponse response) throws IOException {
			String errorCode = response.getHeaders().getFirst(RestClient.ERROR_HEADER);
			int httpCode = response.getStatusCode().value();
			if (errorCode != null) {
				throw new CasinoWsErrorResponse(new CasinoWsError(Integer.valueOf(errorCode), "", httpCode));
			}
			if (response.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				throw new CasinoWsErrorResponse(new CasinoWsError(CasinoWsError.ERR_CASINO_LOGIN_NO_ACCOUNT,
						response.getStatusText(), httpCode));
			}
			super.handleError(response);
		}
	}

	/**
	 * Carries a CasinoWsError out of the RestTemplate, whose error handler may only throw unchecked
	 * or I/O exceptions.
	 */
	private static final class CasinoWsErrorResponse extends RuntimeException {

		private static final long serialVersionUID = 1L;

		final CasinoWsError error;

		CasinoWsErrorResponse(CasinoWsError error) {
			super(error);
			this.error = error;
		}
	}
}
