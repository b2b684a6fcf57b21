package br.com.pellelio.flexpag.models.views;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckboxPadding extends CheckBox{

	public CheckboxPadding(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckboxPadding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckboxPadding(Context context) {
		super(context);
	}
	
	/**
	 * Função que retorna um valor diferente para o padding, o valor em questão é o valor default
	 * mais um valor calculado para poder distaciar o texto do checkbox
	 */
	@Override
	public int getCompoundPaddingLeft() {
		Resources resources = getResources();
		float scale = resources.getDisplayMetrics().density;
		// Adds 20 dp less 15 px, truncated to int. At density 2.0 that is 40 − 15 = 25 px extra;
		// at density 0.75 it is 15 − 15 = 0.
		return super.getCompoundPaddingLeft() + (int)(20*scale - 15);
	}
}
