/*
 * Fetches the current user's sales for a time filter and turns the JSON reply into Venda objects,
 * newest first. doRequest checks the FlexUser singleton and its role, adds the access token and
 * filter as parameters, and passes itself to the inherited execute as the completion callback.
 * executeFinished sends a SUCCESS body through getResponse to the listener's onRequestFinished,
 * and a FAIL body through getExceptionFromJSON to onRequestError. getResponse walks every array
 * under "transacoes" and builds each sale with getVenda, which maps flat transaction fields onto a
 * customer, card, document, receipt, location and product list. The listener must be set before
 * doRequest, because the null-user, bad-role and exception branches call it directly.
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
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesRequest 
	extends RequestConfiguration<List<Venda>> 
		implements Request<String, List<Venda>>, OnExecuteListener {

	public SalesRequest(final Context context) {
		super(context, RequestType.LAST_PAYMMENTS);
	}

	public void cancelRequest(final boolean cancelIfRunning) {
		this.mAsync.cancel(cancelIfRunning);
	}
	
	public void setOnRequestListener(final OnRequestListener<List<Venda>> listener) {
		this.mListener = listener;
	}
	
	/**
	 * Only ASSOCIADO, VENDEDOR and CREDENCIADOR users run the query; any other role gets an error
	 * built by ErrorFactory for this request type, and nothing is sent. A missing user, or an
	 * exception while adding parameters or starting the call, is reported as FAIL with a null
	 * body, so getExceptionFromJSON receives null.
	 */
	public void doRequest(String filter) {
		final FlexUser data = FlexUser.getInstance();
		if(data == null) {
			this.executeFinished(ResponseType.FAIL, null);
		} else {
			switch (data.getTipo()) {
				case ASSOCIADO:
				case VENDEDOR:
				case CREDENCIADOR:
					try {
					final String accessToken = data.getAccessToken();
						
					super.addParam("accessToken", accessToken);
					super.addParam("filtroTempo", filter);
					super.execute(this);
					} catch (Exception e) {
						this.executeFinished(ResponseType.FAIL, null);
					}
					break;
				default:
					final Error error = ErrorFactory.getInstance().get(super.getRequestType());
					error.setMessage("Invalid user type!");
					this.mListener.onRequestError(error);
					break;
			}
			
		}
	}

	/**
	 * Receives the outcome of execute, and doRequest also calls it directly for local failures.
	 * Any ResponseType other than SUCCESS or FAIL throws a RuntimeException.
	 */
	public void executeFinished(final ResponseType type, final String data) {
		switch (type) {
			case SUCCESS:
				// getResponse can return null, for a body without "transacoes" or one that fails
				// to parse, and that null is handed to onRequestFinished as it is.
				final List<Venda> statment = this.getResponse(data);
				mListener.onRequestFinished(statment);
				break;
			case FAIL:
				final Error error = super.getExceptionFromJSON(data);
				mListener.onRequestError(error);
				break;
			default:
				throw new RuntimeException("NO RESPONSE TYPE ON STATMENT REQUEST!");
		}
		
	}

	/**
	 * Expects "transacoes" to be an object whose values are arrays; for example
	 * {"transacoes":{"a":[t1,t2],"b":[t3]}} gives three sales, and the keys are used only to reach
	 * the arrays. A JSONException before the list exists yields null; one raised while reading
	 * transactions leaves the list partly filled and unsorted, and that partial list is returned.
	 */
	@Override
	protected List<Venda> getResponse(final String jsonResponse) {
		List<Venda> statment = null;
		try {
			final JSONObject jsonObject = new JSONObject(jsonResponse);
			if(jsonObject.has("transacoes")) {
				final JSONObject jsonTransacoes = jsonObject.getJSONObject("transacoes");
				final int length = jsonTransacoes.length();
				// The capacity is the number of keys, not the number of transactions, so the list
				// grows as sales are added.
				statment = new ArrayList<Venda>(length);
				
				final Iterator<String> keys = jsonTransacoes.keys();
				
				while(keys.hasNext()) {
					final String key = keys.next();
					final JSONArray jsonTransaction = jsonTransacoes.getJSONArray(key);
					for (int i = 0; i < jsonTransaction.length(); i++) {
						final Venda venda = this.getVenda(jsonTransaction.getJSONObject(i));
						if(venda != null) {
							statment.add(venda);
						}
					}
				}
				
				// Compares rhs to lhs so the latest receipt date comes first; a sale dated the
				// 10th sorts ahead of one dated the 9th.
				Collections.sort(statment, new Comparator<Venda>() {

					@Override
					public int compare(Venda lhs, Venda rhs) {
						final Calendar c1 = lhs.getComprovante().getData();
						final Calendar c2 = rhs.getComprovante().getData();
						return c2.compareTo(c1);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return statment;
	}

	/**
	 * Every field is optional. A missing key leaves amounts at 0, strings null, installments at 1
	 * and the card brand at Bandeira.UNKNOWN. Amounts and "idRequest" are read as strings and then
	 * parsed with Double.valueOf or Long.parseLong.
	 */
	private Venda getVenda(final JSONObject jsonTransaction) throws JSONException {
		double totalValue = 0d;
		if(jsonTransaction.has("valor")) {
			final String valueStr = jsonTransaction.getString("valor");
			totalValue = Double.valueOf(valueStr);
		}
		
		double liquidValue = 0d;
		if(jsonTransaction.has("valorLiquido")) {
			final String valueStr = jsonTransaction.getString("valorLiquido");
			liquidValue = Double.valueOf(valueStr);
		}
		
		String date = null;
		if(jsonTransaction.has("data")) {
			date = jsonTransaction.getString("data");
		}
		
		String time = null;
		if(jsonTransaction.has("hora")) {
			time = jsonTransaction.getString("hora");
		}
		
		String description = null;
		if(jsonTransaction.has("descricao")) {
			description = jsonTransaction.getString("descricao");
		}
		
		String authorizationCode = null;
		if(jsonTransaction.has("codigoAutorizacao")) {
			authorizationCode = jsonTransaction.getString("codigoAutorizacao");
		}
		
		Long requestId = null;
		if(jsonTransaction.has("idRequest")) {
			requestId = Long.parseLong(jsonTransaction.getString("idRequest"));
		}
		
		int plots = 1;
		if(jsonTransaction.has("parcelas")) {
			plots = jsonTransaction.getInt("parcelas");
		}
		
		String cpf = null;
		// Only the CPF and the holder name also skip an explicit JSON null; the other fields test
		// just has().
		if(jsonTransaction.has("cpfPortador") && !jsonTransaction.isNull("cpfPortador")) {
			cpf = jsonTransaction.getString("cpfPortador");
		}
		
		String cnpj = null;
		if(jsonTransaction.has("cnpjPortador")) {
			cnpj = jsonTransaction.getString("cnpjPortador");
		}
		
		String fullName = null;
		if(jsonTransaction.has("nomePortador") && !jsonTransaction.isNull("nomePortador")) {
			fullName = jsonTransaction.getString("nomePortador");
		}
		
		String maskaredCardNumber = null;
		if(jsonTransaction.has("cartaoMascarado")) {
			maskaredCardNumber = jsonTransaction.getString("cartaoMascarado");
		}
		
		Bandeira bandeira = Bandeira.UNKNOWN;
		if(jsonTransaction.has("bandeira")) {
			bandeira = Utils.getBandeira(jsonTransaction.getInt("bandeira"));
		}
		
		// Coordinates are read only when both keys are present; otherwise both stay 0.
		double latitude = 0d, longitude = 0d;
		if(jsonTransaction.has("latitude") && jsonTransaction.has("longitude")) {
			latitude = jsonTransaction.getDouble("latitude");
			longitude = jsonTransaction.getDouble("longitude");
		}
		
		String enderecoVenda = null;
		if(jsonTransaction.has("endereco")) {
			enderecoVenda = jsonTransaction.getString("endereco");
		}
		
		// Produto
		List<Produto> produtos = null;
		if(jsonTransaction.has("produtos")) {
			final JSONArray array = jsonTransaction.getJSONArray("produtos");
			
			for (int i = 0; i < array.length(); i++) {
				final Produto index = new Produto();
				
				final JSONObject jsonIndex = array.getJSONObject(i);
				
				if(jsonIndex.has("id"))
					index.setId(jsonIndex.getString("id"));
				
				if(jsonIndex.has("nome"))
					index.setProduto(jsonIndex.getString("nome"));
				
				if(jsonIndex.has("descricao"))
					index.setDescricao(jsonIndex.getString("descricao"));
				
				if(jsonIndex.has("valor"))
					index.setValor(Double.parseDouble(jsonIndex.getString("valor")));
				
				if(jsonIndex.has("foto"))
					index.setFoto(jsonIndex.getString("foto"));
				
				if(jsonIndex.has("quantidade"))
					index.setQuantidade(jsonIndex.getString("quantidade"));
				
				if(jsonIndex.has("fabricante"))
					index.setFabricante(jsonIndex.getString("fabricante"));
				
				if(jsonIndex.has("estoqueMinimo"))
					index.setEstoqueMinimo(jsonIndex.getString("estoqueMinimo"));
				
				if(jsonIndex.has("codigo"))
					index.setCodigo(jsonIndex.getString("codigo"));
				
				if(jsonIndex.has("tipoUnidade"))
					index.setUnidade(jsonIndex.getString("tipoUnidade"));
				
				if(jsonIndex.has("precoDeCompra"))
					index.setValorCompra(Double.parseDouble(jsonIndex.getString("precoDeCompra")));
				
				// An empty "validade" is replaced with today's date in dd/MM/yy form; any other
				// value is kept as sent.
				if(jsonIndex.has("validade")) {
					if(jsonIndex.getString("validade").equals("")) {
						final String dateP= new SimpleDateFormat("dd/MM/yy").format(Calendar.getInstance().getTime()); 
						index.setValidade(dateP);
					} else {
						index.setValidade(jsonIndex.getString("validade"));
					}
				}
				
				// The list is created lazily, so produtos stays null when "produtos" is absent or
				// empty, and the Venda then gets null rather than an empty list.
				if(produtos == null)
					produtos = new ArrayList<Produto>(array.length());
				
				produtos.add(index);
			}
		}
		
		final CartaoCredito customerCard = new CartaoCredito();
		customerCard.setNumero(maskaredCardNumber);
		customerCard.setBandeira(bandeira);
		customerCard.setTitular(fullName);
		
		Documento doc = null;
		// The CPF takes precedence. The CNPJ is used only when "cpfPortador" is absent or null.
		if(cpf != null) {
			doc = new Documento();
			doc.setNumero(cpf);
			doc.setTipo(DocumentoTipo.CPF);
		} else if (cnpj != null) {
			doc = new Documento();
			doc.setNumero(cnpj);
			doc.setTipo(DocumentoTipo.CNPJ);
		}
		
		ComprovanteTipo tipo = ComprovanteTipo.UNKNOWN;
		if(jsonTransaction.has("tipoComprovante")) {
			if(jsonTransaction.get("tipoComprovante").equals("CARTAO"))
				tipo = ComprovanteTipo.CARTAO_CREDITO;
			else 
				tipo = ComprovanteTipo.UNKNOWN;				
		}
		
		// Prefixes are tested in order, so any value starting with "P" becomes DISPONIVEL, one
		// starting with "C" becomes CANCELADO, and anything else stays UNKNOWN.
		ComprovanteStatus status = ComprovanteStatus.UNKNOWN;
		if(jsonTransaction.has("statusTransacao")) {
			final String statusStr = jsonTransaction.getString("statusTransacao");
			if(statusStr.startsWith("P")){
				status = ComprovanteStatus.DISPONIVEL; 
			} else if(statusStr.startsWith("C") || statusStr.startsWith("PE")) {
				status = ComprovanteStatus.CANCELADO;
			} else if(statusStr.startsWith("PA")) {
				status = ComprovanteStatus.PAGO;
			}
		}
		
		// doc is null when neither a CPF nor a CNPJ was given, and it is still added, so the list
		// then holds one null entry.
		final List<Documento> documentos = new ArrayList<Documento>(); 
		documentos.add(doc);
		
		final Cliente customer = new Cliente();
		customer.setCartaoCredito(customerCard);
		customer.setDocumentos(documentos);
		
		final Comprovante comprovante = new Comprovante();
		// Every parsed receipt is marked approved, whatever its status.
		comprovante.setAprovado(true);
		comprovante.setCodigoAutorizacao(authorizationCode);
		comprovante.setData(Utils.getCalendar(date, time));
		comprovante.setStatus(status);
		// The receipt type defaults to CARTAO_CREDITO; "tipoTransacao" 90 gives CHIP_DEBITO, 91
		// gives CHIP_CREDITO, and any other code keeps the default.
		ComprovanteTipo comprovanteTipo = ComprovanteTipo.CARTAO_CREDITO;
		if(jsonTransaction.has("tipoTransacao")) {
			switch (jsonTransaction.getInt("tipoTransacao")) {
			case 90:
				comprovanteTipo = ComprovanteTipo.CHIP_DEBITO;
				break;
			case 91:
				comprovanteTipo = ComprovanteTipo.CHIP_CREDITO;
				break;
			}
		}
		comprovante.setTipo(comprovanteTipo);
		
		Localidade loc = null;
		// A location, with its "endereco" address, is attached only when both coordinates are
		// nonzero; otherwise the sale's location is null.
		if(latitude != 0d && longitude != 0d) {
			loc = new Localidade();
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			loc.setEndereco(enderecoVenda);
		}
		
		final Venda venda = new Venda();
		venda.setCliente(customer);
		venda.setComprovante(comprovante);
		venda.setDescricao(description);
		venda.setLocalidade(loc);
		venda.setParcelas(plots);
		venda.setRequestId(requestId);
		// The sale's user is the FlexUser singleton at parse time, not a value taken from the
		// response.
		venda.setUsuario(FlexUser.getInstance());
		venda.setValorTotal(totalValue);
		venda.setValorTotalLiquido(liquidValue);
		venda.setProdutos(produtos);
		
		return venda;
	}
}
