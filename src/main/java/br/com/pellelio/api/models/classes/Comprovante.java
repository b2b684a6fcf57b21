/*
 * Serializable bean with two Calendar dates, authorization and cancellation codes, an approval
 * flag, ComprovanteStatus and ComprovanteTipo values, a signature string, a Cliente and free text
 * in extra. Accessors store and return references as given. ComprovanteChipSenha extends it with
 * more fields.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.Calendar;

public class Comprovante implements Serializable {

	/**
	 * Serialized forms carry this UID; changing it makes instances written earlier fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7166529471182273090L;
	
	/**
	 * Kept apart from data; the two Calendar fields are set independently of each other.
	 */
	private Calendar dataTransacao;
	private String codigoAutorizacao;
	private Calendar data;
	/**
	 * Primitive, so it reads false until set, and nothing here ties it to status.
	 */
	private boolean aprovado;
	private ComprovanteStatus status;
	private String codigoCancelamento;
	private ComprovanteTipo tipo;
	/**
	 * Reached through getAssinatura and setAssinatura, whose names drop the Base64 suffix; no
	 * encoding or checking happens here.
	 */
	private String assinaturaBase64;
	private Cliente cliente;
	private String extra;
	private String recipientTransactionIdentification;
	
	public Calendar getDataTransacao() {
		return dataTransacao;
	}
	public void setDataTransacao(Calendar dataTransacao) {
		this.dataTransacao = dataTransacao;
	}
	public String getCodigoAutorizacao() {
		return codigoAutorizacao;
	}
	public void setCodigoAutorizacao(String codigoAutorizacao) {
		this.codigoAutorizacao = codigoAutorizacao;
	}
	public Calendar getData() {
		return data;
	}
	public void setData(Calendar data) {
		this.data = data;
	}
	public boolean isAprovado() {
		return aprovado;
	}
	public void setAprovado(boolean aprovado) {
		this.aprovado = aprovado;
	}
	public ComprovanteStatus getStatus() {
		return status;
	}
	public void setStatus(ComprovanteStatus status) {
		this.status = status;
	}
	public String getCodigoCancelamento() {
		return codigoCancelamento;
	}
	public void setCodigoCancelamento(String codigoCancelamento) {
		this.codigoCancelamento = codigoCancelamento;
	}
	public ComprovanteTipo getTipo() {
		return tipo;
	}
	public void setTipo(ComprovanteTipo tipo) {
		this.tipo = tipo;
	}
	public String getAssinatura() {
		return assinaturaBase64;
	}
	public void setAssinatura(String assinatura) {
		this.assinaturaBase64 = assinatura;
	}
	public Cliente getCliente() {
		return cliente;
	}
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRecipientTransactionIdentification(String recipientTransactionIdentification) {
		this.recipientTransactionIdentification = recipientTransactionIdentification;
	}

	public String getRecipientTransactionIdentification() {
		return recipientTransactionIdentification;
	}
}
