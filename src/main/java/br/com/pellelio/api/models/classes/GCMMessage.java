package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.Calendar;

public class GCMMessage implements Serializable {

	private static final long serialVersionUID = 827062179473666137L;

	private long id;
	private String login;
	private String titulo;
	private String mensagem;
	private String quem;
	private ModalidadeStatus modalidade;
	private Calendar data;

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
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getMensagem() {
		return mensagem;
	}
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}
	public String getQuem() {
		return quem;
	}
	public void setQuem(String quem) {
		this.quem = quem;
	}
	public ModalidadeStatus getModalidade() {
		return modalidade;
	}
	public void setModalidade(ModalidadeStatus modalidade) {
		this.modalidade = modalidade;
	}
	public Calendar getData() {
		return data;
	}
	public void setData(Calendar data) {
		this.data = data;
	}
}
