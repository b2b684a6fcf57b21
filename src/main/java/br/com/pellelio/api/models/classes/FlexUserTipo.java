/*
 * Three constants; valueOf accepts only these exact names.
 */
package br.com.pellelio.api.models.classes;

public enum FlexUserTipo {
	ASSOCIADO,
	VENDEDOR,
	CREDENCIADOR
}
