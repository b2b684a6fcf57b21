/*
 * Serializable holder for a set of rates: administrative, installment and per-transaction values
 * as Double, a maximum installment count and a ParcelamentoResponsavel, with plain getters and
 * setters. Fields are protected so subclasses such as TaxasBandeira use them directly.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Taxas implements Serializable {

	/**
	 * Fixed so that serialized objects still deserialize after compatible class changes.
	 */
	private static final long serialVersionUID = 426082182897669336L;

	/**
	 * Wrapper types, so each value is null until set and must be checked before unboxing.
	 */
	protected Double administrativa;
	protected Double parcelado;
	protected Double porTransacao;
	protected Integer parcelamentoMaximo;
	
	protected ParcelamentoResponsavel parcelamentoResposavel;

	public void setAdministrativa(Double administrativa) {
		this.administrativa = administrativa;
	}

	public void setParcelado(Double parcelado) {
		this.parcelado = parcelado;
	}

	public void setPorTransacao(Double porTransacao) {
		this.porTransacao = porTransacao;
	}
	
	public void setParcelamentoMaximo(Integer parcelamentoMaximo) {
		this.parcelamentoMaximo = parcelamentoMaximo;
	}

	public Double getAdministrativa() {
		return administrativa;
	}

	public Double getParcelado() {
		return parcelado;
	}

	public Double getPorTransacao() {
		return porTransacao;
	}

	public Integer getParcelamentoMaximo() {
		return parcelamentoMaximo;
	}

	/**
	 * @return the parcelamentoResposavel
	 */
	public ParcelamentoResponsavel getParcelamentoResposavel() {
		return parcelamentoResposavel;
	}

	/**
	 * @param parcelamentoResposavel the parcelamentoResposavel to set
	 */
	public void setParcelamentoResposavel(ParcelamentoResponsavel parcelamentoResposavel) {
		this.parcelamentoResposavel = parcelamentoResposavel;
	}
	
}
