package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Estabelecimento implements Serializable {

	private static final long serialVersionUID = 735314225693652953L;

	private String numero;
	private String nome;
	private String nomeFantasia;
	private Endereco endereco;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	public Endereco getEndereco() {
		return endereco;
	}
	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}
}
