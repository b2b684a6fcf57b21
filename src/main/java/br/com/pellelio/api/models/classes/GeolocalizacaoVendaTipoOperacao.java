/*
 * Two constants, CREDITO with ordinal zero and DEBITO with one.
 */
package br.com.pellelio.api.models.classes;

public enum GeolocalizacaoVendaTipoOperacao {
	CREDITO,DEBITO
}
