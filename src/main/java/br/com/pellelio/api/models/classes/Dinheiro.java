package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Dinheiro implements Serializable {

	private static final long serialVersionUID = 199090414712738008L;

	private double valorRecebido;
	private double valorDesconto;
	private double troco;

	public double getValorRecebido() {
		return valorRecebido;
	}
	public void setValorRecebido(double valorRecebido) {
		this.valorRecebido = valorRecebido;
	}
	public double getValorDesconto() {
		return valorDesconto;
	}
	public void setValorDesconto(double valorDesconto) {
		this.valorDesconto = valorDesconto;
	}
	public double getTroco() {
		return troco;
	}
	public void setTroco(double troco) {
		this.troco = troco;
	}
}
