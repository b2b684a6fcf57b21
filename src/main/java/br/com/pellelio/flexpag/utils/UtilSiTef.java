package br.com.pellelio.flexpag.utils;

/**
 * UtilSiTef
 * Guarda o IP do servidor SiTef
 *
 * @class UtilSiTef
 */

public abstract class UtilSiTef {
    /**
     * Null until assigned, so every reader must handle null.
     */
    public static String IP_SITEF = null;
}
