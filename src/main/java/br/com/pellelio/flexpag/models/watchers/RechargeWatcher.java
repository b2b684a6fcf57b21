/*
 * Each edit hands the listener the trimmed text whenever it is exactly DDD_LENGTH characters long,
 * and there is no other state.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.text.Editable;
import android.text.TextWatcher;

import br.com.pellelio.flexpag.models.callbacks.OnDDDListener;

/**
 * Avisa o ouvinte (a tela de recarga) quando o DDD digitado fica completo, com dois digitos.
 */
public class RechargeWatcher implements TextWatcher {

    private static final int DDD_LENGTH = 2;

    private OnDDDListener mListener;

    public RechargeWatcher(OnDDDListener listener) {
        this.mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming makes " 11" count as complete. The check runs on every edit, so going from
        // "119" back to "11" fires onDDD again.
        String ddd = s.toString().trim();
        if (ddd.length() == DDD_LENGTH && mListener != null) {
            mListener.onDDD(ddd);
        }
    }
}
