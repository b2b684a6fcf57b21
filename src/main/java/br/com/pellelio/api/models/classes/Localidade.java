package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Localidade implements Serializable {

	private static final long serialVersionUID = 772149667120641717L;

	private Double latitude;
	private Double longitude;
	private String endereco;

	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
}
