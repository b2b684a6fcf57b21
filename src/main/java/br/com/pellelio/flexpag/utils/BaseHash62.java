package br.com.pellelio.flexpag.utils;

/**
 * Converte numeros (codigo de autorizacao, id da requisicao) para a base 62 e de volta, para
 * encurtar o codigo de barras do comprovante.
 */
public class BaseHash62 {

	private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final int BASE = DIGITS.length();

	/**
	 * Only non-negative numbers; 0 gives "0".
	 */
	public static String changeBase(long number) {
		if (number < 0) {
			throw new IllegalArgumentException("Negative number: " + number);
		}
		StringBuilder builder = new StringBuilder();
		do {
			builder.append(DIGITS.charAt((int) (number % BASE)));
			number /= BASE;
		} while (number > 0);
		return builder.reverse().toString();
	}

	/**
	 * Throws IllegalArgumentException on an empty text or a character outside the alphabet.
	 */
	public static Long returnBase(String encoded) {
		if (encoded == null || encoded.trim().length() == 0) {
			throw new IllegalArgumentException("Empty code");
		}
		long number = 0;
		for (char c : encoded.trim().toCharArray()) {
			int digit = DIGITS.indexOf(c);
			if (digit < 0) {
				throw new IllegalArgumentException("Invalid character: " + c);
			}
			number = number * BASE + digit;
		}
		return number;
	}
}
