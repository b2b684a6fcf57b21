/*
 * Five constants ending in UNKNOWN; Comprovante and Movimentacao both use it.
 */
package br.com.pellelio.api.models.classes;

@SuppressWarnings("unused")
public enum ComprovanteStatus{
	DISPONIVEL,
	CANCELADO,
	PAGO,
	PENDENTE_DE_CANCELAMENTO,
	UNKNOWN
}
