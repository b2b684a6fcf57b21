/*
 * Checked exception for an unreadable card: the no-argument constructor supplies a fixed default
 * message, and the other two pass on a given message or cause.
 */
package br.com.pellelio.flexpag.models.exceptions;

public class CardCouldNotBeReadException extends Exception {

	private static final String ERROR = "Card could not be read";
	private static final long serialVersionUID = 1L;

	public CardCouldNotBeReadException() {
		super(ERROR);
	}

	public CardCouldNotBeReadException(String detailMessage) {
		super(detailMessage);
	}

	public CardCouldNotBeReadException(Throwable throwable) {
		super(throwable);
	}

}
