package br.com.pellelio.flexpag.models.geolocation;

import br.com.pellelio.api.models.classes.Localidade;

/**
 * Interface para classes que queiram ser notificadas por atualizações do
 * serviço de geolocalização (GPS).
 */
public interface OnLocationObserver {

	/**
	 * Receives each new location reported by the geolocation service.
	 */
	public void onLocationChanged(Localidade location);

}
