/*
 * Holds the figures of one payment simulation for printing: the fee and interest rates, the amount
 * to receive, the suggested and typed amounts, the per-installment and total amounts, and the sale
 * data (store, chosen installment, products, purchase value and discount). It is a plain data
 * holder with no logic, so every value arrives already formatted or computed by whoever fills it.
 * Setters store the reference they get, so a list passed in stays shared with the caller. The
 * three list fields start as empty ArrayLists, and the other fields keep the Java defaults of
 * null, 0 and false until set.
 */
package br.com.pellelio.flexpag.models.classes;

import br.com.pellelio.api.models.classes.Produto;

import java.util.ArrayList;
import java.util.List;

public class PrintSimulator {
	
	private String mTaxaAdministrativa; 
	private String mTaxaJuros;
	private String mTaxaTransacao;
	private String mValorReceber;
	private String mValorSugerido;
	/**
	 * Installment amounts are kept as strings while totals are kept as doubles; nothing here keeps
	 * the two lists the same length or in the same order, so code that reads them by matching
	 * index must fill both together.
	 */
	private List<String> mValorParcela = new ArrayList<String>();
	private List<Double> mValorTotal = new ArrayList<Double>();
	private String mValorDigitado;

	private String mStoreCliente;
	/**
	 * Defaults to 0 and is never checked against the size of mValorParcela or mValorTotal here, so
	 * a reader using it as an index must check the range itself.
	 */
	private int mParcelaSelecionada;
	private List<Produto> mProdutos = new ArrayList<Produto>();
	private String mValorDaCompra;
	private String mValorDoDesconto;

	/**
	 * Starts false until setIsSimulatorTaxa is called; the class only stores it and takes no
	 * branch on it.
	 */
	private boolean mIsSimulatorTaxa;

	public String getTaxaAdministrativa() {
		return mTaxaAdministrativa;
	}
	public void setTaxaAdministrativa(String taxaAdministrativa) {
		mTaxaAdministrativa = taxaAdministrativa;
	}
	public String getTaxaJuros() {
		return mTaxaJuros;
	}
	public void setTaxaJuros(String taxaJuros) {
		mTaxaJuros = taxaJuros;
	}
	public String getTaxaTransacao() {
		return mTaxaTransacao;
	}
	public void setTaxaTransacao(String taxaTransacao) {
		mTaxaTransacao = taxaTransacao;
	}
	public String getValorReceber() {
		return mValorReceber;
	}
	public void setValorReceber(String valorReceber) {
		mValorReceber = valorReceber;
	}
	public String getValorSugerido() {
		return mValorSugerido;
	}
	public void setValorSugerido(String valorSugerido) {
		mValorSugerido = valorSugerido;
	}
	/**
	 * Returns the stored list itself rather than a copy, so adding to the result changes this
	 * object.
	 */
	public List<String> getValorParcela() {
		return mValorParcela;
	}
	public void setValorParcela(List<String> valorParcela) {
		mValorParcela = valorParcela;
	}
	public List<Double> getValorTotal() {
		return mValorTotal;
	}
	public void setValorTotal(List<Double> valorTotal) {
		mValorTotal = valorTotal;
	}
	public String getValorDigitado() {
		return mValorDigitado;
	}
	public void setValorDigitado(String valorDigitado) {
		mValorDigitado = valorDigitado;
	}
	public String getStoreCliente() {
		return mStoreCliente;
	}
	public void setStoreCliente(String storeCliente) {
		mStoreCliente = storeCliente;
	}
	public int getParcelaSelecionada() {
		return mParcelaSelecionada;
	}
	public void setParcelaSelecionada(int parcelaSelecionada) {
		mParcelaSelecionada = parcelaSelecionada;
	}
	public List<Produto> getProdutos() {
		return mProdutos;
	}
	/**
	 * Replaces the default empty list with the caller's reference; passing null makes getProdutos
	 * return null afterwards.
	 */
	public void setProdutos(List<Produto> mProdutosRequest) {
		this.mProdutos = mProdutosRequest;
	}
	public String getValorDaCompra() {
		return mValorDaCompra;
	}
	public void setValorDaCompra(String mValorDaCompra) {
		this.mValorDaCompra = mValorDaCompra;
	}
	public String getValorDoDesconto() {
		return mValorDoDesconto;
	}
	public void setValorDoDesconto(String mValorDoDesconto) {
		this.mValorDoDesconto = mValorDoDesconto;
	}
	
	public boolean isSimulatorTaxa() {
		return mIsSimulatorTaxa;
	}
	
	/**
	 * The setter name carries an "Is" prefix that the getter isSimulatorTaxa does not, so tools
	 * that pair accessors by name may not see them as one property.
	 */
	public void setIsSimulatorTaxa(boolean mIsSimulatorTaxa) {
		this.mIsSimulatorTaxa = mIsSimulatorTaxa;
	}

}
