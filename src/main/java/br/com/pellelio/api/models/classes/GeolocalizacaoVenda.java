package br.com.pellelio.api.models.classes;

public class GeolocalizacaoVenda {

	private Double latitude;
	private Double longitude;
	private double valor;
	private String codAutorizacao;
	private String descricao;
	private String dataHora;
	private String login;
	private int status;
	private GeolocalizacaoVendaTipo tipo;
	private GeolocalizacaoVendaOrigem origem;

	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public double getValor() {
		return valor;
	}
	public void setValor(double valor) {
		this.valor = valor;
	}
	public String getCodAutorizacao() {
		return codAutorizacao;
	}
	public void setCodAutorizacao(String codAutorizacao) {
		this.codAutorizacao = codAutorizacao;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public String getDataHora() {
		return dataHora;
	}
	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}
	public String getLogin() {
		return login;
	}
	public void setLogin(String login) {
		this.login = login;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public GeolocalizacaoVendaTipo getTipo() {
		return tipo;
	}
	public void setTipo(GeolocalizacaoVendaTipo tipo) {
		this.tipo = tipo;
	}
	public GeolocalizacaoVendaOrigem getOrigem() {
		return origem;
	}
	public void setOrigem(GeolocalizacaoVendaOrigem origem) {
		this.origem = origem;
	}
}
