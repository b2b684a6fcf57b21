/*
 * Serializable holder for one CartaoCredito, one Celular, one Dinheiro and a list of Documento,
 * each behind a plain getter and setter with no checks. Default serialization needs each non-null
 * field's class to be serializable too.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Cliente implements Serializable {

	private static final long serialVersionUID = -7166529471182273090L;
	
	private CartaoCredito cartaoCredito;
	private Celular celular;
	private Dinheiro dinheiro;
	private List<Documento> documento;


	public Celular getCelular() {
		return celular;
	}

	public void setCelular(Celular celular) {
		this.celular = celular;
	}

	public CartaoCredito getCartaoCredito() {
		return cartaoCredito;
	}

	public void setCartaoCredito(CartaoCredito cartaoCredito) {
		this.cartaoCredito = cartaoCredito;
	}

	public Dinheiro getDinheiro() {
		return dinheiro;
	}

	public void setDinheiro(Dinheiro dinheiro) {
		this.dinheiro = dinheiro;
	}

	public List<Documento> getDocumentos() {
		return documento;
	}

	/**
	 * The list is stored by reference, not copied, so later caller edits show through
	 * getDocumentos.
	 */
	public void setDocumentos(List<Documento> documento) {
		this.documento = documento;
	}
}
