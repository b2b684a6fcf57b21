/*
 * Single-method callback interface that hands a DDD string to whoever implements it.
 */
package br.com.pellelio.flexpag.models.callbacks;

public interface OnDDDListener {

    void onDDD(String ddd);

}
