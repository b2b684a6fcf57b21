/*
 * Creates a seller account for the current user. doRequest copies the seller's login, name, CPF,
 * password, phone and address fields into request parameters and runs the request with itself as
 * the OnExecuteListener. executeFinished reports success to the listener with a fixed true, or
 * reports an Error built from the failure data.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

public class CreateVendedorRequest extends RequestConfiguration<Boolean>
		implements OnExecuteListener, Request<Vendedor, Boolean> {

	protected CreateVendedorRequest(Context context) {
		super(context, RequestType.CREATE_VENDEDOR);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Boolean> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Vendedor data) {

		// The seller, its Celular and its Endereco must all be non-null; every getter runs before
		// the first parameter is added.
		FlexUser flexUser = FlexUser.getInstance();

		String accessToken = flexUser.getAccessToken();

		Celular celular = data.getCelular();

		Endereco endereco = data.getEndereco();

		String login = data.getLogin();
		String nome = data.getNome();
		String cpf = data.getCpf();
		String senha = data.getSenha();

		String dddTelefone = celular.getDDD();
		String telefone = celular.getTelefone();

		String cep = endereco.getCEP();
		String rua = endereco.getRua();
		String bairro = endereco.getBairro();
		String cidade = endereco.getCidade();
		String numero = endereco.getNumero();
		// The "complemento" parameter is filled from the address's references field.
		String complemento = endereco.getReferencias();
		String uf = endereco.getEstado();

		super.addParam("accessToken", accessToken);
		super.addParam("cpf", cpf);
		super.addParam("cep", cep);
		super.addParam("nome", nome);
		// The street goes under the "endereco" key.
		super.addParam("endereco", rua);
		super.addParam("bairro", bairro);
		super.addParam("numero", numero);
		super.addParam("complemento", complemento);
		super.addParam("login", login);
		super.addParam("senha", senha);
		super.addParam("uf", uf);
		super.addParam("cidade", cidade);
		super.addParam("dddTelefone", dddTelefone);
		super.addParam("numeroTelefone", telefone);

		super.execute(this);

	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// The response body is not inspected, so reaching SUCCESS always reports true.
			Boolean responseOk = this.getResponse(data);

			mListener.onRequestFinished(responseOk);

			break;

		case FAIL:
			Error e = super.getExceptionFromJSON(data);

			mListener.onRequestError(e);

			break;

		// Only SUCCESS and FAIL are handled; any other type throws.
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	/**
	 * Ignores its argument and always returns true.
	 */
	@Override
	protected Boolean getResponse(String data) {
		return true;
	}
}
