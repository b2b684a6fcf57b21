/*
 * Nine transaction kinds that label each RelatorioVendaAnalitica through its
 * relatorioVendaAnaliticaTipo field.
 */
package br.com.pellelio.api.models.classes;

public enum RelatorioVendaAnaliticaTipo {
	CARTAO_LEITOR, CARTAO_DIGITADA, CHIP_SENHA_DEBITO, CHIP_SENHA_CREDITO, RECARGA_CELULAR_CARTAO, RECARGA_CELULAR_SALDO, DINHEIRO, TRANSFERENCIA_ENTRE_CONTAS, SERVICOS
}
