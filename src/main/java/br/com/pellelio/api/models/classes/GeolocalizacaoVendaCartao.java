package br.com.pellelio.api.models.classes;

public class GeolocalizacaoVendaCartao {

	private Bandeira bandeira;
	private Integer parcelas;
	private Long idRequest;

	public void setBandeira(Bandeira bandeira) {
		this.bandeira = bandeira;
	}
	public void setParcelas(Integer parcelas) {
		this.parcelas = parcelas;
	}
	public Long getIdRequest() {
		return idRequest;
	}
	public void setIdRequest(Long idRequest) {
		this.idRequest = idRequest;
	}
}
