/*
 * Contract shared by request types: T is the input passed to doRequest and K is the result
 * delivered to the listener.
 */
package br.com.pellelio.api.models.http.requests;

import br.com.pellelio.api.models.listeners.OnRequestListener;

public interface Request<T, K> {

	public void setOnRequestListener(OnRequestListener<K> listener);
	public void doRequest(T var);
	public void cancelRequest(boolean interruptIfIsRunning);
}
