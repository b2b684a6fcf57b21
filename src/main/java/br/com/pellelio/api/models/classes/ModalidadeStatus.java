/*
 * Three constants; valueOf accepts only these exact upper-case names.
 */
package br.com.pellelio.api.models.classes;

public enum ModalidadeStatus {
	TODOS,
	REDE_PATROCINADOR,
	USUARIO_ESPECIFICO
}
