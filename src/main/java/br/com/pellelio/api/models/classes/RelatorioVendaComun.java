package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class RelatorioVendaComun implements Serializable {

	private static final long serialVersionUID = 354889996629826252L;

	private RelatorioVEndaAnaliticaItem relatorioVEndaAnaliticaItem;
	private int quantidade;
	private double valor;

	public void setRelatorioVEndaAnaliticaItem(RelatorioVEndaAnaliticaItem relatorioVEndaAnaliticaItem) {
		this.relatorioVEndaAnaliticaItem = relatorioVEndaAnaliticaItem;
	}
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
}
