/*
 * One bar of a chart: a String label X and a Double value y, both null until set.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ReportsBar implements Serializable {

    private static final long serialVersionUID = -4138182795633292332L;

    private static ReportsBar uniqueInstance;

    public ReportsBar() {
    }

    /**
     * Creates a shared instance on the first call and returns that same one afterwards. After
     * clear, the next call builds a fresh empty one.
     */
    public static ReportsBar getInstance(){
        if (uniqueInstance == null){
            uniqueInstance = new ReportsBar();
        }
        return uniqueInstance;
    }

    public static void clear(){
        uniqueInstance = null;
    }

    private String X;
    private Double y;

    public String getX() {
		return X;
	}

	public void setX(String x) {
		X = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

}
