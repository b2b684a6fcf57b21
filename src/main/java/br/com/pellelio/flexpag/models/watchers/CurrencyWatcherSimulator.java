/*
 * Turns a typed sale amount into an installment table and a fee summary. Each edit is read as
 * cents, capped at a maximum ticket, and passed to updateTable. updateTable picks card-brand or
 * plan rates, writes them into static UtilPlots fields, and fills the adapter with the total for
 * 1, 2, … installments until one installment falls below the minimum. getTaxesValues then reads
 * those same static rates and coefficient lists to show the administrative fee, interest, factor
 * and net amount. setJuros and setParcela let the screen change who pays interest or which
 * installment is selected. Preferences read once in the constructor fix the thresholds.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.Coeficiente;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.TableAdapter;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.ArrayList;
import java.util.List;

public class CurrencyWatcherSimulator implements TextWatcher {

    private static final String KEY_PARCELAR_APARTIR = "sharedPreferences_parcelar_apartir";
    private static final String KEY_JUROS_LOJA = "sharedPreferences_juros_loja";
    private static final String KEY_PLOT_VALUE = "sharedPreferences_plot_value";
    private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";
    private static final String KEY_SIMULATOR_TICKET_MAXIMO = "sharedPrefenrences_simulator_ticket_maximo";

    /**
     * These are the values used for mCheckClientStore and getJuros: 0 means the client pays
     * interest, and 1 means the store absorbs it.
     */
    private static final int CLIENT = 0, STORE = 1;

    private EditText mView;
    private Context mContext;
    private boolean mIsUpdating = false;
    private final transient ListView mListViewPrices;
    private TableAdapter mAdapter;

    /**
     * The last amount processed by updateTable. setParcela uses it to recompute fees without
     * re-reading the field.
     */
    private double mLiquidValue;

    private int mCheckClientStore;

    private TextView mTextViewJuros;

    private TextView mTextViewAdm;

    private TextView mTextViewFator;

    private TextView mTextViewTotalReceive;

    //Variáveis de Simulador
    private double mParcelarApartir;
    /**
     * The smallest allowed value for a single installment. The installment loop stops at the first
     * count whose installment falls below it.
     */
    private double mDoubleValueParcela;

    private Plano mPlano;

    private int mParcelaSelecionada;
    private boolean mIsDecrescente;
    private boolean mIsSimulatorTicketMaximo;
    /**
     * The installment count up to which the store absorbs interest when the client is set to pay.
     * The default is 1.
     */
    private int mJurosLojaAbsorveApartir;

    private SharedPreferences mSharedPreferences;
    /**
     * The client and store coefficient lists. updateTable chooses them, and getTaxesValues and
     * getTaxaParcelado read them.
     */
    private List<Coeficiente> mCoeficientes;
    private List<Coeficiente> mCoeficientesLojista;

    public CurrencyWatcherSimulator(EditText view, TableAdapter adapter, ListView listViewPrices,
                                    int jurosLoja, TextView textViewAdm, TextView textViewJuros,
                                    TextView textViewTotalReceive, TextView textViewFator,
                                    int parcelaPadrao, SharedPreferences sharedPreferences,
                                    boolean isSimulator) {
        mView = view;
        // The context comes from the field itself and is used to look up the currency symbol
        // resource.
        mContext = view.getContext();

        mAdapter = adapter;
        mListViewPrices = listViewPrices;

        mCheckClientStore = jurosLoja;
        mIsSimulatorTicketMaximo = isSimulator;

        mTextViewAdm = textViewAdm;
        mTextViewJuros = textViewJuros;
        mTextViewTotalReceive = textViewTotalReceive;

        mParcelaSelecionada = parcelaPadrao;

        mTextViewFator = textViewFator;

        mSharedPreferences = sharedPreferences;

        FlexUser singleton = FlexUser.getInstance();
        mPlano = singleton.getPlano();

        // The minimum installment defaults to 5, or to the plan's minimum ticket when the plan
        // sets a non-zero one.
        float defaultValueInitial = 5f;
        if(mPlano != null && mPlano.getTicketMinimo() != 0.0){
            defaultValueInitial = mPlano.getTicketMinimo().floatValue();
        }

        mDoubleValueParcela = mSharedPreferences.getFloat(KEY_PLOT_VALUE, defaultValueInitial);
        // Without a saved value, installments start being offered at the same amount as the
        // minimum installment value.
        mParcelarApartir = mSharedPreferences.getFloat(KEY_PARCELAR_APARTIR, (float)mDoubleValueParcela);
        mJurosLojaAbsorveApartir = sharedPreferences.getInt(KEY_JUROS_LOJA, 1);
        // Decreasing order is the default, which changes how getPlot maps adapter positions to
        // installment counts.
        mIsDecrescente = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }

    @Override
    public void onTextChanged(CharSequence str, int start, int before, int after) {
        // mView.setText at the end fires this method again. The flag makes that nested call reset
        // itself and return.
        if (mIsUpdating) {
            mIsUpdating = false;
            return;
        }

        mIsUpdating = true;

        boolean containMask = false;
        if(str.toString().indexOf(UtilString.getText(mContext, R.string.simbol_cifrao)) > -1 || str.toString().indexOf(",") > -1 || str.toString().indexOf(".") > -1){
            containMask = true;
        }

        String string = str.toString();

        if(containMask){
            // Every space, dot, comma and currency-symbol character is removed, and leading zeros
            // are then dropped so only the typed cents remain.
            string = string.replaceAll("[ .,"+ UtilString.getText(mContext, R.string.simbol_cifrao)+" ]", "").trim();

            while(string.startsWith("0")){
                string = string.substring(1);
            }
        }


        string = string.replaceAll("\\s+", "");

        String sValue = "";
        double value;
        if (!string.trim().equals("")) {
            // The value is in cents, so "15000" gives 150.00. updateTable may shorten it before it
            // is formatted and written back.
            value = Double.parseDouble(string) / 100;

            sValue = Utils.currencyFormatToDouble(updateTable(string, value));
        }else{
            // An empty field hides the table and leaves the field empty. The adapter contents are
            // not cleared.
            mListViewPrices.setVisibility(View.GONE);
        }

        mView.setText(sValue);
        mView.setSelection(mView.getText().length());
    }

    public double updateTable(String strEdit, double simulatorValue) {

        // Without a plan there are no rates, so the amount is kept unchanged and no table is
        // shown.
        if(mPlano == null){
            mListViewPrices.setVisibility(View.GONE);
            return simulatorValue;
        }

        double maximumTicket;
        if(mIsSimulatorTicketMaximo){
            // Fixed cap in simulator mode.
            maximumTicket = 1000000;
        }else {
            maximumTicket = mPlano.getTicketMaximo();
        }

        // Only the last typed digit is removed. With a cap of 5000, "500001" (5000.01) becomes
        // "50000" (500.00). If the value is still above the cap, the block below is skipped and
        // the table keeps its old rows.
        if (simulatorValue > maximumTicket) {
            strEdit = strEdit.substring(0, strEdit.length() - 1);
            simulatorValue = Double.parseDouble(strEdit) / 100;
        }

        if (simulatorValue <= maximumTicket)
        {
            boolean minimumTicket = false;
            // Below the threshold for installments, the list is hidden. The amount may still get a
            // single row in the else-if branch further down.
            if(simulatorValue >= mParcelarApartir){
                minimumTicket = true;
            }else {
                mListViewPrices.setVisibility(View.GONE);
            }

            // usado para poder pegar taxas específicas de cada bandeira
            boolean pegouTaxasEspecificas = false;

            List<Double> values = new ArrayList<>(13);
            if (minimumTicket) {
                int numeroParcelamentoMaximo = 1; // isPagamentoAVista

                List<TaxasBandeira> taxasBandeira = mPlano.getTaxasPorBandeira();

                // A matching entry for the selected brand supplies the installment limit and
                // rates. Each part can fall back to the plan when its flag is off. The first match
                // wins.
                if (taxasBandeira != null) {
                    if (mBandeira != Bandeira.UNKNOWN) {
                        for (TaxasBandeira taxasB : taxasBandeira) {
                            if (taxasB.getBandeira() == mBandeira) {
                                // setando as taxas
                                if (taxasB.isParcelamentoAtivo()) {
                                    numeroParcelamentoMaximo = taxasB.getParcelamentoMaximo();
                                } else {
                                    Taxas taxas = mPlano.getTaxas();
                                    numeroParcelamentoMaximo = taxas.getParcelamentoMaximo();
                                }

                                if (taxasB.isTaxasAtiva()) {
                                    // These static fields are global. getTaxesValues and UtilPlots
                                    // read whatever the latest updateTable call stored here.
                                    UtilPlots.TAXA_ADMINISTRATIVA = taxasB.getAdministrativa();
                                    UtilPlots.TAXA_PARCELADO = taxasB.getParcelado();
                                    UtilPlots.TAXA_POR_TRANSACAO = taxasB.getPorTransacao();

                                    mCoeficientes = taxasB.getCoeficientesCliente();
                                    mCoeficientesLojista = taxasB.getCoeficientesLojista();
                                } else {
                                    Taxas taxas = mPlano.getTaxas();
                                    UtilPlots.TAXA_ADMINISTRATIVA = taxas.getAdministrativa();
                                    UtilPlots.TAXA_PARCELADO = taxas.getParcelado();
                                    UtilPlots.TAXA_POR_TRANSACAO = taxas.getPorTransacao();

                                    mCoeficientes = mPlano.getJurosCliente();
                                    mCoeficientesLojista = mPlano.getJurosLojista();

                                }
                                pegouTaxasEspecificas = true;
                                break;
                            }
                        }
                    }
                }

                // This path covers an unknown brand, a null brand list or no matching entry. In
                // all three cases the plan's own rates are used.
                if (!pegouTaxasEspecificas) {
                    Taxas taxas = mPlano.getTaxas();
                    UtilPlots.TAXA_ADMINISTRATIVA = taxas.getAdministrativa();
                    UtilPlots.TAXA_PARCELADO = taxas.getParcelado();
                    UtilPlots.TAXA_POR_TRANSACAO = taxas.getPorTransacao();
                    numeroParcelamentoMaximo = taxas.getParcelamentoMaximo();

                    mCoeficientes = mPlano.getJurosCliente();
                    mCoeficientesLojista = mPlano.getJurosLojista();

                }

                double parcela = 0;
                // A local copy is used so the loop can switch payer per installment count without
                // changing the chosen mode. Once the mode is CLIENT, every count is re-evaluated.
                // In STORE mode, atualizado stays false and every count stays STORE.
                int checkClientStoreLoc = mCheckClientStore;
                boolean atualizado = false;
                for (int i = 0; i < numeroParcelamentoMaximo; i++) {
                    int jurosClientePagaApartir = 0;
                    if (checkClientStoreLoc == CLIENT || atualizado) {
                        // With mJurosLojaAbsorveApartir = 3, counts 1 to 3 (i = 0 to 2) are STORE.
                        // From count 4 (i = 3) onward the client pays, and 4 is passed below.
                        if ( i > (mJurosLojaAbsorveApartir - 1) ) {
                            jurosClientePagaApartir = i;
                            checkClientStoreLoc = CLIENT;
                        }else{
                            checkClientStoreLoc = STORE;
                        }
                        atualizado = true;
                    }

                    double parcelasJuros = UtilPlots.getParcelasJuros(simulatorValue, jurosClientePagaApartir + 1, checkClientStoreLoc, mCoeficientes);
                    // The added cost is grossed up by the administrative rate. For an amount of
                    // 100, a financed value of 110 and a 4% rate, the cost is 10 / 0.96 ≈ 10.42,
                    // so the total is about 110.42.
                    double valoresAplicados = (parcelasJuros - simulatorValue)/(1-UtilPlots.TAXA_ADMINISTRATIVA / 100.0);
                    double valorTotal = simulatorValue + valoresAplicados;

                    parcela = valorTotal / (i + 1);

                    // For example, with a minimum of 5 and 12.00 at no interest, the totals 12
                    // (×1) and 12 (×2, which is 6 each) are added. The loop stops at ×3, since 4
                    // is less than 5.
                    if (parcela >= mDoubleValueParcela) {
                        values.add(valorTotal);
                        mListViewPrices.setVisibility(View.VISIBLE);
                    } else {
                        break;
                    }
                }
            } else if (simulatorValue >= 10) {
                values.add(simulatorValue);
                mListViewPrices.setVisibility(View.VISIBLE);
            }

            mLiquidValue = simulatorValue;
            mParcelaSelecionada = 1;
            // Every rebuild resets the selection to the first row. getPlot then turns that row
            // into an installment count, which is 0 when the table is empty.
            mAdapter.setSelected(0);
            mAdapter.setArrayAdapter(values);
            mAdapter.notifyDataSetChanged();

            int finalParcelamentoOpcao = getPlot(mAdapter, mAdapter.getSelected() + 1);
            mParcelaSelecionada = finalParcelamentoOpcao;

            // The fee labels are refreshed for the newly selected installment. getTaxesValues
            // itself does nothing when that count is 0.
            getTaxesValues(simulatorValue, finalParcelamentoOpcao);

            mAdapter.notifyDataSetChanged();
        }
        return simulatorValue;
    }

    // Define a parcela selecionada e atualiza as taxas exibidas
    public void setParcela(int parcela) {
        // The fees are recomputed from the last amount processed by updateTable. The table itself
        // is not rebuilt.
        mParcelaSelecionada = parcela;
        getTaxesValues(mLiquidValue, parcela);
    }

    // Define quem paga os juros (cliente ou loja) e recalcula a tabela
    public void setJuros(int juros) {
        mCheckClientStore = juros;
        // Re-setting the same text fires onTextChanged. That re-parses the amount and rebuilds the
        // table with the new payer mode.
        mView.setText(mView.getText().toString());
    }

    /**
     * The default is UNKNOWN, which makes updateTable use the plan's rates. A new brand takes
     * effect on the next updateTable call.
     */
    private Bandeira mBandeira = Bandeira.UNKNOWN;

    public void setBandeira(Bandeira bandeira) {
        this.mBandeira = bandeira;
    }

    // Converte a posição do adapter no número da parcela, considerando a ordem decrescente
    private int getPlot(TableAdapter adapter, int parcelamentoOpcao) {
        int parcela = parcelamentoOpcao;
        // In decreasing order, the first row is the largest count. With 4 rows, position 1 maps to
        // 4 and position 4 maps to 1. An empty adapter maps position 1 to 0.
        if (mIsDecrescente) {
            int selectedPosition = adapter.getCount();
            parcela = selectedPosition + 1 - parcelamentoOpcao;
        }
        return parcela;
    }

    // Altera as taxas exibidas na tela a partir da parcela escolhida
    public void getTaxesValues(double simulatorValue, int parcela) {
        int checkStoreLoc;
        // The payer is decided from the parcela argument. The installment count used for the fees
        // below comes from the adapter's current selection instead.
        checkStoreLoc = getJuros(parcela - 1);

        int finalParcelamentoOpcao = getPlot(mAdapter, mAdapter.getSelected() + 1);

        if(finalParcelamentoOpcao != 0){
            double getAdmTaxe = UtilPlots.getAdmTaxe(simulatorValue, UtilPlots.TAXA_ADMINISTRATIVA / 100.0);
            double getJurosTaxe = 0;
            List<Coeficiente> coeficientesNew;
            // Interest is charged to the net amount only when the store absorbs it, using the
            // store coefficients. When the client pays, interest shows as zero.
            if (checkStoreLoc != CLIENT) {
                getJurosTaxe = UtilPlots.getJurosTaxe(simulatorValue, finalParcelamentoOpcao, mCoeficientesLojista);
                coeficientesNew = mCoeficientesLojista;
            } else {
                coeficientesNew = mCoeficientes;
            }

            if(coeficientesNew != null){
                // The net amount is the sale minus the administrative fee, the absorbed interest
                // and the fixed per-transaction fee. For 100 with a 4.00 fee, no interest and 0.50
                // per transaction, the result is 95.50.
                double totalAReceber = simulatorValue - getAdmTaxe - getJurosTaxe - UtilPlots.TAXA_POR_TRANSACAO;
                double faixa = UtilPlots.getRecommendedValue(simulatorValue, mParcelaSelecionada, UtilPlots.TAXA_POR_TRANSACAO,
                        UtilPlots.TAXA_ADMINISTRATIVA / 100.0, checkStoreLoc, coeficientesNew);
                mTextViewTotalReceive.setText(UtilPlots.getCurrency(totalAReceber));
                mTextViewAdm.setText(UtilPlots.getCurrency(getAdmTaxe));
                mTextViewJuros.setText(UtilPlots.getCurrency(getJurosTaxe));
                mTextViewFator.setText(UtilPlots.getCurrency(faixa));
            }
        }
    }

    // Pega o juros em função do ponto em que a loja absorverá o juros em relação ao cliente
    public int getJuros(int position) {
        int juros = STORE;
        // When absorption starts at 1, or the store pays everything, the chosen mode applies to
        // every position.
        if (mJurosLojaAbsorveApartir == 1 || mCheckClientStore == STORE) {
            juros = mCheckClientStore;

        } else {
            // Oferecendo ao cliente
            if (position > (mJurosLojaAbsorveApartir - 1) ) {
                juros = CLIENT;

            }
        }
        return juros;
    }
    public double getTaxaParcelado(int position) {
        double taxaParcelado;
        // position is an installment count starting at 1. The payer check and the list index both
        // use position - 1.
        int checkStoreLoc = getJuros(position - 1);

        List<Coeficiente> coeficientesNew;
        if (checkStoreLoc != CLIENT) {
            coeficientesNew = mCoeficientesLojista;
        } else {
            coeficientesNew = mCoeficientes;
        }

        taxaParcelado = coeficientesNew.get(position - 1).getTaxaParcelado();

        return taxaParcelado;

    }
}
