/*
 * Same Movimentacao holder shape as the other entries, but its extra payload is a Dinheiro object;
 * the five interface fields are set and read independently, and nothing ties tipo to the payload.
 */
package br.com.pellelio.api.models.classes;

import java.util.Calendar;

public class MovimentacaoDinheiro implements Movimentacao {
	
	private static final long serialVersionUID = -7166529471182273090L;
	
	private String descricao;
	private MovimentacaoTipo tipo;
	private double valor;
	private Calendar data;
	private ComprovanteStatus status;
	/**
	 * Outside the interface, so reaching it needs a cast to this class; it stays null until
	 * setDinheiro is called.
	 */
	private Dinheiro dinheiro;
	
	@Override
	public String getDescricao() {
		return descricao;
	}
	@Override
	public MovimentacaoTipo getTipo() {
		return tipo;
	}
	@Override
	public double getValor() {
		return valor;
	}
	@Override
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	@Override
	public void setTipo(MovimentacaoTipo tipo) {
		this.tipo = tipo;
	}
	@Override
	public void setValor(double valor) {
		this.valor = valor;
	}
	@Override
	public Calendar getData() {
		return data;
	}
	@Override
	public void setData(Calendar data) {
		this.data = data;
	}
	@Override
	public ComprovanteStatus getStatus() {
		return status;
	}
	@Override
	public void setStatus(ComprovanteStatus status) {
		this.status = status;
	}
	
	public Dinheiro getDinheiro() {
		return dinheiro;
	}
	public void setDinheiro(Dinheiro dinheiro) {
		this.dinheiro = dinheiro;
	}
	
}
