package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class ReportsPieBehavioral implements Serializable {

	private static final long serialVersionUID = 741790928812300208L;

	private String index;
	private int value;

	public void setIndex(String index) {
		this.index = index;
	}
	public void setValue(int value) {
		this.value = value;
	}
}
