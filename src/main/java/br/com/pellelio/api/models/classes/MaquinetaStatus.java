/*
 * Five constants; UNKNOWN is last, after the four named states.
 */
package br.com.pellelio.api.models.classes;

public enum MaquinetaStatus {
	ATIVO,
	BLOQUEADO,
	REMOVIDO,
	AGUARDANDO_ATIVACAO,
	UNKNOWN
}
