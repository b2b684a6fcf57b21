/*
 * Serializable plan definition: a code and a name, ticket limits (maximum, minimum, monthly
 * maximum and daily maximum), a list of rates per brand, a TaxasPlano, two Coeficiente lists, an
 * amount per recharge and a RamoAtividade. The class only stores these values; it does not compare
 * the limits with each other or enforce them.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Plano implements Serializable {		
	
	private static final long serialVersionUID = 4398869516844030491L;
	
	private int codigo;
	private String nome;
	private double ticketMaximo;
	private List<TaxasBandeira> taxasPorBandeira;
	private TaxasPlano taxas;
	/**
	 * jurosCliente and jurosLojista are two separate Coeficiente lists; each is stored and
	 * returned by reference, so callers share the same list with this object.
	 */
	private List<Coeficiente> jurosCliente;
	private List<Coeficiente> jurosLojista;
	/**
	 * The three limits below start at 0.0 explicitly, while ticketMaximo and valorPorRecarga reach
	 * 0.0 through the default value.
	 */
	private double ticketMinimo = 0.0;  
	private double ticketMaximoMensal = 0.0; 
	private double ticketMaximoDiario = 0.0;
	private double valorPorRecarga;
	private RamoAtividade ramoAtividade;
	
	public String getNome() {
		return this.nome;
	}
	
	public void setNome(String nome) {
		this.nome = nome;
	}	
	
	/**
	 * Boxes the primitive on return and unboxes it on set, so getTicketMaximo never returns null
	 * but setTicketMaximo(null) throws NullPointerException; getTicketMinimo and setTicketMinimo
	 * behave the same way.
	 */
	public Double getTicketMaximo() {
		return this.ticketMaximo;
	}
	
	public void setTicketMaximo(Double ticketMaximo) {
		this.ticketMaximo = ticketMaximo;
	}	
	
	public List<TaxasBandeira> getTaxasPorBandeira() {
		return this.taxasPorBandeira;
	}
	
	public void setTaxasPorBandeira(List<TaxasBandeira> taxasPorBandeira) {
		this.taxasPorBandeira = taxasPorBandeira;
	}
	
	public TaxasPlano getTaxas() {
		return this.taxas;
	}
	
	public void setTaxas(TaxasPlano taxas) {
		this.taxas = taxas;
	}
	
	public List<Coeficiente> getJurosCliente() {
		return this.jurosCliente;
	}
	
	public void setJurosCliente(List<Coeficiente> jurosCliente) {
		this.jurosCliente = jurosCliente;
	}
	
	public List<Coeficiente> getJurosLojista() {
		return this.jurosLojista;
	}
	
	public void setJurosLojista(List<Coeficiente> jurosLojista) {
		this.jurosLojista = jurosLojista;
	}
	
	public Double getTicketMinimo() {
		return this.ticketMinimo;
	}
	
	public void setTicketMinimo(Double ticketMinimo) {
		this.ticketMinimo = ticketMinimo;
	}	
	
	public RamoAtividade getRamoAtividade() {
		return this.ramoAtividade;
	}
	
	public void setRamoAtividade(RamoAtividade ramoAtividade) {
		this.ramoAtividade = ramoAtividade;
	}

	/**
	 * Unlike the maximum and the minimum, the daily and monthly limits use primitive double in
	 * both accessors, so null cannot be passed to them at all.
	 */
	public double getTicketMaximoDiario() {
		return ticketMaximoDiario;
	}

	public void setTicketMaximoDiario(double ticketMaximoDiario) {
		this.ticketMaximoDiario = ticketMaximoDiario;
	}

	public double getTicketMaximoMensal() {
		return ticketMaximoMensal;
	}

	public void setTicketMaximoMensal(double ticketMaximoMensal) {
		this.ticketMaximoMensal = ticketMaximoMensal;
	}
	
	public double getValorPorRecarga() {
		return valorPorRecarga;
	}

	public void setValorPorRecarga(double valorPorRecarga) {
		this.valorPorRecarga = valorPorRecarga;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}
	
}
