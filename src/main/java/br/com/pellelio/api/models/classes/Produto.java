package br.com.pellelio.api.models.classes;

import java.io.Serializable;

/**
 * A stock product. id, valor and qtSelecionada are also read directly as fields by the screens.
 */
public class Produto implements Serializable {

	private static final long serialVersionUID = 4417365061257318224L;

	public String id;
	private String produto;
	private String descricao;
	public double valor;
	private double valorCompra;
	private String foto;
	private String quantidade;
	public int qtSelecionada;
	private String fabricante;
	private String estoqueMinimo;
	private String codigo;
	private String unidade;
	private String validade;

	public Produto() {
	}

	public Produto(String produto, String descricao, double valor, String foto, String quantidade, String fabricante,
			String estoqueMinimo, String codigo, int qtSelecionada, String id, String unidade) {
		this(produto, descricao, valor, quantidade, fabricante, estoqueMinimo, codigo, qtSelecionada, id, unidade);
		this.foto = foto;
	}

	public Produto(String produto, String descricao, double valor, String quantidade, String fabricante,
			String estoqueMinimo, String codigo, int qtSelecionada, String id, String unidade) {
		this.produto = produto;
		this.descricao = descricao;
		this.valor = valor;
		this.quantidade = quantidade;
		this.fabricante = fabricante;
		this.estoqueMinimo = estoqueMinimo;
		this.codigo = codigo;
		this.qtSelecionada = qtSelecionada;
		this.id = id;
		this.unidade = unidade;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProduto() {
		return produto;
	}
	public void setProduto(String produto) {
		this.produto = produto;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	public double getValorCompra() {
		return valorCompra;
	}
	public void setValorCompra(double valorCompra) {
		this.valorCompra = valorCompra;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public String getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}
	public int getQtSelecionada() {
		return qtSelecionada;
	}
	public void setQtSelecionada(int qtSelecionada) {
		this.qtSelecionada = qtSelecionada;
	}
	public String getFabricante() {
		return fabricante;
	}
	public void setFabricante(String fabricante) {
		this.fabricante = fabricante;
	}
	public String getEstoqueMinimo() {
		return estoqueMinimo;
	}
	public void setEstoqueMinimo(String estoqueMinimo) {
		this.estoqueMinimo = estoqueMinimo;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getUnidade() {
		return unidade;
	}
	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
	public String getValidade() {
		return validade;
	}
	public void setValidade(String validade) {
		this.validade = validade;
	}
}
