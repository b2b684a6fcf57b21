package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Endereco implements Serializable {

	private static final long serialVersionUID = 377465547730455439L;

	private String rua;
	private String numero;
	private String bairro;
	private String CEP;
	private String cidade;
	private String estado;
	private String pais;
	private String referencias;
	private String extra;

	public String getRua() {
		return rua;
	}
	public void setRua(String rua) {
		this.rua = rua;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCEP() {
		return CEP;
	}
	public void setCEP(String CEP) {
		this.CEP = CEP;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public String getReferencias() {
		return referencias;
	}
	public void setReferencias(String referencias) {
		this.referencias = referencias;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
}
