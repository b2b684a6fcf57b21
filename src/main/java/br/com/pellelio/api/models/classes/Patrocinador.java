package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Patrocinador implements Serializable {

	private static final long serialVersionUID = 171322089253834153L;

	private String nome;
	private Celular celular;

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
}
