package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Coeficiente implements Serializable {

	private static final long serialVersionUID = 347530151542738677L;

	private int parcela;
	private double valor;
	private double taxaParcelado;

	public void setParcela(int parcela) {
		this.parcela = parcela;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	public double getTaxaParcelado() {
		return taxaParcelado;
	}
	public void setTaxaParcelado(double taxaParcelado) {
		this.taxaParcelado = taxaParcelado;
	}
}
