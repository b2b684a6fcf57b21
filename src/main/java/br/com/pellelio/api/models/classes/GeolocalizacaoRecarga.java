package br.com.pellelio.api.models.classes;

public class GeolocalizacaoRecarga {

	private double valorRecarga;
	private int codigoOperadora;
	private String dddTelefone;
	private String numeroTelefone;

	public void setValorRecarga(double valorRecarga) {
		this.valorRecarga = valorRecarga;
	}
	public void setCodigoOperadora(int codigoOperadora) {
		this.codigoOperadora = codigoOperadora;
	}
	public void setDddTelefone(String dddTelefone) {
		this.dddTelefone = dddTelefone;
	}
	public void setNumeroTelefone(String numeroTelefone) {
		this.numeroTelefone = numeroTelefone;
	}
}
