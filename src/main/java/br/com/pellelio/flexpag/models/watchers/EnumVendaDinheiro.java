/*
 * Declares two constants, VALOR_PRODUTO and VALOR_DESCONTO, with no fields or methods.
 */
package br.com.pellelio.flexpag.models.watchers;

public enum EnumVendaDinheiro {

    VALOR_PRODUTO,
    VALOR_DESCONTO

}
