package br.com.pellelio.flexpag.utils.integrator;

/**
 * Conteudo lido pelo aplicativo leitor de codigo de barras.
 */
public class IntentResult {

	private final String mContents;

	IntentResult(String contents) {
		mContents = contents;
	}

	public String getContents() {
		return mContents;
	}
}
