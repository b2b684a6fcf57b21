/*
 * Serializable bean of login, access, plan, status and operating-hours fields, plus a lazily
 * created static instance shared through getInstance. clear drops that static reference, after
 * which the next getInstance call builds a new, empty object. Fields are read and written only
 * through plain accessors, with no validation. Static fields are not part of the serialized form,
 * so deserializing an instance never replaces or restores the shared one.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class FlexUser implements Serializable {

	private static final long serialVersionUID = -7166529471182273090L;
	
	/**
	 * Null until the first getInstance call and again after clear; only these two methods touch
	 * it. No constructor is declared, so the implicit public one also lets other code create
	 * separate instances.
	 */
	private static FlexUser uniqueInstance = null;
	
	/**
	 * Primitive fields such as this one default to 0 or false, so a rebuilt instance reads id 0
	 * until set.
	 */
	private long id;
	private String login;
	private String senha;
	private String nome;
	private Estabelecimento estabelecimento;
	private FlexUserTipo tipo;
	private Maquineta maquineta;
	private Certificado certificado;
	private Plataforma plataforma;
	private Patrocinador patrocinador;
	private String aviso;
	private int idFounder;
	private String validadeAviso;
	private String accessToken;
	private boolean primeiroAcesso;
	private String dataHabilitacao;
	/**
	 * Boxed, so it can be null; unboxing getMaquinetasAtivas into an int while null throws
	 * NullPointerException.
	 */
	private Integer maquinetasAtivas;
	private Plano plano;
	private Pendencia pendencia;
	/**
	 * Stored as a Calendar, while dataHabilitacao and validadeAviso are plain strings with no
	 * parsing here.
	 */
	private Calendar clienteDesde;
	/**
	 * Read by podeRecargaPeloSaldo and written by setPodeRecargaPeloSaldo, whose names differ from
	 * the field's.
	 */
	private boolean podeCarregarPeloSaldo;
	private String horarioFuncionamentoInicial;
	private String horarioFuncionamentoFinal;
	private String diasFuncionamento;
	private boolean temSenhaTransferencia;
	/**
	 * Plain flag; nothing in this class sets it when setPlano is called.
	 */
	private boolean planoModificado;
	private boolean leuContrato;
	private boolean possuiVendaDigitada;
	/**
	 * Stored by reference through setServices, so caller edits to that list show through
	 * getServices.
	 */
	private List<Service> services;
	
	/**
	 * The first call creates the object and each later call returns that same one until clear
	 * runs. Example: two calls give one object; after clear(), the next call gives a different
	 * object with fields null or default.
	 */
	public static FlexUser getInstance() {
	   if (uniqueInstance == null) {
		   uniqueInstance = new FlexUser();
	   }
	   return uniqueInstance;
	}

	/**
	 * Only resets the static reference; code still holding the old object keeps using it with its
	 * old values.
	 */
	public static void clear() {
		FlexUser.uniqueInstance = null;
	}

	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public Estabelecimento getEstabelecimento() {
		return estabelecimento;
	}

	public void setEstabelecimento(Estabelecimento estabelecimento) {
		this.estabelecimento = estabelecimento;
	}

	public FlexUserTipo getTipo() {
		return tipo;
	}

	public void setTipo(FlexUserTipo tipo) {
		this.tipo = tipo;
	}

	public Maquineta getMaquineta() {
		return maquineta;
	}

	public void setMaquineta(Maquineta maquineta) {
		this.maquineta = maquineta;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public boolean isPrimeiroAcesso() {
		return primeiroAcesso;
	}

	public void setPrimeiroAcesso(boolean primeiroAcesso) {
		this.primeiroAcesso = primeiroAcesso;
	}

	public Patrocinador getPatrocinador() {
		return patrocinador;
	}

	public void setPatrocinador(Patrocinador patrocinador) {
		this.patrocinador = patrocinador;
	}

	public String getDataHabilitacao() {
		return dataHabilitacao;
	}

	public void setDataHabilitacao(String dataHabilitacao) {
		this.dataHabilitacao = dataHabilitacao;
	}

	public Integer getMaquinetasAtivas() {
		return maquinetasAtivas;
	}

	public void setMaquinetasAtivas(Integer maquinetasAtivas) {
		this.maquinetasAtivas = maquinetasAtivas;
	}

	public Plano getPlano() {
		return plano;
	}

	public void setPlano(Plano plano) {
		this.plano = plano;
	}

	public Certificado getCertificado() {
		return certificado;
	}

	public void setCertificado(Certificado certificado) {
		this.certificado = certificado;
	}

	public Plataforma getPlataforma() {
		return plataforma;
	}

	public void setPlataforma(Plataforma plataforma) {
		this.plataforma = plataforma;
	}

	public Pendencia getPendencia() {
		return pendencia;
	}

	public void setPendencia(Pendencia pendencia) {
		this.pendencia = pendencia;
	}

	public Calendar getClienteDesde() {
		return clienteDesde;
	}

	public void setClienteDesde(Calendar clienteDesde) {
		this.clienteDesde = clienteDesde;
	}
	
	public boolean podeRecargaPeloSaldo(){
		return podeCarregarPeloSaldo;
	}
	
	public void setPodeRecargaPeloSaldo(boolean podeCarregarPeloSaldo){
		this.podeCarregarPeloSaldo = podeCarregarPeloSaldo;
	}

	public String getAviso() {
		return aviso;
	}

	public void setAviso(String aviso) {
		this.aviso = aviso;
	}

	public int getIdFounder() {
		return idFounder;
	}

	public void setIdFounder(int idFounder) {
		this.idFounder = idFounder;
	}

	public String getValidadeAviso() {
		return validadeAviso;
	}

	public void setValidadeAviso(String validadeAviso) {
		this.validadeAviso = validadeAviso;
	}

	public String getHorarioFuncionamentoInicial() {
		return horarioFuncionamentoInicial;
	}

	public void setHorarioFuncionamentoInicial(String horarioFuncionamentoInicial) {
		this.horarioFuncionamentoInicial = horarioFuncionamentoInicial;
	}

	public String getHorarioFuncionamentoFinal() {
		return horarioFuncionamentoFinal;
	}

	public void setHorarioFuncionamentoFinal(String horarioFuncionamentoFinal) {
		this.horarioFuncionamentoFinal = horarioFuncionamentoFinal;
	}

	public String getDiasFuncionamento() {
		return diasFuncionamento;
	}

	public void setDiasFuncionamento(String diasFuncionamento) {
		this.diasFuncionamento = diasFuncionamento;
	}

	public void setTemSenhaTransferencia(boolean temSenhaTransferencia) {
		this.temSenhaTransferencia = temSenhaTransferencia;
	}

	/**
	 * Shares the field's name, which Java allows for a method and a field.
	 */
	public boolean temSenhaTransferencia() {
		return temSenhaTransferencia;
	}

	public boolean isPlanoModificado() {
		return planoModificado;
	}

	public void setPlanoModificado(boolean planoModificado) {
		this.planoModificado = planoModificado;
	}

	public boolean isLeuContrato() {
		return leuContrato;
	}

	public void setLeuContrato(boolean leuContrato) {
		this.leuContrato = leuContrato;
	}

	public boolean isPossuiVendaDigitada() {
		return possuiVendaDigitada;
	}

	public void setPossuiVendaDigitada(boolean possuiVendaDigitada) {
		this.possuiVendaDigitada = possuiVendaDigitada;
	}

	public void setServices(List<Service> services) {
		this.services = services;
	}

	public List<Service> getServices() {
		return services;
	}

}
