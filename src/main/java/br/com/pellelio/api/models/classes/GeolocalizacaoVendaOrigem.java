/*
 * Holds four optional parts, a GeolocalizacaoVendaCartao, GeolocalizacaoVendaChip,
 * GeolocalizacaoVendaDinheiro and GeolocalizacaoRecarga, each with its own getter and setter.
 * Nothing here makes them exclusive or requires any, so all four start null and callers must
 * null-check whichever they read.
 */
package br.com.pellelio.api.models.classes;

public class GeolocalizacaoVendaOrigem {

	/**
	 * Set independently of the other three; setting one leaves the rest unchanged, so several can
	 * be non-null at once.
	 */
	private GeolocalizacaoVendaCartao geolocalizacaoVendaCartao;
	private GeolocalizacaoVendaChip geolocalizacaoVendaChip;
	private GeolocalizacaoVendaDinheiro geolocalizacaoVendaDinheiro;
	private GeolocalizacaoRecarga geolocalizacaoRecarga;

	public GeolocalizacaoVendaCartao getGeolocalizacaoVendaCartao() {
		return geolocalizacaoVendaCartao;
	}

	public void setGeolocalizacaoVendaCartao(GeolocalizacaoVendaCartao geolocalizacaoVendaCartao) {
		this.geolocalizacaoVendaCartao = geolocalizacaoVendaCartao;
	}

	public GeolocalizacaoVendaChip getGeolocalizacaoVendaChip() {
		return geolocalizacaoVendaChip;
	}

	public void setGeolocalizacaoVendaChip(GeolocalizacaoVendaChip geolocalizacaoVendaChip) {
		this.geolocalizacaoVendaChip = geolocalizacaoVendaChip;
	}

	public GeolocalizacaoVendaDinheiro getGeolocalizacaoVendaDinheiro() {
		return geolocalizacaoVendaDinheiro;
	}

	public void setGeolocalizacaoVendaDinheiro(GeolocalizacaoVendaDinheiro geolocalizacaoVendaDinheiro) {
		this.geolocalizacaoVendaDinheiro = geolocalizacaoVendaDinheiro;
	}

	public GeolocalizacaoRecarga getGeolocalizacaoRecarga() {
		return geolocalizacaoRecarga;
	}

	public void setGeolocalizacaoRecarga(
			GeolocalizacaoRecarga geolocalizacaoRecarga) {
		this.geolocalizacaoRecarga = geolocalizacaoRecarga;
	}
}
