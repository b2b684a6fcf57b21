/*
 * Serializable holder of three values: a negative-balance amount, a flag and a second amount,
 * which default to 0.0, false and 0.0.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Pendencia implements Serializable{

	private static final long serialVersionUID = 3532821361997570445L;
	private double saldoNegativo;
	/**
	 * The field names start with MMNQuitado and mmnValor, while the accessors are
	 * isMMNQuitado/setMMNQuitado and getMMNValor/setMMNValor, so serializers that read fields and
	 * those that read getters may produce different property names.
	 */
	private boolean MMNQuitado; 
	private double mmnValor;
	
	public double getSaldoNegativo() {
		return saldoNegativo;
	}
	public void setSaldoNegativo(double saldoNegativo) {
		this.saldoNegativo = saldoNegativo;
	}
	public boolean isMMNQuitado() {
		return MMNQuitado;
	}
	public void setMMNQuitado(boolean MMNQuitado) {
		this.MMNQuitado = MMNQuitado;
	}
	public double getMMNValor() {
		return mmnValor;
	}
	public void setMMNValor(double mmnValor) {
		this.mmnValor = mmnValor;
	}
}
