/*
 * Supplies rows for a list of saved cards, one row per Carteira, each showing a brand image, the
 * last four digits, the melhorDia value and a delete icon. getView binds each row and sets a click
 * on the delete icon that calls efetuarExclusaoCarteira. That method opens a confirmation alert
 * through UtilToast. Only on confirmation is the card removed from the list, deleted through the
 * DAO and the list redrawn, so the list passed to the constructor is changed in place.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Carteira;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class AdapterCarteira extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's own list is stored, so a confirmed deletion also removes the card from the
     * caller's list.
     */
    private List<Carteira> mCarteiras;

    public AdapterCarteira(Context context, List<Carteira> carteiras) {
        mContext = context;
        mCarteiras = carteiras;
    }

    @Override
    public int getCount() {
        return mCarteiras.size();
    }

    @Override
    public Carteira getItem(int position) {
        return mCarteiras.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a deletion the same id can point to a different card.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only when no recycled view is given; otherwise the holder kept in the
        // tag saves the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_expandable_carteira_child, parent, false);
            holder = new ViewHolder();
            holder.mCartao = (TextView) convertView.findViewById(R.id.adapterExpandcarteira_textView_numeroCartao);
            holder.mMelhorDia = (TextView) convertView.findViewById(R.id.adapterExpandcarteira_textView_melhorDia);
            holder.mBandeira = (ImageView) convertView.findViewById(R.id.adapterExpandcarteira_imageView_bandeira);
            holder.mExcluir = (ImageView) convertView.findViewById(R.id.adapterExpandcarteira_imageView_excluir);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Carteira carteira = getItem(position);

        final String numero = carteira.getNumero();
        final int melhorDia = carteira.getMelhorDia();

        // Binding also writes a brand name, derived from the card number, into the Carteira, so
        // the item is changed each time its row is drawn.
        carteira.setBandeira(UtilCard.getNomeBandeira(UtilCard.getFlagID(numero)));

        holder.mBandeira.setBackgroundResource(UtilCard.getFlagBitmap(UtilCard.getFlagID(numero)));
        // The number must have at least four characters; for example "1234567890123456" is shown
        // as "****3456".
        holder.mCartao.setText("****".concat(numero.substring(numero.length() - 4, numero.length())));
        holder.mMelhorDia.setText(String.valueOf(melhorDia));

        // A new listener is set on every bind, so a recycled row always deletes the card it
        // currently shows.
        holder.mExcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                efetuarExclusaoCarteira(carteira);
            }
        });

        return convertView;
    }

    private void efetuarExclusaoCarteira(final Carteira c) {
        View.OnClickListener listenerPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is removed from the list before notifyDataSetChanged, so getCount
                // already reflects the deletion when the list redraws.
                mCarteiras.remove(c);
                DAO<Carteira> dao = DAOFactory.getInstance(mContext).getFactory(DAOFactory.DAO_CARTEIRA);
                dao.deleteFrom(c);
                AdapterCarteira.this.notifyDataSetChanged();
                UtilToast.dismissAlert();
            }
        };

        View.OnClickListener listenerNegative = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilToast.dismissAlert();
            }
        };

        UtilToast.showAlert(mContext, "Excluir cartão", "Deseja excluir o cartão com o final "
                .concat(c.getNumero().substring(c.getNumero().length() - 4)).concat("?"), "Cancelar", listenerNegative, "Confirmar", listenerPositive);
    }

    private class ViewHolder {
        TextView mCartao, mMelhorDia;
        ImageView mBandeira, mExcluir;
    }
}
