/*
 * Shows the logged-in merchant's card machines grouped by status in an expandable list, and lets
 * the user create, view, block or unblock, remove and transfer one, and turn its sales-area
 * perimeter on or off. Each action sends a request from RequestFactory, and an anonymous
 * OnRequestListener handles the reply. Success handlers edit the shared status map mMaquinetas in
 * place, rebuild the key list mkeys from it and set a fresh adapter, so group positions keep
 * matching statuses. Every action reads mMaquinetaSelecionada, which onChildClick must set first.
 * On open, on each list refresh and on each transfer, the activity also looks for unsent rows in a
 * local DAO. If there are none, a single background thread reloads a serialized list from a file
 * on external storage.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.MaquinetaStatus;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.configurations.ActivityMapsPerimeter;
import br.com.pellelio.flexpag.models.adapters.ExpandableManagementDeviceAdapter;
import br.com.pellelio.flexpag.models.adapters.MaquinetaAdapter;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.dao.DAOVendaChipSenha;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.IMEIWatcher;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.Serializer;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The activity is its own listener for three things: the back and create buttons, the LIST_DEVICE
 * response, and child-row clicks on the expandable list.
 */
public class DeviceManagemantActivity extends FragmentActivity implements OnClickListener, OnRequestListener<HashMap<MaquinetaStatus, List<Maquineta>>>, OnChildClickListener {

