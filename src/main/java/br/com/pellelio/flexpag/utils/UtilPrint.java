/*
 * Reports whether a receipt type is one of the five CHIP_ types, which cover credit, debit, their
 * cancellations and recharge.
 */
package br.com.pellelio.flexpag.utils;

import br.com.pellelio.api.models.classes.ComprovanteTipo;

public class UtilPrint {
	public static boolean isTransacaoTipoChipSenha(ComprovanteTipo tipo){
		return tipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO || tipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO
				|| tipo == ComprovanteTipo.CHIP_CREDITO || tipo == ComprovanteTipo.CHIP_DEBITO
				|| tipo == ComprovanteTipo.CHIP_RECARGA;
	}
}
