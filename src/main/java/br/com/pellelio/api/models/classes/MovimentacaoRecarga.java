/*
 * Movimentacao holder whose extra payload is a Recarga; the shared fields go through the interface
 * methods, while the Recarga is set and read only through this class.
 */
package br.com.pellelio.api.models.classes;

import java.util.Calendar;

public class MovimentacaoRecarga implements Movimentacao {
	
	private static final long serialVersionUID = -7166529471182273090L;
	
	private String descricao;
	private MovimentacaoTipo tipo;
	private double valor;
	/**
	 * Calendar is mutable and setData stores the reference it is given, so a later change to that
	 * Calendar shows through getData.
	 */
	private Calendar data;
	private ComprovanteStatus status;
	/**
	 * Starts null; getRecarga returns null until setRecarga runs.
	 */
	private Recarga recarga;
	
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
	
	public Recarga getRecarga() {
		return recarga;
	}
	public void setRecarga(Recarga recarga) {
		this.recarga = recarga;
	}
	
}
