/*
 * Callback pair that reports either a typed result of type K or an Error when a request ends.
 */
package br.com.pellelio.api.models.listeners;

public interface OnRequestListener<K> {
	public void onRequestFinished(K response);
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error);
}
