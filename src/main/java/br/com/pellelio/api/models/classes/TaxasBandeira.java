/*
 * Extends Taxas with per-Bandeira data: three activity flags, the Bandeira itself and two
 * Coeficiente lists, one for the client and one for the lojista.
 */
package br.com.pellelio.api.models.classes;

import java.util.List;

public class TaxasBandeira extends Taxas {

	private static final long serialVersionUID = -482213557121361319L;

	/**
	 * Primitive flags, so they are false until set, unlike the inherited Double and Integer
	 * fields, which start null.
	 */
	private boolean parcelamentoAtivo;
	private boolean taxasAtiva;
	private boolean bandeiraAtiva;
	
	private Bandeira bandeira;
	private List<Coeficiente> coeficientesCliente;
	private List<Coeficiente> coeficientesLojista;
	
	
	public boolean isTaxasAtiva() {
		return taxasAtiva;
	}

	public void setTaxasAtiva(boolean taxasAtiva) {
		this.taxasAtiva = taxasAtiva;
	}

	public boolean isParcelamentoAtivo() {
		return parcelamentoAtivo;
	}

	public void setParcelamentoAtivo(boolean parcelamentoAtivo) {
		this.parcelamentoAtivo = parcelamentoAtivo;
	}

	public Bandeira getBandeira() {
		return bandeira;
	}

	

	public void setBandeira(Bandeira bandeira) {
		this.bandeira = bandeira;
	}

	/**
	 * These overrides add no behaviour: they read and write the protected parcelamentoMaximo field
	 * inherited from Taxas, just as the base methods do.
	 */
	@Override
	public Integer getParcelamentoMaximo() {
		return parcelamentoMaximo;
	}

	@Override
	public void setParcelamentoMaximo(Integer parcelamentoMaximo) {
		this.parcelamentoMaximo = parcelamentoMaximo;
	}

	public List<Coeficiente> getCoeficientesCliente() {
		return coeficientesCliente;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show through the
	 * getter.
	 */
	public void setCoeficientesCliente(List<Coeficiente> coeficienteCliente) {
		this.coeficientesCliente = coeficienteCliente;
	}

	public List<Coeficiente> getCoeficientesLojista() {
		return coeficientesLojista;
	}

	public void setCoeficientesLojista(List<Coeficiente> coeficienteLojista) {
		this.coeficientesLojista = coeficienteLojista;
	}

	public boolean isBandeiraAtiva() {
		return bandeiraAtiva;
	}

	public void setBandeiraAtiva(boolean bandeiraAtiva) {
		this.bandeiraAtiva = bandeiraAtiva;
	}

}
