package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ExtratoData implements Serializable {

	private static final long serialVersionUID = 751923726382437551L;

	private String mes;
	private String ano;
	private boolean ativo;

	public String getMes() {
		return mes;
	}
	public void setMes(String mes) {
		this.mes = mes;
	}
	public String getAno() {
		return ano;
	}
	public void setAno(String ano) {
		this.ano = ano;
	}
	public boolean isAtivo() {
		return ativo;
	}
	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}
}
