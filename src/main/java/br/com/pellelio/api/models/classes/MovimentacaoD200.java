/*
 * Implements Movimentacao as a plain holder: description, type, amount, date and status go through
 * the overridden accessors, and a VendaChipSenha is attached as an extra payload that only this
 * concrete class exposes.
 */
package br.com.pellelio.api.models.classes;

import java.util.Calendar;

public class MovimentacaoD200 implements Movimentacao {
	
	private static final long serialVersionUID = -1138269106572808884L;
	
	private String descricao;
	private MovimentacaoTipo tipo;
	/**
	 * Stored as a binary double, so cents may not be exact, and nothing here rounds the value or
	 * checks its sign.
	 */
	private double valor;
	private Calendar data;
	private ComprovanteStatus status;
	private VendaChipSenha vendaChipSenha;
	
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
	
	/**
	 * Not part of Movimentacao, so a caller holding the interface type must cast to this class to
	 * reach it.
	 */
	public VendaChipSenha getVendaChipSenha() {
		return vendaChipSenha;
	}
	public void setVendaChipSenha(VendaChipSenha vendaChipSenha) {
		this.vendaChipSenha = vendaChipSenha;
	}
	
}
