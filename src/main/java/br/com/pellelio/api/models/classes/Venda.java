/*
 * Holds one sale as a serializable bean, built with the no-argument constructor and filled through
 * setters. No method checks or derives any value, so each getter returns exactly what its setter
 * last stored. Besides the amounts and installment count, it links the sale's customer, location,
 * receipt, fees, user, recharge and product list.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Venda implements Serializable {

	private static final long serialVersionUID = -7166529471182273090L;
	public static final String EXTRA = "extra_venda";
	
	private String descricao;
	/**
	 * valorTotal, parcelas, requestId and valorTotalLiquido are boxed types, so they stay null
	 * until set, and unboxing them before then throws NullPointerException.
	 */
	private Double valorTotal;
	private Integer parcelas;
	private Cliente cliente;
	private Localidade localidade;
	private Comprovante comprovante;
	private Taxas taxas;
	private Long requestId;
	private FlexUser usuario;
	private Double valorTotalLiquido;
	/**
	 * Starts true, so a sale counts as digitada unless setDigitada(false) is called.
	 */
	private boolean digitada = true;
	private Recarga recarga;
	private String tipoTransacao;
	/**
	 * Serializing the sale also writes this list, so the list and each Produto in it must be
	 * serializable for the whole object to serialize.
	 */
	private List<Produto> mProdutos;
	private String pedido;
	private String stoneRequestId;
	private String initiatorTransactionKey;
	private String compesa;

	public Venda(){
		
	}
	
	//Getters and Setters 
	
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Double getValorTotal() {
		return valorTotal;
	}
	public void setValorTotal(Double valorTotal) {
		this.valorTotal = valorTotal;
	}
	public Integer getParcelas() {
		return parcelas;
	}
	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}
	public Cliente getCliente() {
		return cliente;
	}
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	public Localidade getLocalidade() {
		return localidade;
	}
	public void setLocalidade(Localidade localidade) {
		this.localidade = localidade;
	}
	public Comprovante getComprovante() {
		return comprovante;
	}
	public void setComprovante(Comprovante comprovante) {
		this.comprovante = comprovante;
	}
	/**
	 * Accessors for the taxas field use the singular name taxa.
	 */
	public Taxas getTaxa() {
		return taxas;
	}
	public void setTaxa(Taxas taxas) {
		this.taxas = taxas;
	}
	public Long getRequestId() {
		return requestId;
	}
	public void setRequestId(Long requestId) {
		this.requestId = requestId;
	}
	public FlexUser getUsuario() {
		return usuario;
	}
	public void setUsuario(FlexUser usuario) {
		this.usuario = usuario;
	}
	public Double getValorTotalLiquido() {
		return valorTotalLiquido;
	}
	public void setValorTotalLiquido(Double valorTotalLiquido) {
		this.valorTotalLiquido = valorTotalLiquido;
	}

	public boolean isDigitada() {
		return digitada;
	}

	public void setDigitada(boolean digitada) {
		this.digitada = digitada;
	}

	public Recarga getRecarga() {
		return recarga;
	}

	public void setRecarga(Recarga recarga) {
		this.recarga = recarga;
	}

	public String getTipoTransacao() {
		return tipoTransacao;
	}

	public void setTipoTransacao(String tipoTransacao) {
		this.tipoTransacao = tipoTransacao;
	}

	public List<Produto> getProdutos() {
		return mProdutos;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later additions to that list also
	 * appear in getProdutos.
	 */
	public void setProdutos(List<Produto> produtos) {
		mProdutos = produtos;
	}

	public void setPedido(String pedido) {
		this.pedido = pedido;
	}

	public String getPedido() {
		return pedido;
	}

	public void setInitiatorTransactionKey(String initiatorTransactionKey) {
		this.initiatorTransactionKey = initiatorTransactionKey;
	}

	public String getInitiatorTransactionKey() {
		return initiatorTransactionKey;
	}

	public void setStoneRequestId(String stoneRequestId) {
		this.stoneRequestId = stoneRequestId;
	}

	public String getStoneRequestId() {
		return this.stoneRequestId;
	}

	public void setCompesa(String compesa) {
		this.compesa = compesa;
	}

	public String getCompesa() {
		return this.compesa;
	}
}
