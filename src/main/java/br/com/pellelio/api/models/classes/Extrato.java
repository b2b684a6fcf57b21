package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Extrato implements Serializable {

	private static final long serialVersionUID = 168149772622318118L;

	private ExtratoTipo tipo;
	private String[] filtro;
	private Saldo saldo;
	private List<Movimentacao> movimentacoes;

	public ExtratoTipo getTipo() {
		return tipo;
	}
	public void setTipo(ExtratoTipo tipo) {
		this.tipo = tipo;
	}
	public String[] getFiltro() {
		return filtro;
	}
	public void setFiltro(String[] filtro) {
		this.filtro = filtro;
	}
	public Saldo getSaldo() {
		return saldo;
	}
	public void setSaldo(Saldo saldo) {
		this.saldo = saldo;
	}
	public List<Movimentacao> getMovimentacoes() {
		return movimentacoes;
	}
	public void setMovimentacoes(List<Movimentacao> movimentacoes) {
		this.movimentacoes = movimentacoes;
	}
}
