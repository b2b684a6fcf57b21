package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Dinheiro;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaComportamental;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realiza a solicitação de pagamento em dinheiro.
 */

public class PaymentMoneyRequest extends RequestConfiguration<Venda> implements Request<Venda, Venda>, OnExecuteListener {

	/**
	 * Sale of the request in progress. getResponse fills its receipt and executeFinished reads its
	 * request id, so each doRequest with a non-null sale replaces it.
	 */
	private Venda mVenda;

	protected PaymentMoneyRequest(Context context) {
		super(context, RequestType.PAYMENT_MONEY);
	}

	/**
	 * Determina o listener responsável por controlar o fluxo de requisição de pagamentos. Ele que recebe os sucessos e
	 * erros no fim da consulta.
	 * @param listener Objeto instanciado que herda de OnRequestListener
	 */

	@Override
	public void setOnRequestListener(OnRequestListener<Venda> listener) {
		this.mListener = listener;
	}

	/**
	 * Cancela a requisição em andamento.
	 * @param interruptIfIsRunning Boolean informando se a execução em andamento deve ser interrompida
	 */

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	/**
	 * Inicia a requisição na API do servidor para poder obter o objeto Venda referente a este pagamento. Caso haja
	 * algum erro, é retornado a partir da interface Listener.
	 * @param venda Objeto do tipo Venda com as informações necessárias para a venda
	 */

	@Override
	public void doRequest(Venda venda) {
		if (venda != null) {

			this.mVenda = venda;
			// The timestamp becomes the request id. It is sent as "idRequest" and copied into the
			// error data on failure, which lets the caller tie an error back to this sale.
			this.mVenda.setRequestId(System.currentTimeMillis());

			FlexUser user = FlexUser.getInstance();
			Cliente cliente = mVenda.getCliente();
			Dinheiro dinheiro = cliente.getDinheiro();
			Localidade localidade = venda.getLocalidade();
			List<Produto> lProduto = venda.getProdutos();
			String produtos = toJsonListProdutos(lProduto);

			// Any exception thrown while the values are gathered is caught below and reported as
			// FAIL with no response body. A locality with a null latitude is one such case. The
			// listener then gets onRequestError instead of the exception.
			try {
				String accessToken 					= null, latitude 					= null, longitude = null;
				String systemId 					= null, address 					= null;
				String requestId 					= null, sexo 						= null;
				String description 					= null, faixaEtaria 				= null;
				String totalValue 					= null, cabelo 						= null;
				String etnia						= null, perfil 						= null;
				String liquidValue 					= null, troco 						= null;
				String desconto 					= null, valorRecebido 				= null;

				/**
				 * Formulando todos os dados para o pagamento
				 */

				accessToken 						= user.getAccessToken();
				// A fixed "1" is sent as "sistemaOperacional".
				systemId 							= String.valueOf(1);
				requestId 							= String.valueOf(this.mVenda.getRequestId());
				description 						= venda.getDescricao();
				totalValue 							= String.valueOf(venda.getValorTotal());
				liquidValue 						= String.valueOf(venda.getValorTotalLiquido());
				troco								= String.valueOf(dinheiro.getTroco());
				desconto							= String.valueOf(dinheiro.getValorDesconto());
				valorRecebido						= String.valueOf(dinheiro.getValorRecebido());

				/**
				 * No caso da localidade, não temos a garantia de que ela está nula ou não, então verificamos primeiro
				 * para ver se todos os dados estão ali.
				 */

				if (localidade != null) {
					latitude 						= String.valueOf(localidade.getLatitude().doubleValue());
					longitude 						= String.valueOf(localidade.getLongitude().doubleValue());
					address 						= localidade.getEndereco();
				}

				// Behavioural fields are filled only for a VendaComportamental. For a plain Venda
				// they stay null and are not sent.
				if (mVenda instanceof VendaComportamental) {
					sexo							= String.valueOf(((VendaComportamental) mVenda).getSexo());
					faixaEtaria						= ((VendaComportamental) mVenda).getFaixaEtaria();
					cabelo	   						= ((VendaComportamental) mVenda).getCor_cabelo();
					etnia			   				= ((VendaComportamental) mVenda).getEtnia();
					perfil							= ((VendaComportamental) mVenda).getPerfil_cliente();
				}

				/**
				 * Caso todos os dados estejam devidamente referenciados, eles são repassados para a requisição
				 */

				if (sexo != null)
					super.addParam("sexo", sexo);
				if (faixaEtaria != null)
					super.addParam("faixaEtaria", faixaEtaria);
				// Hair colour, ethnicity and profile are skipped when empty as well as when null.
				// sexo and faixaEtaria are checked only for null.
				if (cabelo != null && !cabelo.equals(""))
					super.addParam("cor_cabelo", cabelo);
				if (etnia != null && !etnia.equals(""))
					super.addParam("etnia", etnia);
				if (perfil != null && !perfil.equals(""))
					super.addParam("perfil_cliente", perfil);
				if (description != null)
					super.addParam("descricao", description);
				if (troco != null)
					super.addParam("troco", troco);
				if (desconto != null)
					super.addParam("desconto", desconto);
				if (valorRecebido != null)
					super.addParam("valorRecebido", valorRecebido);
				if (latitude != null)
					super.addParam("latitude", latitude);
				if (longitude != null)
					super.addParam("longitude", longitude);
				if (address != null)
					super.addParam("endereco", address);
				if (totalValue != null)
					super.addParam("valor", totalValue);
				if (liquidValue != null)
					super.addParam("valorLiquido", liquidValue);
				if (systemId != null)
					super.addParam("sistemaOperacional", systemId);
				if (accessToken != null)
					super.addParam("accessToken", accessToken);
				if (requestId != null)
					super.addParam("idRequest", requestId);
				if (produtos != null)
					super.addParam("produtos", produtos);
				super.execute(this);
			} catch (Exception exc) {
				exc.printStackTrace();
				this.executeFinished(ResponseType.FAIL, null);
			}
		} else {
			// A null sale goes straight to the failure path without calling the server.
			this.executeFinished(ResponseType.FAIL, null);
		}
	}

