/*
 * Asks the server for the status of a payment and turns the JSON reply into a Venda. The caller
 * sets the request id, and optionally the authorization code, then calls doRequest. doRequest adds
 * them with the user's access token and starts execution with this object as the
 * OnExecuteListener. executeFinished then sends a success body through getResponse to the
 * listener's onRequestFinished, or a failure through getExceptionFromJSON to onRequestError.
 * getResponse builds the card, holder document, receipt, location and product list, reading each
 * key only when it is present.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentStatusRequest extends
		RequestConfiguration<Venda> implements Request<Void, Venda>, OnExecuteListener {

	/**
	 * Optional; it is sent as codigoAutorizacao only when non-null, so it must be set before
	 * doRequest to be included.
	 */
	private String mAuthorizationCode;
	/**
	 * Sent as idRequest on every call, whether or not it has been set.
	 */
	private String mRequestId;

	protected PaymentStatusRequest(Context context) {
		super(context, RequestType.PAYMENT_STATUS);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Venda> listener) {
		// Stored in the inherited mListener, which executeFinished calls for both success and
		// failure, so it has to be set before a response arrives.
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Void identifier) {
		FlexUser user = FlexUser.getInstance();
		// Any exception while reading the token or adding parameters is printed and reported
		// through the FAIL branch with no body, so the listener still gets onRequestError.
		try {
			final String accessToken =	user.getAccessToken();
			super.addParam("accessToken", accessToken);

			if(mAuthorizationCode != null){
				super.addParam("codigoAutorizacao", mAuthorizationCode);
			}
			super.addParam("idRequest", mRequestId);
			super.execute(this);
		} catch(Exception e){
			e.printStackTrace();
			executeFinished(ResponseType.FAIL, null);
		}
	}
	
	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// getResponse yields null when the body is not valid JSON, and that case is reported
			// as FAIL.
			Venda receipt = getResponse(data);
			// A null result is re-dispatched as FAIL with no body, so the listener receives
			// onRequestError instead of a null sale.
			if(receipt == null){
				executeFinished(ResponseType.FAIL, null);
				break;
			}

			mListener.onRequestFinished(receipt);
			break;
		case FAIL:
			br.com.pellelio.api.models.http.exceptions.Error e = super.getExceptionFromJSON(data);

			mListener.onRequestError(e);
			break;
		default:
			// Reached for any ResponseType other than SUCCESS and FAIL.
			throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
		}
	}

	@Override
	protected Venda getResponse(String jsonResponse) {
		Venda venda = null;
		// Any JSONException, such as a key holding the wrong type for getInt or getDouble,
		// abandons parsing and the method returns null.
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);

			String authorizationCode = null;
			if(jsonObject.has("codigoAutorizacao")){
				authorizationCode = jsonObject.getString("codigoAutorizacao");
			}
			
			String date = null;
			if(jsonObject.has("data")){
				date = jsonObject.getString("data");
			}
			
			String time = null;
			if(jsonObject.has("hora")){
				time = jsonObject.getString("hora");
			}
			
			// Prefixes are tested in order and the first match wins; a status that matches none,
			// or a missing key, leaves UNKNOWN.
			ComprovanteStatus status = ComprovanteStatus.UNKNOWN;
			if(jsonObject.has("statusTransacao")){
				String statusStr = jsonObject.getString("statusTransacao");
				if(statusStr.startsWith("PENDENTE")) {
					status = ComprovanteStatus.PENDENTE_DE_CANCELAMENTO;
				} else if(statusStr.startsWith("P") || statusStr.startsWith("DISPON") || statusStr.equals("DISPON\u221a\u00e7VEL")){
					status = ComprovanteStatus.DISPONIVEL;
				} else if(statusStr.startsWith("C") || statusStr.startsWith("PE") || statusStr.startsWith("CANCELADO")){
					status = ComprovanteStatus.CANCELADO;
				} else if(statusStr.startsWith("PA") || statusStr.startsWith("PAGO")){
					status = ComprovanteStatus.PAGO;
				}
			}
			
			Long idRequest = null; 
			if(jsonObject.has("idRequest")){
				// The id arrives as text and is parsed to Long; a non-numeric value throws
				// NumberFormatException, which the JSONException handler does not catch.
				idRequest = Long.parseLong(jsonObject.getString("idRequest"));
			}
			
			Integer parcelas = null; 
			if(jsonObject.has("parcelas")){
				parcelas = jsonObject.getInt("parcelas");
			}
			
			Double totalValue = null;
			if(jsonObject.has("valorTotal")){
				totalValue = jsonObject.getDouble("valorTotal");
			}
			
			Double liquidValue = null;
			if(jsonObject.has("valorLiquido")){
				liquidValue = jsonObject.getDouble("valorLiquido");
			}
			
			String mascaredCard = null;
			if(jsonObject.has("cartaoMascarado")){
				mascaredCard = jsonObject.getString("cartaoMascarado");
			}
			
			String titular = null;
			if(jsonObject.has("nomePortador")){
				titular = jsonObject.getString("nomePortador");
			}
			
			// Defaults to UNKNOWN when absent; otherwise the numeric code is mapped by
			// Utils.getBandeira.
			Bandeira bandeira = Bandeira.UNKNOWN;
			if(jsonObject.has("bandeira")){
				bandeira = Utils.getBandeira(jsonObject.getInt("bandeira"));
			}
			
			String description = null;
			if(jsonObject.has("descricao")){
				description = jsonObject.getString("descricao");
			}
		
			// cpfPortador takes precedence over cnpjPortador unless it is null.
			Documento documento = null;
			if(jsonObject.has("cpfPortador") && !jsonObject.isNull("cpfPortador")){
				String documentNumber = jsonObject.getString("cpfPortador");
				documento = new Documento();
				documento.setNumero(documentNumber);
				documento.setTipo(DocumentoTipo.CPF);
			} else if(jsonObject.has("cnpjPortador")){
				String documentNumber = jsonObject.getString("cnpjPortador");
				documento = new Documento();
				documento.setNumero(documentNumber);
				documento.setTipo(DocumentoTipo.CNPJ);
			}
			
			String data_transacao = null;
			if(jsonObject.has("data_transacao")){
				data_transacao = jsonObject.getString("data_transacao");
			}
			
			Localidade localidade = null;
			// A location is built only when both coordinates are present; the address is optional
			// and is left unset when missing.
			if(jsonObject.has("latitude") && jsonObject.has("longitude")){
				Double latitude = jsonObject.getDouble("latitude");
				Double longitude = jsonObject.getDouble("longitude");
				
				localidade = new Localidade();
				localidade.setLatitude(latitude);
				localidade.setLongitude(longitude);
				
				if(jsonObject.has("endereco")){
					String address = jsonObject.getString("endereco");
					localidade.setEndereco(address);
				}
			}

			String NSUCode = null;
			if(jsonObject.has("nsuCancelamento")){
				NSUCode = jsonObject.getString("nsuCancelamento");
			}

			// Stays null when produtos is absent, and also when it is an empty array, because the
			// list is created only as the first product is added.
			List<Produto>  produtos = null;
			if(jsonObject.has("produtos")){
				Produto index;
				JSONArray array = jsonObject.getJSONArray("produtos");
				JSONObject jsonIndex;
				for(int i=0;i<array.length(); i++) {
					index = new Produto();
					
					jsonIndex = array.getJSONObject(i);

					if(jsonIndex.has("id")) {
						index.setId(jsonIndex.getString("id"));
					}

					if(jsonIndex.has("nome")) {
						index.setProduto(jsonIndex.getString("nome"));
					}

					if(jsonIndex.has("descricao")) {
						index.setDescricao(jsonIndex.getString("descricao"));
					}
					if(jsonIndex.has("valor")) {
						index.setValor(Double.parseDouble(jsonIndex.getString("valor")));
					}

					if(jsonIndex.has("foto")) {
						index.setFoto(jsonIndex.getString("foto"));
					}

					if(jsonIndex.has("quantidade")) {
						// The quantity is kept as text and also parsed for qtSelecionada; a
						// non-integer such as "2.5" is printed and leaves qtSelecionada unset,
						// while the text is still stored.
						String qtd = jsonIndex.getString("quantidade");
						index.setQuantidade(qtd);
						try {
							index.setQtSelecionada(Integer.parseInt(qtd));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}

					if(jsonIndex.has("fabricante")) {
						index.setFabricante(jsonIndex.getString("fabricante"));
					}

					if(jsonIndex.has("estoqueMinimo")) {
						index.setEstoqueMinimo(jsonIndex.getString("estoqueMinimo"));
					}

					if(jsonIndex.has("codigo")) {
						index.setCodigo(jsonIndex.getString("codigo"));
					}

					if(jsonIndex.has("tipoUnidade")) {
						String str = jsonIndex.getString("tipoUnidade");
						// A JSON null comes back from getString as the text "null"; in that case
						// the unit and the id are overwritten with fixed values.
						if(str != null && !str.equals("null")){
							index.setUnidade(str);
						}else{
							index.setUnidade("XX");
							index.setId("-5");
						}
					}

					if(jsonIndex.has("precoDeCompra")) {
						String str = jsonIndex.getString("precoDeCompra");
						// The purchase price is set only when it is real text; a "null" value
						// leaves it unset, while other non-numeric text throws
						// NumberFormatException out of the method.
						if(str != null && !str.equals("null")){
							index.setValorCompra(Double.parseDouble(str));
						}
					}

					if(jsonIndex.has("validade")) {
						// An empty expiry is replaced by today's date in dd/MM/yy form, with two
						// digits each for day, month and year.
						if(jsonIndex.getString("validade").equals("")){
							SimpleDateFormat df=new SimpleDateFormat("dd/MM/yy");
							String dateP=df.format(Calendar.getInstance().getTime());
							index.setValidade(dateP);
						}else {
							index.setValidade(jsonIndex.getString("validade"));
						}
					}

					if(produtos == null){
						produtos = new ArrayList<Produto>();
					}
					produtos.add(index);
				}
			}
			
			// Card fields may be null when their keys were missing, but the card object itself is
			// always created.
			CartaoCredito cartao = new CartaoCredito();
			cartao.setNumero(mascaredCard);
			cartao.setBandeira(bandeira);
			cartao.setTitular(titular);
			
			// The list always has exactly one entry, which is null when neither holder document
			// key was present.
			List<Documento> documentos = new ArrayList<Documento>();
			documentos.add(documento);
			Cliente cliente = new Cliente();
			cliente.setDocumentos(documentos);
			cliente.setCartaoCredito(cartao);
			
			Comprovante receipt = new Comprovante();
			// Approval is set to true whatever status was parsed.
			receipt.setAprovado(true);
			receipt.setCodigoAutorizacao(authorizationCode);
			receipt.setCodigoCancelamento(NSUCode);
			receipt.setDataTransacao(Utils.getCalendar(data_transacao)); //Data e Hora da transacao
			receipt.setData(Utils.getCalendar(date, time)); //Data e Hora do processamento
			receipt.setStatus(status);
			receipt.setTipo(ComprovanteTipo.CARTAO_CREDITO);
			
			venda = new Venda();
			venda.setComprovante(receipt);
			venda.setRequestId(idRequest);
			venda.setLocalidade(localidade);
			venda.setCliente(cliente);
			venda.setDescricao(description);
			venda.setParcelas(parcelas);
			venda.setValorTotal(totalValue);
			venda.setValorTotalLiquido(liquidValue);
			// The sale is tied to the current FlexUser singleton, not to any value in the reply.
			venda.setUsuario(FlexUser.getInstance());
			venda.setProdutos(produtos);
						
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return venda;
	}



	public void setAuthorizationCode(String mAuthorizationCode) {
		this.mAuthorizationCode = mAuthorizationCode;
	}

	public void setRequestId(String mRequestId) {
		this.mRequestId = mRequestId;
	}
}
