/*
 * Replaces accented Latin letters, including ç and ñ, with their plain letters, keeping case.
 */
package br.com.pellelio.flexpag.utils;

/**
 * UtilReplace
 * Classe que controla as substituições em Strings;
 * @class UtilReplaces
 */

public class UtilReplaces {

    /**
     * Each replaceAll takes a regex character class, and letters not listed pass through
     * unchanged. Lowercasing, when asked, runs after the replacements with the default locale. A
     * null passa throws NullPointerException.
     */
    public static String replaceAcentos(String passa, boolean isLowerCase) {

        String retorno = passa.replaceAll("[ÂÀÁÄÃ]", "A")
                .replaceAll("[âãàáä]", "a")
                .replaceAll("[ÊÈÉË]", "E")
                .replaceAll("[êèéë]", "e")
                .replaceAll("[ÎÍÌÏ]", "I")
                .replaceAll("[îíìï]", "i")
                .replaceAll("[ÔÕÒÓÖ]", "O")
                .replaceAll("[ôõòóö]", "o")
                .replaceAll("[ÛÙÚÜ]", "U")
                .replaceAll("[ûúùü]", "u")
                .replaceAll("Ç", "C")
                .replaceAll("ç", "c")
                .replaceAll("[ýÿ]", "y")
                .replaceAll("Ý", "Y")
                .replaceAll("ñ", "n")
                .replaceAll("Ñ", "N");

        return isLowerCase ? retorno.toLowerCase() : retorno;
    }
}
