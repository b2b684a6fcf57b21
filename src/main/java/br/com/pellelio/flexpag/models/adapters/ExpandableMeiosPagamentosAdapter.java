/*
 * Lists the card brands of a payment plan in an expandable list, one group per brand entry with
 * its name and flag image. A single child under each group shows the brand's maximum installments,
 * administrative fee and installment fee. The constructor orders the plan's per-brand rate entries
 * once by brand, and the group and the child at a position read the same entry. Where a brand
 * entry has no limit or fees of its own, the child falls back to the plan-wide Taxas values, and a
 * brand that is not active shows only an unavailable panel.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.PaymentsActivity;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExpandableMeiosPagamentosAdapter extends BaseExpandableListAdapter {

	/**
	 * Per-brand entries in brand order; entry i is both group i and the only child of group i.
	 */
	private List<TaxasBandeira> mTaxasAtivas;
	private Plano mPlano;
	private PaymentsActivity mActivity;

	public ExpandableMeiosPagamentosAdapter(Plano plano, PaymentsActivity activity) {
		mActivity = activity;
		mPlano = plano;
		mTaxasAtivas = plano.getTaxasPorBandeira();
		// Sorts the list object returned by getTaxasPorBandeira in place, by the declaration order
		// of the Bandeira constants; Collections.sort is stable, so entries with the same brand
		// keep their original relative order.
		Collections.sort(mTaxasAtivas, new Comparator<TaxasBandeira>() {

			@Override
			public int compare(TaxasBandeira taxas1, TaxasBandeira taxas2) {
				Integer bandeira1 = taxas1.getBandeira().ordinal();
				Integer bandeira2 = taxas2.getBandeira().ordinal();
				return bandeira1.compareTo(bandeira2);
			}
		});
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, so childPosition is always 0 and getChild ignores it.
		return 1;
	}

	@Override
	public TaxasBandeira getChild(int groupPosition, int childPosition) {
        return mTaxasAtivas.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HolderChildren childrenHolder;

		if (null == convertView) {
			childrenHolder = new HolderChildren();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_meios_pagamento_child, parent, false);
			childrenHolder.mTextViewParcelamentoMaximo = (TextView) convertView.findViewById(R.id.expandableMeiosPagamentoChild_textView_parcelamentoMaximo);
			childrenHolder.mTextViewTaxaAdministrativa = (TextView) convertView.findViewById(R.id.expandableMeiosPagamentoChild_textView_taxaAdministrativa);
			childrenHolder.mTextViewTaxaParcelado = (TextView) convertView.findViewById(R.id.expandableMeiosPagamentoChild_textView_taxaParcelado);
			childrenHolder.mLinearLayoutIndisponivel = (LinearLayout) convertView.findViewById(R.id.expandableMeiosPagamentoChild_linearLayout_indisponivel);
			childrenHolder.mLinearLayoutParcelamentoMaximo = (LinearLayout) convertView.findViewById(R.id.expandableMeiosPagamentoChild_linearLayout_parcelamentoMaximo);
			childrenHolder.mLinearLayoutTaxaAdministrativa = (LinearLayout) convertView.findViewById(R.id.expandableMeiosPagamentoChild_linearLayout_taxaAdministrativa);
			childrenHolder.mLinearLayoutTaxaParcelado = (LinearLayout) convertView.findViewById(R.id.expandableMeiosPagamentoChild_linearLayout_taxaParcelado);
			convertView.setTag(childrenHolder);
		} else {
			childrenHolder = (HolderChildren) convertView.getTag();
		}

		TaxasBandeira taxa = getChild(groupPosition, childPosition);
		
		if(taxa.isBandeiraAtiva()){

			String parcelamentoMaximo;
			String taxaAdministrativa;
			String taxaParcelado;
			
			// The installment limit and the fee pair fall back independently, so a brand can show
			// its own fees with the plan's limit or the reverse; a limit of 12, for example,
			// becomes 12, a space and the localized word for times.
			if (taxa.isParcelamentoAtivo()) {
				parcelamentoMaximo = taxa.getParcelamentoMaximo() + " " + UtilString.getText(mActivity, R.string.text_expandableMeiosPagamentosAdaptar_vezes);
			} else {
				Taxas taxaPlano = mPlano.getTaxas();
				parcelamentoMaximo = taxaPlano.getParcelamentoMaximo() + " " + UtilString.getText(mActivity, R.string.text_expandableMeiosPagamentosAdaptar_vezes);
			}
			
			if (taxa.isTaxasAtiva()) {
				// The percent sign is appended to the value's default string form, so a value that
				// prints as 2.5 shows as 2.5%.
				taxaAdministrativa = taxa.getAdministrativa() + "%";
				taxaParcelado = taxa.getParcelado() + "%";
			} else {
				Taxas taxaPlano = mPlano.getTaxas();
				taxaAdministrativa = taxaPlano.getAdministrativa() + "%";
				taxaParcelado = taxaPlano.getParcelado() + "%";
			}
			
			// All four visibilities are set in both branches because a recycled child view may
			// come from a brand in the other state.
			childrenHolder.mLinearLayoutIndisponivel.setVisibility(View.GONE);
			childrenHolder.mLinearLayoutParcelamentoMaximo.setVisibility(View.VISIBLE);
			childrenHolder.mLinearLayoutTaxaAdministrativa.setVisibility(View.VISIBLE);
			childrenHolder.mLinearLayoutTaxaParcelado.setVisibility(View.VISIBLE);
			
			childrenHolder.mTextViewParcelamentoMaximo.setText(parcelamentoMaximo);
			childrenHolder.mTextViewTaxaAdministrativa.setText(taxaAdministrativa);
			childrenHolder.mTextViewTaxaParcelado.setText(taxaParcelado);
				
		} else {
			childrenHolder.mLinearLayoutIndisponivel.setVisibility(View.VISIBLE);
			childrenHolder.mLinearLayoutParcelamentoMaximo.setVisibility(View.GONE);
			childrenHolder.mLinearLayoutTaxaAdministrativa.setVisibility(View.GONE);
			childrenHolder.mLinearLayoutTaxaParcelado.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public Bandeira getGroup(int groupPosition) {
		// Positions past the end give Bandeira.UNKNOWN instead of throwing, unlike getChild, which
		// indexes the list directly.
		return groupPosition >= mTaxasAtivas.size() ? Bandeira.UNKNOWN : mTaxasAtivas.get(groupPosition).getBandeira();
	}

	@Override
	public int getGroupCount() {
		return mTaxasAtivas.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
		HolderParent parentHolder;
		if (null == convertView) {
			parentHolder = new HolderParent();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_meios_pagamento_parent, parent, false);
			parentHolder.mTextViewBandeira = (TextView) convertView
					.findViewById(R.id.expandableMeiosPagamentoParent_textView_bandeira);
			parentHolder.mImageViewBandeira = (ImageView) convertView
					.findViewById(R.id.expandableMeiosPagamentoParent_imageView_bandeira);
			convertView.setTag(parentHolder);
		} else {
			parentHolder = (HolderParent) convertView.getTag();
		}

		Bandeira bandeira = getGroup(groupPosition);
		String bandeiraNome = UtilCard.getNomeBandeira(bandeira);
		int bandeiraImag = UtilCard.getFlagBitmap(bandeira);

		parentHolder.mTextViewBandeira.setText(bandeiraNome);
		parentHolder.mImageViewBandeira.setImageResource(bandeiraImag);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are display-only rows, so the list does not treat them as selectable.
		return false;
	}

	private class HolderParent {
		TextView mTextViewBandeira;
		ImageView mImageViewBandeira;
	}

	private class HolderChildren {
		TextView mTextViewParcelamentoMaximo;
		TextView mTextViewTaxaAdministrativa;
		TextView mTextViewTaxaParcelado;
		LinearLayout mLinearLayoutIndisponivel;
		LinearLayout mLinearLayoutParcelamentoMaximo;
		LinearLayout mLinearLayoutTaxaAdministrativa;
		LinearLayout mLinearLayoutTaxaParcelado;
	}
}
