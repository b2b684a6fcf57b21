/*
 * Turns the digits typed into a field into a currency amount in cents and rebuilds an installment
 * price table from it. onTextChanged strips formatting, divides by 100 and calls updateTable.
 * updateTable selects fees and coefficient lists for the current flag from the plan, stores the
 * fee rates in UtilPlots' static fields and gives the adapter one total per installment count.
 * getTaxesValues and getTaxaParcelado read those coefficient lists and rates, so they depend on
 * updateTable having run. setBandeira, setDebito and setMensalidadeMMN take effect only at the
 * next table build.
 */
package br.com.pellelio.flexpag.models.watchers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.Coeficiente;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.MainActivity;
import br.com.pellelio.flexpag.models.adapters.TableAdapter;
import br.com.pellelio.flexpag.utils.UtilPlots;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.ArrayList;
import java.util.List;

public class CurrencyWatcher implements TextWatcher {
	
	private Context mContext;
	private EditText mView;
	private TableAdapter mAdapter;
	private ListView mListViewPrices;
	private boolean mIsUpdating = false;
	private List<Coeficiente> mCoeficientes, mCoeficientesLojista;
	/**
	 * Values for checkClientStore, and for the choice between the client and store coefficient
	 * lists.
	 */
	private static final int CLIENT = 0;
	private static final int STORE = 1;
	private int mCheckClientStore;
	/**
	 * 1-based installment count passed to getRecommendedValue; each table build resets it to 1.
	 */
	private int mParcelaSelecionada;
	private double mDoubleValueParcela, mParcelarApartir;
	/**
	 * First is the installment index from which the client side applies, read from preferences
	 * with default 1. Second records the last index that updateTable assigned to the client.
	 */
	private int mJurosLojaAbsorveApartir, mJurosClientePagaApartir;
	private SharedPreferences mSharedPreferences;
	private boolean mIsMensalidadeMMN;
	private boolean mIsDebito;
	private static final String KEY_PLOT_VALUE = "sharedPreferences_plot_value", 
			KEY_PARCELAR_APARTIR = "sharedPreferences_parcelar_apartir", 
			KEY_JUROS_LOJA = "sharedPreferences_juros_loja";

	private boolean mIsDecrescente;
	private static final String KEY_PARCELAS_DECRESCENTE = "parcelaDecrescente";

	private Bandeira mBandeira = Bandeira.UNKNOWN;

	private MainActivity mMainActivity;
	private Plano mPlano;

	public CurrencyWatcher(EditText editText, TableAdapter adapter, ListView listViewPrices,
			int checkClientStore, SharedPreferences sharedPreferences, MainActivity aMainActivity) {
		mView = editText;
		mContext = editText.getContext();
		mAdapter = adapter;
		mListViewPrices = listViewPrices;
		mCheckClientStore = checkClientStore;
		mSharedPreferences = sharedPreferences;
		mMainActivity = aMainActivity;

		FlexUser flexUser = FlexUser.getInstance();

		mPlano = flexUser.getPlano();

		// The minimum installment value defaults to the plan's minimum ticket when set, otherwise
		// 5; a stored preference overrides both.
		float dValor = 5;
		if(mPlano != null && mPlano.getTicketMinimo() != 0){
			dValor = (float)mPlano.getTicketMinimo().doubleValue();
		}
		
		mDoubleValueParcela = mSharedPreferences.getFloat(KEY_PLOT_VALUE, dValor);
		// mParcelarApartir still holds 0 here, so tables are built for any value unless a
		// preference is stored.
		mParcelarApartir = mSharedPreferences.getFloat(KEY_PARCELAR_APARTIR, (float)mParcelarApartir);
		mJurosLojaAbsorveApartir = sharedPreferences.getInt(KEY_JUROS_LOJA, 1);
		mJurosClientePagaApartir = 0;

		mIsDecrescente = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
	}

	/**
	 * Same setup with no activity, so the activity's click flag is never reset.
	 */
	public CurrencyWatcher(EditText editText, TableAdapter adapter, ListView listViewPrices,
			int checkClientStore, SharedPreferences sharedPreferences) {
		mView = editText;
		mContext = editText.getContext();
		mAdapter = adapter;
		mListViewPrices = listViewPrices;
		mCheckClientStore = checkClientStore;
		mSharedPreferences = sharedPreferences;

		FlexUser flexUser = FlexUser.getInstance();

		mPlano = flexUser.getPlano();

		float dValor = 5;
		if(mPlano != null && mPlano.getTicketMinimo() != 0){
			dValor = (float)mPlano.getTicketMinimo().doubleValue();
		}
		
		mDoubleValueParcela = mSharedPreferences.getFloat(KEY_PLOT_VALUE, dValor);
		mParcelarApartir = mSharedPreferences.getFloat(KEY_PARCELAR_APARTIR, (float)mParcelarApartir);
		mJurosLojaAbsorveApartir = sharedPreferences.getInt(KEY_JUROS_LOJA, 1);
		mJurosClientePagaApartir = 0;

		mIsDecrescente = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
	}

