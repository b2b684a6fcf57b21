/*
 * Shows one seller's details, received as the Serializable extra "VENDEDOR," and lets the user
 * edit them through a dialog built by UtilToast.showAlertEditSeller. onResume fills the text views
 * from mVendedor. A successful edit replaces mVendedor with the returned seller, keeping the
 * previous CPF, and refreshes the views.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.io.Serializable;

public class EditSellerActivity extends Activity implements OnClickListener {
	
	private TextView mTextViewNome;
	private TextView mTextViewCpf;
	private TextView mTextViewLogin;
	private TextView mTextViewTelefone;
	private TextView mTextViewRua;
	private TextView mTextViewBairro;
	private TextView mTextViewCidade;
	private TextView mTextViewCep;
	private TextView mTextViewNumeroEndereco;
	private TextView mTextViewUf;
	
	private Button mButtonEditVendedor;
	private Button mButtonBack;
	
	/**
	 * Loaded from the intent only while null, so a seller replaced by an edit is not overwritten
	 * by the original extra when the screen resumes.
	 */
	private Vendedor mVendedor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_vendedor);
		
		mTextViewNome = (TextView) findViewById(R.id.editVendedor_textView_nome);
		mTextViewCpf = (TextView) findViewById(R.id.editVendedor_textView_cpf);
		mTextViewLogin = (TextView) findViewById(R.id.editVendedor_textView_login);
		mTextViewTelefone = (TextView) findViewById(R.id.editVendedor_textView_telefone);
		// The watcher is attached before any text is set, so the phone value written in onResume
		// and after an edit passes through it.
		mTextViewTelefone.addTextChangedListener(new PhoneWatcher(mTextViewTelefone));
		mTextViewRua = (TextView) findViewById(R.id.editVendedor_textView_rua);
		mTextViewBairro = (TextView) findViewById(R.id.editVendedor_textView_bairro);
		mTextViewCidade = (TextView) findViewById(R.id.editVendedor_textView_cidade);
		mTextViewCep = (TextView) findViewById(R.id.editVendedor_textView_cep);
		mTextViewNumeroEndereco = (TextView) findViewById(R.id.editVendedor_textView_endereco);
		mTextViewUf = (TextView) findViewById(R.id.editVendedor_textView_uf);
		
		mButtonBack = (Button) findViewById(R.id.editVendedor_button_back);
		mButtonBack.setOnClickListener(this);
		
		mButtonEditVendedor = (Button) findViewById(R.id.editVendedor_button_editar);
		mButtonEditVendedor.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && mVendedor == null) {
			if (bundle.containsKey("VENDEDOR")) {
				Serializable vendedor = bundle.getSerializable("VENDEDOR");
				mVendedor = (Vendedor) vendedor;
			}
		}
		
		if (mVendedor != null) {
			String nome = mVendedor.getNome();
			String cpf = mVendedor.getCpf();
			String login = mVendedor.getLogin();
			Celular telefone = mVendedor.getCelular();
			Endereco endereco = mVendedor.getEndereco();
			// Null values leave the matching view with its layout text.
			if (nome != null) {
				mTextViewNome.setText(nome);
			}
			if (cpf != null) {
				mTextViewCpf.setText(cpf);
			}
			if (login != null) {
				mTextViewLogin.setText(login);
			}
			if (telefone != null) {
				// DDD and number are joined with no separator, for example "11" and "912345678"
				// become "11912345678" before the watcher handles it.
				mTextViewTelefone.setText(telefone.getDDD() + telefone.getTelefone());
			}
			if (endereco != null) {
				mTextViewRua.setText(endereco.getRua());
				mTextViewBairro.setText(endereco.getBairro());
				mTextViewCidade.setText(endereco.getCidade());
				mTextViewCep.setText(endereco.getCEP());
				mTextViewNumeroEndereco.setText(endereco.getNumero());
				mTextViewUf.setText(endereco.getEstado());
			}
		}
		
		// The views are filled before super.onResume() runs.
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.editVendedor_button_editar:
				OnClickListener listenerNegative = new OnClickListener() {
					public void onClick(View v) {
						UtilToast.dismissAlert();
					}
				};
				// Receives the seller returned by the edit dialog.
				OnRequestListener<Vendedor> listener = new OnRequestListener<Vendedor>() {
					@Override
					public void onRequestFinished(Vendedor data) {
						// Closes the edit dialog before the success message.
						UtilToast.dismissAlert();
						UtilToast.showAlert(EditSellerActivity.this, R.string.text_sucess_edit_seller);
						// The edited seller comes from the dialog, which does not carry the CPF.
						if (mVendedor != null)
							data.setCpf(mVendedor.getCpf());
						mVendedor = data;
						// Unlike onResume, phone and address are read with no null checks, so the
						// returned seller must carry both.
						Celular celular = data.getCelular();
						Endereco endereco = data.getEndereco();
						mTextViewNome.setText(data.getNome());
						mTextViewTelefone.setText(celular.getDDD() + celular.getTelefone());
						mTextViewRua.setText(endereco.getRua());
						mTextViewBairro.setText(endereco.getBairro());
						mTextViewCidade.setText(endereco.getCidade());
						mTextViewCep.setText(endereco.getCEP());
						mTextViewNumeroEndereco.setText(endereco.getNumero());
						mTextViewUf.setText(endereco.getEstado());
					}

					@Override
					public void onRequestError(Error e) {
						// Shows the error's own message text.
						UtilToast.showAlert(EditSellerActivity.this, e.getMessage());
					}
				};
				// Passes the current seller, which is null when no "VENDEDOR" extra arrived, so
				// the dialog can show its data.
				UtilToast.showAlertEditSeller(this, R.string.text_back, listenerNegative, mVendedor, listener);
			break;
			case R.id.editVendedor_button_back:
				finish();
			break;
			default:
			break;
		}
	}
}
