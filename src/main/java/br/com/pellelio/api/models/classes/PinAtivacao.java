/*
 * Serializable carrier holding a user id, name, document and owner id and a pin type number, plus
 * msg and status fields. Every field is set and read through plain accessors and defaults to null,
 * 0 or false.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;

public class PinAtivacao implements Serializable{

	private static final long serialVersionUID = -2738713393929847278L;
	private int flexpag_user_id;
	private String flexpag_user_name;
	private String flexpag_user_doc;
	/**
	 * The owner id is a String here while flexpag_user_id is an int; PinsTransferencia holds its
	 * owner id as an int, so moving the value between the two classes needs parsing.
	 */
	private String flexpag_user_ownwer_id;
	private int flexpag_pins_type;
	
	private String msg;
	private boolean status;
	
	public int getFlexpag_user_id() {
		return flexpag_user_id;
	}
	public void setFlexpag_user_id(int flexpag_user_id) {
		this.flexpag_user_id = flexpag_user_id;
	}
	public String getFlexpag_user_name() {
		return flexpag_user_name;
	}
	public void setFlexpag_user_name(String flexpag_user_name) {
		this.flexpag_user_name = flexpag_user_name;
	}
	public String getFlexpag_user_doc() {
		return flexpag_user_doc;
	}
	public void setFlexpag_user_doc(String flexpag_user_doc) {
		this.flexpag_user_doc = flexpag_user_doc;
	}
	public String getFlexpag_user_ownwer_id() {
		return flexpag_user_ownwer_id;
	}
	public void setFlexpag_user_ownwer_id(String flexpag_user_ownwer_id) {
		this.flexpag_user_ownwer_id = flexpag_user_ownwer_id;
	}
	public int getFlexpag_pins_type() {
		return flexpag_pins_type;
	}
	public void setFlexpag_pins_type(int flexpag_pins_type) {
		this.flexpag_pins_type = flexpag_pins_type;
	}
	
	/**
	 * Static accessor for the serialization version constant, so it needs no instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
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

	
	
	
}
