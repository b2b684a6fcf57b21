/*
 * Serializable settings for a circle around a point: a latitude/longitude pair, an integer radius
 * and two boolean flags.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Perimetro implements Serializable {

	private static final long serialVersionUID = 60132947785077338L;

	private double latitude;
	private double longitude;
	private int raioPerimetro;
	private boolean perimetro;
	private boolean backOfice;
	
	/**
	 * Returns the primitive boxed as a Double; since the field is primitive, the result is never
	 * null.
	 */
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getRaioPerimetro() {
		return raioPerimetro;
	}
	public void setRaioPerimetro(int raioPerimetro) {
		this.raioPerimetro = raioPerimetro;
	}
	public boolean isPerimetro() {
		return perimetro;
	}
	/**
	 * Takes a boxed Boolean and unboxes it into the primitive field, so passing null throws
	 * NullPointerException.
	 */
	public void setPerimetro(Boolean perimetro) {
		this.perimetro = perimetro;
	}
	
	public boolean isBackOfice() {
		return backOfice;
	}
	public void setBackOfice(boolean backOfice) {
		this.backOfice = backOfice;
	}
}
