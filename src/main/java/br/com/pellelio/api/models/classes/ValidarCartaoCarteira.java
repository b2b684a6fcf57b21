package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ValidarCartaoCarteira implements Serializable {

	private static final long serialVersionUID = 723368384275146404L;

	private String nome;
	private String cpf;

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}
}