	/**
	 * Uses the given plan instead of the one from FlexUser.
	 */
	public CurrencyWatcher(EditText editText, TableAdapter adapter, ListView listViewPrices,
						   int checkClientStore, SharedPreferences sharedPreferences, MainActivity aMainActivity, Plano aPlano) {
		mView = editText;
		mContext = editText.getContext();
		mAdapter = adapter;
		mListViewPrices = listViewPrices;
		mCheckClientStore = checkClientStore;
		mSharedPreferences = sharedPreferences;
		mMainActivity = aMainActivity;
		mPlano = aPlano;
		float dValor = 5;
		if(mPlano != null && mPlano.getTicketMinimo() != 0){
			dValor = (float)mPlano.getTicketMinimo().doubleValue();
		}

		mDoubleValueParcela = mSharedPreferences.getFloat(KEY_PLOT_VALUE, dValor);
		mParcelarApartir = mSharedPreferences.getFloat(KEY_PARCELAR_APARTIR, (float)mParcelarApartir);
		mJurosLojaAbsorveApartir = sharedPreferences.getInt(KEY_JUROS_LOJA, 1);
		mJurosClientePagaApartir = 0;

		mIsDecrescente = mSharedPreferences.getBoolean(KEY_PARCELAS_DECRESCENTE, true);
	}

	 @Override
     public void beforeTextChanged (CharSequence s, int start, int count,
               int after) {
    }

     @Override
     public void onTextChanged (CharSequence str, int start, int before, int after) {

    	 // Skips the callback raised by this watcher's own setText below and clears the flag for
    	 // the next user edit.
    	 if (this.mIsUpdating) {
    		 this.mIsUpdating = false;
    		 return;
    	 }

    	 mIsUpdating = true;

		 if(mMainActivity != null){
			 if(mMainActivity.mFoiClicado){
				 mMainActivity.mFoiClicado = false;
			 }
		 }

		 boolean contemFormatacao = false;
		 // Formatting is detected by the currency symbol, a comma or a dot; only then are those
		 // characters and leading zeros removed.
		 if(str.toString().indexOf(UtilString.getText(mContext, R.string.simbol_cifrao)) > -1 || str.toString().indexOf(",") > -1
				 || str.toString().indexOf(".") > -1){
			 contemFormatacao = true;
		 }

		 String valor = str.toString();

		 if(contemFormatacao){
			 valor = valor.replaceAll(("[ .,"+UtilString.getText(mContext, R.string.simbol_cifrao)+" ]"), "").trim();
			 while (valor.startsWith("0")) {
				 valor = valor.substring(1);
			 }
		 }

		 valor = valor.replaceAll("\\s+", "");

		 if(!valor.trim().equals("")){
			 // Digits are cents: typing 4 after 1,23 gives 1234, i.e. 12.34.
			 double dValue = Double.parseDouble(valor) / 100;
			 // updateTable may drop the last digit when the value is over the plan maximum; its
			 // returned value is what gets formatted back.
			 valor = Utils.currencyFormatToDouble(updateTable(valor, dValue));
		 }
		 else{
			 valor = "";
			 // Empty input hides the table and clears the field.
			 mListViewPrices.setVisibility(View.GONE);
		 }

		 mView.setText(valor);
		 mView.setSelection(mView.getText().length());

    }