	/**
	 * The adapter shown on screen. It is built from mMaquinetas, and onResume notifies it after
	 * clearing that map.
	 */
	private ExpandableManagementDeviceAdapter	mAdapter;
	private Button								mButtonBack;
	private Button								mButtonCriarMaquineta;
	private Connectivity						mConnectivity;
	private ConnectivityReceiver				mConnectivityReceiver;
	/**
	 * The IMEI transfer dialog, kept in a field so its back and confirm buttons can dismiss it
	 * from their inner listeners.
	 */
	private Dialog								mDialog;
	private ExpandableListView					mExpandableListView;
	private FlexUser							mFlexUser;
	private LinearLayout						mLinearLayoutCriarMaquineta;
	private LinearLayout						mLinearLayoutNumLogico;
	private ListView							mListView;
	/**
	 * Maquinetas keyed by status, taken from the LIST_DEVICE reply and then edited in place by the
	 * create, block, unblock and remove handlers. Those handlers drop a status whose list becomes
	 * empty.
	 */
	private HashMap<MaquinetaStatus, List<Maquineta>>	mMaquinetas;
	/**
	 * onChildClick turns a groupPosition into a status through this list, so it is rebuilt from
	 * the map's key set every time the map changes and a new adapter is set.
	 */
	private ArrayList<MaquinetaStatus>					mkeys;
	private ProcessingDialog					mProcessingDialog;
	private TextView							mTextViewNumeroEstabelecimento;
	/**
	 * The row the user last tapped. The block, unblock and remove callbacks reset it to null once
	 * their reply arrives, and the view, perimeter and transfer paths leave it set.
	 */
	private Maquineta							mMaquinetaSelecionada;
	/**
	 * The status group of the tapped row, taken from mkeys at the same groupPosition.
	 */
	private MaquinetaStatus						mKeySelecionada;
	/**
	 * Set while a worker thread reads sales from external storage, so later calls of
	 * getVendasFromSDCard return at once instead of starting a second reader. It is volatile
	 * because that worker thread clears it.
	 */
	private volatile boolean					mLendoVendasSDCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_managemant);

		mConnectivity = Connectivity.getInstance();
		// Seeds the shared Connectivity state with the current network status, so the isConnected
		// check in onRequestListDevice is right before the receiver reports any change.
		mConnectivity.onConnectivityChanged(Connectivity.hasConectivity(this));

		this.mConnectivityReceiver = new ConnectivityReceiver();
		// The receiver reports status changes to the same Connectivity singleton this activity
		// reads.
		this.mConnectivityReceiver.setOnConnectivityStatusListener(mConnectivity);
		this.mFlexUser = FlexUser.getInstance();
		Estabelecimento estabelecimento = this.mFlexUser.getEstabelecimento();

		this.mListView = (ListView) findViewById(R.id.deviceManagemant_listView_list);
		// The screen opens on the grouped list, with the single-device detail list hidden.
		// showMaquineta and onBackPressed swap between the two views.
		this.mListView.setVisibility(View.GONE);

		this.mExpandableListView = (ExpandableListView) findViewById(R.id.deviceManagemant_expandableListView_list);
		// Remove a seta de bullet do grupo
		this.mExpandableListView.setGroupIndicator(null);
		this.mExpandableListView.setVisibility(View.VISIBLE);

		this.mLinearLayoutCriarMaquineta = (LinearLayout) findViewById(R.id.deviceManagemant_linearLayout_CriarMaquineta);
		this.mLinearLayoutNumLogico = (LinearLayout) findViewById(R.id.deviceManagemant_linearLayout_NumeroLogico);

		this.mTextViewNumeroEstabelecimento = (TextView) findViewById(R.id.deviceManagemant_textView_numeroEstabelecimento);

		// With no establishment, the number label keeps the text from the layout.
		if (estabelecimento != null) {
			String numeroEstabelecimento = estabelecimento.getNumero();
			this.mTextViewNumeroEstabelecimento.setText(numeroEstabelecimento);
		}

		this.mButtonBack = (Button) findViewById(R.id.deviceManagemant_button_back);
		this.mButtonBack.setOnClickListener(this);

		this.mButtonCriarMaquineta = (Button) findViewById(R.id.deviceManagemant_button_createDevice);
		this.mButtonCriarMaquineta.setOnClickListener(this);

		// Se existe alguma venda que não foi enviada por problema de
		// de conexão, quando o usuário abrir esta activity, o app vai tentar
		// enviar o indice que estava aguardando.
		DAOFactory daoFactory = DAOFactory.getInstance(this);
		// onResume runs right after this and calls onRequestListDevice, which repeats the
		// pending-sales check when online. While the first file reader is running, the flag keeps
		// a second one from starting.
		enviarVendasAnterioresD200(daoFactory);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Before the new request, it empties the map the current adapter was built from and
		// notifies the adapter, so rows from before the pause are not shown while waiting.
		// mMaquinetas is null until the first successful reply.
		if (mMaquinetas != null) {
			this.mMaquinetas.clear();
			this.mAdapter.notifyDataSetChanged();
		}

		onRequestListDevice();
	}

	/**************************************
	 * Faz requisição da lista dos devise.
	 **************************************/
	private void onRequestListDevice() {
		if (this.mConnectivity.isConnected()) {
			DAOFactory daoFactory = DAOFactory.getInstance(this);
			enviarVendasAnterioresD200(daoFactory);
			this.mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait);
			Request<FlexUser, HashMap<MaquinetaStatus, List<Maquineta>>> request = RequestFactory.getInstance(this).get(RequestType.LIST_DEVICE);
			request.setOnRequestListener(this);
			request.doRequest(this.mFlexUser);
		} else {
			UtilToast.showAlert(this, R.string.text_errorConnection);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing()) {
			this.mProcessingDialog.dismiss();
		}
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.deviceManagemant_button_createDevice: {
			final Dialog dialog = new Dialog(this, R.style.MyStyleDialog);
			View viewInserirTelefone = LayoutInflater.from(this).inflate(R.layout.dialog_inserir_telefone, null);

			final EditText editTextTelefone = (EditText) viewInserirTelefone.findViewById(R.id.inserirTelefone_editText_telefone);
			// The characters this input may contain beyond digits (parentheses, hyphens and
			// spaces) are stripped on submit before validation.
			editTextTelefone.addTextChangedListener(new PhoneWatcher(editTextTelefone));

			final Button btnBack = (Button) viewInserirTelefone.findViewById(R.id.inserirTelefone_button_back);
			final Button btnConcluir = (Button) viewInserirTelefone.findViewById(R.id.inserirTelefone_button_concluir);

			btnBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is local and final, so the null check never fails; only isShowing
					// matters.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});

			btnConcluir.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog closes before the input is checked, so a bad number shows a toast
					// and the user must tap create again.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					// For example, "(11) 98765-4321" becomes "11987654321".
					final String telefone = editTextTelefone.getText().toString().replaceAll("[\\(\\)\\- ]", "");

					// Checa se a string não está vazia e se o telefone é válido
					if (!telefone.equals("") && Util.validateTel(telefone)) {

						mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);

						// The first two digits become the DDD and the rest the number. From
						// "11987654321" that gives "11" and "987654321".
						final String ddd = telefone.substring(0, 2);
						final String numeroTelefone = telefone.substring(2);
						final Celular celular = new Celular();
						celular.setDDD(ddd);
						celular.setTelefone(numeroTelefone);

						Request<Celular, String> request = RequestFactory.getInstance(DeviceManagemantActivity.this).get(RequestType.CREATE_DEVICE);
						request.setOnRequestListener(new OnRequestListener<String>() {

							@Override
							public void onRequestFinished(String data) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								List<Celular> celulares = new ArrayList<Celular>();
								celulares.add(celular);
								Maquineta maquineta = new Maquineta();
								maquineta.setCelulares(celulares);
								maquineta.setNumeroLogico(data);
								maquineta.setStatus(MaquinetaStatus.AGUARDANDO_ATIVACAO);
								
								// The map is still null when a machine is created before any list
								// reply arrived, or after a null list reply.
								if (mMaquinetas == null) {
									mMaquinetas = new HashMap<MaquinetaStatus, List<Maquineta>>();
								}
								List<Maquineta> aguardandoAtivacao = mMaquinetas.get(MaquinetaStatus.AGUARDANDO_ATIVACAO);
								
								if (aguardandoAtivacao == null) {
									aguardandoAtivacao = new ArrayList<Maquineta>();
									aguardandoAtivacao.add(maquineta);
									mMaquinetas.put(MaquinetaStatus.AGUARDANDO_ATIVACAO, aguardandoAtivacao);
								} else {
									aguardandoAtivacao.add(maquineta);
								}
								
								// The key order is rebuilt after the put, so a status group added
								// just now gets its own entry before the new adapter is set.
								Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
								mkeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());
								while (iterator.hasNext()) {
									mkeys.add(iterator.next());
								}
								mAdapter = new ExpandableManagementDeviceAdapter(DeviceManagemantActivity.this, mMaquinetas);
								mExpandableListView.setAdapter(mAdapter);
								
								// The confirmation text ends with the logical number the server
								// returned.
								UtilToast.showAlert(DeviceManagemantActivity.this, UtilString.getText(DeviceManagemantActivity.this, R.string.text_deviceManagemant_maquinaCriada) + " " + data);
							}

							@Override
							public void onRequestError(Error e) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());
							}
						});
						request.doRequest(celular);

					} else {
						UtilToast.showToast(DeviceManagemantActivity.this, R.string.text_phone_incorrect);
					}
				}
			});

			dialog.setContentView(viewInserirTelefone);
			dialog.show();
			break;
		}
		case R.id.deviceManagemant_button_back:
			this.onBackPressed();
			break;
		}
	}

	@Override
	public void onRequestFinished(HashMap<MaquinetaStatus, List<Maquineta>> data) {
		if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
			mProcessingDialog.dismiss();
		}

		this.mMaquinetas = data;

		if (this.mMaquinetas != null) {
			Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
			mkeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());
			while (iterator.hasNext()) {
				mkeys.add(iterator.next());
			}
			mAdapter = new ExpandableManagementDeviceAdapter(this, this.mMaquinetas);
			mExpandableListView.setAdapter(mAdapter);
			// Child-click handling is attached only here, once a list has loaded.
			mExpandableListView.setOnChildClickListener(this);
		}
	}

	@Override
	public void onRequestError(Error e) {
		// On failure the map stays as onResume left it, which is empty after a refresh, and the
		// server's message is shown.
		if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
			mProcessingDialog.dismiss();
		}
		UtilToast.showAlert(this, e.getMessage());
	}

	@Override
	public void onBackPressed() {
		if (this.mListView.isShown()) {
			this.mListView.setVisibility(View.GONE);
			this.mLinearLayoutNumLogico.setVisibility(View.GONE);
			this.mExpandableListView.setVisibility(View.VISIBLE);
			this.mLinearLayoutCriarMaquineta.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		this.mKeySelecionada = this.mkeys.get(groupPosition);
		this.mMaquinetaSelecionada = this.mMaquinetas.get(this.mKeySelecionada).get(childPosition);

		final String[] array;

		switch (mMaquinetaSelecionada.getStatus()) {
		case AGUARDANDO_ATIVACAO:
			// Rows awaiting activation and removed rows offer only viewing, so no other index can
			// be picked.
			array = new String[] { "Visualizar" };
			break;

		case REMOVIDO:
			array = new String[] { "Visualizar" };
			break;

		case BLOQUEADO:
			// A blocked row puts "Desbloquear" at index 1, and
			// doBloquearDebloquearMaquinetaRequest reads that label to choose unblocking.
			array = new String[] { "Visualizar", "Desbloquear" };
			break;

		case ATIVO:
			Perimetro perimetro = this.mMaquinetaSelecionada.getPerimetro();

			// With no perimeter, or one that is not active, the fifth item offers to enable the
			// sales area. An active perimeter makes it offer to disable it instead.
			if (perimetro == null || (perimetro != null && !perimetro.isPerimetro())) {
				array = new String[] { "Visualizar", "Bloquear", "Remover", "Transferir", "Habilitar área de venda" };
			} else if (perimetro != null && perimetro.isPerimetro()) {
				array = new String[] { "Visualizar", "Bloquear", "Remover", "Transferir", "Desabilitar área de venda" };
			} else if(perimetro != null && perimetro.isBackOfice()){
				array = new String[] { "Visualizar", "Bloquear", "Remover", "Transferir", "Visualizar área de venda" };
			}else{
				array = new String[] { "Visualizar", "Bloquear", "Remover", "Transferir"};
			}

			break;

		default:
			array = null;
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(array, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The dispatch goes by index only, so reordering the labels in the arrays above
				// changes which action runs.
				switch (which) {
				case 0:
					showMaquineta();
					break;
				case 1:
					doBloquearDebloquearMaquinetaRequest(array);
					break;
				case 2:
					doRemoverMaquinetaRequest();
					break;
				case 3:
					doTransferirMaquinetaRequest();
					break;
				case 4:
					// The fifth label decides. "Habilitar" or "Visualizar" opens
					// ActivityMapsPerimeter with the selected Maquineta under the "maquinetaTag"
					// extra, and "Desabilitar" turns the perimeter off here.
					String item = array[4];
					if (item.startsWith("Habilitar") || item.startsWith("Visualizar")) {
						Intent intent = new Intent();
						intent.putExtra("maquinetaTag", mMaquinetaSelecionada);
						intent.setClass(DeviceManagemantActivity.this, ActivityMapsPerimeter.class);
						startActivity(intent);
					} else if (item.startsWith("Desabilitar")) {
						doDesabilitarMaquinetaAreaVenda();
					}
					break;
				default:

				}

			}

			// Turns the flag off on the selected row's perimeter before sending ATIVAR_PERIMETRO,
			// so the request carries false in the Object array {perimetro, maquineta}. An error
			// sets the flag back to true. Success removes the perimeter from the row, which makes
			// the next menu for it offer "Habilitar".
			private void doDesabilitarMaquinetaAreaVenda() {
				final Maquineta maquineta = mMaquinetaSelecionada;
				final Perimetro perimetro = maquineta.getPerimetro();
				perimetro.setPerimetro(false);
				
				mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);
				RequestFactory requestFactory = RequestFactory.getInstance(DeviceManagemantActivity.this);
				Request<Object[], Boolean> request = requestFactory.get(RequestType.ATIVAR_PERIMETRO);
				request.setOnRequestListener(new OnRequestListener<Boolean>() {

					@Override
					public void onRequestFinished(Boolean data) {
						if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
							mProcessingDialog.dismiss();
						}
						maquineta.setPerimetro(null);
						UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_perimetroDesativado);
						Maquineta propriaMaquineta = FlexUser.getInstance().getMaquineta();
						
						// The logged-in user's own Maquineta is matched by logical number, not by
						// identity, and when it matches, its perimeter flag is turned off too so
						// the locally held state agrees with the server.
						if(propriaMaquineta != null && propriaMaquineta.getPerimetro() != null && propriaMaquineta.getNumeroLogico().equals(maquineta.getNumeroLogico())){
							propriaMaquineta.getPerimetro().setPerimetro(false);
						}
					}

					@Override
					public void onRequestError(Error e) {
						if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
							mProcessingDialog.dismiss();
						}
						perimetro.setPerimetro(true);
						UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());
					}
				});
				request.doRequest(new Object[] { perimetro, maquineta });
			}

			// Shows one machine's details in the plain list under its logical number, and hides
			// the grouped list and the create bar. Back reverses this.
			private void showMaquineta() {
				MaquinetaAdapter maquinetaAdapter = new MaquinetaAdapter(DeviceManagemantActivity.this, mMaquinetaSelecionada);
				mListView.setAdapter(maquinetaAdapter);

				String numeroLogico = mMaquinetaSelecionada.getNumeroLogico();
				TextView textViewNumeroLogico = (TextView) findViewById(R.id.deviceManagemant_textView_numeroLogico);
				textViewNumeroLogico.setText(numeroLogico);

				mLinearLayoutCriarMaquineta.setVisibility(View.GONE);
				mExpandableListView.setVisibility(View.GONE);
				mLinearLayoutNumLogico.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
			}

			// array[1] is "Desbloquear" only for blocked rows and "Bloquear" for active ones. Both
			// branches ask for confirmation with the same alert text, send the selected row, and
			// on success move it between the BLOQUEADO and ATIVO groups.
			private void doBloquearDebloquearMaquinetaRequest(final String[] array) {
				OnClickListener listenerPositiveButtonDialog = null;
				OnClickListener listenerNegativeButtonDialog = null;

				if (array[1].equals("Desbloquear")) {
					listenerPositiveButtonDialog = new OnClickListener() {

						@Override
						public void onClick(View v) {

							mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);

							OnRequestListener<String> listener = new OnRequestListener<String>() {

								@Override
								public void onRequestFinished(String data) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									
									// The row is removed from its old group by list equality. An
									// emptied group is dropped from the map, so no empty header is
									// shown and mkeys gets no entry for it.
									List<Maquineta> bloqueado = mMaquinetas.get(MaquinetaStatus.BLOQUEADO);
									bloqueado.remove(mMaquinetaSelecionada);
									if(bloqueado.size() == 0){
										mMaquinetas.remove(MaquinetaStatus.BLOQUEADO);
									}
									// The status is changed on the same object that moves groups,
									// so a later tap on it builds the menu for its new status.
									mMaquinetaSelecionada.setStatus(MaquinetaStatus.ATIVO);
									List<Maquineta> ativo = mMaquinetas.get(MaquinetaStatus.ATIVO);
									if(ativo == null){
										ativo = new ArrayList<Maquineta>();
										ativo.add(mMaquinetaSelecionada);
										mMaquinetas.put(MaquinetaStatus.ATIVO, ativo);
									} else{
										ativo.add(mMaquinetaSelecionada);
									}
									
									Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
									mkeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());
									while (iterator.hasNext()) {
										mkeys.add(iterator.next());
									}
									// A new adapter is set but mAdapter is not reassigned, so
									// onResume later notifies the older adapter object after
									// clearing the shared map.
									ExpandableManagementDeviceAdapter adapter = new ExpandableManagementDeviceAdapter(DeviceManagemantActivity.this, mMaquinetas);
									mExpandableListView.setAdapter(adapter);
									UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_maquinetaDesbloqueada);
									mMaquinetaSelecionada = null;
								}

								@Override
								public void onRequestError(Error e) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());
									// The selection is cleared on error as well, so another action
									// needs a new tap.
									mMaquinetaSelecionada = null;
								}
							};
							Request<Maquineta, String> request = RequestFactory.getInstance(DeviceManagemantActivity.this).get(RequestType.DESBLOQUEAR_DEVICE);
							request.setOnRequestListener(listener);
							request.doRequest(mMaquinetaSelecionada);
						}
					};

					listenerNegativeButtonDialog = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Cancelling closes the confirmation and sends nothing.
							UtilToast.dismissAlert();

						}
					};
					UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_attention, R.string.text_conffirm_block_device, R.string.text_ok, listenerPositiveButtonDialog, R.string.text_back,
							listenerNegativeButtonDialog);
				} else {
					listenerPositiveButtonDialog = new OnClickListener() {

						@Override
						public void onClick(View v) {

							mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);

							OnRequestListener<String> listener = new OnRequestListener<String>() {

								@Override
								public void onRequestFinished(String data) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									
									// Blocking is offered only from the ATIVO menu, so the row is
									// taken out of that group, marked BLOQUEADO, and appended to
									// the blocked group, which is created if missing.
									List<Maquineta> maquinetas = mMaquinetas.get(MaquinetaStatus.ATIVO);
									maquinetas.remove(mMaquinetaSelecionada);
									if (maquinetas.size() == 0) {
										mMaquinetas.remove(MaquinetaStatus.ATIVO);
									}
									
									mMaquinetaSelecionada.setStatus(MaquinetaStatus.BLOQUEADO);
									
									List<Maquineta> bloqueado = mMaquinetas.get(MaquinetaStatus.BLOQUEADO);
									if(bloqueado == null){
										bloqueado = new ArrayList<Maquineta>();
										bloqueado.add(mMaquinetaSelecionada);
										mMaquinetas.put(MaquinetaStatus.BLOQUEADO, bloqueado);
									} else{
										bloqueado.add(mMaquinetaSelecionada);
									}
									
									Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
									mkeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());
									// This loop has no braces, so only the add line is its body.
									while (iterator.hasNext()) 
										mkeys.add(iterator.next());
									ExpandableManagementDeviceAdapter adapter = new ExpandableManagementDeviceAdapter(DeviceManagemantActivity.this, mMaquinetas);
									mExpandableListView.setAdapter(adapter);
									
									UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_maquinetaBloqueada);
									mMaquinetaSelecionada = null;
									
								}

								@Override
								public void onRequestError(Error e) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());
									mMaquinetaSelecionada = null;
								}
							};
							Request<Maquineta, String> request = RequestFactory.getInstance(DeviceManagemantActivity.this).get(RequestType.BLOQUEAR_DEVICE);
							request.setOnRequestListener(listener);
							request.doRequest(mMaquinetaSelecionada);
						}
					};
					listenerNegativeButtonDialog = new OnClickListener() {

						@Override
						public void onClick(View v) {
							UtilToast.dismissAlert();
						}
					};
					UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_attention, R.string.text_conffirm_block_device, R.string.text_ok, listenerPositiveButtonDialog, R.string.text_back,
							listenerNegativeButtonDialog);
				}
			}

			// After the user confirms, it sends DELETE_DEVICE with the selected row. The list
			// changes only when the reply is true: the row leaves ATIVO and is appended to
			// REMOVIDO, where its menu will offer only viewing. A false reply changes nothing and
			// shows no message, and the selection is cleared either way.
			private void doRemoverMaquinetaRequest() {
				OnClickListener listenerPositiveButtonDeleteDialog = new OnClickListener() {

					@Override
					public void onClick(View v) {
						mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);
						OnRequestListener<Boolean> listener = new OnRequestListener<Boolean>() {

							@Override
							public void onRequestFinished(Boolean data) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								if(data){
									
									List<Maquineta> maquinetas = mMaquinetas.get(MaquinetaStatus.ATIVO);
									maquinetas.remove(mMaquinetaSelecionada);
									if(maquinetas.size() == 0){
										mMaquinetas.remove(MaquinetaStatus.ATIVO);
									}
									
									mMaquinetaSelecionada.setStatus(MaquinetaStatus.REMOVIDO);
									
									List<Maquineta> removido = mMaquinetas.get(MaquinetaStatus.REMOVIDO);
									if(removido == null){
										removido = new ArrayList<Maquineta>();
										removido.add(mMaquinetaSelecionada);
										mMaquinetas.put(MaquinetaStatus.REMOVIDO, removido);
									} else{
										removido.add(mMaquinetaSelecionada);
									}
									
									Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
									mkeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());
									while (iterator.hasNext()) {
										mkeys.add(iterator.next());
									}
									
									ExpandableManagementDeviceAdapter adapter = new ExpandableManagementDeviceAdapter(DeviceManagemantActivity.this, mMaquinetas);
									mExpandableListView.setAdapter(adapter);
									
									UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_maquinetaRemovida);
								}
								mMaquinetaSelecionada = null;
							}

							@Override
							public void onRequestError(Error e) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());
								mMaquinetaSelecionada = null;
							}
						};
						Request<Maquineta, Boolean> request = RequestFactory.getInstance(DeviceManagemantActivity.this).get(RequestType.DELETE_DEVICE);
						request.setOnRequestListener(listener);
						request.doRequest(mMaquinetaSelecionada);
					}
				};
				OnClickListener listenerNegativeButtonDeleteDialog = new OnClickListener() {

					@Override
					public void onClick(View v) {
						UtilToast.dismissAlert();
					}
				};
				UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_attention, R.string.text_conffirm_delete_device, R.string.text_ok, listenerPositiveButtonDeleteDialog,
						R.string.text_back, listenerNegativeButtonDeleteDialog);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
		return true;
	}

	/**
	 * Opens a dialog asking for the IMEI the selected machine should move to. A valid entry leads
	 * to a yes/no confirmation, and yes sends TRANSFERIR_MAQUINETA with the logical number and the
	 * dotted-free IMEI. Success shows only a message and does not change the list or the
	 * selection.
	 */
	protected void doTransferirMaquinetaRequest() {
		DAOFactory daoFactory = DAOFactory.getInstance(this);
		enviarVendasAnterioresD200(daoFactory);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_transferir_imei, null);

		final EditText editTextTelefone = (EditText) view.findViewById(R.id.transferirImei_editText_telefone);
		// The IMEI entry may hold dots, which are removed before validating and before sending.
		editTextTelefone.addTextChangedListener(new IMEIWatcher(editTextTelefone));

		final Button buttonBack = (Button) view.findViewById(R.id.transferirImei_button_back);
		final Button buttonConcluir = (Button) view.findViewById(R.id.transferirImei_button_concluir);

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});

		buttonConcluir.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// For example, "12.345678.901234.5" is validated and sent as "123456789012345",
				// while the confirmation text shows it exactly as typed.
				final String imei = editTextTelefone.getText().toString();

				// Unlike the phone dialog, an invalid IMEI leaves this dialog open so the user can
				// correct it.
				if (Util.isIMEIValido(imei.replaceAll("[.]", ""))) { // Checa o padrão do IMEI valido

					mDialog.dismiss();

					OnClickListener listenerNegative = new OnClickListener() {

						@Override
						public void onClick(View v) {
							UtilToast.dismissAlert();
						}
					};

					OnClickListener listener = new OnClickListener() {

						@Override
						public void onClick(View v) {
							DAOFactory daoFactory = DAOFactory.getInstance(DeviceManagemantActivity.this);
							// Pending sales are checked again right before the transfer request
							// goes out.
							enviarVendasAnterioresD200(daoFactory);
							UtilToast.dismissAlert();
							// The logical number is read when the user confirms, so it comes from
							// whichever row is selected at that moment.
							String numeroLogico = mMaquinetaSelecionada.getNumeroLogico();
							mProcessingDialog = ProcessingDialog.show(DeviceManagemantActivity.this, R.string.text_wait);
							Request<String[], Boolean> request = RequestFactory.getInstance(DeviceManagemantActivity.this).get(RequestType.TRANSFERIR_MAQUINETA);
							request.setOnRequestListener(new OnRequestListener<Boolean>() {

								@Override
								public void onRequestFinished(Boolean data) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_maquinetaTransferida);

								}

								@Override
								public void onRequestError(Error e) {
									if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
										mProcessingDialog.dismiss();
									}
									UtilToast.showAlert(DeviceManagemantActivity.this, e.getMessage());

								}
							});
							request.doRequest(new String[] { numeroLogico, imei.replaceAll("[.]", "") });
						}
					};
					UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_attention, UtilString.getText(DeviceManagemantActivity.this, R.string.text_deviceManagemant_confirmacaoTransferenciaImeiParteUm)
							+ " " + imei + UtilString.getText(DeviceManagemantActivity.this, R.string.text_deviceManagemant_confirmacaoTransferenciaImeiParteDois), R.string.text_yes, listener, R.string.text_no,
							listenerNegative);
				} else {
					UtilToast.showAlert(DeviceManagemantActivity.this, R.string.text_deviceManagemant_imeiInvalido);
				}

			}
		});

		// mDialog is assigned here, after the listeners are built but before it is shown, so the
		// buttons' handlers find it set by the time they can be clicked.
		this.mDialog = new Dialog(this, R.style.MyStyleDialog);
		this.mDialog.setContentView(view);
		this.mDialog.show();
	}

	private void enviarVendasAnterioresD200(DAOFactory daoFactory) {
		// Unsent sales are the DAO rows whose enviado column is "0". When there are any, they go
		// with the DAO to sendVendasAnteriores. A null or empty result falls back to the copy kept
		// on external storage.
		DAOVendaChipSenha daoD200 = ((DAOVendaChipSenha) daoFactory.getFactory(DAOFactory.DAO_CHIPSENHA));
		final List<VendaChipSenha> vendasAnteriores = daoD200.getAllFrom("enviado=?", new String[] { "0" });
		if(vendasAnteriores != null && vendasAnteriores.size() > 0){
			sendVendasAnteriores(daoD200, vendasAnteriores);
		} else{
			getVendasFromSDCard(daoD200);
		}
	}
	
	private void getVendasFromSDCard(final DAOVendaChipSenha daoD200) {
		// Called from onCreate, onRequestListDevice and the transfer flow, which often overlap, so
		// only one reader runs at a time.
		if (mLendoVendasSDCard) {
			return;
		}
		mLendoVendasSDCard = true;
		new Thread() {

			@Override
			public void run() {
				super.run();
				FlexUser flexUser = FlexUser.getInstance();
				Estabelecimento estabelecimento = flexUser.getEstabelecimento();
				Maquineta maquineta = flexUser.getMaquineta();
				
				// Without a logged-in establishment and Maquineta there is no file name to build,
				// so it clears the flag and stops.
				if(maquineta == null || estabelecimento == null){
					mLendoVendasSDCard = false;
					return;
				}
				
				// The file name uses the IMEI of the user's first registered Celular.
				Celular celular = maquineta.getCelulares().get(0);
				String numeroEstabelecimento = estabelecimento.getNumero();
				String imei = celular.getIMEI();
				
				// Looking up the directory also creates it when missing, even if no file is found
				// afterwards.
				File dir = getDirFromSDCard(numeroEstabelecimento);
				File f = getFileFromSDCard(numeroEstabelecimento, imei, dir);
				if (f.exists()) {
					Object obj = Serializer.deserialize(f);
					// Only a deserialized ArrayList is used. Anything else, or a null result, is
					// ignored and the flag is still cleared.
					if (obj != null && obj instanceof ArrayList<?>) {
						@SuppressWarnings("unchecked")
						List<VendaChipSenha> vendasAnteriores = (List<VendaChipSenha>) obj;
						DAOVendaChipSenha dao = (DAOVendaChipSenha) DAOFactory.getInstance(DeviceManagemantActivity.this).getFactory(DAOFactory.DAO_CHIPSENHA);
						// Each saved sale is inserted into the local DAO before the whole list
						// goes to sendVendasAnteriores.
						for (VendaChipSenha venda : vendasAnteriores) {
							dao.insertInto(venda);
						}
						sendVendasAnteriores(dao, vendasAnteriores);
					}
				}
				mLendoVendasSDCard = false;
			}

		}.start();
	}

	/**
	 * Returns FLEXPAG/<numeroEstabelecimento> under the external storage root, creating it when
	 * missing. For "1234" that is <root>/FLEXPAG/1234.
	 */
	private File getDirFromSDCard(String numeroEstabelecimento) {
		File sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile();
		File dir = new File(sdcard, "FLEXPAG" + File.separator + numeroEstabelecimento);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private File getFileFromSDCard(String numeroEstabelecimento, String imei, File dir) {
		// Both the reader and the writer use this name, so they must agree. IMEI "123456789012345"
		// with establishment "1234" gives .../FLEXPAG/1234/123456789012345_1234.fpg.
		String filePath = dir.getAbsolutePath() + File.separator + imei + "_" + numeroEstabelecimento + ".fpg";
		File file = new File(filePath);
		return file;
	}

	private void sendVendasAnteriores(DAOVendaChipSenha daoD200,
			final List<VendaChipSenha> vendasAnteriores) {
	}

	/**
	 * On a worker thread, serializes the DAO's unsent sales into the same external-storage file
	 * that getVendasFromSDCard reads, but only when external storage is mounted.
	 */
	private void gravarVendasSDCard() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					DAOVendaChipSenha dao = (DAOVendaChipSenha) DAOFactory.getInstance(DeviceManagemantActivity.this).getFactory(DAOFactory.DAO_CHIPSENHA);
					List<VendaChipSenha> vendasAnteriores = dao.getAllFrom("enviado=?", new String[] { "0" });
					
					FlexUser flexUser = FlexUser.getInstance();
					Estabelecimento estabelecimento = flexUser.getEstabelecimento();
					Maquineta maquineta = flexUser.getMaquineta();
					Celular celular = maquineta.getCelulares().get(0);
					
					String numeroEstabelecimento = estabelecimento.getNumero();
					String imei = celular.getIMEI();
					
					File dir = getDirFromSDCard(numeroEstabelecimento);
					File file = getFileFromSDCard(numeroEstabelecimento, imei, dir);
					// The old file is deleted before a new one is created, so the file holds only
					// the latest snapshot of unsent sales.
					if (file.exists()) {
						file.delete();
					}
					
					try {
						file.createNewFile();
						Serializer.serialize(vendasAnteriores, file);
						
					} catch (IOException e) {
						// A failure to create or write the file is only printed, so callers get no
						// sign that the copy was not saved.
						e.printStackTrace();
					}
					
				}
				
			}
			
		}.start();
	}
}
