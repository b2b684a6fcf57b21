package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Certificado implements Serializable {

	private static final long serialVersionUID = 771908830000302584L;

	private Nivel nivel;
	private String url;

	public void setNivel(Nivel nivel) {
		this.nivel = nivel;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
