/*
 * Serializable Movimentacao that keeps each interface property in a field and adds a CartaoCredito
 * reference with its own accessors.
 */
package br.com.pellelio.api.models.classes;

import java.util.Calendar;

public class MovimentacaoCartaoCredito implements Movimentacao {

	/**
	 * Serialized forms carry this UID; changing it breaks reading of instances written earlier.
	 */
	private static final long serialVersionUID = -7166529471182273090L;

	
	private String descricao;
	private MovimentacaoTipo tipo;
	/**
	 * Primitive double, so an unset value reads 0.0.
	 */
	private double valor;
	private Calendar data;
	private ComprovanteStatus status;
	/**
	 * Not part of Movimentacao, so code holding the interface type must cast to
	 * MovimentacaoCartaoCredito to reach it.
	 */
	private CartaoCredito cartaoCredito;

	public String getDescricao() {
		return descricao;
	}

	public MovimentacaoTipo getTipo() {
		return tipo;
	}

	public double getValor() {
		return valor;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setTipo(MovimentacaoTipo tipo) {
		this.tipo = tipo;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public Calendar getData() {
		return data;
	}

	public void setData(Calendar data) {
		this.data = data;
	}

	public ComprovanteStatus getStatus() {
		return status;
	}

	public void setStatus(ComprovanteStatus status) {
		this.status = status;
	}

	public CartaoCredito getCartaoCredito() {
		return cartaoCredito;
	}

	public void setCartaoCredito(CartaoCredito cartaoCredito) {
		this.cartaoCredito = cartaoCredito;
	}

}
