/*
 * Extends a sale with an mEnviado flag, false until setEnviado(true) is called; all other state
 * comes from Venda.
 */
package br.com.pellelio.api.models.classes;

public class VendaChipSenha extends Venda {
	
	private static final long serialVersionUID = 305143594735464837L;
	public static final String EXTRA_D200 = "vendaD200";
	private boolean mEnviado;
	
	
	public VendaChipSenha(){
		super();
	}


	public boolean isEnviado() {
		return mEnviado;
	}


	public void setEnviado(boolean mEnviado) {
		this.mEnviado = mEnviado;
	}
}
