/*
 * Six constants with UNKNOWN first, so its ordinal is zero.
 */
package br.com.pellelio.api.models.classes;

public enum GeolocalizacaoVendaTipo{

	UNKNOWN,
	CARTAO,
	DINHEIRO,
	RECARGA,
	CHIP_DEBITO,
	CHIP_CREDITO
}
