/*
 * Ten constants in fixed declaration order, with UNKNOWN as the last one.
 */
package br.com.pellelio.api.models.classes;

public enum Bandeira {
	VISA,
	MASTERCARD,
	HIPERCARD,
	AMERICAN_EXPRESS,
	DINERS,
	ELO,
	AURA,
	JCB,
	SOROCRED,
	UNKNOWN
}
