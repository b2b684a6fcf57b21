/*
 * Fixed list of operator kinds, stored in Operadora's operadoraTipo field.
 */
package br.com.pellelio.api.models.classes;

public enum OperadoraEnum {

	VIVO,
	CLARO,
	OI,
	TIM,
	NEXTEL,
	BRASIL_TELECOM;
	
}
