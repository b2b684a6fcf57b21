/*
 * Ten constants declared in this order, so ordinal() runs from 0 to 9.
 */
package br.com.pellelio.api.models.classes;

public enum RelatorioVEndaAnaliticaItem {
	VENDIDOS, GANHOS, CANCELADAS, CARTAO_CREDITO, SALDO, REALIZADAS, RECEBIDAS, MENSALIDADES, CHARGEBACKS, DIVERSAS
}