	/**
	 * Método chamado após a consulta ser efetuada. Ele verifica o tipo de sucesso da requisição e efetua as chamadas
	 * de pré-processamento e envio das mensagens aos Listeners subscritos.
	 * @param type Sucesso ou falha
	 * @param jsonResponse Representação em texto JSON indicando a resposta ao sucesso ou ao erro.
	 */

	@Override
	public void executeFinished(ResponseType type, String jsonResponse) {
		// Only SUCCESS and FAIL are handled; any other type throws.
		switch(type) {
			case SUCCESS:
				Venda venda = getResponse(jsonResponse);
				mListener.onRequestFinished(venda);
				break;
			case FAIL:
				br.com.pellelio.api.models.http.exceptions.Error error = super.getExceptionFromJSON(jsonResponse);
				// The request id is attached only when a sale has been stored by doRequest.
				if (this.mVenda != null)
					error.setData(String.valueOf(this.mVenda.getRequestId()));
				mListener.onRequestError(error);
				break;
			default:
				throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
		}
	}

	/**
	 * Interpreta a resposta em texto JSON e preenche um objeto Comprovante que será inserido no objeto Venda.
	 */

	@Override
	protected Venda getResponse(String jsonResponse) {

		Comprovante comprovante = null;

		try {
			JSONObject response = new JSONObject(jsonResponse);

			comprovante = new Comprovante();
			// Any response that parses as JSON yields an approved receipt with status PAGO. No
			// approval flag is read from the body.
			comprovante.setAprovado(true);

			String authorizationCode = null;

			/**
			 * Caso possível, é atribuído ao objeto o código de autorização. Ele pode não estar presente no corpo da
			 * resposta.
			 */

			if (response.has("codigoAutorizacao"))
				authorizationCode = response.getString("codigoAutorizacao");

			Calendar data 					= Calendar.getInstance();
			// Both "data" and "hora" must be present. They are joined with a space and read as
			// "dd/MM/yyyy HH:mm" in the default locale. If either is missing or the text does not
			// parse, the receipt keeps the current time.
			if (response.has("data") && response.has("hora")) {
				String date 				= response.getString("data");
				String time 				= response.getString("hora");
				String dateTime 			= date.concat(" ").concat(time);

				try {
					Date d 					= new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(dateTime);
					data.setTime(d);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			comprovante.setCodigoAutorizacao(authorizationCode);
			comprovante.setData(data);
			comprovante.setStatus(ComprovanteStatus.PAGO);
			comprovante.setTipo(ComprovanteTipo.DINHEIRO);
		} catch (JSONException je) {
			je.printStackTrace();
		}

		/**
		 * A venda é retornada mesmo que a resposta não possa ser interpretada; nesse caso o "comprovante" fica nulo.
		 */

		mVenda.setComprovante(comprovante);
		return mVenda;
	}

	/**
	 * Cria um texto representativo em JSONObject com a lista de produtos e as informações sobre as quantidades
	 * selecionadas. Utilizado no momento da proposição da consulta.
	 * @param produtos Lista genérica de produto
	 * @return Texto em JSON formatado com os produtos, ou null se a lista estiver vazia
	 */

	private String toJsonListProdutos(List<Produto> produtos) {
		String retorno;
		// A null or empty list returns null, and the "produtos" parameter is then omitted.
		if (produtos != null && produtos.size() != 0) {
			JSONObject jsonRetorno = new JSONObject();

			try {
				JSONArray jsonArray = new JSONArray();

				for (int i = 0; i < produtos.size(); i++) {
					// Products with a selected quantity of zero or less are left out. With
					// quantities 2, 0 and 1 the array gets two entries. If every quantity is zero
					// the result is {"produtos":[]}, not null, so the parameter is still sent.
					if (produtos.get(i).getQtSelecionada() > 0) {
						JSONObject iterador =  new JSONObject();

						iterador.put("id", produtos.get(i).getId());
						iterador.put("quantidade", produtos.get(i).getQtSelecionada());
						jsonArray.put(iterador);
					}
				}

				jsonRetorno.put("produtos", jsonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}

			retorno = jsonRetorno.toString();
		} else {
			retorno = null;
		}
		return retorno;
	}
}
