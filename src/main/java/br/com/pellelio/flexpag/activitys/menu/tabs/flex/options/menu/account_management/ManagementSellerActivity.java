/*
 * Lists the sellers of the logged-in account, grouped by status, and lets the user create, view,
 * block, unblock and remove sellers or switch their recharge by balance on or off. The
 * LIST_VENDEDORES answer arrives in onRequestFinished, which keeps the status-to-sellers map in
 * mVendedores and copies its keys into mkeys, so onChildClick can turn a clicked group position
 * back into a status and a seller. Block, unblock and remove edit that map locally after the
 * server confirms, then rebuild mkeys and set a fresh adapter, while create and the recharge
 * switch fetch the whole list again. Each request first shows mProcessingDialog and its listeners
 * dismiss it, and onResume fetches the list every time the screen comes back.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.classes.VendedorStatus;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.ExpandableManagementSellerAdapter;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.CepWatcher;
import br.com.pellelio.flexpag.models.watchers.CpfWatcher;
import br.com.pellelio.flexpag.models.watchers.CurrencyWatcherMoney;
import br.com.pellelio.flexpag.models.watchers.EnumVendaDinheiro;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Classe responsavel pelos processos de gestao dos vendedores da conta
 */
public class ManagementSellerActivity extends Activity implements View.OnClickListener, ExpandableListView.OnChildClickListener, OnRequestListener<HashMap<VendedorStatus, List<Vendedor>>>{

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_seller_managemant);
		
		// The FlexUser singleton fills the header with its establishment number, is sent as the
		// payload of the list request, and supplies the access token for the recharge switch.
		mFlexUser = FlexUser.getInstance();
		
		Estabelecimento estabelecimento = mFlexUser.getEstabelecimento();
		
		mConnectivity = Connectivity.getInstance();
	
		// Gives the shared Connectivity state the current network status at creation, so
		// isConnected in onRequestListVendedores has a value before any change is reported.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));
		
		mConnectivityReceiver = new ConnectivityReceiver();
		
		// The receiver forwards later status changes to the same Connectivity singleton that the
		// request methods read.
		mConnectivityReceiver.setOnConnectivityStatusListener(mConnectivity);
		
		// expandable
		mExpandableListView = (ExpandableListView) findViewById(R.id.sellerManagemant_expandableListView_expandable1);
		
		// Passing null removes the default expand and collapse arrow from each group row.
		mExpandableListView.setGroupIndicator(null);
		
		// Numero do estabelecimento
		mTextViewNumeroEstabelecimento = (TextView) findViewById(R.id.sellerManagemant_textView_numeroEstabelecimento); 
		
		mTextViewNumeroEstabelecimento.setText(estabelecimento.getNumero());
		
		// Criar usuario
		mLinearLayoutCriarVendedor = (LinearLayout) findViewById(R.id.sellerManagemant_linearLayout_createSeller);
		
		// The create row and the back button share this activity's onClick, which switches on the
		// view id.
		mLinearLayoutCriarVendedor.setOnClickListener(this);
		
		// Botao para voltar
		mButtonBack = (Button) findViewById(R.id.sellerManagemant_button_back);
		
		mButtonBack.setOnClickListener(this);
	}
	
    /**
     * A medida que a activity abre ela faz a lista de vendedores novamente para
     * ver se tem alguma alteracao
     */
    @Override
	protected void onResume() {
		
		// Runs before super.onResume on the first display and on every return, for example from
		// EditSellerActivity, so edits made elsewhere show up in the list.
		onRequestListVendedores();
		
		super.onResume();
	}
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The processing dialog belongs to this activity's window, so it is closed here in case a
		// request is still running when the activity goes away.
		if (mProcessingDialog != null && mProcessingDialog.isShowing())
			mProcessingDialog.dismiss();
	}

    /**
     * Metodo responsavel por carregar a lista dos vendedores existentes
     */
    private void onRequestListVendedores() {
    	
    	// When offline, no dialog is shown and no request is sent; only a toast appears and the
    	// list keeps its current content.
    	if (mConnectivity.isConnected()) {
    		
    		// The dialog is kept in the shared field so whichever callback ends the request,
    		// onRequestFinished or onRequestError, can dismiss it.
    		mProcessingDialog = ProcessingDialog.show(
    				this, 
    				R.string.text_wait);
    		
    		RequestFactory requestFactory = RequestFactory.getInstance(this);
			
			// The request takes the FlexUser and returns sellers grouped by status; its answer
			// comes back to this activity's own listener methods.
			Request<FlexUser, HashMap<VendedorStatus, List<Vendedor>>> request = requestFactory.get(RequestType.LIST_VENDEDORES);
			
			request.setOnRequestListener(this);
			
			request.doRequest(mFlexUser);
		} else {
			UtilToast.showAlert(
					this, 
					R.string.text_errorConnection);
		}
	}
    
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		
		// A new create-seller dialog is built on every tap, so all its fields start empty.
		case R.id.sellerManagemant_linearLayout_createSeller:
			
			// Dialog para criar o vendedor
			final Dialog alertDialog = new Dialog(
					this, 
					R.style.MyStyleDialog);
			
			// Set a custom dialog layout
			alertDialog.setContentView(R.layout.dialog_create_seller);
			
			// Responsavel por fechar a dialog
			View.OnClickListener listenerNegative = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			};
			
			// Titulo da dialog
			TextView textViewTitle = (TextView) alertDialog.findViewById(R.id.createSeller_textView_title);
			textViewTitle.setText(UtilString.getText(
					this, 
					R.string.text_date_seller));
			
			// Botao para confirmar
			Button buttonVoltar = (Button) alertDialog.findViewById(R.id.createSeller_button_voltar);
			
			// Botao para cancelar
			Button buttonNegative = (Button) alertDialog.findViewById(R.id.createSeller_button_negative);
			
			// Nome
			final EditText editTextNome = (EditText) alertDialog.findViewById(R.id.createSeller_editText_nome);
			
			// CPF
			final EditText editTextCpf = (EditText) alertDialog.findViewById(R.id.createSeller_editText_CPF);
			// The CPF watcher formats the text as it is typed; the CPF handling on confirm removes
			// the dots and dashes the formatted text contains.
			editTextCpf.addTextChangedListener(new CpfWatcher(editTextCpf));
			
			// Usuario
			final EditText editTextLogin = (EditText) alertDialog.findViewById(R.id.createSeller_editText_login);
			
			// Senha
			final EditText editTextSenha = (EditText) alertDialog.findViewById(R.id.createSeller_editText_senha);
			
			// Confirmar Senha
			final EditText editTextConfirmarSenha = (EditText) alertDialog.findViewById(R.id.createSeller_editText_confirmarSenha);
			
			// Telefone
			final EditText editTextTelefone = (EditText) alertDialog.findViewById(R.id.createSeller_editText_telefone);
			// The phone parsing on confirm reads fixed character positions, so it depends on the
			// layout this watcher gives the text.
			editTextTelefone.addTextChangedListener(new PhoneWatcher(editTextTelefone));
			
			// Cep
			final EditText editTextCep = (EditText) alertDialog.findViewById(R.id.createSeller_editText_CEP);
			editTextCep.addTextChangedListener(new CepWatcher(editTextCep));
			
			// Rua
			final EditText editTextRua = (EditText) alertDialog.findViewById(R.id.createSeller_editText_rua);
			
			// Bairro
			final EditText editTextBairro = (EditText) alertDialog.findViewById(R.id.createSeller_editText_bairro);
			
			// Numero
			final EditText editTextNumero = (EditText) alertDialog.findViewById(R.id.createSeller_editText_numero);
			
			// UF
			final EditText editTextUF = (EditText) alertDialog.findViewById(R.id.createSeller_editText_UF);
			
			// Cidade
			final EditText editTextCidade = (EditText) alertDialog.findViewById(R.id.createSeller_editText_cidade);
			
			// Complemento
			final EditText editTextComplemento = (EditText) alertDialog.findViewById(R.id.createSeller_editText_complemento);
			
			// Responsavel por criar o vendedor
			View.OnClickListener listenerPositive = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The dialog closes before any check runs, so when a check below fails the
					// user sees only a toast and the typed values are gone with the dialog.
					if (alertDialog != null && alertDialog.isShowing())
						alertDialog.dismiss();
					
					// Nome
					String nomeString = editTextNome.getText().toString();
					
					// CPF
					String cpfString = editTextCpf.getText().toString();
					
					// Usuario
					String loginString = editTextLogin.getText().toString();
					
					// Senha
					String senhaString = editTextSenha.getText().toString();
					
					// Confirmar Senha
					String senhaConfirmarString = editTextConfirmarSenha.getText().toString();
					
					// Telefone
					String telefoneString = editTextTelefone.getText().toString();
					
					// Cep
					String cepString = editTextCep.getText().toString();
					
					// Rua
					String ruaString = editTextRua.getText().toString();
					
					// Bairro
					String bairroString = editTextBairro.getText().toString();
					
					// Numero
					String numeroString = editTextNumero.getText().toString();
					
					// UF
					String ufString = editTextUF.getText().toString();
					
					// Cidade
					String cidadeString = editTextCidade.getText().toString();
					
					// Complemento
					String complementoString = editTextComplemento.getText().toString();
					
					// The seller is assembled from every field before validation, but it is sent
					// only when all the checks below pass.
					Vendedor vendedor = new Vendedor();
					
					// Endereco
					Endereco endereco = new Endereco();
					endereco.setCEP(cepString);
					endereco.setRua(ruaString);
					endereco.setBairro(bairroString);
					endereco.setCidade(cidadeString);
					endereco.setNumero(numeroString);
					endereco.setEstado(ufString);
					endereco.setCidade(cidadeString);
					endereco.setReferencias(complementoString);
					
					// The phone is split only when it has at least 14 characters. For input such
					// as "(11) 91234-5678", substring(1, 3) gives "11" as the DDD, and
					// substring(5) gives "91234-5678", which becomes "912345678" once its dashes
					// are removed.
					if (telefoneString.length() >= 14) {
						Celular celular = new Celular();
						// DDD
						celular.setDDD(telefoneString.substring(1, 3));
						// Telefone
						celular.setTelefone(telefoneString.substring(5).replaceAll("-", ""));
						// Set no vendedor 
						vendedor.setCelular(celular);
					}
					
					vendedor.setNome(nomeString);
					vendedor.setLogin(loginString);
					vendedor.setEndereco(endereco);
					// Only dots and dashes are stripped, so "123.456.789-09" becomes
					// "12345678909". isValidCPF below checks the formatted original.
					vendedor.setCpf(cpfString.replace(".", "").replace("-", ""));
					vendedor.setSenha(senhaString);
					
					// Connectivity is read again at confirm time, because the network may have
					// changed while the dialog was open.
					Connectivity connectivity = Connectivity.getInstance();
					connectivity.onConnectivityChanged(Connectivity.hasConectivity(ManagementSellerActivity.this));
					
					ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
					connectivityReceiver.setOnConnectivityStatusListener(connectivity);
					
					// Every text field, the complement included, must be non-empty. The password
					// counts only after trimming, so a password of only spaces is rejected, but a
					// password with surrounding spaces is sent exactly as typed. Phone, CEP and
					// CPF go through the Util validators.
					if (!nomeString.equals("") && 
							!loginString.equals("") && 
							!senhaString.trim().equals("") && 
							Util.validateTel(telefoneString) && 
							Util.validateCep(cepString) && 
							!ruaString.equals("") && 
							!bairroString.equals("") && 
							!numeroString.equals("") && 
							!ufString.equals("") && 
							!cidadeString.equals("") && 
							!complementoString.equals("") && 
							Util.isValidCPF(cpfString)) {
						
						
						// The password and its confirmation must match exactly.
						if (senhaString.equals(senhaConfirmarString)) {
							
                    		if ( connectivity.isConnected() ) {
                    			
                    			// This overwrites the shared dialog reference; the callbacks below
                    			// dismiss whichever dialog the field currently holds.
                    			mProcessingDialog = ProcessingDialog.show(
                    					ManagementSellerActivity.this, 
                    					R.string.text_wait);

                    			RequestFactory requestFactory = RequestFactory.getInstance(ManagementSellerActivity.this);
                    			
                    			Request<Vendedor, Boolean> request = requestFactory.get(RequestType.CREATE_VENDEDOR);
                    			
                    			// On success the list is reloaded so the new seller appears.
                    			request.setOnRequestListener(new OnRequestListener<Boolean>() {
									
                    				@Override
                    				public void onRequestFinished(Boolean data) {
                    					
                    					if (mProcessingDialog != null && mProcessingDialog.isShowing())
                    						mProcessingDialog.dismiss();
                    					
                    					// Reloading makes the new seller appear in the list. The
                    					// reload opens its own processing dialog after this one
                    					// has been dismissed.
                    					onRequestListVendedores();
                    					
                    					UtilToast.showAlert(
                    							ManagementSellerActivity.this, 
                    							R.string.text_success_create_seller);
                    				}

                    				@Override
                    				public void onRequestError(
                    						br.com.pellelio.api.models.http.exceptions.Error error) {

                    					if (mProcessingDialog != null && mProcessingDialog.isShowing())
                    						mProcessingDialog.dismiss();
                    					
                    					UtilToast.showAlert(
                    							ManagementSellerActivity.this, 
                    							error.getMessage());
                    				}
								});
                    			
                    			request.doRequest(vendedor);
							} else {
								UtilToast.showAlert(
										ManagementSellerActivity.this, 
										R.string.text_errorConnection);
							}
						} else {
							UtilToast.showAlert(
									ManagementSellerActivity.this, 
									R.string.text_date_no_confer);
						}
					} else {
						UtilToast.showAlert(
								ManagementSellerActivity.this, 
								R.string.Preenchar_os_campos_corretamente);
					}
				}
			};
			
			// Botao confirmar
			buttonVoltar.setText(UtilString.getText(
					this, 
					R.string.text_conffirm));
			
			// Despite its name, buttonVoltar is the confirm button here: it gets the confirm label
			// and runs listenerPositive.
			buttonVoltar.setOnClickListener(listenerPositive);
			
			// Botao cancelar
			buttonNegative.setText(UtilString.getText(
					this, 
					R.string.text_no));
			
			buttonNegative.setOnClickListener(listenerNegative);
			
			alertDialog.show();
			
			break;
			
		case R.id.sellerManagemant_button_back:
			
			finish();
			
			break;

		default:
			break;
		}
	}
    
	/**
	 * Vendedores agrupados por status
	 */
	private HashMap<VendedorStatus, List<Vendedor>> mVendedores;
	
	/**
	 * Essa lista ira servir para guardas as chaves do hash
	 */
	private ArrayList<VendedorStatus> mkeys;
	
	/**
	 * Chave usada para enviar o vendedor para a activity de edicao
	 */
	private static final String VENDEDOR = "VENDEDOR";
	
	@Override
	public void onRequestFinished(final HashMap<VendedorStatus, List<Vendedor>> data) {
		
		// Any exception while dismissing is only printed, so the list still gets updated below.
		try {
			if (mProcessingDialog != null && mProcessingDialog.isShowing())
				mProcessingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The field is replaced even when data is null, but only a non-null answer rebuilds the
		// keys and the adapter; a null answer leaves the list view on its previous adapter.
		mVendedores = data;
		
		if (data != null) {
			
			// mkeys follows the map's key iteration order, and onChildClick indexes it by group
			// position. It therefore has to be rebuilt whenever keys are added or removed, as the
			// block, unblock and remove handlers do.
			Iterator<VendedorStatus> iterator = mVendedores.keySet().iterator();
			
			// Carregar o vetor com todas as chaves existentes
			mkeys = new ArrayList<VendedorStatus>(mVendedores.size());
			
			// Carregar as chaves da lista de vendedores
			while (iterator.hasNext()) 
				mkeys.add(iterator.next());
			
			ExpandableManagementSellerAdapter adapter = new ExpandableManagementSellerAdapter(
					this, 
					data);
			
			mExpandableListView.setAdapter(adapter);
			// The child click listener is attached once data exists; later adapters replaced in
			// the handlers keep this listener.
			mExpandableListView.setOnChildClickListener(this);
		}
	}

	@Override
	public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
		
		// On error only the message is shown; the list and both fields keep their previous values.
		if (mProcessingDialog != null && mProcessingDialog.isShowing())
			mProcessingDialog.dismiss();
		
		UtilToast.showAlert(
				this, 
				error.getMessage());
	}

    /**
     * Intervalo da recarga por saldo: HORA, DIA ou MES
     */
	public enum Intervalo {HORA, DIA, MES};
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
		
		// Vendedor correspondente a posicao clicada no adapter
		final Vendedor vendedor = mVendedores.get(mkeys.get(groupPosition)).get(childPosition);
		
		// Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		
		// Sellers in the REMOVIDO group open no menu, and the method still returns false.
		if (mkeys.get(groupPosition) != VendedorStatus.REMOVIDO) {
			
			String[] alertArray;
			// Active sellers get four options, the fourth labelled from their current recharge
			// flag; any other status gets two. The chosen index below maps 0 to view, 1 to block
			// or unblock, 2 to remove and 3 to the recharge switch.
			if (mkeys.get(groupPosition) == VendedorStatus.ATIVO) {
				
				if (vendedor.podeRecarregarPeloSaldo())
					alertArray = new String[] {"Visualizar", "Bloquear", "Remover", "Desabilitar Recarga por Saldo"};
				else
					alertArray = new String[] {"Visualizar", "Bloquear", "Remover", "Habilitar Recarga por Saldo"};
			} else
				alertArray = new String[] {"Visualizar", "Desbloquear"};
			
			// A final copy of the array lets the item listener check which menu was shown.
			final String[] opcoesMenu = alertArray;
			
			// Adiciona os itens da alert dialog
			builder.setItems(
					alertArray, 
					new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Irar ver qual item foi clicado na dialog
						switch (which) {
						
						case 0:
							// The seller travels as an extra under the VENDEDOR key; putExtra
							// accepts it only because Vendedor is Serializable or Parcelable.
							Intent intent = new Intent(
									ManagementSellerActivity.this, 
									EditSellerActivity.class);
							// Envia o vendedor para activity
							intent.putExtra(
									VENDEDOR, 
									vendedor);
							
							startActivity(intent);
							
							break;
							
						case 1:
							// The branch depends on the seller's own status, not on the group key:
							// ATIVO blocks the seller, and any other status unblocks.
							if (vendedor.getStatus() == VendedorStatus.ATIVO) {
								// Bloquear o vendedor
								mProcessingDialog = ProcessingDialog.show(
										ManagementSellerActivity.this, 
										R.string.text_wait);
								
								RequestFactory factory = RequestFactory.getInstance(ManagementSellerActivity.this);
								
								Request<Vendedor, String> request = factory.get(RequestType.BLOQUEAR_VENDEDOR);
								
								request.setOnRequestListener(new OnRequestListener<String>() {

									@Override
									public void onRequestFinished(String data) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										// After the server confirms, the seller moves from the
										// ATIVO list to BLOQUEADO locally, without fetching the
										// list again. An emptied ATIVO list loses its key, so no
										// empty group is shown.
										List<Vendedor> vendedores = mVendedores.get(VendedorStatus.ATIVO);
										
										vendedores.remove(vendedor);
										
										// Remove o status de ativo
										if (vendedores.size() == 0)
											mVendedores.remove(VendedorStatus.ATIVO);
										
										List<Vendedor> bloqueado = mVendedores.get(VendedorStatus.BLOQUEADO);
										
										// The first blocked seller creates the BLOQUEADO group.
										if (bloqueado == null) {
											bloqueado = new ArrayList<Vendedor>();
											
											bloqueado.add(vendedor);
											
											mVendedores.put(
													VendedorStatus.BLOQUEADO, 
													bloqueado);
										} else
											bloqueado.add(vendedor);
										
										// The status is updated so that the next click on this
										// seller takes the unblock branch of option 1.
										vendedor.setStatus(VendedorStatus.BLOQUEADO);
										
										// The keys are rebuilt after the map changes. Blocking the
										// only active seller when no blocked group exists turns
										// mkeys from [ATIVO] into [BLOQUEADO].
										Iterator<VendedorStatus> iterator = mVendedores.keySet().iterator();
										
										// Carregar o vetor com todas as chaves existentes
										mkeys = new ArrayList<VendedorStatus>(mVendedores.size());
										
										// Carregar as chaves da lista de vendedores
										while (iterator.hasNext()) 
											mkeys.add(iterator.next());
										
										// The new adapter wraps the same map object that was just
										// edited.
										ExpandableManagementSellerAdapter adapter = new ExpandableManagementSellerAdapter(ManagementSellerActivity.this, mVendedores);
										
										mExpandableListView.setAdapter(adapter);
										
										// The text returned by the server is shown to the user as
										// is.
										UtilToast.showAlert(
												ManagementSellerActivity.this, 
												data);
									}
									
									@Override
									public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										UtilToast.showAlert(ManagementSellerActivity.this, error.getMessage());
									}
								});
								
								request.doRequest(vendedor);
							} else {
								// Desbloqueia o vendedor
								mProcessingDialog = ProcessingDialog.show(
										ManagementSellerActivity.this, 
										R.string.text_wait);
								
								RequestFactory factory = RequestFactory.getInstance(ManagementSellerActivity.this);
								
								Request<Vendedor, String> request = factory.get(RequestType.DESBLOQUEAR_VENDEDOR);
								
								request.setOnRequestListener(new OnRequestListener<String>() {

									@Override
									public void onRequestFinished(String data) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										// This mirrors the block handler: the seller moves from
										// BLOQUEADO to ATIVO, and an emptied BLOQUEADO key is
										// dropped.
										List<Vendedor> bloqueado = mVendedores.get(VendedorStatus.BLOQUEADO);
										
										bloqueado.remove(vendedor);
										
										// Remove o status de bloqueado
										if (bloqueado.size() == 0)
											mVendedores.remove(VendedorStatus.BLOQUEADO);
										
										List<Vendedor> ativo = mVendedores.get(VendedorStatus.ATIVO);
										
										if (ativo == null) {
											ativo = new ArrayList<Vendedor>();
											
											ativo.add(vendedor);
											
											mVendedores.put(VendedorStatus.ATIVO, ativo);
										} else
											ativo.add(vendedor);
										
										// Back in ATIVO, the seller's next click offers the
										// four-option menu again, and option 1 blocks.
										vendedor.setStatus(VendedorStatus.ATIVO);
										
										Iterator<VendedorStatus> iterator = mVendedores.keySet().iterator();
										
										// Carregar o vetor com todas as chaves existentes
										mkeys = new ArrayList<VendedorStatus>(mVendedores.size());
										
										// Carregar as chaves da lista de vendedores
										while (iterator.hasNext()) 
											mkeys.add(iterator.next());
										
										ExpandableManagementSellerAdapter adapter = new ExpandableManagementSellerAdapter(ManagementSellerActivity.this, mVendedores);
										
										mExpandableListView.setAdapter(adapter);
										
										UtilToast.showAlert(
												ManagementSellerActivity.this, 
												data);
									}
									
									@Override
									public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										UtilToast.showAlert(ManagementSellerActivity.this, error.getMessage());
									}
								});
								
								request.doRequest(vendedor);
							}
							
							break;
							
						case 2:
							// Somente vendedores ativos possuem a opcao "Remover"
							if (opcoesMenu[2].equals("Remover")) {
								
								mProcessingDialog = ProcessingDialog.show(
										ManagementSellerActivity.this, 
										R.string.text_wait);
								
								RequestFactory factory = RequestFactory.getInstance(ManagementSellerActivity.this);
								
								Request<Vendedor, String> request = factory.get(RequestType.DELETE_VENDEDOR);
								
								request.setOnRequestListener(new OnRequestListener<String>() {

									@Override
									public void onRequestFinished(String data) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										// Removal moves the seller from ATIVO to REMOVIDO, whose
										// entries open no menu afterwards.
										List<Vendedor> vendedores = mVendedores.get(VendedorStatus.ATIVO);
										
										vendedores.remove(vendedor);
										
										// Remove o status de ativo
										if (vendedores.size() == 0)
											mVendedores.remove(VendedorStatus.ATIVO);
										
										List<Vendedor> removido = mVendedores.get(VendedorStatus.REMOVIDO);
										
										if (removido == null) {
											removido = new ArrayList<Vendedor>();
											
											removido.add(vendedor);
											
											mVendedores.put(
													VendedorStatus.REMOVIDO, 
													removido);
										} else
											removido.add(vendedor);
										
										vendedor.setStatus(VendedorStatus.REMOVIDO);
										
										Iterator<VendedorStatus> iterator = mVendedores.keySet().iterator();
										
										// Carregar o vetor com todas as chaves existentes
										mkeys = new ArrayList<VendedorStatus>(mVendedores.size());
										
										// Carregar as chaves da lista de vendedores
										while (iterator.hasNext()) 
											mkeys.add(iterator.next());
										
										ExpandableManagementSellerAdapter adapter = new ExpandableManagementSellerAdapter(ManagementSellerActivity.this, mVendedores);
										
										mExpandableListView.setAdapter(adapter);
										
										UtilToast.showAlert(
												ManagementSellerActivity.this, 
												data);
									}
									
									@Override
									public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
										
										if (mProcessingDialog != null && mProcessingDialog.isShowing())
											mProcessingDialog.dismiss();
										
										UtilToast.showAlert(
												ManagementSellerActivity.this, 
												error.getMessage());
									}
								});
								
								request.doRequest(vendedor);
							}
							
							break;
							
						case 3: 
							// Envia ao servidor se o vendedor pode ou nao realizar recarga pelo saldo
							String loginVendedor = vendedor.getLogin();
							
							String accessToken = mFlexUser.getAccessToken();
							
							// Parametros para o request funcionar da forma correta
							String[] data = new String[] {accessToken, loginVendedor, String.valueOf(vendedor.podeRecarregarPeloSaldo()), String.valueOf(0.0), String.valueOf(Intervalo.HORA.ordinal())};
							
							mProcessingDialog = ProcessingDialog.show(
									ManagementSellerActivity.this, 
									R.string.text_wait);
							
							RequestFactory factory = RequestFactory.getInstance(ManagementSellerActivity.this);
							
							// Request para o servidor
							Request<String[], Boolean> vendedorRequest = factory.get(RequestType.ACTIVE_RECHARGE_SELLER);
							
							vendedorRequest.setOnRequestListener(new OnRequestListener<Boolean>() {
								
								@Override
								public void onRequestFinished(Boolean data) {
									
									if (mProcessingDialog != null && mProcessingDialog.isShowing())
										mProcessingDialog.dismiss();
									
									// The OK button closes the alert and fetches the list again,
									// so the fourth menu label follows the flag the server now
									// holds.
									View.OnClickListener viewOK = new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											
											UtilToast.dismissAlert();
											
											onRequestListVendedores();
										}
									};
									
									// The seller object is not changed here, so the message words
									// the new state by negating the old flag: a seller that could
									// recharge is reported as "desabilitado".
									UtilToast.showAlert(
											ManagementSellerActivity.this, 
											R.string.text_attention, 
											UtilString.getText(
													ManagementSellerActivity.this, 
													R.string.text_seller) + " " + (!vendedor.podeRecarregarPeloSaldo() ? "habilitado" : "desabilitado") + " " + UtilString.getText(ManagementSellerActivity.this, R.string.text_managemantSeller_avisoEfetuarRecargas), R.string.text_ok, viewOK);
								}
								
								@Override
								public void onRequestError(
										br.com.pellelio.api.models.http.exceptions.Error error) {
									
									if (mProcessingDialog != null && mProcessingDialog.isShowing())
										mProcessingDialog.dismiss();
									
									UtilToast.showAlert(
											ManagementSellerActivity.this, 
											error.getMessage());
								}
							});
							
							vendedorRequest.doRequest(data);
							
							break;

						default:
							break;
						}
					}
			});
			
			AlertDialog alertDialog = builder.create();
			
			alertDialog.show();
		}
		
		// Returns false in every case, reporting the click as not consumed.
		return false;
	}
    
	/**
	 * Dialog com a opcao de colocar um valor maximo a ser recarregado
	 * @param vendedor Vendedor a ser recarregado
	 * @param loginVendedor Login do vendedor a ser recarregado
	 * @param accessToken Token atual da conta flex
	 */
    public void showDialogValorMaximoRecarga(final Vendedor vendedor, final String loginVendedor, final String accessToken) {
    	
    	// The layout is inflated fresh on each call, and the two button listeners reach the dialog
    	// through the mDialog field, which is set at the end of this method.
    	LayoutInflater inflater = LayoutInflater.from(this);
    	
    	View view = inflater.inflate(R.layout.dialog_valor_maximo_recarga_saldo, null);
    	
    	// Botao para voltar
    	final Button buttonBack = (Button) view.findViewById(R.id.valorMaximo_button_back);
    	
    	// Botao para concluir
    	final Button buttonConcluir = (Button) view.findViewById(R.id.valorMaximo_button_concluir);
    	
    	final EditText editTextValor = (EditText) view.findViewById(R.id.valorMaximo_editText_valor);
    	
    	// The currency watcher formats the typed amount as money, and the confirm handler parses
    	// that formatted text back into a number.
    	CurrencyWatcherMoney currencyWatcherValor = new CurrencyWatcherMoney(
    			this,
    			editTextValor, 
    			EnumVendaDinheiro.VALOR_PRODUTO);
    	
    	editTextValor.addTextChangedListener(currencyWatcherValor);
    	
    	// Set listener back
    	buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mDialog already holds this method's dialog by the time the button can be
				// pressed, because it is assigned before show.
				mDialog.dismiss();
			}
		});
    	
    	// Salva o valor maximo de recarga para o usuario
    	buttonConcluir.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					// If the formatted text cannot be parsed, the stack trace is printed and the
					// dialog stays open without a message.
					Double valor = Utils.numberParseToDouble(editTextValor.getText().toString());
					
					// Zero or a negative amount keeps the dialog open silently; a positive amount
					// closes it and sends the request with the HORA interval.
					if (valor > 0) {
						
						mDialog.dismiss();
						
						sendRequestPodeRealizarRecarga(vendedor, 
								loginVendedor, 
								accessToken, 
								valor, 
								Intervalo.HORA);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
    	
    	// Dialog
    	mDialog = new Dialog(this, R.style.MyStyleDialog);
    	mDialog.setContentView(view);
    	mDialog.show();
    }
	
    /**
     * Request responsavel pela liberacao ou nao de um vendedor via flex
     * @param vendedor Vendedor a ser recarregado
     * @param loginVendedor Login do vendedor a ser recarregado
     * @param accessToken Token atual da conta flex
     * @param valor Valor maximo que o vendedor possa recarregar
     * @param intervalo Intervalo maximo que o vendedor possa recarregar
     */
	public void sendRequestPodeRealizarRecarga(final Vendedor vendedor, String loginVendedor, String accessToken, Double valor, Intervalo intervalo) {
		
		// Parametros para o request funcionar da forma correta
		String[] data = new String[] {accessToken, loginVendedor, String.valueOf(vendedor.podeRecarregarPeloSaldo()), String.valueOf(valor), String.valueOf(intervalo.ordinal())};
		
		// The shared processing dialog is replaced here and dismissed by whichever callback below
		// runs.
		mProcessingDialog = ProcessingDialog.show(
				ManagementSellerActivity.this, 
				R.string.text_wait);
		
		RequestFactory factory = RequestFactory.getInstance(ManagementSellerActivity.this);
		
		// Request para o servidor
		Request<String[], Boolean> vendedorRequest = factory.get(RequestType.ACTIVE_RECHARGE_SELLER);
		
		vendedorRequest.setOnRequestListener(new OnRequestListener<Boolean>() {
			
			@Override
			public void onRequestFinished(Boolean data) {
				
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				// As in option 3, OK closes the alert and reloads the list so the menu shows the
				// new flag.
				View.OnClickListener viewOK = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						UtilToast.dismissAlert();
						
						onRequestListVendedores();
					}
				};
				
				// The new state is worded by negating the flag the local seller still holds, the
				// same way as in option 3.
				UtilToast.showAlert(
						ManagementSellerActivity.this, 
						R.string.text_attention, 
						UtilString.getText(
								ManagementSellerActivity.this, 
								R.string.text_seller) + " " + (!vendedor.podeRecarregarPeloSaldo() ? "habilitado" : "desabilitado") + " " + UtilString.getText(ManagementSellerActivity.this, R.string.text_managemantSeller_avisoEfetuarRecargas), R.string.text_ok, viewOK);
			}
			
			@Override
			public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
				
				if (mProcessingDialog != null && mProcessingDialog.isShowing())
					mProcessingDialog.dismiss();
				
				UtilToast.showAlert(
						ManagementSellerActivity.this, 
						error.getMessage());
			}
		});
		
		vendedorRequest.doRequest(data);
    }
	
	// UI
	private TextView mTextViewNumeroEstabelecimento;
	/**
	 * The whole create row is clickable and opens the create-seller dialog.
	 */
	private LinearLayout mLinearLayoutCriarVendedor;
	private Button mButtonBack;
	
	// Connectivity
	private Connectivity mConnectivity;
	/**
	 * The receiver is created in onCreate with the shared Connectivity as its listener.
	 */
	private ConnectivityReceiver mConnectivityReceiver;
	
	/**
	 * The list view shows one group per status key and one child per seller; its adapter is
	 * replaced after every local change to the map.
	 */
	private ExpandableListView mExpandableListView;
	
	/**
	 * This is the same singleton instance that FlexUser.getInstance returns; its token and
	 * establishment are read from here.
	 */
	private FlexUser mFlexUser;
	
	/**
	 * Holds the maximum-recharge dialog created by showDialogValorMaximoRecarga, which its back
	 * and confirm buttons dismiss.
	 */
	private Dialog mDialog;
	
	/**
	 * One field is shared by every request: each new show replaces the reference, and the
	 * listeners and onDestroy dismiss whatever it holds at that moment.
	 */
	private ProcessingDialog mProcessingDialog;
	
}
