/*
 * Sends the sign-in call and turns its JSON reply into the shared user profile. doRequest takes
 * the login, the password and the first phone of the user's Maquineta. It adds them as parameters
 * together with the app version, carrier code and device maker and model, then runs the request
 * with this object as its own execute listener. When the call ends, executeFinished takes over: on
 * success getResponse parses the reply into the object returned by FlexUser.getInstance(), and the
 * listener gets true only if an access token came back. On failure the listener gets the error
 * decoded from the body.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;
import android.os.Build;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Certificado;
import br.com.pellelio.api.models.classes.Coeficiente;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Estabelecimento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.FlexUserTipo;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.Nivel;
import br.com.pellelio.api.models.classes.Patrocinador;
import br.com.pellelio.api.models.classes.Pendencia;
import br.com.pellelio.api.models.classes.PerfilIDTech;
import br.com.pellelio.api.models.classes.Perimetro;
import br.com.pellelio.api.models.classes.Plano;
import br.com.pellelio.api.models.classes.Plataforma;
import br.com.pellelio.api.models.classes.RamoAtividade;
import br.com.pellelio.api.models.classes.Service;
import br.com.pellelio.api.models.classes.TaxasBandeira;
import br.com.pellelio.api.models.classes.TaxasPlano;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Boolean type argument is what listeners receive, and FlexUser is the input doRequest takes.
 * Because the class is also an OnExecuteListener, the same instance both starts the call and
 * handles its completion.
 */
public class SigninRequest extends RequestConfiguration<Boolean> implements Request<FlexUser, Boolean>, OnExecuteListener {

	/**
	 * Fixes the request type to SIGNIN; callers can only pick the context, and the protected
	 * access limits creation to this package or subclasses.
	 */
	protected SigninRequest(Context context) {
		super(context, RequestType.SIGNIN);
	}

	/**
	 * Must be called before a response arrives, because executeFinished calls mListener with no
	 * null check on both the success and the failure path.
	 */
	@Override
	public void setOnRequestListener(OnRequestListener<Boolean> listener) {
		mListener = listener;
	}

	/**
	 * The flag is handed unchanged to the inherited mAsync, so its effect on a call already in
	 * flight is decided there.
	 */
	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(FlexUser data) {		
		Maquineta maquineta = data.getMaquineta();
		// Precondition: the Maquineta must hold at least one phone, since get(0) throws on an
		// empty list before any parameter is added.
		Celular phone = maquineta.getCelulares().get(0);
		
		String login = data.getLogin();
		String password = data.getSenha();
		
		String IMEI = phone.getIMEI();	
		// The version, version code and carrier code come from the context, while maker and model
		// below come from the device's Build constants, not from the FlexUser.
		String versionName = Utils.getAppVersion(mContext); 
		String versionCode = Utils.getAppVersionCode(mContext);
		String sistemaOperacional = phone.getSistemaOperacional();
		String mccMnc = Utils.getMccMnc(mContext);
		String marca=Build.MANUFACTURER;
		String modelo=Build.MODEL;
		
		// Every parameter must be added before execute runs, because execute is the last step and
		// sends whatever has been collected by then.
		super.addParam("login", login);
		super.addParam("senha", password);
		super.addParam("imei", IMEI);
		super.addParam("versionName", versionName);
		super.addParam("versionCode", versionCode);
		super.addParam("marca", marca);
		super.addParam("modelo", modelo);
		super.addParam("sistemaOperacional", sistemaOperacional);
		super.addParam("mccMnc", mccMnc);
		// Passing this registers executeFinished as the callback, which closes the doRequest,
		// execute, executeFinished, getResponse cycle.
		super.execute(this);
	}
	
	@Override
	public void executeFinished(ResponseType type, String data) {
		// Only SUCCESS and FAIL are handled; any other ResponseType ends in an unchecked exception
		// instead of a listener call.
		switch (type) {
			case SUCCESS:
				// The listener is told false rather than given an error when the body has no
				// usable accessToken or fails to parse.
				boolean responseOk = getResponse(data);
				mListener.onRequestFinished(responseOk);
				break;
			case FAIL:
				// On FAIL the body is read as an error description and the profile is left as it
				// was.
				Error e = super.getExceptionFromJSON(data);
				mListener.onRequestError(e);
				break;
			default:
				throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}
	}

