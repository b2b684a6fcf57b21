/*
 * Three constants, DIA, MES and PERIODO, with no UNKNOWN constant.
 */
package br.com.pellelio.api.models.classes;

public enum ExtratoTipo {
	DIA,
	MES,
	PERIODO
}
