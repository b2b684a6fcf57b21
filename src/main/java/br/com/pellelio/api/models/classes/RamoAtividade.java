package br.com.pellelio.api.models.classes;

import java.io.Serializable;

/**
 * A business branch (ramo de atividade) with its MCC. Sorted by name.
 */
public class RamoAtividade implements Serializable, Comparable<RamoAtividade> {

	private static final long serialVersionUID = 2903541773860271634L;

	private int id;
	private String nome;
	private String mcc;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	@Override
	public int compareTo(RamoAtividade o) {
		return nome.compareToIgnoreCase(o.nome);
	}
}
