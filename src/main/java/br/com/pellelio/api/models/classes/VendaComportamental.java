package br.com.pellelio.api.models.classes;

public class VendaComportamental extends Venda {

	private static final long serialVersionUID = 758218672219201984L;

	private int sexo;
	private String faixaEtaria;
	private String cor_cabelo;
	private String etnia;
	private String perfil_cliente;

	public int getSexo() {
		return sexo;
	}
	public void setSexo(int sexo) {
		this.sexo = sexo;
	}
	public String getFaixaEtaria() {
		return faixaEtaria;
	}
	public void setFaixaEtaria(String faixaEtaria) {
		this.faixaEtaria = faixaEtaria;
	}
	public String getCor_cabelo() {
		return cor_cabelo;
	}
	public void setCor_cabelo(String cor_cabelo) {
		this.cor_cabelo = cor_cabelo;
	}
	public String getEtnia() {
		return etnia;
	}
	public void setEtnia(String etnia) {
		this.etnia = etnia;
	}
	public String getPerfil_cliente() {
		return perfil_cliente;
	}
	public void setPerfil_cliente(String perfil_cliente) {
		this.perfil_cliente = perfil_cliente;
	}
}
