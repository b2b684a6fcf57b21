/*
 * One pie slice per operadora, holding an int value, a Double percentage, a codigo and an id. It
 * offers the same shared-instance pair as ReportsPie: getInstance creates the static instance on
 * first use and clear discards it.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ReportsPieOperatos implements Serializable {

	private static final long serialVersionUID = -4138182795633292332L;

	private static ReportsPieOperatos uniqueInstance;

	public ReportsPieOperatos() {
	}

	public static ReportsPieOperatos getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new ReportsPieOperatos();
		}
		return uniqueInstance;
	}

	public static void clear() {
		uniqueInstance = null;
	}

	private String operadora;
	/**
	 * The ints value, codigo and id start at 0, while valuePercentual starts null, so an unset
	 * percentage must be null-checked before unboxing.
	 */
	private int value;
	private Double valuePercentual;
	private int codigo;
	private int id;

	public String getOperadora() {
		return operadora;
	}

	public void setOperadora(String operadora) {
		this.operadora = operadora;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public Double getValuePercentual() {
		return valuePercentual;
	}

	public void setValuePercentual(Double valuePercentual) {
		this.valuePercentual = valuePercentual;
	}

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