    public double updateTable(String aStrBulder, double valorDigitado){

		// Without a plan, no table is built and the value passes through unchanged.
		if(mPlano == null){
			mListViewPrices.setVisibility(View.GONE);
			return valorDigitado;
		}

		// Drop the last typed digit when the value exceeds the plan's maximum ticket
		if(valorDigitado > mPlano.getTicketMaximo() && !mIsMensalidadeMMN){
			// Only one digit is dropped: with a 1000 maximum, 1000.50 becomes 100.05.
			valorDigitado = Double.parseDouble(aStrBulder.substring(0, aStrBulder.length()-1)) / 100;
		}

		if(valorDigitado <= mPlano.getTicketMaximo() || mIsMensalidadeMMN){

			boolean condition = false;

			// Values below the stored starting amount skip the installment math and go to the
			// single-entry branch.
			if(valorDigitado >= mParcelarApartir){
				condition = true;
			}
			else{
				mListViewPrices.setVisibility(View.GONE);
				condition = false;
			}

			double taxaAdministrativa;
			boolean taxaPersonalizada = false;
			int numeroParcelas = 1;

			List<Double> listaValores = new ArrayList<>(13);

			if(condition){
				
				// The first TaxasBandeira whose flag equals mBandeira decides the rates. It
				// supplies its own installment maximum and rates when those are active, otherwise
				// the plan's. With no match or no list, the plan's general rates and coefficients
				// are used.
				List<TaxasBandeira> lTaxasPorBandeira = mPlano.getTaxasPorBandeira();
				if(lTaxasPorBandeira != null){
					for (TaxasBandeira taxasBandeira : lTaxasPorBandeira) {
						if(taxasBandeira.getBandeira() == mBandeira){

							if(taxasBandeira.isParcelamentoAtivo()){
								numeroParcelas = taxasBandeira.getParcelamentoMaximo();
							}
							else{
								numeroParcelas = mPlano.getTaxas().getParcelamentoMaximo();
							}

							if(taxasBandeira.isTaxasAtiva()){


								// These are static fields, so the last watcher to build a table
								// sets the rates that getTaxesValues later reads.
								UtilPlots.TAXA_ADMINISTRATIVA = taxasBandeira.getAdministrativa();
								UtilPlots.TAXA_PARCELADO = taxasBandeira.getParcelado();
								UtilPlots.TAXA_POR_TRANSACAO = taxasBandeira.getPorTransacao();

								mCoeficientes = taxasBandeira.getCoeficientesCliente();
								mCoeficientesLojista = taxasBandeira.getCoeficientesLojista();
							}
							else{


								Taxas taxas = mPlano.getTaxas();

								UtilPlots.TAXA_ADMINISTRATIVA = taxas.getAdministrativa();
								UtilPlots.TAXA_PARCELADO = taxas.getParcelado();
								UtilPlots.TAXA_POR_TRANSACAO = taxas.getPorTransacao();

								mCoeficientes = mPlano.getJurosCliente();
								mCoeficientesLojista = mPlano.getJurosLojista();
							}

							taxaPersonalizada = true;
							break;
						}
					}
				}

				if(!taxaPersonalizada){

					Taxas taxas = mPlano.getTaxas();

					UtilPlots.TAXA_ADMINISTRATIVA = taxas.getAdministrativa();
					UtilPlots.TAXA_PARCELADO = taxas.getParcelado();
					UtilPlots.TAXA_POR_TRANSACAO = taxas.getPorTransacao();

					numeroParcelas = taxas.getParcelamentoMaximo();

					mCoeficientes = mPlano.getJurosCliente();
					mCoeficientesLojista = mPlano.getJurosLojista();
				}

				// With mIsMensalidadeMMN, the administrative rate is zeroed before the loop uses
				// it.
				if(mIsMensalidadeMMN){
					UtilPlots.TAXA_ADMINISTRATIVA = 0;
				}

				// Debit allows a single installment only.
				if(mIsDebito){
					numeroParcelas = 1;
				}

				int checkJurosLoc = mCheckClientStore;
				boolean jaAtualizado = false;


				double valorComTaxas, valorDaParcela;

				for (int i = 0; i < numeroParcelas; i++){

					// Each index i stands for i+1 installments. In MMN mode the client always
					// pays. Otherwise, when the initial choice is CLIENT, indexes below
					// mJurosLojaAbsorveApartir use STORE and later ones CLIENT, and jaAtualizado
					// keeps this rule running after the first switch to STORE. With STORE as the
					// initial choice, it stays STORE throughout.
					if(mIsMensalidadeMMN){
						checkJurosLoc = CLIENT;
						mJurosClientePagaApartir = i;
					}
					else if(checkJurosLoc == CLIENT || jaAtualizado){
						if(i > mJurosLojaAbsorveApartir - 1){
							checkJurosLoc = CLIENT;
							mJurosClientePagaApartir = i;
						}
						else{
							checkJurosLoc = STORE;
						}
						jaAtualizado = true;
					}

					taxaAdministrativa = UtilPlots.TAXA_ADMINISTRATIVA;

					valorComTaxas = UtilPlots.getParcelasJuros(valorDigitado, mJurosClientePagaApartir + 1, checkJurosLoc, mCoeficientes);

					// Grosses up only the interest part by the administrative rate: 100 with 110
					// from getParcelasJuros and a 5% rate gives 100 + 10/0.95 ≈ 110.53.
					valorComTaxas = valorDigitado + (valorComTaxas - valorDigitado) / (1 - (taxaAdministrativa / 100));

					// Example: with a 5 minimum, a total of 30 over 7 installments gives about
					// 4.29 each, so the list ends at 6 entries.
					valorDaParcela = valorComTaxas / (i + 1);

					// Stop listing once an installment falls below the minimum installment value
					if(valorDaParcela >= mDoubleValueParcela){
						listaValores.add(valorComTaxas);
						mListViewPrices.setVisibility(View.VISIBLE);
					}
					else{
						break;
					}
				}
			}
			else{
				// Below the starting amount, only one row with the plain value is shown, and only
				// from 10 upward.
				if(valorDigitado >= 10){
					listaValores.add(valorDigitado);
					mListViewPrices.setVisibility(View.VISIBLE);
				}
			}

			// Every rebuild resets the selection to the first row and the count to 1.
			mParcelaSelecionada = 1;
			mAdapter.setSelected(0);
			mAdapter.setArrayAdapter(listaValores);
			mAdapter.notifyDataSetChanged();
		}

	 return valorDigitado;
     }

