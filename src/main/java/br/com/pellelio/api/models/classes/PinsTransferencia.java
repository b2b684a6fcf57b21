/*
 * Serializable carrier with a user id and an owner id, a consultor pin and an associado pin, two
 * numbered type/quantity pairs, an overall msg and status, and a status flag and a quantity for
 * each of the two pins. Every field is independent: nothing here checks that quantities are
 * positive or that the pairs agree with each other.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class PinsTransferencia implements Serializable{

	private static final long serialVersionUID = 1040159985470844565L;
	private int flexpag_user_id;
	private int flexpag_user_owner_id;
	private String pinConsultor;
	private String pinAssociado;
	/**
	 * Types and quantities come in numbered pairs, flexpag_pins_type_1 with flexpag_pins_qtd_1 and
	 * the _2 fields together; a slot left unset stays at 0.
	 */
	private int flexpag_pins_type_1;
	private int flexpag_pins_qtd_1;
	private int flexpag_pins_type_2;
	private int flexpag_pins_qtd_2;
	private String msg;
	private boolean status;
	/**
	 * These flags are spelled staus, and their accessors keep that spelling, so the property names
	 * that bean tools derive end in _staus.
	 */
	private boolean pinConsultor_staus;
	private boolean pinAssociado_staus;
	private int pinConsultor_qtde;
	private int pinAssociado_qtde;

	
	
	
	public String getMsg() {
		return msg;
	}




	public void setMsg(String msg) {
		this.msg = msg;
	}




	public boolean isStatus() {
		return status;
	}




	public void setStatus(boolean status) {
		this.status = status;
	}




	public int getFlexpag_user_owner_id() {
		return flexpag_user_owner_id;
	}




	public void setFlexpag_user_owner_id(int flexpag_user_owner_id) {
		this.flexpag_user_owner_id = flexpag_user_owner_id;
	}




	public int getFlexpag_pins_type_1() {
		return flexpag_pins_type_1;
	}




	public void setFlexpag_pins_type_1(int flexpag_pins_type_1) {
		this.flexpag_pins_type_1 = flexpag_pins_type_1;
	}




	public int getFlexpag_pins_qtd_1() {
		return flexpag_pins_qtd_1;
	}




	public void setFlexpag_pins_qtd_1(int flexpag_pins_qtd_1) {
		this.flexpag_pins_qtd_1 = flexpag_pins_qtd_1;
	}




	public int getFlexpag_pins_type_2() {
		return flexpag_pins_type_2;
	}




	public void setFlexpag_pins_type_2(int flexpag_pins_type_2) {
		this.flexpag_pins_type_2 = flexpag_pins_type_2;
	}




	public int getFlexpag_pins_qtd_2() {
		return flexpag_pins_qtd_2;
	}




	public void setFlexpag_pins_qtd_2(int flexpag_pins_qtd_2) {
		this.flexpag_pins_qtd_2 = flexpag_pins_qtd_2;
	}




	public String getPinConsultor() {
		return pinConsultor;
	}




	public void setPinConsultor(String pinConsultor) {
		this.pinConsultor = pinConsultor;
	}




	public String getPinAssociado() {
		return pinAssociado;
	}




	public void setPinAssociado(String pinAssociado) {
		this.pinAssociado = pinAssociado;
	}




	/**
	 * Static; returns the serialization version constant without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	public boolean isPinConsultor_staus() {
		return pinConsultor_staus;
	}




	public void setPinConsultor_staus(boolean pinConsultor_staus) {
		this.pinConsultor_staus = pinConsultor_staus;
	}
	
	public boolean isPinAssociado_staus() {
		return pinAssociado_staus;
	}

	
	public void setPinAssociado_staus(boolean pinAssociado_staus) {
		this.pinAssociado_staus = pinAssociado_staus;
	}




	public int getFlexpag_user_id() {
		return flexpag_user_id;
	}




	public void setFlexpag_user_id(int flexpag_user_id) {
		this.flexpag_user_id = flexpag_user_id;
	}
	/**
	 * Returns the same field as getPinConsultor_qtde despite the is prefix; because it returns
	 * int, bean introspection does not treat it as a boolean getter.
	 */
	public int isPinConsultor_qtde() {
		return pinConsultor_qtde;
	}

	public int getPinConsultor_qtde() {
		return pinConsultor_qtde;
	}




	public void setPinConsultor_qtde(int pinConsultor_qtde) {
		this.pinConsultor_qtde = pinConsultor_qtde;
	}




	/**
	 * Same duplicate read as isPinConsultor_qtde, here for pinAssociado_qtde.
	 */
	public int isPinAssociado_qtde() {
		return pinAssociado_qtde;
	}

	public int getPinAssociado_qtde() {
		return pinAssociado_qtde;
	}




	public void setPinAssociado_qtde(int pinAssociado_qtde) {
		this.pinAssociado_qtde = pinAssociado_qtde;
	}
	
	

	
	
	
}
