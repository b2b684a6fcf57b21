/*
 * Payment kinds that a Recarga can hold in its tipo field.
 */
package br.com.pellelio.api.models.classes;

public enum RecargaTipo {
	CARTAO_CREDITO, SALDO
}
