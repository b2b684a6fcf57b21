/*
 * Closed set of movement kinds, held in the tipo field of the Movimentacao holders.
 */
package br.com.pellelio.api.models.classes;

public enum MovimentacaoTipo {

	CARTAO_CREDITO,
	DINHEIRO,
	MENSALIDADE,
	CREDITO,
	RECARGA_CELULAR,
	TRANSFERENCIA,
	D200;
	
}
