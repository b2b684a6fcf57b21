package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Vendedor implements Serializable {

	private static final long serialVersionUID = 745932661389961784L;

	private String nome;
	private String login;
	private String senha;
	private String cpf;
	private Celular celular;
	private Endereco endereco;
	private VendedorStatus status;
	private boolean podeRecarregarPeloSaldo;

	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	public String getCpf() {
		return cpf;
	}
	public void setCpf(String cpf) {
		this.cpf = cpf;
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
	public VendedorStatus getStatus() {
		return status;
	}
	public void setStatus(VendedorStatus status) {
		this.status = status;
	}
	public void setPodeRecarregarPeloSaldo(boolean podeRecarregarPeloSaldo) {
		this.podeRecarregarPeloSaldo = podeRecarregarPeloSaldo;
	}
	public boolean podeRecarregarPeloSaldo() {
		return podeRecarregarPeloSaldo;
	}
}
