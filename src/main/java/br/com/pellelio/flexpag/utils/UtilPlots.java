/*
 * Installment arithmetic for sales, in which coefficient lists are indexed by installment count
 * minus one and a single installment uses factor 1 or no interest. getFator feeds getParcelasJuros
 * and getRecommendedValue, and the String methods format results through
 * Utils.currencyFormatToDouble. Who pays installment interest is passed as an int compared against
 * CLIENT (0) and STORE (1).
 */
package br.com.pellelio.flexpag.utils;

import br.com.pellelio.api.models.classes.Coeficiente;
import br.com.pellelio.api.models.utils.Utils;

import java.util.List;

public abstract class UtilPlots {
	
	private static final int CLIENT = 0;
	private static final int STORE = 1;

	/*metodos de plots*/
	
	public static double getParcelasJuros(double valorDigitado, int plots, int loja_cliente, List<Coeficiente> coeficientes) {
		double totalValue = valorDigitado;
		
		// Any value other than STORE is treated as the client paying, so 100 over 3 installments
		// with coefficient 1.05 at index 2 gives 105.
		if (loja_cliente != STORE) {
			double fator = getFator(plots, coeficientes);

			totalValue = valorDigitado * fator;
		}

		return totalValue;
	}
	
	public static double getFator(int plots,List<Coeficiente> coeficientes){
		double fator;
		
		if (plots == 1) {
			fator = 1;
		} else {
			// The list needs at least plots entries, with the coefficient for n installments at
			// index n-1.
			Coeficiente coeficiente = coeficientes.get(plots - 1);
			fator = coeficiente.getValor() ;
		}
		
		return fator;
	}
	
	public static String getParcelas(int parcelas, double valor) {
		
		double doubleValue = (valor / parcelas);
		String strValue = Utils.currencyFormatToDouble(doubleValue);
		return strValue;
	}
	
	public static String getCurrency(double price){
		return Utils.currencyFormatToDouble(price);
	}
	
	public static double getAdmTaxe(double valor,double admTaxe){
		return valor * admTaxe;
	}

	public static double getJurosTaxe(double valor, int parcela, List<Coeficiente> juros){
		double fator;
		
		if (parcela == 1) {
			fator = 0;
		} else {
			Coeficiente coeficiente = juros.get(parcela - 1);
			// The result is negative when the coefficient exceeds 1, so 100 with coefficient 1.05
			// gives -5.
			fator = valor - (coeficiente.getValor()* valor);
		}
		
		return fator;
	}	
	
	/*final value*/
	
	public static double getRecommendedValue(double valorDigitado, int parcelaSeleciona, double valorPorTransacao, 
			                                              double taxaAdministrativa,int parcelamentoResponsavel, List<Coeficiente> coeficientes) {
		
		double valorFim = 0;
		
		/*obtem o fator de juros*/
		double fator = getFator(parcelaSeleciona,coeficientes);

		// Here any value other than CLIENT takes the store branch. The single or client-paid
		// branch grosses up the fixed fee and the rate, e.g. (100 + 0.5) / (1 - 0.05) is about
		// 105.79, with the rate given as a fraction.
		if (parcelaSeleciona == 1 || parcelamentoResponsavel == CLIENT) { 
			/* calcula a parcela fixa mais a taxa admistrativa */
			valorFim = (valorDigitado + valorPorTransacao) / (1 - taxaAdministrativa);
		} else {
			
			/* calcula o valor da parcela com base na taxa administrativa e no juros */
			valorFim = valorDigitado + (valorDigitado + valorPorTransacao
					    + (taxaAdministrativa * valorDigitado)
						- (valorDigitado * fator))
						/ (fator - taxaAdministrativa);
		}

		return valorFim;
	}
	
	public static double TAXA_ADMINISTRATIVA = 5.99;
	public static double TAXA_POR_TRANSACAO = 0.79;	
	public static double TAXA_PARCELADO = 1.99;
	public static double TAXA_RECARGA = 1.0;
}
