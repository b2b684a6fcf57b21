package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Documento implements Serializable {

	private static final long serialVersionUID = 582119671500466010L;

	private String numero;
	private DocumentoTipo tipo;

	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public DocumentoTipo getTipo() {
		return tipo;
	}
	public void setTipo(DocumentoTipo tipo) {
		this.tipo = tipo;
	}
}
