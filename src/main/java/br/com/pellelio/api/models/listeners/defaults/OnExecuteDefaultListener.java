/*
 * No-op OnExecuteListener whose executeFinished ignores both the response type and the response
 * text, doing nothing at all.
 */
package br.com.pellelio.api.models.listeners.defaults;

import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;

public class OnExecuteDefaultListener implements OnExecuteListener {

	@Override
	public void executeFinished(ResponseType responseType, String response) {

	}
}
