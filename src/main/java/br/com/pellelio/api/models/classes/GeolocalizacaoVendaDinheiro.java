/*
 * Bean wrapping one boxed Double, null until setRecebido is called.
 */
package br.com.pellelio.api.models.classes;

public class GeolocalizacaoVendaDinheiro {
	private Double recebido;

	public Double getRecebido() {
		return recebido;
	}

	public void setRecebido(Double recebido) {
		this.recebido = recebido;
	}
}
