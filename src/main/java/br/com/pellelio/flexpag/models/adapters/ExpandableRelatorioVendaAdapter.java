/*
 * Feeds an Android expandable list with an analytic sales report, with one group per
 * RelatorioVendaAnalitica entry and exactly one child row under each. Group rows show a title that
 * getNameTitulo picks from the entry's type, and they reuse recycled views through HolderParent.
 * Child rows are inflated fresh from one shared layout. The entry's type decides which amount rows
 * are made visible and which positional values from getRelatorioVendaComun() fill them. The list
 * given to the constructor is held by reference, and getGroup, getGroupCount and getChild read it
 * on every call.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.RelatorioVendaAnalitica;
import br.com.pellelio.api.models.classes.RelatorioVendaAnaliticaTipo;
import br.com.pellelio.api.models.classes.RelatorioVendaComun;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;

import java.util.List;

public class ExpandableRelatorioVendaAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to get a LayoutInflater when group and child rows are inflated.
	 */
	private Context mContext;
	/**
	 * Source of every group. Group positions map directly onto its indices.
	 */
	private List<RelatorioVendaAnalitica> list;

	/**
	 * Keeps the caller's list itself, not a copy, so later changes to that list show up in the
	 * next calls the view makes.
	 */
	public ExpandableRelatorioVendaAdapter(Context context, List<RelatorioVendaAnalitica> relatorioVendaAnaliticas) {
		mContext = context;
		list = relatorioVendaAnaliticas;
	}

	/**
	 * Every group has a single detail row, so childPosition is always 0 in the other child
	 * methods.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}
	
	/**
	 * Resolves the group first and then uses that entry's getIndex() value as a position into the
	 * same list. That value must fall between 0 and size minus one, or list.get throws
	 * IndexOutOfBoundsException. The child can be a different entry than the group if the index
	 * differs from the group's position.
	 */
	@Override
	public RelatorioVendaAnalitica getChild(int groupPosition, int childPosition) {
		return list.get(getGroup(groupPosition).getIndex());
	}

	/**
	 * Because there is one child per group, this always yields 0.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * The convertView handed in is never reused: each listed type inflates the child layout again
	 * and stores a new holder as its tag. Only the rows belonging to that type are set VISIBLE
	 * here. The other rows keep whatever visibility the layout gives them. For a type with no
	 * case, nothing is inflated and the incoming convertView is returned unchanged.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		RelatorioVendaAnalitica content = getChild(groupPosition, childPosition);
		
		// SEGUINDO A LISTA DE RELATORIOS ANALITICOS
        switch (content.getRelatorioVendaAnaliticaTipo()) {
            // The four card types fall through to one branch. It needs at least three values, read
            // by position as sold, received and cancelled. For values 150.0, 120.0 and 30.0,
            // Vendido shows the text made from 150.0, Recebido from 120.0, and Cancelado from
            // 30.0.
            case CARTAO_LEITOR:
            case CARTAO_DIGITADA:
            case CHIP_SENHA_DEBITO:
            case CHIP_SENHA_CREDITO:
                HolderChildren childrenHolderCartao = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderCartao.mTextViewVendido      = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_vendido);
                childrenHolderCartao.mTextViewRecebido     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_recebido);
                childrenHolderCartao.mTextViewCancelado    = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_cancelado);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalVendido    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoTotalVendido);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalRecebido   = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoTotalRecebido);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalCancelado  = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoTotalCancelado);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalVendido.setVisibility(View.VISIBLE);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalRecebido.setVisibility(View.VISIBLE);
                childrenHolderCartao.mLinearLayoutRelatorioAnaliticoTotalCancelado.setVisibility(View.VISIBLE);

                // The tag is set before the texts are filled. The holder fields are already bound,
                // so the order does not change what is shown.
                convertView.setTag(childrenHolderCartao);
                // Each amount goes through Utils.currencyFormatToDouble, and the returned value
                // becomes the TextView text. Fewer entries than the highest index read in a branch
                // makes get throw.
                childrenHolderCartao.mTextViewVendido.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                childrenHolderCartao.mTextViewRecebido.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(1).getValor()));
                childrenHolderCartao.mTextViewCancelado.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(2).getValor()));
                break;
            // Phone top-up paid by card uses two positional values: index 0 fills the total row
            // and index 1 fills the earnings row.
            case RECARGA_CELULAR_CARTAO:
                HolderChildren childrenHolderRecargaCartao = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderRecargaCartao.mTextViewTotal     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_total);
                childrenHolderRecargaCartao.mTextViewGanho     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_ganho);
                childrenHolderRecargaCartao.mLinearLayoutRelatorioAnaliticoTotal    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoTotal);
                childrenHolderRecargaCartao.mLinearLayoutRelatorioAnaliticoGanho    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoGanhos);
                childrenHolderRecargaCartao.mLinearLayoutRelatorioAnaliticoTotal.setVisibility(View.VISIBLE);
                childrenHolderRecargaCartao.mLinearLayoutRelatorioAnaliticoGanho.setVisibility(View.VISIBLE);
                convertView.setTag(childrenHolderRecargaCartao);
                childrenHolderRecargaCartao.mTextViewTotal.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                childrenHolderRecargaCartao.mTextViewGanho.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(1).getValor()));
                break;
            // Phone top-up paid from balance also reads two values, but index 0 goes to the
            // balance row instead of the total row. The earnings row uses the same view ids as the
            // card top-up case.
            case RECARGA_CELULAR_SALDO:
                HolderChildren childrenHolderRecargaSaldo = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderRecargaSaldo.mTextViewSaldo     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_saldo);
                childrenHolderRecargaSaldo.mTextViewGanho     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_ganho);
                childrenHolderRecargaSaldo.mLinearLayoutRelatorioAnaliticoGanho    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoGanhos);
                childrenHolderRecargaSaldo.mLinearLayoutRelatorioAnaliticoSaldo    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoSaldo);
                childrenHolderRecargaSaldo.mLinearLayoutRelatorioAnaliticoSaldo.setVisibility(View.VISIBLE);
                childrenHolderRecargaSaldo.mLinearLayoutRelatorioAnaliticoGanho.setVisibility(View.VISIBLE);
                convertView.setTag(childrenHolderRecargaSaldo);
                childrenHolderRecargaSaldo.mTextViewSaldo.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                childrenHolderRecargaSaldo.mTextViewGanho.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(1).getValor()));
                break;
            // Cash needs only one value. It fills the realizada row, and every other row is left
            // as the layout defines it.
            case DINHEIRO:
                HolderChildren childrenHolderDinheiro = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderDinheiro.mTextViewRealizada      = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_realizada);
                childrenHolderDinheiro.mLinearLayoutRelatorioAnaliticoRealizada    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoRealizada);
                childrenHolderDinheiro.mLinearLayoutRelatorioAnaliticoRealizada.setVisibility(View.VISIBLE);
                convertView.setTag(childrenHolderDinheiro);
                childrenHolderDinheiro.mTextViewRealizada.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                break;
            // Transfers reuse the realizada row for index 0 and the shared recebido row from the
            // card case for index 1.
            case TRANSFERENCIA_ENTRE_CONTAS:
                HolderChildren childrenHolderTransferencia = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderTransferencia.mTextViewRealizada      = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_realizada);
                childrenHolderTransferencia.mTextViewRecebido     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_recebido);
                childrenHolderTransferencia.mLinearLayoutRelatorioAnaliticoRealizada    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoRealizada);
                childrenHolderTransferencia.mLinearLayoutRelatorioAnaliticoTotalRecebido   = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoTotalRecebido);
                childrenHolderTransferencia.mLinearLayoutRelatorioAnaliticoRealizada.setVisibility(View.VISIBLE);
                childrenHolderTransferencia.mLinearLayoutRelatorioAnaliticoTotalRecebido.setVisibility(View.VISIBLE);
                convertView.setTag(childrenHolderTransferencia);
                childrenHolderTransferencia.mTextViewRealizada.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                childrenHolderTransferencia.mTextViewRecebido.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(1).getValor()));
                break;
            // Services read three values in order: monthly fee, chargebacks and miscellaneous. The
            // list behind getRelatorioVendaComun() must hold at least three entries here.
            case SERVICOS:
                HolderChildren childrenHolderServicos = new HolderChildren();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_child, parent, false);
                childrenHolderServicos.mTextViewMensalidade      = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_mensalidade);
                childrenHolderServicos.mTextViewChargebacks     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_chargebacks);
                childrenHolderServicos.mTextViewDiversas     = (TextView)      convertView.findViewById(R.id.textView_relatorio_analitico_diversas);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoMensalidade     = (LinearLayout) convertView.findViewById(R.id.relatorioAnaliticoMensalidade);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoChargebacks    = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoChargebacks);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoDiversas   = (LinearLayout)      convertView.findViewById(R.id.relatorioAnaliticoDiversas);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoMensalidade.setVisibility(View.VISIBLE);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoChargebacks.setVisibility(View.VISIBLE);
                childrenHolderServicos.mLinearLayoutRelatorioAnaliticoDiversas.setVisibility(View.VISIBLE);
                convertView.setTag(childrenHolderServicos);
                childrenHolderServicos.mTextViewMensalidade.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(0).getValor()));
                childrenHolderServicos.mTextViewChargebacks.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(1).getValor()));
                childrenHolderServicos.mTextViewDiversas.setText(Utils.currencyFormatToDouble(content.getRelatorioVendaComun().get(2).getValor()));
                break;
            default:
                break;
        }
		
		return convertView;
	}

	/**
	 * Plain positional lookup with no bounds check beyond what list.get enforces.
	 */
	@Override
	public RelatorioVendaAnalitica getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
		HolderParent parentHolder;
		
		if(convertView == null){
			parentHolder = new HolderParent();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_relatorio_analitico_parent, parent, false);
			parentHolder.mTextViewTituloRelatorio = (TextView)convertView.findViewById(R.id.expandableRelatorioAnaliticoParent_textView_titulo);
			convertView.setTag(parentHolder);
		}else{
			parentHolder = (HolderParent)convertView.getTag();
		}
		
		RelatorioVendaAnalitica relatorioVendaAnalitica = getGroup(groupPosition);
        // The title comes only from the entry's type. Two entries of the same type get the same
        // title.
        String titulo = getNameTitulo(relatorioVendaAnalitica.getRelatorioVendaAnaliticaTipo());
        
		parentHolder.mTextViewTituloRelatorio.setText(titulo);
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	/**
	 * Maps each report type to a fixed display label. Any type without a case leaves retorno at
	 * its initial empty string, so the group row shows no title.
	 */
	String getNameTitulo(RelatorioVendaAnaliticaTipo relatorioVendaAnaliticaTipo) {

        String retorno = "";
        switch (relatorioVendaAnaliticaTipo) {
            case CARTAO_LEITOR:
                retorno = "Cartão";
                break;
            case CARTAO_DIGITADA:
                retorno = "Digitada";
                break;
            case CHIP_SENHA_DEBITO:
                retorno = "Chip/Senha Debito";
                break;
            case CHIP_SENHA_CREDITO:
                retorno = "Chip/Senha Crédito";
                break;
            case RECARGA_CELULAR_CARTAO:
                retorno = "Recarga Cartão";
                break;
            case RECARGA_CELULAR_SALDO:
                retorno = "Recarga Saldo";
                break;
            case DINHEIRO:
                retorno = "Dinheiro";
                break;
            case TRANSFERENCIA_ENTRE_CONTAS:
                retorno = "Transências";
                break;
            case SERVICOS:
                retorno = "Serviços";
                break;
            default:
                break;
        }

        return retorno;
    }

	/**
	 * One holder class serves every child type. Each switch branch in getChildView fills only the
	 * fields its rows use, and the remaining fields stay null for that row.
	 */
	private class HolderChildren {
		TextView  mTextViewTotal, mTextViewVendido, mTextViewRecebido, mTextViewCancelado,
				  mTextViewRealizada, mTextViewSaldo, mTextViewGanho, mTextViewMensalidade,
                  mTextViewChargebacks, mTextViewDiversas;
		LinearLayout mLinearLayoutRelatorioAnaliticoMensalidade;
		LinearLayout mLinearLayoutRelatorioAnaliticoChargebacks;
		LinearLayout mLinearLayoutRelatorioAnaliticoDiversas;
		LinearLayout mLinearLayoutRelatorioAnaliticoTotalVendido;
		LinearLayout mLinearLayoutRelatorioAnaliticoTotalRecebido;
		LinearLayout mLinearLayoutRelatorioAnaliticoTotalCancelado;
		LinearLayout mLinearLayoutRelatorioAnaliticoRealizada;
		LinearLayout mLinearLayoutRelatorioAnaliticoSaldo;
		LinearLayout mLinearLayoutRelatorioAnaliticoTotal;
		LinearLayout mLinearLayoutRelatorioAnaliticoGanho;
	}
	
	/**
	 * Caches the title TextView so recycled group views skip findViewById.
	 */
	private class HolderParent {
		TextView mTextViewTituloRelatorio;
	}

}
