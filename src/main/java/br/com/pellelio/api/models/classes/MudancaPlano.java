/*
 * Carries a single plan type id, which is 0 until it is set.
 */
package br.com.pellelio.api.models.classes;

public class MudancaPlano {
	
	private int planoTypoId;

	public int getPlanoTypoId() {
		return planoTypoId;
	}

	public void setPlanoTypoId(int planoTypoId) {
		this.planoTypoId = planoTypoId;
	}
	
}
