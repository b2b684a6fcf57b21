/*
 * Shows the locally stored push-message history and a second page for composing a message to
 * chosen network contacts, switched by a ViewFlipper. onCreate loads the stored messages from the
 * GCM DAO, sorts them newest first and binds them to the list, where a tap offers removal after a
 * confirmation. The compose page gets its contact list from a GCM_LIST_REDE request, cached after
 * the first success, and shows it in a multiple-choice dialog. Sending fires one GCM_SEND request
 * per selected login and reports back through this activity's OnRequestListener callbacks. The
 * mPage field keeps the flipper position and the send button's visibility in step.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.GCMMessage;
import br.com.pellelio.api.models.classes.ModalidadeStatus;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.AdapterMessageGCM;
import br.com.pellelio.flexpag.models.dao.DAO;
import br.com.pellelio.flexpag.models.dao.DAOFactory;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GCMHistoricoMessagesActivity extends Activity implements
		OnClickListener, OnItemClickListener, OnRequestListener<String> {

	/**
	 * Keys of the intent extras read in onCreate: a flag that opens the compose page directly,
	 * plus a preset title and message.
	 */
	private final static String ISFAQGCM = "ISFAQGCM";
	private final static String TITLE = "TITLE";
	private final static String MESSAGE = "MESSAGE";

	private LinearLayout mLinearLayoutNovaMensagem;
	private ProcessingDialog mProcessingDialog;
	private EditText mEditTextContatos;
	private EditText mEditTextTitulo;
	private EditText mEditTextMensagem;
	private Button mButtonBack;
	private Button mButtonEnviarMensagem;
	private ListView mListViewListaContatos;
	private ImageButton mImageButtonProcurarContatos;
	private ListView mListViewMessage;
	private FlexUser mFlexUser;
	private ViewFlipper mViewFlipper;
	private List<GCMMessage> mListGCM;
	private DAO<GCMMessage> mDao;
	private AdapterMessageGCM mAdapterMessageGCM;
	/**
	 * 0 while the history page is shown, 1 while the compose page is shown; every flip in onClick
	 * and onBackPressed updates it.
	 */
	private int mPage = 0;
	private boolean mIsFaqGcm;
	/**
	 * Logins picked in the contacts dialog; envioMensagemRequest sends to these, while the
	 * contacts text field holds only their comma-joined form.
	 */
	private String[] contatosEnviarMensagem;
	/**
	 * Stays null until a contact request succeeds, so the network fetch happens only once per
	 * activity instance.
	 */
	private List<String> mListaContatos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gcm_history);

		mFlexUser = FlexUser.getInstance();
		this.mEditTextContatos = (EditText) this
				.findViewById(R.id.gcm2_editText_pessoas);
		this.mEditTextTitulo = (EditText) this
				.findViewById(R.id.gcm2_editText_titulo);
		this.mEditTextMensagem = (EditText) this
				.findViewById(R.id.gcm2_editText_mensagem);
		this.mViewFlipper = (ViewFlipper) this
				.findViewById(R.id.gcmHistory_viewFlipper_view);
		this.mListViewMessage = (ListView) this
				.findViewById(R.id.gcm1_listView_list);
		this.mListViewMessage.setOnItemClickListener(this);
		Button btnNovaMensagem = (Button) this
				.findViewById(R.id.gcm1_button_novaMensagem);
		btnNovaMensagem.setOnClickListener(this);

		/*
		 * BOTAO SE O TIPO DE FLEXUSER FOR DIFERENTE DE CREDENCIADOR ESCONDER A
		 * TELA PARA ENVIAR MENSAGEM
		 */
		this.mLinearLayoutNovaMensagem = (LinearLayout) this
				.findViewById(R.id.gcm1_linearLayout_novaMensagem);
		this.mLinearLayoutNovaMensagem.setOnClickListener(this);
		FlexUserTipo flexUserTipo = this.mFlexUser.getTipo();
		// Only CREDENCIADOR users see the entry that opens the compose page; other users get the
		// history list alone.
		if (flexUserTipo != FlexUserTipo.CREDENCIADOR) {
			this.mLinearLayoutNovaMensagem.setVisibility(View.GONE);
		}

		this.mDao = DAOFactory.getInstance(this).getFactory(DAOFactory.DAO_GCM);
		// When the DAO returns null, no adapter is set, so the list stays empty and onItemClick
		// can never run against a null mListGCM.
		this.mListGCM = this.mDao.getAllFrom(null);

		if (this.mListGCM != null) {

			// Ordena da Data mais nova para data mais velha
			Collections.sort(this.mListGCM, new Comparator<GCMMessage>() {
				@Override
				public int compare(GCMMessage lhs, GCMMessage rhs) {
					Calendar calendar1 = lhs.getData();
					Calendar calendar2 = rhs.getData();
					// Arguments are swapped to sort in descending order: a message from the 10th
					// is placed before one from the 5th.
					return calendar2.compareTo(calendar1);
				}
			});

			this.mAdapterMessageGCM = new AdapterMessageGCM(this, this.mListGCM);
			this.mListViewMessage.setAdapter(this.mAdapterMessageGCM);
		}

		this.mImageButtonProcurarContatos = (ImageButton) this
				.findViewById(R.id.gcm2_imageButton_procurarContatos);
		this.mImageButtonProcurarContatos.setOnClickListener(this);

		this.mButtonBack = (Button) this.findViewById(R.id.gcmHistory_button_back);
		this.mButtonBack.setOnClickListener(this);
		this.mButtonEnviarMensagem = (Button) this
				.findViewById(R.id.gcmHistory_button_mensagem);
		// The send button is hidden on the history page and shown only while mPage is 1.
		this.mButtonEnviarMensagem.setVisibility(View.GONE);
		this.mButtonEnviarMensagem.setOnClickListener(this);

		try {
			// If the intent has no extras, getExtras() returns null; the exception is caught and
			// the activity simply opens on the history page.
			this.mIsFaqGcm = this.getIntent().getExtras()
					.getBoolean(ISFAQGCM, false);
			if (this.mIsFaqGcm) {
				// mPage is still 0 here, so this call flips to the compose page before the preset
				// title and message are filled in and locked.
				this.onClick(btnNovaMensagem);
				this.mEditTextTitulo.setText(this.getIntent().getExtras()
						.getString(TITLE).toString());
				this.mEditTextTitulo.setEnabled(false);
				this.mEditTextMensagem.setText(this.getIntent().getExtras()
						.getString(MESSAGE).toString());
				this.mEditTextMensagem.setEnabled(false);
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProcessingDialog != null && mProcessingDialog.isShowing()) {
			mProcessingDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button in onClick: on the compose page it returns to the history page
		// instead of leaving.
		if (this.mPage == 0) {
			super.onBackPressed();
			this.finish();
		} else {
			this.mViewFlipper.showPrevious();
			this.mButtonEnviarMensagem.setVisibility(View.GONE);
			this.mPage = 0;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.gcmHistory_button_back:
			if (this.mPage == 0) {
				this.finish();
			} else {
				this.mViewFlipper.showPrevious();
				this.mButtonEnviarMensagem.setVisibility(View.GONE);
				this.mPage = 0;

			}
			break;

		case R.id.gcmHistory_button_mensagem:
			// On the history page the button is hidden, and the mPage check also keeps it from
			// sending there.
			if (this.mPage != 0) {
				envioMensagemRequest(this.contatosEnviarMensagem);
			}
			break;

		case R.id.gcm1_button_novaMensagem:
		case R.id.gcm1_linearLayout_novaMensagem:
			// On the compose page this same entry acts as a send button rather than flipping
			// again.
			if (this.mPage == 0) {
				this.mViewFlipper.showNext();
				this.mButtonEnviarMensagem.setVisibility(View.VISIBLE);
				this.mPage = 1;
			} else {
				envioMensagemRequest(this.contatosEnviarMensagem);
			}
			break;

		case R.id.gcm2_imageButton_procurarContatos:
			if (this.mListaContatos == null) {
				this.mProcessingDialog = ProcessingDialog.show(this,
						R.string.text_wait);

				final Request<FlexUser, List<String>> request = RequestFactory
						.getInstance(this).get(RequestType.GCM_LIST_REDE);

				request.setOnRequestListener(new OnRequestListener<List<String>>() {

					@Override
					public void onRequestFinished(List<String> data) {
						if  (mProcessingDialog != null
								&& mProcessingDialog.isShowing()) {
							mProcessingDialog.dismiss();
						}
						// The cache is set only on success; after an error mListaContatos stays
						// null, so the next tap retries the request.
						mListaContatos = data;
						showContacts(data);
					}

					@Override
					public void onRequestError(Error e) {
						if  (mProcessingDialog != null
								&& mProcessingDialog.isShowing()) {
							mProcessingDialog.dismiss();
						}
						UtilToast.showAlert(
								GCMHistoricoMessagesActivity.this, e.getMessage());
					}
				});
				request.doRequest(this.mFlexUser);
			} else {
				showContacts(this.mListaContatos);
			}
			break;
		}

	}

	/**
	 * Builds a new dialog on every call, so earlier selections are not kept; confirming rewrites
	 * both contatosEnviarMensagem and the contacts field.
	 */
	private void showContacts(List<String> data) {

		final Dialog alertDialog = new Dialog(this, R.style.MyStyleDialog);
		alertDialog.setContentView(R.layout.dialog_contatos_gcm);

		Button buttonVoltar = (Button) alertDialog
				.findViewById(R.id.contatosGCM_button_back);
		Button buttonEnviar = (Button) alertDialog
				.findViewById(R.id.contatosGCM_button_confirm);

		this.mListViewListaContatos = (ListView) alertDialog
				.findViewById(R.id.contatosGCM_listView_list1);

		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, data) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				View view = super.getView(position, convertView, parent);

				TextView textView = (TextView) view
						.findViewById(android.R.id.text1);
				// Forces black item text, presumably so it stays readable against the custom
				// dialog style.
				textView.setTextColor(getResources().getColor(R.color.BLACK));
				return view;
			}

		};
		this.mListViewListaContatos.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		this.mListViewListaContatos.setAdapter(adapter);

		buttonVoltar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		buttonEnviar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked-positions array can also hold positions that were checked and later
				// unchecked, with the value false, so valueAt is tested before adding.
				SparseBooleanArray checked = GCMHistoricoMessagesActivity.this.mListViewListaContatos
						.getCheckedItemPositions();

				String edtConcatContatos = "";
				ArrayList<String> selectedItems = new ArrayList<String>();
				int i = 0;
				for (i = 0; i < checked.size(); i++) {
					// Item position in adapter
					int position = checked.keyAt(i);
					// Add item if it is checked
					if (checked.valueAt(i))
						selectedItems.add(adapter.getItem(position));
				}

				String[] outputStrArr = new String[selectedItems.size()];

				for (i = 0; i < selectedItems.size(); i++) {
					outputStrArr[i] = selectedItems.get(i);

					// The separator is left off only after the last item: selecting a, c from a,
					// b, c, d gives "a, c"; with no selection the field becomes empty.
					if (i == selectedItems.size() - 1) {
						edtConcatContatos = edtConcatContatos
								.concat(outputStrArr[i]);
					} else {
						edtConcatContatos = edtConcatContatos.concat(
								outputStrArr[i]).concat(", ");
					}
				}
				contatosEnviarMensagem = outputStrArr;
				GCMHistoricoMessagesActivity.this.mEditTextContatos
						.setText(edtConcatContatos);

				alertDialog.dismiss();
			}
		});

		// The dialog is shown only while the activity is not finishing, since the contact fetch
		// may complete after the user has left.
		if (!this.isFinishing()) {
			alertDialog.show();
		}

	}

	@Override
	public boolean isFinishing() {
		return super.isFinishing();
	}

	/**
	 * Sends only when title, message and contacts field are all non-empty and a selection array
	 * exists; otherwise it shows a fill-in-the-fields alert.
	 */
	private void envioMensagemRequest(String[] contatosEnviar) {

		String contatos = this.mEditTextContatos.getText().toString();
		String titulo = this.mEditTextTitulo.getText().toString();
		String mensagem = this.mEditTextMensagem.getText().toString();

		if ((!titulo.equals("")) && (!mensagem.equals(""))
				&& (!contatos.equals("")) && (contatosEnviar != null)) {
			this.mProcessingDialog = ProcessingDialog.show(this,
					R.string.text_wait);

			RequestFactory factory = RequestFactory.getInstance(this);
			GCMMessage gcmMessage = new GCMMessage();
			gcmMessage.setMensagem(mensagem);
			gcmMessage.setTitulo(titulo);
			gcmMessage.setModalidade(ModalidadeStatus.USUARIO_ESPECIFICO);

			// One GCMMessage object is reused, with its login replaced before each GCM_SEND
			// request, giving one request per selected contact.
			for (int i = 0; i < contatosEnviar.length; i++) {

				gcmMessage.setLogin(contatosEnviar[i]);
				Request<GCMMessage, String> request = factory
						.get(RequestType.GCM_SEND);
				request.doRequest(gcmMessage);
				// Only the request for the final login gets this activity as listener, so the
				// callbacks below fire for that one request.
				if (i == contatosEnviar.length - 1) {
					request.setOnRequestListener(this);
				}
			}
		} else {
			UtilToast.showAlert(this,
					R.string.Preenchar_os_campos_corretamente);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// The position indexes mListGCM directly, which works because the adapter was built on
		// this same sorted list.
		final GCMMessage gcmMessage = this.mListGCM.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] alertArray = { "Remover" };
		builder.setItems(alertArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					OnClickListener listener = new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the message from storage first, then from the in-memory
							// list, and then refreshes the adapter so the row disappears.
							GCMHistoricoMessagesActivity.this.mDao
									.deleteFrom(gcmMessage);
							GCMHistoricoMessagesActivity.this.mListGCM
									.remove(gcmMessage);
							GCMHistoricoMessagesActivity.this.mAdapterMessageGCM
									.notifyDataSetChanged();
						}
					};
					OnClickListener listenerN = new OnClickListener() {
						@Override
						public void onClick(View v) {
							UtilToast.dismissAlert();
						}
					};
					UtilToast.showAlert(GCMHistoricoMessagesActivity.this,
							R.string.text_attention,
							"Você deseja realmente remover este FPM?",
							R.string.text_yes, listener, R.string.text_no,
							listenerN);
					break;
				}
			}
		});
		builder.create().show();

	}

	@Override
	public void onRequestFinished(String data) {
		if  (this.mProcessingDialog != null
				&& this.mProcessingDialog.isShowing()) {
			this.mProcessingDialog.dismiss();
		}
		UtilToast.showAlert(this, "Mensagem enviada com sucesso.");
		// The fields are cleared but the compose page stays open, and contatosEnviarMensagem keeps
		// the old selection; a new send is refused until the contacts field holds text again.
		this.mEditTextContatos.setText("");
		this.mEditTextTitulo.setText("");
		this.mEditTextMensagem.setText("");
	}

	@Override
	public void onRequestError(Error e) {
		if  (this.mProcessingDialog != null
				&& this.mProcessingDialog.isShowing()) {
			this.mProcessingDialog.dismiss();
		}
		UtilToast.showAlert(this, e.getMessage());
	}
}
