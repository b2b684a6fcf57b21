package br.com.pellelio.api.models.classes;

/**
 * Classe modelo com os dados ref. as Taxas de um determinado Plano.
 *
 */
public class TaxasPlano extends Taxas {
	/**
	 * Changing this value makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7006857730017132215L;
}
