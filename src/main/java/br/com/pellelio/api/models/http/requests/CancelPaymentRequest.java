/*
 * Cancels a card payment for a sale and rebuilds that sale's receipt from the cancellation
 * response. doRequest stores the sale in mVenda, sends the receipt's authorization code, the
 * request id and the user's access token, and registers itself as the OnExecuteListener. The
 * result comes back through executeFinished. On success, getResponse parses the JSON into the same
 * stored sale. It fills in products, instalments, buyer documents and receipt fields. Either the
 * updated sale reaches the listener's onRequestFinished, or an Error reaches onRequestError.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.DocumentoTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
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

public class CancelPaymentRequest extends RequestConfiguration<Venda> implements
		Request<Venda, Venda>, OnExecuteListener {

	/**
	 * Sale passed to doRequest; getResponse edits this same instance and its receipt in place and
	 * returns it, so it must be set before a success response is parsed.
	 */
	private Venda mVenda;

	protected CancelPaymentRequest(Context context) {
		super(context, RequestType.CANCEL_PAYMENT);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Venda> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Venda venda) {
		// A null sale fails at once through the FAIL path without building parameters or
		// executing.
		if (venda != null) {
			mVenda = venda;

			FlexUser user = FlexUser.getInstance();

			// Any exception while reading the receipt or token, or from execute itself, is turned
			// into a FAIL callback instead of escaping to the caller.
			try {
				String accessToken = user.getAccessToken();
				String authorizationCode = venda.getComprovante()
						.getCodigoAutorizacao();
				String idRequest = String.valueOf(venda.getRequestId());

				super.addParam("codigoAutorizacao", authorizationCode);
				super.addParam("idRequest", idRequest);
				super.addParam("accessToken", accessToken);

				super.execute(this);
			} catch (Exception e) {
				e.printStackTrace();

				executeFinished(ResponseType.FAIL, null);
			}
		} else {
			executeFinished(ResponseType.FAIL, null);
		}
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			// getResponse returns null on malformed JSON; that case is re-dispatched as FAIL with
			// null data, so the listener gets an error rather than a null sale.
			Venda receipt = this.getResponse(data);

			if (receipt == null) {
				executeFinished(ResponseType.FAIL, null);
				break;
			}

			mListener.onRequestFinished(receipt);
			break;

		case FAIL:
			Error e = super.getExceptionFromJSON(data);

			mListener.onRequestError(e);
			break;

		// Only SUCCESS and FAIL are handled; any other response type throws.
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
		}
	}

	@Override
	protected Venda getResponse(String jsonResponse) {
		Comprovante comprovante = null;

		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			
			// The receipt object already attached to the stored sale is updated rather than
			// replaced.
			comprovante = mVenda.getComprovante();
			
			String NSUCode = null;
			if(jsonObject.has("nsuCancelamento")) {
				NSUCode = jsonObject.getString("nsuCancelamento");
			}
			
			Cliente cliente = null;
			String costumerCPF = null;
			String costumerCNPJ = null;
			DocumentoTipo documentoTipo = DocumentoTipo.UNKNOWN;

			List<Documento> documentos = null;
			
			
			// CPF counts only when the key is present and not JSON null.
			if(jsonObject.has("cpfPortador") && !jsonObject.isNull("cpfPortador")) {
				costumerCPF = jsonObject.getString("cpfPortador");
				documentoTipo = DocumentoTipo.CPF;
			}
			// The first document found creates both the list and the Cliente, so cliente stays
			// null when the response has neither CPF nor CNPJ.
			if(documentoTipo != DocumentoTipo.UNKNOWN) {
				if (documentos == null) {
					documentos = new ArrayList<Documento>(3);
					cliente = new Cliente();
				}

				Documento documento = new Documento();
				documento.setNumero(costumerCPF);
				documento.setTipo(documentoTipo);

				documentos.add(documento);
			}
			
			// The type is reset so a CPF found above does not make the CNPJ branch run. With both
			// keys present the list holds CPF first, then CNPJ.
			documentoTipo = DocumentoTipo.UNKNOWN;
			// Unlike the CPF branch, only the key's presence is checked here.
			if(jsonObject.has("cnpjPortador")) {
				costumerCNPJ = jsonObject.getString("cnpjPortador");
				documentoTipo = DocumentoTipo.CNPJ;
			}
			if (documentoTipo != DocumentoTipo.UNKNOWN) {
				if (documentos == null) {
					documentos = new ArrayList<Documento>(3);
					cliente = new Cliente();
				}

				Documento documento = new Documento();
				documento.setNumero(costumerCNPJ);
				documento.setTipo(documentoTipo);

				documentos.add(documento);
			}
			
			String date = null;
			if(jsonObject.has("data")) {
				date = jsonObject.getString("data");
			}
			String time = null;
			if(jsonObject.has("hora")) {
				time = jsonObject.getString("hora");
			}
			Integer parcelas = null;
			if(jsonObject.has("parcelas")) {
				parcelas = jsonObject.getInt("parcelas");
			}
			String data_transacao = null;
			if(jsonObject.has("data_transacao")) {
				data_transacao = jsonObject.getString("data_transacao");
			}
			
			if(cliente != null)
				cliente.setDocumentos(documentos);
			
			List<Produto> produtos = null;
			
			// Without a "produtos" key, or with an empty array, produtos stays null and the sale's
			// product list is set to null.
			if (jsonObject.has("produtos")) {
				JSONArray array = jsonObject.getJSONArray("produtos");

				for (int j = 0; j < array.length(); j++) {
					Produto index = new Produto();
					JSONObject jsonIndex = array.getJSONObject(j);

					if (jsonIndex.has("id")) {
						index.setId(jsonIndex.getString("id"));
					}

					if (jsonIndex.has("nome")) {
						index.setProduto(jsonIndex.getString("nome"));
					}
					
					if (jsonIndex.has("descricao")) {
						index.setDescricao(jsonIndex.getString("descricao"));
					}
					
					if (jsonIndex.has("valor")) {
						// The value is read as text and parsed as a double. A
						// NumberFormatException from this parse is not caught by the JSONException
						// handler below and leaves getResponse.
						index.setValor(Double.parseDouble((jsonIndex.getString("valor"))));
					}
					
					if (jsonIndex.has("foto")) {
						index.setFoto(jsonIndex.getString("foto"));
					}
					
					if (jsonIndex.has("quantidade")) {
						// Quantity is kept as text, and an integer copy is stored only when it
						// parses. For example, "3" sets both fields, while "2.5" sets only the
						// text.
						String qtd = jsonIndex.getString("quantidade");
						index.setQuantidade(qtd);
						try {
							index.setQtSelecionada(Integer.parseInt(qtd));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					if (jsonIndex.has("fabricante")) {
						index.setFabricante(jsonIndex.getString("fabricante"));
					}
					
					if (jsonIndex.has("estoqueMinimo")) {
						index.setEstoqueMinimo(jsonIndex
								.getString("estoqueMinimo"));
					}
					
					if (jsonIndex.has("codigo")) {
						index.setCodigo(jsonIndex.getString("codigo"));
					}

					if (jsonIndex.has("tipoUnidade")) {
						String strUnidade = jsonIndex.getString("tipoUnidade");

						// A "null" text unit is replaced with unit "XX" and id "-5". This
						// overrides any id read earlier from "id".
						if (strUnidade != null && !strUnidade.equals("null")) {
							index.setUnidade(strUnidade);
						} else {
							index.setUnidade("XX");
							index.setId("-5");
						}
					}

					if (jsonIndex.has("precoDeCompra")) {

						String valueStr = jsonIndex.getString("precoDeCompra");
						// A purchase price of "null" text is skipped, leaving the field unset.
						if (valueStr != null && !valueStr.equals("null")) {
							index.setValorCompra(Double
									.parseDouble(valueStr));
						}

					}

					if (jsonIndex.has("validade")) {

						// An empty expiry string is replaced with today's date formatted as
						// two-digit day/month/year.
						if (jsonIndex.getString("validade").equals("")) {

							SimpleDateFormat sdf = new SimpleDateFormat(
									"dd/MM/yy");
							String dateP = sdf.format(Calendar.getInstance()
									.getTime());

							index.setValidade(dateP);

						} else {
							index.setValidade(jsonIndex.getString("validade"));
						}
					}

					// The list is created lazily, so it is non-null only once at least one product
					// has been parsed.
					if (produtos == null) {
						produtos = new ArrayList<Produto>();
					}

					produtos.add(index);
				}
			}
			
			mVenda.setProdutos(produtos);
			
			mVenda.setParcelas(parcelas);
			
			comprovante.setCodigoCancelamento(NSUCode);
			comprovante.setData(Utils.getCalendar(date, time));
			comprovante.setDataTransacao(Utils.getCalendar(data_transacao));
			// Type and status are set to credit card and cancelled regardless of what the response
			// contains.
			comprovante.setTipo(ComprovanteTipo.CARTAO_CREDITO);
			comprovante.setStatus(ComprovanteStatus.CANCELADO);
			comprovante.setCliente(cliente);
		} catch (JSONException e) {
			e.printStackTrace();

			// A JSON parse failure returns null, which executeFinished treats as FAIL.
			return null;
		}
		
		mVenda.setComprovante(comprovante);
		
		return mVenda;
	}
}
