/*
 * Lists the phone numbers (Celular entries) of one Maquineta and lets the user edit or remove each
 * one on the server. getView binds each row and stores the row position as a tag on the edit and
 * delete views, and onClick reads that tag back to find the Celular. Both actions show a shared
 * ProcessingDialog, send a Request from RequestFactory and, on a true result, change mCelulares
 * and call notifyDataSetChanged. When the changed number matches the first Celular held by
 * FlexUser.getInstance(), that entry is replaced, keeping its IMEI, and the FlexUser is saved
 * through the seller DAO. The edit and delete views are visible only while the Maquineta status is
 * ATIVO.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.MaquinetaStatus;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.DeviceManagemantActivity;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.List;

public class MaquinetaAdapter extends BaseAdapter implements View.OnClickListener {
	
	//Atributos
	private DeviceManagemantActivity mActivity;
	/**
	 * Row data; onClick removes and adds entries on this list directly, so it must be a mutable
	 * list.
	 */
	private List<Celular> mCelulares;
	/**
	 * Edit dialog opened most recently; the back and concluir listeners dismiss whatever this
	 * field refers to when they are clicked.
	 */
	private Dialog mDialog;
	/**
	 * Created on the first confirmed edit or delete, then reused with show() on later calls.
	 */
	private ProcessingDialog mProcessingDialog;
	private Maquineta mMaquineta;
	
	//ViewHolder
	private static class ViewHolder {
		/**
		 * Row views found once per inflated row and kept in the row's tag, so a recycled row skips
		 * findViewById.
		 */
		LinearLayout mButtonEditar;
		LinearLayout mButtonExcluir;
		TextView mTextViewTelefone;
	}
	
	//Construtor
	public MaquinetaAdapter(DeviceManagemantActivity activity, Maquineta maquineta) {
		mActivity = activity;
		mCelulares = maquineta.getCelulares();
		mMaquineta = maquineta;
	}

	//Métodos herdados
	@Override
	public int getCount() {
		return mCelulares.size();
	}

	@Override
	public Celular getItem(int position) {
		return mCelulares.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// A new row is inflated only when there is none to recycle; the adapter itself is the
		// click listener, and the position arrives per bind through the tags set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_maquineta, parent, false);
			holder.mButtonEditar = (LinearLayout) convertView.findViewById(R.id.maquineta_linearLayout_buttonEditar);
			holder.mButtonExcluir = (LinearLayout) convertView.findViewById(R.id.maquineta_linearLayout_buttonExcluir);
			holder.mTextViewTelefone = (TextView) convertView.findViewById(R.id.maquineta_textView_telefone);
			// Attached only when the row is first inflated, so a recycled row does not gain a
			// second watcher.
			holder.mTextViewTelefone.addTextChangedListener(new PhoneWatcher(holder.mTextViewTelefone));
			
			holder.mButtonEditar.setOnClickListener(this);
			holder.mButtonExcluir.setOnClickListener(this);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Celular celular = getItem(position);
		String ddd = celular.getDDD();
		String telefone = celular.getTelefone();
		// DDD and number are joined with no separator, e.g. "11" and "987654321" give
		// "11987654321".
		String tel = ddd.concat(telefone);
		holder.mTextViewTelefone.setText(tel);
		// Positions are set again on every bind because a recycled row can move to another
		// position; onClick depends on these tags.
		holder.mButtonEditar.setTag(position);
		holder.mButtonExcluir.setTag(position);
		
		MaquinetaStatus status = mMaquineta.getStatus();
		if (status == MaquinetaStatus.ATIVO) {
			holder.mButtonEditar.setVisibility(View.VISIBLE);
			
			//Habilitar ou desabilitar o botão excluir
			if (getCount() == 1) {
				// Hiding delete when only one number is left means the delete handler always has a
				// neighbour to pick at position-1 or position+1.
				holder.mButtonExcluir.setVisibility(View.GONE);
			}
			else {
				holder.mButtonExcluir.setVisibility(View.VISIBLE);
			}
		}
		else {
			// Any status other than ATIVO hides both actions.
			holder.mButtonEditar.setVisibility(View.GONE);
			holder.mButtonExcluir.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		final Celular celular = mCelulares.get(position);
		
		//Editar ou excluir
		switch (v.getId()) {
		case R.id.maquineta_linearLayout_buttonEditar:
			
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// Inflated with a null parent because the view becomes the dialog's content only
			// later, at setContentView.
			View view = inflater.inflate(R.layout.dialog_editar_telefone, null);
			final EditText edtTelefone = (EditText) view.findViewById(R.id.editarTelefone_editText_telefone);
			edtTelefone.addTextChangedListener(new PhoneWatcher(edtTelefone));
			Button buttonBack = (Button) view.findViewById(R.id.editarTelefone_button_back);
			Button buttonConcluir = (Button) view.findViewById(R.id.editarTelefone_button_concluir);
			
			//Botão cancelar (Somente fecha o alert dialog)
			buttonBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			
			
			buttonConcluir.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog closes before validation, so an invalid number only shows a toast
					// and the user has to open the edit dialog again.
					mDialog.dismiss();
					// Strips parentheses, hyphens and spaces, e.g. "(11) 98765-4321" becomes
					// "11987654321".
					String novoTelefone = edtTelefone.getText().toString().replaceAll("[\\(\\)\\- ]", "");
				
					//Se o novo número de celular não for correto
					if (novoTelefone.equals("") || !Util.validateTel(novoTelefone)) {
						UtilToast.showToast(mActivity, R.string.text_phone_incorrect);
					}
					else {
					
						//Caso o processing dialog nunca foi iniciado
						if (mProcessingDialog == null) {
							// The first call creates and shows the dialog; later calls show the
							// same instance again.
							mProcessingDialog = ProcessingDialog.show(mActivity, R.string.text_wait);
						}
						else {
							mProcessingDialog.show();
						}
						
						//Dados para a request
						String ddd = novoTelefone.substring(0, 2);
						String telefone = novoTelefone.substring(2);
						// Keeps the original id with the new DDD and number; it is the request
						// body and, on success, the entry that replaces the old one.
						final Celular celular2 = new Celular();
						celular2.setId(celular.getId());
						celular2.setDDD(ddd);
						celular2.setTelefone(telefone);
						
						final Request<Celular, Boolean> request = RequestFactory.getInstance(mActivity).get(RequestType.EDIT_DEVICE);
						//Quando o request finalizar
						request.setOnRequestListener(new OnRequestListener<Boolean>() {
							
							@Override
							public void onRequestFinished(Boolean data) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								
								//Alerta
								if (data) {
									// Only a true result changes local state; false just closes
									// the progress dialog.
									UtilToast.showAlert(mActivity, UtilString.getText(mActivity, R.string.text_maquinetaAdaptar_celularMaquinetaAtualizado));
								
									//Update no flexUser
									FlexUser flexUser = FlexUser.getInstance();
									// The stored Maquineta's first Celular is the comparison
									// target, so that list must not be empty here.
									Celular celular3 = flexUser.getMaquineta().getCelulares().get(0);
									
									//Caso o celular alterado era o mesmo presente em flexUser
									if (celular.getDDD().equals(celular3.getDDD()) && celular.getTelefone().equals(celular3.getTelefone())) {
										//Precisamos dos dados da maquineta
										List<Celular> celulares = flexUser.getMaquineta().getCelulares();
										// celular2 was built without an IMEI, so the stored
										// entry's IMEI is carried over before it is replaced.
										celular2.setIMEI(celulares.get(0).getIMEI());
										// The stored list is reduced to the single edited entry.
										celulares.clear();
										celulares.add(celular2);
										flexUser.getMaquineta().setCelulares(celulares);
										
										//Update no device
										DAO<FlexUser> dao = (DAO<FlexUser>) DAOFactory.getInstance(mActivity).getFactory(DAOFactory.DAO_SELLER);
										// Saves the updated FlexUser through the seller DAO.
										dao.updateAt(flexUser);
										
									}
									
									
									//Remover o número velho da maquineta
									mCelulares.remove(celular);
									// The new entry is appended, so the edited number moves to the
									// last row.
									mCelulares.add(celular2);
									notifyDataSetChanged();
									
								}
							}
							
							@Override
							public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {
								if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
									mProcessingDialog.dismiss();
								}
								// The error message is shown as an alert and the list is left
								// unchanged.
								UtilToast.showAlert(mActivity, error.getMessage());
							}
						});
						
						//Bora chamar o servidor
						request.doRequest(celular2);
					}
				}
			});
			
			//Alert Dialog
			mDialog = new Dialog(mActivity, R.style.MyStyleDialog);
			mDialog.setContentView(view);
			mDialog.show();
			
			break;
		case R.id.maquineta_linearLayout_buttonExcluir:
			
			//Caso o processing dialog nunca foi iniciado
			if (mProcessingDialog == null) {
				mProcessingDialog = ProcessingDialog.show(mActivity, R.string.text_wait);
			}
			else {
				mProcessingDialog.show();
			}
			
			// Unlike edit, delete sends at once with no confirmation dialog.
			final Request<Celular, Boolean> request = RequestFactory.getInstance(mActivity).get(RequestType.DELETE_PHONE_FROM_DEVICE);
			
			//Quando o request finalizar
			request.setOnRequestListener(new OnRequestListener<Boolean>() {
				
				@Override
				public void onRequestFinished(Boolean data) {
					if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
						mProcessingDialog.dismiss();
					}
					
					//Sucesso
					if (data) {
						UtilToast.showAlert(mActivity, UtilString.getText(mActivity, R.string.text_maquinetaAdaptar_celularMaquinetaRemovido));
						
						//Update no flexUser
						FlexUser flexUser = FlexUser.getInstance();
						// Compared by DDD and number, not by id, against the first Celular stored
						// for the FlexUser.
						Celular celular2 = flexUser.getMaquineta().getCelulares().get(0);
						
						//Caso o celular removido era o mesmo presente em flexUser
						if (celular.getDDD().equals(celular2.getDDD()) && celular.getTelefone().equals(celular2.getTelefone())) {
							//Pegar o novo telefone
							int posicao = mCelulares.indexOf(celular);
							Celular celularNovo;
							// The last row falls back to the previous entry, any other to the
							// next: with three rows, removing index 2 picks index 1 and removing
							// index 0 picks index 1.
							if (posicao == mCelulares.size()-1) { //Último
								celularNovo = mCelulares.get(posicao-1);
							}
							else {
								celularNovo = mCelulares.get(posicao+1);
							}
							
							//Atualizar o novo device
							List<Celular> celulares = flexUser.getMaquineta().getCelulares();
							// The stored IMEI moves onto the neighbour, which then becomes the
							// only stored Celular.
							celularNovo.setIMEI(celulares.get(0).getIMEI());
							celulares.clear();
							celulares.add(celularNovo);
							flexUser.getMaquineta().setCelulares(celulares);
							
							//Update no device
							DAO<FlexUser> dao = (DAO<FlexUser>) DAOFactory.getInstance(mActivity).getFactory(DAOFactory.DAO_SELLER);
							dao.updateAt(flexUser);
						}
						
						// Removed only after the neighbour is chosen, since indexOf needs the
						// entry still in the list.
						mCelulares.remove(celular);
						notifyDataSetChanged();					
					}
				}
				
				@Override
				public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error error) {

					if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
						mProcessingDialog.dismiss();
					}
					UtilToast.showAlert(mActivity, error.getMessage());
				}
			});
			// The original Celular is the request body.
			request.doRequest(celular);
			
			break;
		default:
			break;
		}
		
		
	}

}
