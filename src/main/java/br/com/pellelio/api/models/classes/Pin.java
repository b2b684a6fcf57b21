package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Pin implements Serializable {

	private static final long serialVersionUID = 775083301366334671L;

	private int typeId;
	private String nome;
	private int count;
	private double valorPinAssociado;
	private double valorPinConsultor;

	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setValorPinAssociado(double valorPinAssociado) {
		this.valorPinAssociado = valorPinAssociado;
	}
	public void setValorPinConsultor(double valorPinConsultor) {
		this.valorPinConsultor = valorPinConsultor;
	}
}
