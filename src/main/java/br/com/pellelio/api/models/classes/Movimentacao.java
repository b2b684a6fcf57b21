/*
 * Serializable contract for an entry with a description, a MovimentacaoTipo, a double value, a
 * Calendar date and a ComprovanteStatus, each as a getter and setter pair.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.Calendar;

public interface Movimentacao extends Serializable {

	String getDescricao();

	MovimentacaoTipo getTipo();

	double getValor();

	void setDescricao(String descricao);

	void setTipo(MovimentacaoTipo tipo);

	void setValor(double valor);
	
	Calendar getData();
	
	void setData(Calendar data);
	
	ComprovanteStatus getStatus();
	
	void setStatus(ComprovanteStatus status);
}
