/*
 * Keeps one shared instance bound to the views of a payment screen and recomputes the amounts
 * derived from them. The total is the purchase value minus the discount, and the change is the
 * received amount minus the total. Amounts are read from view text with Utils.numberParseToDouble
 * and written back with Utils.currencyFormatToDouble. newInstance binds the views and replaces the
 * shared instance. getInstance returns that instance, or creates one with every view null if none
 * exists yet. The notify and button methods dereference the views, so they need an instance made
 * by newInstance.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.widget.EditText;
import android.widget.TextView;

import br.com.pellelio.api.models.utils.Utils;

import java.text.ParseException;

public class Notifier {

    /**
     * Each newInstance call overwrites this field, so a caller still holding an earlier instance
     * keeps working on the earlier views.
     */
    private static Notifier mUniqueInstance;
    private TextView mTextViewTroco;
    private TextView mTextViewValorDaCompra;
    private TextView mTextViewValorTotal;
    private EditText mEditTextValorRecebido;
    private EditText mEditTextValorDesconto;

    private Notifier() {
    }

    private Notifier(TextView textViewValorDaCompra, TextView textViewValorTotal,
                     TextView textViewTroco,EditText editTextValorRecebido, EditText editTextValorDesconto) {
        this.mTextViewTroco = textViewTroco;
        this.mTextViewValorDaCompra = textViewValorDaCompra;
        this.mTextViewValorTotal = textViewValorTotal;
        this.mEditTextValorRecebido = editTextValorRecebido;
        this.mEditTextValorDesconto = editTextValorDesconto;

    }

    public static Notifier getInstance() {

        if (mUniqueInstance == null) {
            mUniqueInstance = new Notifier();
        }

        return mUniqueInstance;
    }

    public void notify(double valorDaCompra, double valorTotal, double troco) {
    }

    /**
     * Example: a purchase of 100.00, a discount of 10 and a received amount of 120.00 give a total
     * of 90.00 and change of 30.00. An empty received field clears the change view instead. If the
     * total text fails to parse before the try, the ParseException reaches the caller. Parse
     * failures inside the try are only printed, and both views keep their text.
     */
    public void notifyDesconto(double valorDesconto) throws ParseException {
        // Calculando troco

        String valorCompraStr = mTextViewValorDaCompra.getText().toString();
        String valorTotalStr = mTextViewValorTotal.getText().toString();
        String valorRecebidoStr = mEditTextValorRecebido.getText().toString();

        double valorTotal = Utils.numberParseToDouble(valorTotalStr);

        try {

            double valorRecebido = 0;
            if(!valorRecebidoStr.equals("")){
                valorRecebido = Utils.numberParseToDouble(valorRecebidoStr);
            }

            double valorCompra = Utils.numberParseToDouble(valorCompraStr);

            valorTotal = valorCompra - valorDesconto;

            if (valorRecebidoStr.equals("")) {
                // Não há valor recebido e nem troco
                mTextViewTroco.setText("");
            } else {
                double troco = valorRecebido - valorTotal;
                String trocoStr = Utils.currencyFormatToDouble(troco);
                mTextViewTroco.setText(trocoStr);
            }

            valorTotalStr = Utils.currencyFormatToDouble(valorTotal);

            mTextViewValorTotal.setText(valorTotalStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Computes the same total as notifyDesconto, purchase minus discount, but leaves the change
     * view alone. For example, 50.00 minus 5 shows 45.00.
     */
    public void notifyDescontoEstoque(double valorDesconto) throws ParseException {

        String valorCompraStr = mTextViewValorDaCompra.getText().toString();
        String valorTotalStr = mTextViewValorTotal.getText().toString();

        double valorTotal = Utils.numberParseToDouble(valorTotalStr);

        try {
            double valorCompra = Utils.numberParseToDouble(valorCompraStr);

            // Desconto em dinheiro
            double desconto = valorDesconto;
            valorTotal = valorCompra - desconto;


            valorTotalStr = Utils.currencyFormatToDouble(valorTotal);

            mTextViewValorTotal.setText(valorTotalStr);

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes valorDaCompra as the new purchase value, then recomputes the total and the change
     * from the discount and received fields. Text containing "R$" is parsed with
     * Utils.numberParseToDouble. Other text goes to Double.parseDouble, which throws
     * NumberFormatException on text such as "10,50".
     */
    public void buttonMais(double valorDaCompra) throws ParseException {

        String valorCompraAntigo = mTextViewValorDaCompra.getText().toString();
        String valorDescontoStr = mEditTextValorDesconto.getText().toString();
        String valorRecebidoStr = mEditTextValorRecebido.getText().toString();

        if (!valorCompraAntigo.equals("")) {
            Utils.numberParseToDouble(valorCompraAntigo);
        }

        double valorCompra = valorDaCompra;

        String valorStrUpdate = Utils.currencyFormatToDouble(valorCompra);
        mTextViewValorDaCompra.setText(valorStrUpdate);

        // valorTotal stays 0 when the discount field is empty. In that case the total view is left
        // unchanged, and the change shown equals the received amount.
        double valorTotal = 0;

        if(!valorDescontoStr.equals("")) {

            boolean validaDesconto = valorDescontoStr.contains("R$");
            double valorDesconto;
            if (validaDesconto) {
                valorDesconto = Utils.numberParseToDouble(valorDescontoStr);
            } else {
                valorDesconto = Double.parseDouble(valorDescontoStr);
            }
            valorTotal = valorCompra - valorDesconto;
            valorStrUpdate = Utils.currencyFormatToDouble(valorTotal);

            mTextViewValorTotal.setText(valorStrUpdate);
        }

        if (!valorRecebidoStr.equals("")) {

            boolean validaRecebido = valorRecebidoStr.contains("R$");

            double valorRecebido;
            if (validaRecebido) {
                valorRecebido = Utils.numberParseToDouble(valorRecebidoStr);
            } else {
                valorRecebido = Double.parseDouble(valorRecebidoStr);
            }

            double troco = valorRecebido - valorTotal;
            String trocoStr = Utils.currencyFormatToDouble(troco);
            mTextViewTroco.setText(trocoStr);

        }


    }

    /**
     * The change is the received amount minus the total currently shown: a total of 90.00 and 100
     * received give 10.00. A negative result is written as it is.
     */
    public void notifyRecebido(double valorRecebido) throws ParseException {

        String valorTotalStr = mTextViewValorTotal.getText().toString();
        double valorTotal = Utils.numberParseToDouble(valorTotalStr);

        double troco = valorRecebido - valorTotal;
        String trocoStr = Utils.currencyFormatToDouble(troco);
        mTextViewTroco.setText(trocoStr);
    }

    public static Notifier newInstance(TextView mTextViewValorCompra,
                                       TextView mTextViewValorComDesconto, TextView mTextViewTroco,
                                       EditText mEditTextValorRecebido, EditText mEditTextValorDesconto) {
        mUniqueInstance = new Notifier(mTextViewValorCompra,mTextViewValorComDesconto,
                mTextViewTroco,mEditTextValorRecebido,mEditTextValorDesconto);

        return mUniqueInstance;
    }

}
