package br.com.pellelio.api.models.http;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;

/**
 * Process-wide source of the HTTP clients the app uses, for http and https addresses.
 */
public class HttpsRequest {

	private static final int TIMEOUT = 30000;

	private static HttpsRequest uniqueInstance;

	private HttpsRequest() {
	}

	public static synchronized HttpsRequest getInstance() {
		if (uniqueInstance == null)
			uniqueInstance = new HttpsRequest();
		return uniqueInstance;
	}

	public HttpClient getNewHttpClient() {
		final RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build();
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