	/**
	 * Returns true only when the response holds a non-null accessToken. Every field is first
	 * parsed into locals and written to FlexUser only at the end, so a response that throws while
	 * parsing leaves the shared user untouched, and the catch below then makes the method return
	 * false.
	 */
	@Override
	protected Boolean getResponse(String data) {
		// Stays false unless a non-null token is found, and every exception resets it to false, so
		// true means the token was present and the whole parse finished.
		boolean isValid = false;
		
		try {
			JSONObject jsonObject = new JSONObject(data);
			String accessToken = null;
			// A JSON null token counts as absent: the whole profile block is skipped and the
			// method returns false.
			if(jsonObject.has("accessToken") && !jsonObject.isNull("accessToken")){
				accessToken = jsonObject.getString("accessToken");
				isValid = true;
			}
			
			if(isValid){
				// Most flags default to false when their key is missing, but temSenhaTransferencia
				// and planoModificado default to true.
				boolean podeRecaregaPeloSaldo = false;
				if (jsonObject.has("vendendorAutorizadoRecarga")) {
					podeRecaregaPeloSaldo = jsonObject.getBoolean("vendendorAutorizadoRecarga");
				}
				
				boolean temSenhaTransferencia = true;
				if (jsonObject.has("temSenhaTransferencia")) {
					temSenhaTransferencia = jsonObject.getBoolean("temSenhaTransferencia");
				}
				
				boolean planoModificado = true;
				if (jsonObject.has("trocouPlano")) {
					planoModificado = jsonObject.getBoolean("trocouPlano");
				}
				
				boolean isLeuContrato = false;
				if(jsonObject.has("isLeuContrato")) {
					isLeuContrato = jsonObject.getBoolean("isLeuContrato");
				}
				
				String aviso = null;
				if (jsonObject.has("aviso")) {
					aviso = jsonObject.getString("aviso");
				}
				
				String validadeAviso = null;
				if (jsonObject.has("validadeAviso")) {
					validadeAviso = jsonObject.getString("validadeAviso");
				}
				
				// This value feeds both the user and the Plataforma built later, so the Plataforma
				// gets 0 when the key is missing.
				int idFounder = 0;
				if (jsonObject.has("idFounder")) {
					idFounder = jsonObject.getInt("idFounder");
				}
				
				// The opening-hours fields default to an empty string, unlike aviso and
				// validadeAviso, which stay null when their keys are missing.
				String horarioFuncionamentoInicial = "";
				if ( jsonObject.has("horario_funcionamento_inicial") ) {
					horarioFuncionamentoInicial = jsonObject.getString("horario_funcionamento_inicial");
				}
				
				String horarioFuncionamentoFinal = "";
				if ( jsonObject.has("horario_funcionamento_final") ) {
					horarioFuncionamentoFinal = jsonObject.getString("horario_funcionamento_final");
				}
				
				String diasFuncionamento = "";
				if ( jsonObject.has("dias_funcionamento") ) {
					diasFuncionamento = jsonObject.getString("dias_funcionamento");
				}
				
				double valorPorRecarga = 0;
				if ( jsonObject.has("valor_servico_recarga") ) {
					valorPorRecarga = jsonObject.getDouble("valor_servico_recarga");
				}
				
				boolean firstLogin = false;
				String name = null;
				String establishmentName = null;
				Endereco establishmentAddress = null;
				String sponsorName = null;
				String sponsorPhone = null;
				String sponsorDDDPhone = null;
				RamoAtividade ramoAtividade = null;
				double ticketMaximoMensal = 0;
				double ticketMaximoDiario = 0; 
				boolean possuiVendaDigitada = false;
				Calendar clienteDesde = null;
				// The certificate is created even without an associado block, so the user always
				// gets a non-null Certificado, possibly with no nivel or url.
				Certificado certificado = new Certificado();
				
				if (jsonObject.has("associado")) {
					JSONObject jsonAssociado = jsonObject.getJSONObject("associado");
					
					// The date must match day/month/year with two-digit day and month; any text
					// the parser rejects throws a ParseException, which the catch below turns into
					// a false result.
					if (jsonAssociado.has("clienteDesde") && !jsonAssociado.isNull("clienteDesde")) {
						String date = jsonAssociado.getString("clienteDesde");
						Date d = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date);
						clienteDesde = Calendar.getInstance();
						clienteDesde.setTime(d);						
					}
					
					if(jsonAssociado.has("ticketMaximoDiario")){
						ticketMaximoDiario = jsonAssociado.getDouble("ticketMaximoDiario");
					}
					
					if(jsonAssociado.has("ticketMaximoMensal")){
						ticketMaximoMensal = jsonAssociado.getDouble("ticketMaximoMensal");
					}
					
					// An activity branch is only created when its name is present; the MCC is
					// attached only on top of a name, never on its own.
					if(jsonAssociado.has("ramoAtividade")){
						String ramo = jsonAssociado.getString("ramoAtividade");
						ramoAtividade = new RamoAtividade();
						ramoAtividade.setNome(ramo);
						
						if(jsonAssociado.has("ramoAtividadeMCC")){
							String mcc = jsonAssociado.getString("ramoAtividadeMCC");
							ramoAtividade.setMcc(mcc);
						}
					}
					
					// This flag is read from the top-level object, yet only while an associado
					// block exists; without that block it stays false.
					if(jsonObject.has("vendaDigitada")){
						possuiVendaDigitada = jsonObject.getBoolean("vendaDigitada");
					}

					Nivel nivel = null;
					String urlImageCertificado = null;
					
					// Codes 0 to 3 map to the four levels; any other number leaves nivel null
					// rather than failing.
					if(jsonAssociado.has("nivel")){
						switch (jsonAssociado.getInt("nivel")) {
							case 0:
								nivel = Nivel.SEM_NIVEL;
								break;

							case 1:
								nivel = Nivel.TREINADO;
								break;

							case 2:
								nivel = Nivel.CONSULTOR;
								break;

							case 3:
								nivel = Nivel.INSTRUTOR;
								break;

							default:
								break;
						}
					}
					
					if(jsonAssociado.has("url_img")){
						urlImageCertificado = jsonAssociado.getString("url_img");
					}
					
					// Both values may still be null here when their keys were absent.
					certificado.setNivel(nivel);
					certificado.setUrl(urlImageCertificado);
				}
				
				if (jsonObject.has("primeiroAcesso")) {
					firstLogin = jsonObject.getBoolean("primeiroAcesso");
				}
				
				if (jsonObject.has("nome")) {
					name = jsonObject.getString("nome");
				}
				if (jsonObject.has("nomeEstabelecimento")) {
					establishmentName = jsonObject.getString("nomeEstabelecimento");
				}
				if (jsonObject.has("endereco")) {
					JSONObject establishmentAddressJSON = jsonObject.getJSONObject("endereco");

					String establishmentStreet = null;
					String establishmentNumber = null;
					String establishmentPostalCode = null;
					String establishmentCity = null;
					String establishmentState = null;
					// Country is the only address field with a default, so a reply without pais
					// still gets "Brasil".
					String establishmentCountry = "Brasil";
					String establishmentExtraInformations = null;
					String establishmentLocalReferences = null;

					if (establishmentAddressJSON.has("logradouro")) {
						establishmentStreet = establishmentAddressJSON.getString("logradouro");
					}
					if (establishmentAddressJSON.has("numero")) {
						establishmentNumber = establishmentAddressJSON.getString("numero");
					}
					if (establishmentAddressJSON.has("cep")) {
						establishmentPostalCode = establishmentAddressJSON.getString("cep");
					}
					if (establishmentAddressJSON.has("cidade")) {
						establishmentCity = establishmentAddressJSON.getString("cidade");
					}
					if (establishmentAddressJSON.has("estado")) {
						establishmentState = establishmentAddressJSON.getString("estado");
					}
					if (establishmentAddressJSON.has("pais")) {
						establishmentCountry = establishmentAddressJSON.getString("pais");
					}
					if (establishmentAddressJSON.has("complemento")) {
						establishmentExtraInformations = establishmentAddressJSON.getString("complemento");
					}
					if (establishmentAddressJSON.has("referencia")) {
						establishmentLocalReferences = establishmentAddressJSON.getString("referencia");
					}

					// An address object is built whenever endereco exists, even an empty one, with
					// every missing part left null.
					establishmentAddress = new Endereco();
					establishmentAddress.setRua(establishmentStreet);
					establishmentAddress.setNumero(establishmentNumber);
					establishmentAddress.setCEP(establishmentPostalCode);
					establishmentAddress.setCidade(establishmentCity);
					establishmentAddress.setEstado(establishmentState);
					establishmentAddress.setPais(establishmentCountry);
					establishmentAddress.setExtra(establishmentExtraInformations);
					establishmentAddress.setReferencias(establishmentLocalReferences);
				}
				if (jsonObject.has("nomePatrocinador")) {
					sponsorName = jsonObject.getString("nomePatrocinador");
				}
				if(jsonObject.has("telefonePatrocinador")){
					String sponsorPhoneFull = jsonObject.getString("telefonePatrocinador");
					// The first two characters become the area code and the rest the number, so
					// "11987654321" gives "11" and "987654321". A value shorter than two
					// characters throws, and the method returns false.
					sponsorDDDPhone = sponsorPhoneFull.substring(0, 2);
					sponsorPhone = sponsorPhoneFull.substring(2);
				}
				FlexUserTipo tipo = null;
				// 2, 1 and 0 map to the three user types; any other value, or a missing key,
				// leaves the type null.
				if (jsonObject.has("userType")) {
					int tipoId = jsonObject.getInt("userType");
					if (tipoId == 2) {
						tipo = FlexUserTipo.VENDEDOR;
					} else if (tipoId == 1) {
						tipo = FlexUserTipo.ASSOCIADO;						
					} else if (tipoId == 0) {
						tipo = FlexUserTipo.CREDENCIADOR;
					}
				}

				Perimetro perimetro = null;
				// Defaults to 1 active Maquineta when the reply has no maquineta block or no
				// count.
				int maquinetasAtivas = 1;
				double latitudeAtivacao = 0;
				double longitudeAtivacao = 0;
				String enderecoAtivacao = null;
				
				if (jsonObject.has("maquineta")) {
					JSONObject jsonMaquineta = jsonObject.getJSONObject("maquineta");
					
					double latitudePerimetro = 0.0;
					double longitudePerimetro = 0.0;
					int raioPerimetro = 0;
					boolean isPerimetro = false;
					boolean isBackOfice = false;
					
					if(jsonMaquineta.has("latitudePerimetro")){
						latitudePerimetro = jsonMaquineta.getDouble("latitudePerimetro");
					}
					
					if(jsonMaquineta.has("longitudePerimetro")){
						longitudePerimetro = jsonMaquineta.getDouble("longitudePerimetro");
					}
					
					if(jsonMaquineta.has("raioPerimetro")){
						raioPerimetro = jsonMaquineta.getInt("raioPerimetro");
					}
					
					// Both perimeter checks follow the server flags
					if(jsonMaquineta.has("perimetro")){
						isPerimetro = jsonMaquineta.getBoolean("perimetro");
					}
					
					if(jsonMaquineta.has("perimetroBackOfice")){
						isBackOfice = jsonMaquineta.getBoolean("perimetroBackOfice");
					}
					
					// A perimeter is built only when latitude, longitude and radius are all
					// non-zero. A point exactly on latitude 0 therefore yields no perimeter, and
					// the two flags read above are then dropped.
					if( latitudePerimetro != 0 && longitudePerimetro != 0 && raioPerimetro != 0){
						perimetro = new Perimetro();
						perimetro.setBackOfice(isBackOfice);
						perimetro.setPerimetro(isPerimetro);
						perimetro.setLatitude(latitudePerimetro);
						perimetro.setLongitude(longitudePerimetro);
						perimetro.setRaioPerimetro(raioPerimetro);
					}
					
					if(jsonMaquineta.has("maquinetasAtivas")){
						maquinetasAtivas = jsonMaquineta.getInt("maquinetasAtivas");
					}
					
					// Both coordinates must be present and non-null; otherwise the pair stays at
					// 0,0 and is still stored in the activation Localidade.
					if(jsonMaquineta.has("latitudeAtivacao") && jsonMaquineta.has("longitudeAtivacao") && !jsonMaquineta.isNull("latitudeAtivacao") && !jsonMaquineta.isNull("longitudeAtivacao")){
						latitudeAtivacao = jsonMaquineta.getDouble("latitudeAtivacao");
						longitudeAtivacao = jsonMaquineta.getDouble("longitudeAtivacao");
					}
					
					if(jsonMaquineta.has("enderecoAtivacao")){
						enderecoAtivacao = jsonMaquineta.getString("enderecoAtivacao");
					}
				}

				// Plan defaults apply whenever plano or one of its keys is missing: a single
				// installment, zero rates and the fixed default name.
				String nomePlano = "Plano FLEXPAG";
				int codigoPlano = 0;
				int parcelamentoMaximo = 1;
				double ticketMaximo = 0;
				double ticketMinimo = 0;
				double taxaAdministrativa = 0;
				double taxaParcelado = 0;
				double taxaPorTransacao = 0;
				List<Coeficiente> coeficientesCliente = null;
				List<Coeficiente> coeficientesLojista = null;
				
				if (jsonObject.has("plano")) {
					JSONObject jsonPlano = jsonObject.getJSONObject("plano");
					if(jsonPlano.has("ticketMaximo")){
						ticketMaximo = jsonPlano.getDouble("ticketMaximo");
					}
					if(jsonPlano.has("ticketMinimo")){
						ticketMinimo = jsonPlano.getDouble("ticketMinimo");
					}
					if (jsonPlano.has("taxaAdministrativa")) {
						taxaAdministrativa = jsonPlano.getDouble("taxaAdministrativa");
					}
					if (jsonPlano.has("taxaParcelado")) {
						taxaParcelado = jsonPlano.getDouble("taxaParcelado");
					}
					if (jsonPlano.has("taxaPorTransacao")) {
						taxaPorTransacao = jsonPlano.getDouble("taxaPorTransacao");
					}
					if (jsonPlano.has("parcelamentoMaximo")) {
						parcelamentoMaximo = jsonPlano.getInt("parcelamentoMaximo");
					}
					if (jsonPlano.has("nome")) {
						nomePlano = jsonPlano.getString("nome");
					}
					if (jsonPlano.has("codigo")) {
						codigoPlano = jsonPlano.getInt("codigo");
					}
					// The interest lists are read only when both arrays are present. If either key
					// is missing, both lists stay null.
					if (jsonPlano.has("jurosCliente") && jsonPlano.has("jurosLojista")) {
						JSONArray arrayCoeficiente = jsonPlano.getJSONArray("jurosCliente");
						int lengthCoeficiente = arrayCoeficiente.length();
						
						for (int c = 0; c < lengthCoeficiente; c++) {
							JSONObject jsonCoeficiente = arrayCoeficiente.getJSONObject(c);
							
							if (coeficientesCliente == null) {
								// The list is created lazily inside the loop, so an empty array
								// leaves it null rather than empty; the extra capacity of 5 only
								// pre-sizes it.
								coeficientesCliente = new ArrayList<Coeficiente>(lengthCoeficiente + 5);
							}
							
							if (jsonCoeficiente.has("parcela") && jsonCoeficiente.has("coeficiente")) {
								Coeficiente coeficiente = new Coeficiente();
								coeficiente.setParcela(jsonCoeficiente.getInt("parcela"));
								coeficiente.setValor(jsonCoeficiente.getDouble("coeficiente"));
								// taxaParcelado is read without a has check, so an entry with
								// parcela and coeficiente but no taxaParcelado throws, and the
								// whole parse returns false.
								coeficiente.setTaxaParcelado(jsonCoeficiente.getDouble("taxaParcelado"));
								coeficientesCliente.add(coeficiente);
							}
						}
						
						JSONArray arrayCoeficienteLojista = jsonPlano.getJSONArray("jurosLojista");
						int lengthCoeficienteLojista = arrayCoeficienteLojista.length();
						
						for (int l = 0; l < lengthCoeficienteLojista; l++) {
							JSONObject jsonCoeficiente = arrayCoeficienteLojista.getJSONObject(l);
							
							if (coeficientesLojista == null) {
								coeficientesLojista = new ArrayList<Coeficiente>(lengthCoeficienteLojista + 5);
							}
							
							if (jsonCoeficiente.has("parcela") && jsonCoeficiente.has("coeficiente")) {
								Coeficiente coeficiente = new Coeficiente();
								coeficiente.setParcela(jsonCoeficiente.getInt("parcela"));
								coeficiente.setValor(jsonCoeficiente.getDouble("coeficiente"));
								coeficiente.setTaxaParcelado(jsonCoeficiente.getDouble("taxaParcelado"));
								coeficientesLojista.add(coeficiente);
							}
						}
					}
				}
				
				// These variables live outside the loop and are reset at the start of each
				// card-brand entry.
				boolean taxasAtiva = false;
				boolean parcelamentoAtivo = false;
				Bandeira bandeira = Bandeira.UNKNOWN;
				List<TaxasBandeira> taxasPorBandeira = null;

				List<Coeficiente> coeficientesClienteBandeira = null;
				List<Coeficiente> coeficientesLojistaBandeira = null;
	
				// Each element of taxas becomes exactly one TaxasBandeira, so the list order and
				// length follow the JSON array.
				if (jsonObject.has("taxas")) {
					JSONArray arrayBandeiras = jsonObject.getJSONArray("taxas");
					int length = arrayBandeiras.length();
					for (int i = 0; i < length; i++) {
						JSONObject jsonBandeira = arrayBandeiras.getJSONObject(i);
	
						if (taxasPorBandeira == null) {
							// Lazy creation again means an empty taxas array leaves
							// taxasPorBandeira null rather than empty.
							taxasPorBandeira = new ArrayList<TaxasBandeira>(length + 5);
						}
						
						double taxaAdministrativaBandeira = 0;
						double taxaParceladoBandeira = 0;
						double taxaPorTransacaoBandeira = 0;
						int parcelamentoMaximoBandeira = 0;
						taxasAtiva = false;
						parcelamentoAtivo = false;
						bandeira = Bandeira.UNKNOWN;
						coeficientesClienteBandeira = null;
						coeficientesLojistaBandeira = null;

						if(jsonBandeira.has("bandeira")){
							// The numeric brand code is converted by Utils.getBandeira; without
							// the key the entry keeps UNKNOWN.
							bandeira = Utils.getBandeira(jsonBandeira.getInt("bandeira"));
						}

						boolean bandeiraAtiva = false;
						if(jsonBandeira.has("ativo")){
							bandeiraAtiva = jsonBandeira.getBoolean("ativo");
						}

						// An inactive brand skips all rate parsing, so its entry carries zeros,
						// null lists and both flags false.
						if(bandeiraAtiva){
							// The brand's rates take one of three shapes. With no taxasAtiva key
							// it inherits the plan rates; with the key set to true it uses its own
							// values, defaulting to zero; with the key set to false every rate is
							// zero.
							if(jsonBandeira.has("taxasAtiva")){
								taxasAtiva = jsonBandeira.getBoolean("taxasAtiva");

								if(taxasAtiva){

									if(jsonBandeira.has("taxaAdministrativa")){
										taxaAdministrativaBandeira = jsonBandeira.getDouble("taxaAdministrativa");
									}
									if(jsonBandeira.has("taxaParcelado")){
										taxaParceladoBandeira = jsonBandeira.getDouble("taxaParcelado");
									}
									if(jsonBandeira.has("taxaPorTransacao")){
										taxaPorTransacaoBandeira = jsonBandeira.getDouble("taxaPorTransacao");
									}
									// When the rates are active but either interest key is
									// missing, the brand gets no interest lists.
									if(jsonBandeira.has("jurosCliente") && jsonBandeira.has("jurosLojista")){
										JSONArray arrayCoeficiente = jsonBandeira.getJSONArray("jurosCliente");
										int lengthCoeficiente = arrayCoeficiente.length();
										coeficientesClienteBandeira = new ArrayList<Coeficiente>(lengthCoeficiente + 5);
										
										for (int c = 0; c < lengthCoeficiente; c++) {
											JSONObject jsonCoeficiente = arrayCoeficiente.getJSONObject(c);
											if (jsonCoeficiente.has("parcela") && jsonCoeficiente.has("coeficiente")) {
												Coeficiente coeficiente = new Coeficiente();
												coeficiente.setParcela(jsonCoeficiente.getInt("parcela"));
												coeficiente.setValor(jsonCoeficiente.getDouble("coeficiente"));
												coeficiente.setTaxaParcelado(jsonCoeficiente.getDouble("taxaParcelado"));
												coeficientesClienteBandeira.add(coeficiente);
											}
										}
										
										arrayCoeficiente = jsonBandeira.getJSONArray("jurosLojista");
										lengthCoeficiente = arrayCoeficiente.length();
										coeficientesLojistaBandeira = new ArrayList<Coeficiente>(lengthCoeficiente + 5);
										
										for (int l = 0; l < lengthCoeficiente; l++) {
											JSONObject jsonCoeficiente = arrayCoeficiente.getJSONObject(l);
											if (jsonCoeficiente.has("parcela") && jsonCoeficiente.has("coeficiente")) {
												Coeficiente coeficiente = new Coeficiente();
												coeficiente.setParcela(jsonCoeficiente.getInt("parcela"));
												coeficiente.setValor(jsonCoeficiente.getDouble("coeficiente"));
												coeficiente.setTaxaParcelado(jsonCoeficiente.getDouble("taxaParcelado"));
												coeficientesLojistaBandeira.add(coeficiente);
											}
										}
									}
								}
								
							}else{
								// Example: a brand without taxasAtiva under a plan whose
								// taxaAdministrativa is 2.5 ends up with an administrative rate of
								// 2.5.
								taxaAdministrativaBandeira = taxaAdministrativa;
								taxaParceladoBandeira = taxaParcelado;
								taxaPorTransacaoBandeira = taxaPorTransacao;
								// The plan's list objects themselves are assigned here, so every
								// inheriting brand and the Plano share the same two lists.
								coeficientesClienteBandeira = coeficientesCliente;
								coeficientesLojistaBandeira = coeficientesLojista;
							}
							
							// Installments follow the same pattern: with no key the brand inherits
							// the plan maximum, with false it gets 0, and with true it gets its
							// own value or 0.
							if(jsonBandeira.has("parcelamentoAtivo")){
								parcelamentoAtivo = jsonBandeira.getBoolean("parcelamentoAtivo");
								
								if(parcelamentoAtivo){
									
									if(jsonBandeira.has("parcelamentoMaximo")){
										parcelamentoMaximoBandeira = jsonBandeira.getInt("parcelamentoMaximo");
									}
								}
							}else{
								parcelamentoMaximoBandeira = parcelamentoMaximo;
							}
							
						}

						// Added for active and inactive brands alike, so inactive brands stay in
						// the list with their flag set to false.
						TaxasBandeira taxa = new TaxasBandeira();
						taxa.setBandeiraAtiva(bandeiraAtiva);
						taxa.setTaxasAtiva(taxasAtiva);
						taxa.setParcelamentoAtivo(parcelamentoAtivo);
						taxa.setBandeira(bandeira);
						taxa.setParcelamentoMaximo(parcelamentoMaximoBandeira);				
						taxa.setAdministrativa(taxaAdministrativaBandeira);
						taxa.setParcelado(taxaParceladoBandeira);
						taxa.setPorTransacao(taxaPorTransacaoBandeira);
						taxa.setCoeficientesCliente(coeficientesClienteBandeira);
						taxa.setCoeficientesLojista(coeficientesLojistaBandeira);
						taxasPorBandeira.add(taxa);
					}
				}
				
				Plataforma plataforma = null;
				
				// The Plataforma is only built when its block exists; otherwise the user's
				// plataforma is set to null.
				if(jsonObject.has("plataforma")){
					JSONObject jsonPlataforma = jsonObject.getJSONObject("plataforma");
					
					String platName = null;
					String platCEP = null;
					String rua = null;
					String numero = null;
					String uf = null;
					String cidade = null;
					String complemento = null;
					String ddd = null;
					String telefone = null;
					
					if(jsonPlataforma.has("nome")){
						platName = jsonPlataforma.getString("nome");
					}
					
					if(jsonPlataforma.has("cep")){
						platCEP = jsonPlataforma.getString("cep");
					}
					
					if(jsonPlataforma.has("rua")){
						rua = jsonPlataforma.getString("rua");
					}
					
					if(jsonPlataforma.has("numero")){
						numero = jsonPlataforma.getString("numero");
					}
					
					if(jsonPlataforma.has("uf")){
						uf = jsonPlataforma.getString("uf");
					}
					
					if(jsonPlataforma.has("cidade")){
						cidade = jsonPlataforma.getString("cidade");
					}
					
					if(jsonPlataforma.has("complemento")){
						complemento = jsonPlataforma.getString("complemento");
					}
					
					if(jsonPlataforma.has("telefone")){
						String telCompleto = jsonPlataforma.getString("telefone");
						// The phone is split the same way as the sponsor's: two characters of area
						// code and the rest as the number, with the same exception on short text.
						ddd = telCompleto.substring(0, 2);
						telefone = telCompleto.substring(2);
					}
					
					Endereco endereco = new Endereco();
					endereco.setCEP(platCEP);
					endereco.setCidade(cidade);
					endereco.setEstado(uf);
					endereco.setExtra(complemento);
					endereco.setNumero(numero);
					// The platform country is always "Brasil"; no pais key is read for it.
					endereco.setPais("Brasil");
					endereco.setRua(rua);
					
					Celular celular = new Celular();
					celular.setDDD(ddd);
					celular.setTelefone(telefone);
					
					plataforma = new Plataforma();
					plataforma.setNome(platName);
					plataforma.setIdFounder(idFounder);
					plataforma.setCelular(celular);
					plataforma.setEndereco(endereco);
				}
				
				Pendencia pendencia = null;
				
				// Without a pendencias block the user's pendencia becomes null. Inside the block,
				// a missing mmn_pago counts as paid and missing amounts count as 0.
				if(jsonObject.has("pendencias")){
					JSONObject jsonPendencia = jsonObject.getJSONObject("pendencias");
					
					double pendenciaSaldo = 0;
					boolean mmnQuitado = true;
					double mmnValor = 0;
					
					if(jsonPendencia.has("saldo")){
						pendenciaSaldo = jsonPendencia.getDouble("saldo");
					}
					
					if(jsonPendencia.has("mmn_pago")){
						mmnQuitado = jsonPendencia.getBoolean("mmn_pago");
					}
					
					if(jsonPendencia.has("mmn_valor")){
						mmnValor = jsonPendencia.getDouble("mmn_valor");
					}
					
					pendencia = new Pendencia();
					pendencia.setMMNQuitado(mmnQuitado);
					pendencia.setSaldoNegativo(pendenciaSaldo);
					pendencia.setMMNValor(mmnValor);
				}
				
				PerfilIDTech perfil = null;			
				// Unlike the other sections, every idtech key is read without a has check, so a
				// single missing key throws and the sign-in result is false.
				if ( jsonObject.has("idtech") && !jsonObject.isNull("idtech")) {
					JSONObject json = jsonObject.getJSONObject("idtech");
					
					// The short casts keep only the low 16 bits, so a value of 70000 becomes 4464
					// rather than failing.
					short __high = (short) json.getInt("__high");
					short __low = (short) json.getInt("__low");
					short _high = (short) json.getInt("_high");
					short _low = (short) json.getInt("_low");
					int baudRate = json.getInt("baudRate");
					double deviceApmBase = json.getDouble("deviceApmBase");
					short directionOutputWave = (short) json.getInt("directionOutputWave");
					short forceHeadsetPlug = (short) json.getInt("forceHeadsetPlug");
					int frequencyInput = json.getInt("frequencyInput");
					int frequencyOutput = json.getInt("frequencyOutput");
					short highThresHold = (short) json.getInt("highThresHold");
					short lowThresHold = (short) json.getInt("lowThresHold");
					int iRecordBufferSize = json.getInt("iRecordBufferSize");
					int iRecordReadBufferSize = json.getInt("iRecordReadBufferSize");
					int iWaveDirection = json.getInt("iWaveDirection");
					short max = (short) json.getInt("max");
					short min = (short) json.getInt("min");
					short powerUpLastBeforeCmd = (short) json.getInt("powerUpLastBeforeCmd");
					short powerUpWhenSwipe = (short) json.getInt("powerUpWhenSwipe");
					short preAmbleFactor = (short) json.getInt("preAmbleFactor");
					// The byte cast keeps the low 8 bits, so 300 becomes 44.
					byte shuttleChannel = (byte) json.getInt("shuttleChannel");
					short useVoiceRecognization = (short) json.getInt("useVoiceRecognization");
					short volumeLevelAdjust = (short) json.getInt("volumeLevelAdjust");
					
					perfil = new PerfilIDTech(__high, __low, _high, _low, baudRate, deviceApmBase, 
							directionOutputWave, forceHeadsetPlug, frequencyInput, frequencyOutput, highThresHold, 
							lowThresHold, iRecordBufferSize, iRecordReadBufferSize, iWaveDirection, max, 
							min, powerUpLastBeforeCmd, powerUpWhenSwipe, preAmbleFactor, shuttleChannel, 
							useVoiceRecognization, volumeLevelAdjust);
				}
				
				// The services list is never null: it is empty when servicos is absent or null,
				// and entries without a label are skipped.
				List<Service> services = new ArrayList<Service>();
				if ( jsonObject.has("servicos") && !jsonObject.isNull("servicos") ) 
				{
					JSONArray arrayServicos = jsonObject.getJSONArray("servicos");
					for( int i = 0; i < arrayServicos.length(); i++ ) 
					{
						JSONObject jsonServico = arrayServicos.getJSONObject(i);
						if( jsonServico.has("label") && !jsonServico.isNull("label") )
						{
							// valueOf needs the label to match a Service constant exactly; an
							// unknown label throws, and the method returns false.
							Service service = Service.valueOf(jsonServico.getString("label"));
							services.add(service);
						}
					}
				}
				
				// The writes start here, after every section has parsed, so a malformed reply that
				// throws earlier changes nothing on this instance.
				FlexUser flexUser = FlexUser.getInstance();
				flexUser.setPendencia(pendencia);
				flexUser.setAviso(aviso);
				flexUser.setValidadeAviso(validadeAviso);
				flexUser.setIdFounder(idFounder);				
				flexUser.setHorarioFuncionamentoInicial(horarioFuncionamentoInicial);
				flexUser.setHorarioFuncionamentoFinal(horarioFuncionamentoFinal);
				flexUser.setDiasFuncionamento(diasFuncionamento);
				flexUser.setPossuiVendaDigitada(possuiVendaDigitada);

				// An activation Localidade is always stored, even when no coordinates or address
				// came back, in which case it holds 0,0 and a null address.
				Localidade localAtivacao = new Localidade();
				localAtivacao.setLatitude(latitudeAtivacao);
				localAtivacao.setLongitude(longitudeAtivacao);
				localAtivacao.setEndereco(enderecoAtivacao);

				// The setters above have already been applied by this point, so a failure from
				// here on leaves the user partly updated while the method still returns false.
				Maquineta maquineta = flexUser.getMaquineta();
				maquineta.setLocalHabilitacao(localAtivacao);
				maquineta.setPerimetro(perimetro);
				maquineta.setPerfil(perfil);

				Celular patrocinadorTelefone = new Celular();
				patrocinadorTelefone.setDDD(sponsorDDDPhone);
				patrocinadorTelefone.setTelefone(sponsorPhone);

				Patrocinador p = new Patrocinador();
				p.setNome(sponsorName);				
				p.setCelular(patrocinadorTelefone);

				// Any existing Estabelecimento is reused, so its other fields survive. Only the
				// name, the fantasy name (both set to the same value) and the address are
				// replaced.
				Estabelecimento e = flexUser.getEstabelecimento();
				if (e == null) {
					e = new Estabelecimento();
				}
				e.setNome(establishmentName);
				e.setNomeFantasia(establishmentName);
				e.setEndereco(establishmentAddress);

				// TaxasPlano holds the plan-level rates, the same values that brands without their
				// own taxasAtiva or parcelamentoAtivo keys inherited above.
				TaxasPlano taxasPlano = new TaxasPlano();
				taxasPlano.setParcelamentoMaximo(parcelamentoMaximo);
				taxasPlano.setAdministrativa(taxaAdministrativa);
				taxasPlano.setParcelado(taxaParcelado);
				taxasPlano.setPorTransacao(taxaPorTransacao);
				
				// A new Plano replaces the old one entirely, so any plan field absent from the
				// reply goes back to its default.
				Plano plano = new Plano();
				plano.setNome(nomePlano);
				plano.setTicketMaximo(ticketMaximo);
				plano.setTicketMinimo(ticketMinimo);				
				plano.setTaxasPorBandeira(taxasPorBandeira);
				plano.setTaxas(taxasPlano);
				plano.setJurosCliente(coeficientesCliente);
				plano.setJurosLojista(coeficientesLojista);
				plano.setRamoAtividade(ramoAtividade);
				plano.setTicketMaximoDiario(ticketMaximoDiario);
				plano.setTicketMaximoMensal(ticketMaximoMensal);
				plano.setValorPorRecarga(valorPorRecarga);
				plano.setCodigo(codigoPlano);
				
				flexUser.setNome(name);
				// The token is stored only on this path, which is reached solely when isValid is
				// already true.
				flexUser.setAccessToken(accessToken);
				flexUser.setPrimeiroAcesso(firstLogin);
				flexUser.setPatrocinador(p);
				flexUser.setEstabelecimento(e);
				flexUser.setTipo(tipo);
				flexUser.setMaquinetasAtivas(maquinetasAtivas);
				flexUser.setPlano(plano);
				flexUser.setCertificado(certificado);
				flexUser.setPlataforma(plataforma);
				flexUser.setClienteDesde(clienteDesde);
				flexUser.setPodeRecargaPeloSaldo(podeRecaregaPeloSaldo);
				flexUser.setTemSenhaTransferencia(temSenhaTransferencia);
				flexUser.setPlanoModificado(planoModificado);
				flexUser.setLeuContrato(isLeuContrato);
				flexUser.setServices(services);
			}
			
		} catch (Exception e) {
			// Every parse failure ends up here, is printed and makes the method return false.
			e.printStackTrace();
			// Any exception, including JSON type mismatches, bad dates, short phone strings and
			// unknown services, lands here and turns the result into false.
			isValid = false;
		}
		return isValid;
	}
}
