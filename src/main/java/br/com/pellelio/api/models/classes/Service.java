/*
 * Holds a single constant, VENDA_GERTEC, the only value this enum allows.
 */
package br.com.pellelio.api.models.classes;

public enum Service {	
	VENDA_GERTEC
}
