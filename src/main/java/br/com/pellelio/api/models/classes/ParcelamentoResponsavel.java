/*
 * Two constants, CLIENTE and LOJISTA, in that order, so CLIENTE has ordinal 0.
 */
package br.com.pellelio.api.models.classes;

public enum ParcelamentoResponsavel {

	CLIENTE,
	LOJISTA;
	
}
