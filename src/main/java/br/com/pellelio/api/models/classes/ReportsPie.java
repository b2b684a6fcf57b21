/*
 * One pie slice holding a bandeira label, an int count and a Double share. The public constructor
 * makes separate slices, while getInstance hands out one shared object kept in a static field.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ReportsPie implements Serializable {

    private static final long serialVersionUID = -4138182795633292332L;

    private static ReportsPie uniqueInstance;

    public ReportsPie() {
    }

    public static ReportsPie getInstance(){
        if (uniqueInstance == null){
            uniqueInstance = new ReportsPie();
        }
        return uniqueInstance;
    }

    /**
     * Nulls the shared instance, so the next getInstance builds a new one with a zero count and a
     * null label and share.
     */
    public static void clear(){
        uniqueInstance = null;
    }
    
    private String bandeira;
	private int value;
	private Double valuePercentual;
	
	public String getBandeira() {
		return bandeira;
	}
	
	public void setBandeira(String bandeira) {
		this.bandeira = bandeira;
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

}
