package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Saldo implements Serializable {

	private static final long serialVersionUID = 253540110946965195L;

	private double disponivel;
	private double bloqueado;
	private double total;
	private String hora;

	public double getDisponivel() {
		return disponivel;
	}
	public void setDisponivel(double disponivel) {
		this.disponivel = disponivel;
	}
	public double getBloqueado() {
		return bloqueado;
	}
	public void setBloqueado(double bloqueado) {
		this.bloqueado = bloqueado;
	}
	public double getTotal() {
		return total;
	}
	public void setTotal(double total) {
		this.total = total;
	}
	public String getHora() {
		return hora;
	}
	public void setHora(String hora) {
		this.hora = hora;
	}
}
