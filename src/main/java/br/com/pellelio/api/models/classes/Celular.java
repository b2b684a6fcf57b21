package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class Celular implements Serializable {

	private static final long serialVersionUID = 208524553037123627L;

	private long id;
	private String DDD;
	private String telefone;
	private String IMEI;
	private String sistemaOperacional = "1";

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDDD() {
		return DDD;
	}
	public void setDDD(String DDD) {
		this.DDD = DDD;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getIMEI() {
		return IMEI;
	}
	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}
	public String getSistemaOperacional() {
		return sistemaOperacional;
	}
}
