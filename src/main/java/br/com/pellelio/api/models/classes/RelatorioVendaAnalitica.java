/*
 * Serializable report group that pairs a RelatorioVendaAnaliticaTipo with its list of
 * RelatorioVendaComun rows and an index that fixes its position. Sorting a collection of these
 * groups goes through compareTo, which looks only at index.
 */
package br.com.pellelio.api.models.classes;

import java.io.Serializable;
import java.util.List;

public class RelatorioVendaAnalitica implements Serializable, Comparable<RelatorioVendaAnalitica>{


	private static final long serialVersionUID = 3188307220775797110L;
	private RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo;
	private List<RelatorioVendaComun> relatorioVendaComun;
	private Integer index;
	
	public RelatorioVendaAnaliticaTipo getRelatorioVendaAnaliticaTipo() {
		return relatorioVendaAnaliticaTipo;
	}
	
	public void setRelatorioVendaAnaliticaTipo(RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo) {
		this.relatorioVendaAnaliticaTipo = relatorioVendaAnaliticaTipo;
	}
	
	public List<RelatorioVendaComun> getRelatorioVendaComun() {
		return relatorioVendaComun;
	}
	
	public void setRelatorioVendaComun(List<RelatorioVendaComun> relatorioVendaComun) {
		this.relatorioVendaComun = relatorioVendaComun;
	}
	
	public Integer getIndex() {
		return index;
	}
	
	public void setIndex(Integer index) {
		this.index = index;
	}

	@Override
	public int compareTo(RelatorioVendaAnalitica another) {
		return index.compareTo(another.getIndex());
	}
	
}
