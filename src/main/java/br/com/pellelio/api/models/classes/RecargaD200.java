/*
 * Adds five string fields to Recarga (NSUSiTef, NSUHost, filial, mensagem and codigoAutorizadora).
 * Each field is read and written with plain accessors and is null until set.
 */
package br.com.pellelio.api.models.classes;

public class RecargaD200 extends Recarga {


	private static final long serialVersionUID = -1781178117891749417L;
	/**
	 * All five share one declaration. The two NSU setters assign without this because their
	 * parameter names differ in case from the fields.
	 */
	private String NSUSiTef,NSUHost, filial, mensagem, codigoAutorizadora;

	public String getNSUSiTef() {
		return NSUSiTef;
	}
	
	public void setNSUSiTef(String nSUSiTef) {
		NSUSiTef = nSUSiTef;
	}
	
	public String getNSUHost() {
		return NSUHost;
	}
	
	public void setNSUHost(String nSUHost) {
		NSUHost = nSUHost;
	}
	
	public String getFilial() {
		return filial;
	}
	
	public void setFilial(String filial) {
		this.filial = filial;
	}
	
	public String getMensagem() {
		return mensagem;
	}
	
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	
	public String getCodigoAutorizadora() {
		return codigoAutorizadora;
	}
	
	public void setCodigoAutorizadora(String codigoAutorizadora) {
		this.codigoAutorizadora = codigoAutorizadora;
	}
	
}
