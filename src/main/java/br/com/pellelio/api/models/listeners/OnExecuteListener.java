/*
 * Callback that receives the response type and raw response text once execution finishes.
 */
package br.com.pellelio.api.models.listeners;

import br.com.pellelio.api.models.http.ResponseType;

public interface OnExecuteListener {
	public void executeFinished(ResponseType responseType, String response);
}
