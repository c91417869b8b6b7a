/*
 * Configures the RoboSpice service that runs the app's web-service requests, at most two at a
 * time, over one RestTemplate. That template has fixed timeouts, an extra JSON converter that
 * ignores unknown fields, and one interceptor. The interceptor stamps each request with the app's
 * user agent and logs it. It follows 301 and 302 answers itself by re-sending the same method,
 * body and headers to the Location target, and drops credential and cookie headers when that
 * target is on another scheme, host or port.
 */
package fr.valtavik.mcasino.webservice;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalvalix.itframework.utils.Log;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class CasinoSpiceService extends Jackson2SpringAndroidSpiceService {
	protected static final int DEFAULT_THREAD_COUNT = 2;
	private static final String TAG = "UserAgentInterceptor";
	/**
	 * Built once, when the class loads, from the platform's http.agent property with "/Mobile"
	 * appended; each request that passes through the interceptor carries this value.
	 */
	private static final String USER_AGENT = System.getProperty("http.agent")
			+ "/" + "Mobile";

	public CasinoSpiceService() {

		super();

	}

	@Override
	public int getThreadCount() {
		// RoboSpice sizes its request executor from this value, so no more than two requests run
		// concurrently.
		return DEFAULT_THREAD_COUNT;
	}

	@Override
	public RestTemplate createRestTemplate() {

		// ---------------------------------------------------------------
		// FORCE RESTTEMPLATE TIMEOUTS (READ 90 SECS, CONNECT 10 SECS)
		// ---------------------------------------------------------------
		SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
		factory.setReadTimeout(90000);
		factory.setConnectTimeout(10000);
		RestTemplate restTemplate = new RestTemplate(factory);

		// ---------------------------------------------------------------
		// SET USER AGENT WITH CUSTOM VALUE
		// ---------------------------------------------------------------
		List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
		interceptors.add(new CasinoHttpRequestInterceptor());
		// Replaces the template's interceptor list, so the user-agent and redirect interceptor is
		// the only one applied.
		restTemplate.setInterceptors(interceptors);

		MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
		List<HttpMessageConverter<?>> listHttpMessageConverters = restTemplate
				.getMessageConverters();

		ObjectMapper objMapper = new ObjectMapper();
		// Unknown JSON properties are skipped instead of failing deserialization, so server fields
		// that the models don't declare don't break parsing.
		objMapper.configure(
				DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		jsonConverter.setObjectMapper(objMapper);

		// lenient JSON converter appended to the default ones
		listHttpMessageConverters.add(jsonConverter);
		restTemplate.setMessageConverters(listHttpMessageConverters);
		return restTemplate;
	}

	/**
	 * Minimal request used only to re-enter intercept for a redirect target: it carries the method
	 * and headers forward, while the body is passed separately.
	 */
	private class CasinoSpiceServiceHttpRequest implements HttpRequest {

		String mUrlString;
		HttpMethod mHttpMethod;
		HttpHeaders mHttpHeaders;

		public CasinoSpiceServiceHttpRequest(String aUrlString,
				HttpMethod aHttpMethod, HttpHeaders aHttpHeaders) {
			mUrlString = aUrlString;
			mHttpMethod = aHttpMethod;
			mHttpHeaders = aHttpHeaders;
		}

		@Override
		public HttpMethod getMethod() {
			return mHttpMethod;
		}

		@Override
		public URI getURI() {
			return URI.create(mUrlString);
		}

		@Override
		public HttpHeaders getHeaders() {
			return mHttpHeaders;
		}

	}

	private class CasinoHttpRequestInterceptor implements
			ClientHttpRequestInterceptor {

		@Override
		public ClientHttpResponse intercept(HttpRequest request,
				byte[] body, ClientHttpRequestExecution execution)
				throws IOException {

			final HttpHeaders headers = request.getHeaders();
			headers.setUserAgent(USER_AGENT);
			com.dalvalix.itframework.utils.Log.d(TAG, "User agent set to : "
					+ USER_AGENT);
			com.dalvalix.itframework.utils.Log.d(TAG, "URI : " + request.getURI());
			com.dalvalix.itframework.utils.Log.d(TAG, "Method : " + request.getMethod());
			com.dalvalix.itframework.utils.Log.d(TAG, "Request Body length : " + body.length);

			ClientHttpResponse response = execution.execute(request, body);

			// follow redirections manually, keeping method and headers
			if (response.getStatusCode().equals(HttpStatus.MOVED_PERMANENTLY)
					|| response.getStatusCode().equals(
							HttpStatus.MOVED_TEMPORARILY)) {

				ClientHttpResponse readResponse = response;
				List<String> urls = readResponse.getHeaders().get("Location");
				if (urls != null && urls.size() > 0) {
					URI target = request.getURI().resolve(urls.get(0));
					CasinoSpiceServiceHttpRequest casinoSpiceServiceHttpRequest = new CasinoSpiceServiceHttpRequest(
							target.toString(), request.getMethod(),
							redirectHeaders(request, target));

					// The redirect goes through intercept again, so it also gets the user agent,
					// and any further 301 or 302 is followed the same way; its result replaces
					// this one. When Location is absent, the 3xx response itself is logged and
					// returned below.
					response = intercept(casinoSpiceServiceHttpRequest, body,
							execution);
					return response;

				}

			}
			com.dalvalix.itframework.utils.Log.d(TAG, "status code: " + response.getStatusCode());
			com.dalvalix.itframework.utils.Log.d(TAG, "status text: " + response.getStatusText());
			return response;
		}

		private HttpHeaders redirectHeaders(HttpRequest request, URI target) {
			URI source = request.getURI();
			if (sameOrigin(source, target)) {
				// On the same origin, the original headers object itself is reused, not a copy.
				return request.getHeaders();
			}
			// A cross-origin target gets a copy without Authorization, Proxy-Authorization and
			// Cookie, so those values are not sent to the other host; the source request's headers
			// stay untouched.
			HttpHeaders headers = new HttpHeaders();
			headers.putAll(request.getHeaders());
			headers.remove("Authorization");
			headers.remove("Proxy-Authorization");
			headers.remove("Cookie");
			return headers;
		}

		private boolean sameOrigin(URI source, URI target) {
			// A null source scheme or host, or a target scheme or host that differs ignoring case,
			// counts as a different origin.
			return source.getScheme() != null
					&& source.getScheme().equalsIgnoreCase(target.getScheme())
					&& source.getHost() != null
					&& source.getHost().equalsIgnoreCase(target.getHost())
					&& effectivePort(source) == effectivePort(target);
		}

		private int effectivePort(URI uri) {
			if (uri.getPort() != -1) {
				return uri.getPort();
			}
			return "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
		}

	}

}
