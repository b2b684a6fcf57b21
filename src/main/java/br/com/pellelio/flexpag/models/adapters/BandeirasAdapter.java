/*
 * Provides a fixed list of nine card brands, in a set order, as images for a spinner. getView
 * builds each row as a bare ImageView and maps the Bandeira at that position to its drawable.
 * getDropDownView reuses getView, so the closed spinner and its popup look the same. Positions
 * index the array directly, so getItem(2) is HIPERCARD.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.flexpag.R;

public class BandeirasAdapter extends BaseAdapter implements SpinnerAdapter, AdapterView.OnItemClickListener {

	private Context mContext;
    private Bandeira[] mBandeiras;

	public BandeirasAdapter(Context mContext) {
		this.mContext = mContext;
        FlexUser.getInstance();
        // The array order fixes the order shown and the positions callers receive; adding a brand
        // means enlarging the array and adding a branch in getView.
        mBandeiras = new Bandeira[9];
        mBandeiras[0] = Bandeira.VISA;
        mBandeiras[1] = Bandeira.MASTERCARD;
        mBandeiras[2] = Bandeira.HIPERCARD;
        mBandeiras[3] = Bandeira.AMERICAN_EXPRESS;
        mBandeiras[4] = Bandeira.DINERS;
        mBandeiras[5] = Bandeira.ELO;
        mBandeiras[6] = Bandeira.AURA;
        mBandeiras[7] = Bandeira.JCB;
        mBandeiras[8] = Bandeira.SOROCRED;
	}
	
	@Override
	public int getCount() {
		return mBandeiras.length;
	}

	@Override
	public Bandeira getItem(int position) {
		return mBandeiras[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The ImageView itself is the row, so the holder keeps only a typed reference to it
			// for reuse.
			convertView = holder.hImageViewBandeira = new ImageView(mContext);
			convertView.setTag(holder);
			// The padding is 10 pixels above and below, so its physical size varies with screen
			// density.
			convertView.setPadding(0, 10, 0, 10);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Each of the nine brands in the array has a branch here, so every position sets an image
        // and a recycled view never keeps the previous brand's picture.
        if (mBandeiras[position] == Bandeira.VISA) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_visa);
        } else if (mBandeiras[position] == Bandeira.MASTERCARD) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_master);
        } else if (mBandeiras[position] == Bandeira.HIPERCARD) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_hiper);
        } else if (mBandeiras[position] == Bandeira.AMERICAN_EXPRESS) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_american);
        } else if (mBandeiras[position] == Bandeira.DINERS) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_diners);
        } else if (mBandeiras[position] == Bandeira.ELO) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_elo);
        } else if (mBandeiras[position] == Bandeira.AURA) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_aura);
        } else if (mBandeiras[position] == Bandeira.JCB) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_jcb);
        } else if (mBandeiras[position] == Bandeira.SOROCRED) {
            holder.hImageViewBandeira.setImageResource(R.drawable.card_venda_sorocred);
        }

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The popup rows are built and recycled the same way as the closed spinner's view.
		View dropDownView = getView(position, convertView, parent);
		
		return dropDownView;
	}

	private static class ViewHolder {
		public ImageView hImageViewBandeira;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}	
	
}
