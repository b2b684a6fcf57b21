/*
 * Four levels in declared order; SEM_NIVEL comes first, so its ordinal is 0.
 */
package br.com.pellelio.api.models.classes;

public enum Nivel {

	SEM_NIVEL,
	TREINADO,
	CONSULTOR,
	INSTRUTOR;
	
}
