/*
 * Three constants, CPF, CNPJ and UNKNOWN, with ordinals zero to two.
 */
package br.com.pellelio.api.models.classes;

public enum DocumentoTipo {
	CPF,
	CNPJ,
	UNKNOWN
}
