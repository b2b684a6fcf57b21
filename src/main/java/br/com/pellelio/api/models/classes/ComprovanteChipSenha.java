/*
 * Subclass of Comprovante that adds string fields such as NSUHost, NSUSiTef, adquirente, the
 * comprovanteCliente and comprovanteLoja texts, modality and trilha strings, plus cancellation
 * fields and its own Calendar timestamps. Everything is plain get and set, and an instance
 * serializes the inherited fields together with these.
 */
package br.com.pellelio.api.models.classes;

import java.util.Calendar;

public class ComprovanteChipSenha extends Comprovante {

	/**
	 * Its own UID, separate from the one Comprovante declares; each serializable class in the
	 * hierarchy is versioned by itself.
	 */
	private static final long serialVersionUID = -611466677579693075L;
	
	private String NSUHost;
	private String NSUSiTef;
	private String adquirente;
	private String comprovanteCliente;
	private String comprovanteLoja;
	private String modalidadeReal;
	private String modalidadeDescritivo;
	/**
	 * A third timestamp beside the inherited data and dataTransacao; setting one never updates the
	 * others.
	 */
	private Calendar dataHora;
	private String trilha1Cartao;
	private String trilha2Cartao;
	
	// cancelamento informacoes
	private String codigoEstabelecimento;
	/**
	 * Filled only through its own setter; nothing here sets it when the inherited status changes.
	 */
	private Calendar cancelamentoDataHora;
	private String cancelamentoDocumento;
	
	public String getNSUHost() {
		return NSUHost;
	}
	/**
	 * The parameter differs from the field only in letter case, so the bare assignment reaches the
	 * field; naming the parameter NSUHost would turn it into a self-assignment.
	 */
	public void setNSUHost(String nSUHost) {
		NSUHost = nSUHost;
	}
	public String getNSUSiTef() {
		return NSUSiTef;
	}
	/**
	 * Same case-only difference between parameter and field as in setNSUHost.
	 */
	public void setNSUSiTef(String nSUSiTef) {
		NSUSiTef = nSUSiTef;
	}
	public String getAdquirente() {
		return adquirente;
	}
	public void setAdquirente(String adquirente) {
		this.adquirente = adquirente;
	}
	public String getComprovanteCliente() {
		return comprovanteCliente;
	}
	public void setComprovanteCliente(String comprovanteCliente) {
		this.comprovanteCliente = comprovanteCliente;
	}
	public String getComprovanteLoja() {
		return comprovanteLoja;
	}
	public void setComprovanteLoja(String comprovanteLoja) {
		this.comprovanteLoja = comprovanteLoja;
	}
	public String getModalidadeReal() {
		return modalidadeReal;
	}
	public void setModalidadeReal(String modalidadeReal) {
		this.modalidadeReal = modalidadeReal;
	}
	public String getModalidadeDescritivo() {
		return modalidadeDescritivo;
	}
	public void setModalidadeDescritivo(String modalidadeDescritivo) {
		this.modalidadeDescritivo = modalidadeDescritivo;
	}
	public Calendar getDataHora() {
		return dataHora;
	}
	public void setDataHora(Calendar dataHora) {
		this.dataHora = dataHora;
	}
	public String getTrilha1Cartao() {
		return trilha1Cartao;
	}
	public void setTrilha1Cartao(String trilha1Cartao) {
		this.trilha1Cartao = trilha1Cartao;
	}
	public String getTrilha2Cartao() {
		return trilha2Cartao;
	}
	public void setTrilha2Cartao(String trilha2Cartao) {
		this.trilha2Cartao = trilha2Cartao;
	}
	public String getCodigoEstabelecimento() {
		return codigoEstabelecimento;
	}
	public void setCodigoEstabelecimento(String codigoEstabelecimento) {
		this.codigoEstabelecimento = codigoEstabelecimento;
	}
	public Calendar getCancelamentoDataHora() {
		return cancelamentoDataHora;
	}
	public void setCancelamentoDataHora(Calendar cancelamentoDataHora) {
		this.cancelamentoDataHora = cancelamentoDataHora;
	}
	public String getCancelamentoDocumento() {
		return cancelamentoDocumento;
	}
	public void setCancelamentoDocumento(String cancelamentoDocumento) {
		this.cancelamentoDocumento = cancelamentoDocumento;
	}

}
