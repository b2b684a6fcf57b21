package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Plataforma implements Serializable {

	private static final long serialVersionUID = 157172583418485268L;

	private int idFounder;
	private String nome;
	private Celular celular;
	private Endereco endereco;

	public void setIdFounder(int idFounder) {
		this.idFounder = idFounder;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Celular getCelular() {
		return celular;
	}
	public void setCelular(Celular celular) {
		this.celular = celular;
	}
	public Endereco getEndereco() {
		return endereco;
	}
	public void setEndereco(Endereco endereco) {
		this.endereco = endereco;
	}
}
