/*
 * Serializable holder for one mobile top-up request: the phone, the amount, the chosen carrier, an
 * order id, the list of offered carriers and a RecargaTipo payment kind. Every field is read and
 * written through plain accessors with no checks, so any field stays null or zero until a caller
 * sets it.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Recarga implements Serializable {


	private static final long serialVersionUID = -2572637462151680827L;
	private Celular celular;
	/**
	 * Primitive double, so it reads 0.0 until setValor is called.
	 */
	private double valor;
	private Operadora operadoraSelecionada;
	private long idPedido;
	/**
	 * setOperadoras assigns the given list by reference, so later changes to that list show
	 * through getOperadoras.
	 */
	private List<Operadora> operadoras;
	private RecargaTipo tipo;

	public Celular getCelular() {
		return celular;
	}

	public void setCelular(Celular celular) {
		this.celular = celular;
	}

	public double getValor() {
		return valor;
	}

	public Operadora getOperadoraSelecionada() {
		return operadoraSelecionada;
	}

	public void setOperadoraSelecionada(Operadora operadora) {
		this.operadoraSelecionada = operadora;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public long getIdPedido() {
		return idPedido;
	}

	public void setIdPedido(long idPedido) {
		this.idPedido = idPedido;
	}

	public List<Operadora> getOperadoras() {
		return operadoras;
	}

	public void setOperadoras(List<Operadora> operadoras) {
		this.operadoras = operadoras;
	}

	public RecargaTipo getTipo() {
		return tipo;
	}

	public void setTipo(RecargaTipo tipo) {
		this.tipo = tipo;
	}
}
