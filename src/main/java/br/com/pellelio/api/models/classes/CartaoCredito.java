package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class CartaoCredito implements Serializable {

	private static final long serialVersionUID = 555200494606748983L;

	private String numero;
	private Bandeira bandeira;
	private String titular;
	private String codigoSeguranca;
	private String mesValidade;
	private String anoValidade;
	private Endereco enderecoDeFatura;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public Bandeira getBandeira() {
		return bandeira;
	}
	public void setBandeira(Bandeira bandeira) {
		this.bandeira = bandeira;
	}
	public String getTitular() {
		return titular;
	}
	public void setTitular(String titular) {
		this.titular = titular;
	}
	public String getCodigoSeguranca() {
		return codigoSeguranca;
	}
	public void setCodigoSeguranca(String codigoSeguranca) {
		this.codigoSeguranca = codigoSeguranca;
	}
	public String getMesValidade() {
		return mesValidade;
	}
	public void setMesValidade(String mesValidade) {
		this.mesValidade = mesValidade;
	}
	public String getAnoValidade() {
		return anoValidade;
	}
	public void setAnoValidade(String anoValidade) {
		this.anoValidade = anoValidade;
	}
	public Endereco getEnderecoDeFatura() {
		return enderecoDeFatura;
	}
}