    /**
     * In descending order a 1-based position is mirrored, e.g. position 1 of 12 rows becomes 12;
     * otherwise it is returned as is.
     */
    private int getPlot(TableAdapter adp, int pos){
    	int posAtualizado;
    	if(mIsDecrescente){
    		posAtualizado = adp.getCount();
    		posAtualizado = posAtualizado + 1;
    		return posAtualizado - pos;
    	}
    	return pos;
    }
    
    public void setParcela(int p){
    	this.mParcelaSelecionada = p;
    }

	public void setBandeira(Bandeira aBandeira){
		this.mBandeira = aBandeira;
	}
    
    public void setMensalidadeMMN(boolean pIsMensalidadeMMN){
    	this.mIsMensalidadeMMN = pIsMensalidadeMMN;
    }
    
    public double getTaxesValues(double vlrDigitado, int nParcela){
	    	double dValueHolder;
	    	
	    	// getJuros takes a 0-based index, hence nParcela - 1; MMN mode then forces the client
	    	// side.
	    	int checkJurosLoc = getJuros(nParcela - 1);

	    	if(mIsMensalidadeMMN){
	    		checkJurosLoc = CLIENT;
	    	}
	    	
	    	// The selected row's mapped position gates the calculation; a zero result yields 0.
	    	if(getPlot(mAdapter, mAdapter.getSelected()+1) != 0){
	    		List<Coeficiente> coeficiente;
	    		if(checkJurosLoc != CLIENT){
	    			coeficiente = mCoeficientesLojista;
	    		}
	    		else{
	    			coeficiente = mCoeficientes;
	    		}

	    		if(coeficiente != null){
					// The installment count comes from mParcelaSelecionada, set via setParcela.
					// The administrative rate is passed as a fraction, e.g. 5 becomes 0.05.
					dValueHolder = UtilPlots.getRecommendedValue(vlrDigitado,mParcelaSelecionada, UtilPlots.TAXA_POR_TRANSACAO, UtilPlots.TAXA_ADMINISTRATIVA / 100, checkJurosLoc, coeficiente);
	    		}
	    		else{
	    			// With no coefficient list loaded yet, the result is 0.
	    			dValueHolder = 0;
	    		}
	    	}
	    	else{
	    		dValueHolder = 0;
	    	}
		return dValueHolder;
    }

    public double getTaxaParcelado(int pPosicaoParcela){

    	double taxaParceladaPorParcela = 0;

    	int checkJurosLoc = getJuros(pPosicaoParcela - 1);

    	if(mIsMensalidadeMMN){
    		checkJurosLoc = CLIENT;
    	}

    	List<Coeficiente> coeficiente;
    	if(checkJurosLoc != CLIENT){
    		coeficiente = mCoeficientesLojista;
    	}
    	else{
    		coeficiente = mCoeficientes;
    	}

    	// Positions above 12 use the twelfth coefficient: 18 reads index 11.
    	int n = pPosicaoParcela > 12 ? 12 : pPosicaoParcela;

    	// Relies on the coefficient lists set by updateTable.
    	taxaParceladaPorParcela = coeficiente.get(n - 1).getTaxaParcelado();

    	return taxaParceladaPorParcela;

	}

	/**
	 * nParcela is 0-based. With mJurosLojaAbsorveApartir at 1, the watcher's own client/store
	 * setting applies to every installment. Otherwise indexes from mJurosLojaAbsorveApartir onward
	 * return CLIENT and earlier ones STORE.
	 */
	public int getJuros(int nParcela){
		int checkJurosLoc = STORE;
		if(mJurosLojaAbsorveApartir == 1){
			checkJurosLoc = mCheckClientStore;
		}
		else{
			// With the value 4, index 3 (the fourth installment) is STORE and index 4 is CLIENT.
			if(nParcela > mJurosLojaAbsorveApartir - 1){
				checkJurosLoc = CLIENT;
			}
		}
		return checkJurosLoc;
	}

	public void setDebito(boolean isDebito){
    	mIsDebito = isDebito;
	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
