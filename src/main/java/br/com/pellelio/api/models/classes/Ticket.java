package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Ticket implements Serializable {

	private static final long serialVersionUID = 583234416758609302L;

	private String titulo;
	private String problema;
	private int administrativoSuporte;
	private long protocolo;

	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getProblema() {
		return problema;
	}
	public void setProblema(String problema) {
		this.problema = problema;
	}
	public int getAdministrativoSuporte() {
		return administrativoSuporte;
	}
	public void setAdministrativoSuporte(int administrativoSuporte) {
		this.administrativoSuporte = administrativoSuporte;
	}
	public long getProtocolo() {
		return protocolo;
	}
	public void setProtocolo(long protocolo) {
		this.protocolo = protocolo;
	}
}
