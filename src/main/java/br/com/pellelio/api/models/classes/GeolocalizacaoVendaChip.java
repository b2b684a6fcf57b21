/*
 * Plain bean with a Bandeira, a parcelas count, a GeolocalizacaoVendaTipoOperacao and an
 * idRequest. It does not implement Serializable, unlike most model classes here.
 */
package br.com.pellelio.api.models.classes;

public class GeolocalizacaoVendaChip {
	private Bandeira bandeira;
	/**
	 * Boxed types, so parcelas and idRequest stay null until set.
	 */
	private Integer parcelas;
	private GeolocalizacaoVendaTipoOperacao tipoOperacao;
	private Long idRequest;

	public Bandeira getBandeira() {
		return bandeira;
	}

	public void setBandeira(Bandeira bandeira) {
		this.bandeira = bandeira;
	}

	public Integer getParcelas() {
		return parcelas;
	}

	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}

	public GeolocalizacaoVendaTipoOperacao getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(GeolocalizacaoVendaTipoOperacao tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public Long getIdRequest() {
		return idRequest;
	}

	public void setIdRequest(Long idRequest) {
		this.idRequest = idRequest;
	}
}
