/*
 * Generic no-op OnRequestListener whose success and error callbacks both ignore their argument and
 * do nothing, for any response type K.
 */
package br.com.pellelio.api.models.listeners.defaults;

import br.com.pellelio.api.models.listeners.OnRequestListener;

public class OnRequestDefaultListener<K> implements OnRequestListener<K> {

	@Override
	public void onRequestFinished(K response) {

	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {

	}
}
