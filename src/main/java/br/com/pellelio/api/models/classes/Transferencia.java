/*
 * Holds the data of one transfer as a serializable bean. Either full constructor fills the fields
 * in one call; otherwise the no-argument constructor and the setters fill them one by one. The two
 * full constructors differ in what the protocol and credential fields receive. A reader must know
 * which constructor built the object before relying on protocoloTranferencia, token or senha.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Transferencia implements Serializable{
	 
	private static final long serialVersionUID = 8989320293964547003L;
	public static final String TAG = "tranferenciasTag";
	
	private String accessToken;
	private String favorecido;
	private double valor;
	private String protocolo;
	private String protocoloTranferencia;
	private String token;
	private String senha;
	private int numeroEstabelecimento;
 
	/**
	 * Leaves every reference field null, valor at 0.0 and numeroEstabelecimento at 0 until the
	 * setters run.
	 */
	public Transferencia() {}
	
	
	/**
	 * Stores the statement protocol in protocolo and the transfer protocol separately in
	 * protocoloTranferencia, along with token; senha stays null.
	 */
	public Transferencia(String accessToken, int numero, String mFavorecido, double mValor, 
						 String protocoloExtrato, String protocoloTransferencia, String token){
		this.accessToken = accessToken;
		this.favorecido = mFavorecido;
		this.valor = mValor;
		this.protocolo = protocoloExtrato;
		this.protocoloTranferencia = protocoloTransferencia;
		this.token = token;
		this.numeroEstabelecimento = numero;
	}
	
	/**
	 * Here the transfer protocol goes into protocolo, not into protocoloTranferencia, which stays
	 * null along with token; senha is set instead.
	 */
	public Transferencia(String accessToken, int numero, String mFavorecido, double mValor, 
						 String protocoloTransferencia, String senha){
		this.accessToken = accessToken;
		this.favorecido = mFavorecido;
		this.valor = mValor;
		this.protocolo = protocoloTransferencia;
		this.senha = senha;
		this.numeroEstabelecimento = numero;
	}
	 
	//Getters and Setters
	
	
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public String getFavorecido() {
		return favorecido;
	}
	public void setFavorecido(String favorecido) {
		this.favorecido = favorecido;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	public String getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(String protocolo) {
		this.protocolo = protocolo;
	}
	public String getProtocoloTranferencia() {
		return protocoloTranferencia;
	}
	public void setProtocoloTranferencia(String protocoloTranferencia) {
		this.protocoloTranferencia = protocoloTranferencia;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getSenha() {
		return senha;
	}
	public void setSenha(String senha) {
		this.senha = senha;
	}
	
	public int getNumeroEstabelecimento() {
		return numeroEstabelecimento;
	}

	public void setNumeroEstabelecimento(int numeroEstabelecimento) {
		this.numeroEstabelecimento = numeroEstabelecimento;
	}
	
	
	
}
