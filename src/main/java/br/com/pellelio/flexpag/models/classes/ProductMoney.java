/*
 * Serializable product entry with a quantity, a description and a value stored as a double,
 * exposed through plain getters and setters.
 */
package br.com.pellelio.flexpag.models.classes;

import java.io.Serializable;

/**
 * 
 * Classe que representa um produto
 *
 */
public class ProductMoney implements Serializable{

	/**
	 * Fixed so that instances serialized earlier can still be read after compatible changes;
	 * changing it makes earlier serialized data unreadable.
	 */
	private static final long serialVersionUID = 4712431228869621764L;
	private int mQuantidade;
	private String mDescricao;
	private double mValor;
	public int getQuantidade() {
		return mQuantidade;
	}
	public void setQuantidade(int mQuantity) {
		this.mQuantidade = mQuantity;
	}
	public String getDescricao() {
		return mDescricao;
	}
	public void setDescricao(String mName) {
		this.mDescricao = mName;
	}
	public double getValor() {
		return mValor;
	}
	public void setValor(double mPrice) {
		this.mValor = mPrice;
	} 
	
}
