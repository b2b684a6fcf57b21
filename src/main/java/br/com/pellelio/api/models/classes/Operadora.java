/*
 * Serializable record of one operator entry: an id, its OperadoraEnum kind, two lists of Double
 * values and bonuses, a sub-account number, a check digit and an area code kept as text.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Operadora implements Serializable {
	
	private static final long serialVersionUID = 268552786896506520L;
	
	private int id;
	private OperadoraEnum operadoraTipo;
	/**
	 * The field is named valor but its accessors are getValores and setValores, so tools that map
	 * properties by getter name see valores; the list is stored and returned by reference, not
	 * copied.
	 */
	private List<Double> valor;
	private List<Double> bonus;
	private int subAccount;
	private String digitoVerificador;
	/**
	 * Kept as a String, so any leading zeros are kept; its accessors are getDDD and setDDD.
	 */
	private String ddd;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public OperadoraEnum getOperadoraTipo() {
		return operadoraTipo;
	}
	public void setOperadoraTipo(OperadoraEnum operadoraTipo) {
		this.operadoraTipo = operadoraTipo;
	}
	public List<Double> getValores() {
		return valor;
	}
	public void setValores(List<Double> valores) {
		this.valor = valores;
	}
	public List<Double> getBonus() {
		return bonus;
	}
	public void setBonus(List<Double> bonus) {
		this.bonus = bonus;
	}
	public int getSubAccount() {
		return subAccount;
	}
	public void setSubAccount(int subAccount) {
		this.subAccount = subAccount;
	}
	public String getDigitoVerificador() {
		return digitoVerificador;
	}
	public void setDigitoVerificador(String digitoVerificador) {
		this.digitoVerificador = digitoVerificador;
	}
	public String getDDD() {
		return ddd;
	}
	public void setDDD(String ddd) {
		this.ddd = ddd;
	}
	
}
