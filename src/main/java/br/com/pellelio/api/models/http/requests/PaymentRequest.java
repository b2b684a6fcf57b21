package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.classes.VendaComportamental;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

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
 * Faz a requisição de uma compra através do cartão de crédito.
 */

public class PaymentRequest extends RequestConfiguration<Venda> implements Request<Venda, Venda>, OnExecuteListener {

	/**
	 * Sale of the request in progress. getResponse fills its receipt and executeFinished reads its
	 * request id, so each doRequest with a non-null sale replaces it.
	 */
	private Venda mVenda;

	protected PaymentRequest(Context context) {
		super(context, RequestType.PAYMENT);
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
	 * @param venda Objeto do tipo Venda com as informações necessárias para realizar o pagamento
	 */

	@Override
	public void doRequest(Venda venda) {
		if (venda != null) {
			this.mVenda = venda;
			// The timestamp becomes the request id. It is sent as "idRequest" and copied into the
			// error data on failure, which lets the caller match an error to this sale.
			this.mVenda.setRequestId(System.currentTimeMillis());

			Cliente costumer = venda.getCliente();
			FlexUser user = FlexUser.getInstance();
			CartaoCredito creditCard = costumer.getCartaoCredito();
			Celular costumerDevice = costumer.getCelular();
			Localidade localidade = venda.getLocalidade();
			List<Documento> doc = costumer.getDocumentos();
			Taxas taxas = venda.getTaxa();
			Endereco endereco = creditCard.getEnderecoDeFatura();

			// Any exception thrown while the values are gathered is caught below and reported as
			// FAIL with no response body. A null document list is such a case. The listener
			// then gets onRequestError instead of the exception.
			try {
				String costumerName 				= null, bandeira 					= null, latitude 					= null, longitude = null;
				String description 					= null, costumerPhoneDDD 			= null, accessToken 				= null, sexo = null;
				String totalValue 					= null, costumerDocumentCPF 		= null, plotAmount                  = null, faixaEtaria = null;
				String liquidValue 					= null, costumerDocumentCNPJ 		= null, address 					= null, cabelo = null;
				String systemId 					= null, costumerPhoneNumber 		= null, requestId                   = null, etnia = null;
				String vendaDigitada 				= null, cardNumber 					= null, taxaAdministrativa          = null, perfil = null;
				String taxaParcelado 				= null, month 						= null, produtos 					= null;
				String taxaPorTransacao 			= null, year 						= null, pedido 						= null;
				String tipoTransacao				= null, parcelamentoResponsavel		= null, cep                  		= null;
				String codScurity					= null, compesa 					= null;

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
				plotAmount 							= String.valueOf(venda.getParcelas());
				vendaDigitada						= String.valueOf(this.mVenda.isDigitada());
				tipoTransacao						= this.mVenda.getTipoTransacao();
				produtos 							= toJsonListProdutos(this.mVenda.getProdutos());
				pedido 								= this.mVenda.getPedido();
				compesa                             = this.mVenda.getCompesa();

				/**
				 * Dados comportamentais do cliente, quando a venda os possuir.
				 */
                if (mVenda instanceof VendaComportamental) {
					sexo							= String.valueOf(((VendaComportamental) this.mVenda).getSexo());
					faixaEtaria						= ((VendaComportamental) this.mVenda).getFaixaEtaria();
					cabelo	   						= ((VendaComportamental) this.mVenda).getCor_cabelo();
					etnia			   				= ((VendaComportamental) this.mVenda).getEtnia();
					perfil							= ((VendaComportamental) this.mVenda).getPerfil_cliente();
				}

                if (endereco != null) {
					cep								= endereco.getCEP();
				}

				// Without fees, none of the four fee parameters is sent.
				if (taxas != null) {
					taxaAdministrativa				= String.valueOf(taxas.getAdministrativa());
					taxaParcelado					= String.valueOf(taxas.getParcelado());
					taxaPorTransacao				= String.valueOf(taxas.getPorTransacao());
					// Sent as the enum constant's ordinal. Reordering or inserting constants in
					// that enum changes the number the server receives.
					parcelamentoResponsavel			= String.valueOf(taxas.getParcelamentoResposavel().ordinal());
				}

				cardNumber 							= creditCard.getNumero();
				// The brand is sent as the id returned by Utils.getBandeiraId, not as the card's
				// own brand value.
				bandeira 							= Utils.getBandeiraId(creditCard.getBandeira());
				codScurity 							= creditCard.getCodigoSeguranca();
				month 								= creditCard.getMesValidade();
				year 								= creditCard.getAnoValidade();
				costumerName 						= creditCard.getTitular();

				// Every document that is not a CPF is sent as the CNPJ. When several documents
				// share a kind, the last one in the list wins. An empty list sends neither.
				for (int i = 0; i < doc.size(); i ++) {
					Documento documento =  doc.get(i);
					if (doc.get(i).getTipo() == DocumentoTipo.CPF)
						costumerDocumentCPF = documento.getNumero();
					else
						costumerDocumentCNPJ = documento.getNumero();
				}

				/**
				 * No caso da localidade, não temos a garantia de que ela está nula ou não, então verificamos primeiro
				 * para ver se todos os dados estão ali.
				 */

				if (localidade != null && localidade.getLatitude() != null) {
					latitude 						= String.valueOf(localidade.getLatitude().doubleValue());
					longitude 						= String.valueOf(localidade.getLongitude().doubleValue());
					address 						= localidade.getEndereco();
				}

				// Area code and phone are sent only when the customer has a device.
				if (costumerDevice != null) {
					costumerPhoneDDD 				= costumerDevice.getDDD();
					costumerPhoneNumber 			= costumerDevice.getTelefone();
				}

				/**
				 * Caso todos os dados estejam devidamente referenciados, eles são repassados para a requisição
				 */

				if (pedido != null && !pedido.isEmpty())
					super.addParam("pedido", pedido);
				if (description != null)
					super.addParam("descricao", description);
				if (cardNumber != null)
					super.addParam("numeroCartao", cardNumber);
				if (bandeira != null)
					super.addParam("bandeira", bandeira);
				if (latitude != null)
					super.addParam("latitude", latitude);
				if (longitude != null)
					super.addParam("longitude", longitude);
				if (address != null)
					super.addParam("endereco", address);
				if (costumerPhoneDDD != null)
					super.addParam("dddPortador", costumerPhoneDDD);
				if (costumerPhoneNumber != null)
					super.addParam("telefonePortador", costumerPhoneNumber);
				if (codScurity != null)
					super.addParam("codVerificacao", codScurity);
				if (month != null)
					super.addParam("mesValidade", month);
				if (year != null)
					super.addParam("anoValidade", year);
				if (totalValue != null)
					super.addParam("valor", totalValue);
				if (liquidValue != null)
					super.addParam("valorLiquido", liquidValue);
				if (plotAmount != null)
					super.addParam("parcelas", plotAmount);
				if (costumerDocumentCPF != null)
					super.addParam("cpfPortador", costumerDocumentCPF);
				if (costumerDocumentCNPJ != null)
					super.addParam("cnpjPortador", costumerDocumentCNPJ);
				if (costumerName != null)
					super.addParam("nomePortador", costumerName);
				if (systemId != null)
					super.addParam("sistemaOperacional", systemId);
				if (accessToken != null)
					super.addParam("accessToken", accessToken);
				if (requestId != null)
					super.addParam("idRequest", requestId);
				// Server keys differ from local names. The administrative fee goes as
				// "taxaRotativa", the instalment fee as "taxaMensal" and the per-transaction fee
				// as "valorPorTransacao". Renaming the fields must keep these keys.
				if (taxaAdministrativa != null)
					super.addParam("taxaRotativa", taxaAdministrativa);
				if (taxaParcelado != null)
					super.addParam("taxaMensal", taxaParcelado);
				if (taxaPorTransacao != null)
					super.addParam("valorPorTransacao", taxaPorTransacao);
				if (vendaDigitada != null)
					super.addParam("vendaDigitada", vendaDigitada);
				if (cep != null)
					super.addParam("cep", cep);
				if (parcelamentoResponsavel != null)
					super.addParam("parcelamentoResponsavel", parcelamentoResponsavel);
				// A sexo of "0" is not sent. The other behavioural fields are skipped when empty.
				if (sexo != null && !sexo.equals("0"))
					super.addParam("sexo", sexo);
				if (faixaEtaria != null && !faixaEtaria.equals(""))
					super.addParam("faixaEtaria", faixaEtaria);
				if (cabelo != null && !cabelo.equals(""))
					super.addParam("cor_cabelo", cabelo);
				if (etnia != null && !etnia.equals(""))
					super.addParam("etnia", etnia);
				if (perfil != null && !perfil.equals(""))
					super.addParam("perfil_cliente", perfil);
				if (tipoTransacao != null)
					super.addParam("tipoTransacao", tipoTransacao);
				if (produtos != null)
					super.addParam("produtos", produtos);
				if (compesa != null)
					super.addParam("compesaIds", compesa);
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
			// Any response that parses as JSON yields an approved credit card receipt with status
			// DISPONIVEL. No approval flag is read from the body.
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
			comprovante.setTipo(ComprovanteTipo.CARTAO_CREDITO);
			comprovante.setStatus(ComprovanteStatus.DISPONIVEL);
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
					// the result is {"produtos":[]}, so the parameter is still sent.
					if (produtos.get(i).getQtSelecionada() > 0) {
						JSONObject iterador =  new JSONObject();

						iterador.put("id", produtos.get(i).getId());
						// Unlike the cash payment, each entry also carries the product name and
						// value besides id and quantity.
						iterador.put("nome", produtos.get(i).getProduto());
						iterador.put("valor", produtos.get(i).getValor());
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
