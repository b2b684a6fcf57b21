/*
 * Serializable bean for one Maquineta: a numeroLogico string, a MaquinetaStatus, a Localidade, a
 * Perimetro, a vencimentoMensalidade string, a Celular list and a PerfilIDTech, each behind a
 * plain getter and setter.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class Maquineta implements Serializable {

    /**
     * Public constant string, not instance state; static fields are left out of serialization.
     */
    public static final String TAG = "maquinetaTag";
	
	private static final long serialVersionUID = 3758592347336528190L;

	private String numeroLogico;
	private MaquinetaStatus status;
	private Localidade localHabilitacao;
	private Perimetro perimetro;
	/**
	 * A string, not a date; no parsing happens here.
	 */
	private String vencimentoMensalidade;
	/**
	 * Kept by reference, so caller edits after setCelulares change what getCelulares returns.
	 */
	private List<Celular> celulares;
	private PerfilIDTech perfil;

	public List<Celular> getCelulares() {
		return celulares;
	}

	public void setCelulares(List<Celular> celulares) {
		this.celulares = celulares;
	}

	public MaquinetaStatus getStatus() {
		return status;
	}

	public void setStatus(MaquinetaStatus status) {
		this.status = status;
	}

	public String getNumeroLogico() {
		return numeroLogico;
	}

	public void setNumeroLogico(String numeroLogico) {
		this.numeroLogico = numeroLogico;
	}

	public Localidade getLocalHabilitacao() {
		return localHabilitacao;
	}

	public void setLocalHabilitacao(Localidade localHabilitacao) {
		this.localHabilitacao = localHabilitacao;
	}

	public Perimetro getPerimetro() {
		return perimetro;
	}

	public void setPerimetro(Perimetro perimetro) {
		this.perimetro = perimetro;
	}

	public String getVencimentoMensalidade() {
		return vencimentoMensalidade;
	}

	public void setVencimentoMensalidade(String vencimentoMensalidade) {
		this.vencimentoMensalidade = vencimentoMensalidade;
	}

	public void setPerfil(PerfilIDTech perfil) {
		this.perfil = perfil;
	}

	public PerfilIDTech getPerfil() {
		return this.perfil;
	}
}
