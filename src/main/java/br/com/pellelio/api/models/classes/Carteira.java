package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Carteira implements Serializable {

	private static final long serialVersionUID = 155670462648394832L;

	private String numero;
	private String titular;
	private String cpf;
	private String validade;
	private String digitado;
	private int melhorDia;
	private String bandeira;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getTitular() {
		return titular;
	}
	public void setTitular(String titular) {
		this.titular = titular;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
	public String getValidade() {
		return validade;
	}
	public void setValidade(String validade) {
		this.validade = validade;
	}
	public String getDigitado() {
		return digitado;
	}
	public void setDigitado(String digitado) {
		this.digitado = digitado;
	}
	public int getMelhorDia() {
		return melhorDia;
	}
	public void setMelhorDia(int melhorDia) {
		this.melhorDia = melhorDia;
	}
	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
	}
}
