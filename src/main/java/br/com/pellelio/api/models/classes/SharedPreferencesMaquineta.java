/*
 * Loads a fixed set of app settings from a private Android preferences file into plain fields,
 * once, when an instance is built, and serves them through getters and setters. getInstance caches
 * one instance, so all callers share the same fields until clear() drops it and the next
 * getInstance reads the file again. Setters only change the cached fields; nothing in this class
 * writes back to the preferences. The minimum ticket value comes from the current user's plan and
 * also seeds the defaults of two installment values. Two toString methods list getter results by
 * reflection.
 */
package br.com.pellelio.api.models.classes;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Method;

public class SharedPreferencesMaquineta {
	
	/**
	 * Name of the file the constructor opens in MODE_PRIVATE; any code that writes these settings
	 * must use the same name, or every value read here will be its default.
	 */
	public static final String SHARED_PREFERENCES_NAME = "MySharedPreferences";
	
	/**
	 * Each key constant read in the constructor names one stored entry; changing a string leaves
	 * earlier stored values unreachable, so the constructor falls back to the default given there.
	 */
	public static final String KEY_PRINT_AUTO = "sharedPreferences_print_automactally";
	public static final String KEY_PRINTER_ADDRESS = "sharedPreferences_printer_address";
	public static final String KEY_PRINTER_NAME =  "sharedPreferences_printer_name";
	public static final String KEY_GERENCIAMENTO_ESTOQUE = "sharedPreferences_gerenciamentoEstoque";
	public static final String KEY_COMPORTAMENTAL =  "vendaComportamental";
	public static final String KEY_NOME_FANTASIA = "nomeFantasia";
	public static final String KEY_NUMERO_PREFERIDO = "numeroPreferido";
	public static final String OPERADORA = "operadora";
	public static final String OPERADORA_NUMERO_PREDILETO = "operadoraNumeroPredileto";
	public static final String KEY_PLOT_VALUE =  "sharedPreferences_plot_value";
	public static final String KEY_PARCELAR_APARTIR =  "sharedPreferences_parcelar_apartir";
	public static final String KEY_JUROS_LOJA = "sharedPreferences_juros_loja";
	public static final String KEY_SIGNATURE_SCREEN = "sharedPreferences_signature"; 
	public static final String KEY_SIMULATOR =  "sharedPreferences_simulator";
	public static final String KEY_CHECK_CLIENT_STORE =  "sharedPreferences_store_client";
	public static final String KEY_APRAZO = "sharedPreferences_aprazo";
	public static final String KEY_SIMULATOR_TICKET_MAXIMO =  "sharedPrefenrences_simulator_ticket_maximo";
	public static final String KEY_AREA_ATUACAO =  "sharedPreferences_areaAtuacao";
	public static final String KEY_AREA_ATUACAO_IS_REGISTRADA =  "sharedPreferences_areaAtuacaoIsRegistrada";
	public static final String KEY_ULTIMA_SINCRONIZACAO =  "sharedPreferences_ultimaSincronizacao";
	public static final String KEY_SMS_AUTOMATIC =  "sharedPreferences_send_sms";
	public static final String KEY_GPS =  "sharedPreferences_gps";
	public static final String KEY_PARCELAS_DECRESCENTE =  "parcelaDecrescente";
	public static final String LAST_UPDATE = "lastUpdate";
	public static final String URL_CERTIFICADO = "url_certificado";
	public static final String KEY_SOS = "sos";
	public static final String KEY_NUMERO_SOS_1 = "numeroSOS_1";
	public static final String KEY_NUMERO_SOS_2 = "numeroSOS_2";
	public static final String KEY_NUMERO_SOS_3 = "numeroSOS_3";
	public static final String KEY_SOS_CONFIGURADO = "sos_configurado";
	public static final String KEY_FLEX_NEAR = "iflexNear";
	public static final String KEY_NUMERO_PEDIDO = "vendaNumeroPedido";
	public static final String KEY_VIEW_RECARGA = "view_recarga";
	public static final String KEY_VIEW_SOS = "view_sos";
	public static final String KEY_VIEW_SECURITY = "view_security";
	public static final String KEY_CONTROLAR_ENTREGA_PRODUTO = "controlaEntregaProduto";
	public static final String KEY_VIEW_DINHEIRO = "view_dinheiro";
	public static final String KEY_TERMO_CONTRATO = "termo_contrato";
	public static final String KEY_TERMO_CONTRATO_NAO_ENVIOU = "termo_contrato_enviou";
	public static final String KEY_COMPORTAMENTAL_FAIXA_ETARIA = "vendaComportamentalFaixaEtaria";
	public static final String KEY_COMPORTAMENTAL_SEXO = "vendaComportamentalSexo";
	public static final String KEY_COMPORTAMENTAL_CABELO = "vendaComportamentalCabelo";
	public static final String KEY_COMPORTAMENTAL_ETNIA = "vendaComportamentalEtnia";
	public static final String KEY_COMPORTAMENTAL_PERFIL = "vendaComportamentalPerfil";
			
	/**
	 * Int codes for the client/store and aPrazo settings; the constructor defaults clientStore and
	 * checked_store_client to 0, equal to CLIENT, and aPrazo to 1, equal to APRAZONAO.
	 */
	public static final int CLIENT = 0;
	public static final int STORE = 1;
	public static final int APRAZOSIM = 0;
	public static final int APRAZONAO = 1;
	
	/**
	 * Cached shared instance; null until the first getInstance and again after clear().
	 */
	private static SharedPreferencesMaquineta uniqueInstance = null;
	/**
	 * Builds the instance on the first call only; later calls return the cached one and ignore
	 * their context, so the values reflect the preferences and plan as they were at that first
	 * call.
	 */
	public static SharedPreferencesMaquineta getInstance(Context context) { 
		if(uniqueInstance == null)
			uniqueInstance = new SharedPreferencesMaquineta(context);
		
		return uniqueInstance; 
	}
	
	/**
	 * Drops the cached instance without touching the stored preferences, so the next getInstance
	 * re-reads the file and recomputes minValue from the plan current at that time; code still
	 * holding the old instance keeps its old fields.
	 */
	public static void clear(){ 
		uniqueInstance = null; 
	}

	
	/**
	 * Handle to the preferences file; in this class it is read only inside the constructor.
	 */
	SharedPreferences mSharedPreferences;
	/**
	 * Plan taken from FlexUser at construction; may be null, a case the minValue computation
	 * handles.
	 */
	Plano plano;
	/**
	 * Minimum ticket value: the plan's ticketMinimo when a plan exists and that value is not 0.0,
	 * otherwise 5.0; it is also the default for plotValue.
	 */
	float minValue;
	
	/**
	 * Cached settings, one per key read in the constructor; the Boolean wrapper fields start
	 * non-null because getBoolean returns a primitive that is boxed, but their setters accept
	 * null.
	 */
	Boolean isPrintAuto;
	String macAdress;
	String deviceName;
	Boolean isGerenciamentoEstoque;
	Boolean isComportamental;
	String nomeFantasia;
	String numeroPreferido;
	int operadoraPosition;
	int operadoraNumeroPrediletoPosition;
	double plotValue;
	double parcelarApartirDoubleGet;
	int mJurosLojaAbsorveApartir;
	boolean isSignatureScreen;
	boolean isSimulator;
	boolean isSendSMSAutomatic;
	boolean isGpsObricatorio;
	boolean isParcelas_decrescente_obricatorio;
	/**
	 * clientStore and checked_store_client are both loaded from KEY_CHECK_CLIENT_STORE, so they
	 * start equal, but each has its own setter and they can differ afterwards.
	 */
	int clientStore;
	int aPrazo;
	int checked_store_client;
	String lastUpdate;
	boolean isAreaAtuaResgistrada;
	String urlCertificado;
	String ultimaSincronizacao;
	boolean mIsSimulatorTicketMaximo;
	boolean sos;
	String numeroSOS_1;
	String numeroSOS_2;
	String numeroSOS_3;
	boolean sos_configurado;
	boolean flexNear;
	boolean view_recarga;
	boolean view_security;
	boolean isControleEntregaProduto;
	boolean view_dinheiro;
	boolean termo_contrato;
	boolean termo_contrato_enviou;
	boolean view_sos;
	/**
	 * Private, unlike the other fields, so other code in the package reaches these only through
	 * their accessors.
	 */
	private Boolean isComportamentalSexo;
	private Boolean isComportamentalFaixaEtaria;
	private Boolean isComportamentalCabelo;
	private Boolean isComportamentalEtnia;
	private Boolean isComportamentalPerfil;
	boolean isNumeroPedido;
	
	public Boolean getIsPrintAuto() {
		return isPrintAuto;
	}
	public void setIsPrintAuto(Boolean isPrintAuto) {
		this.isPrintAuto = isPrintAuto;
	}
	public String getMacAdress() {
		return macAdress;
	}
	public void setMacAdress(String macAdress) {
		this.macAdress = macAdress;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public Boolean getIsGerenciamentoEstoque() {
		return isGerenciamentoEstoque;
	}
	public void setIsGerenciamentoEstoque(Boolean isGerenciamentoEstoque) {
		this.isGerenciamentoEstoque = isGerenciamentoEstoque;
	}
	public Boolean getIsComportamental() {
		return isComportamental;
	}
	public void setIsComportamental(Boolean isComportamental) {
		this.isComportamental = isComportamental;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	public String getNumeroPreferido() {
		return numeroPreferido;
	}
	public void setNumeroPreferido(String numeroPreferido) {
		this.numeroPreferido = numeroPreferido;
	}
	public int getOperadoraPosition() {
		return operadoraPosition;
	}
	public void setOperadoraPosition(int operadoraPosition) {
		this.operadoraPosition = operadoraPosition;
	}
	public int getOperadoraNumeroPrediletoPosition() {
		return operadoraNumeroPrediletoPosition;
	}
	public void setOperadoraNumeroPrediletoPosition(
			int operadoraNumeroPrediletoPosition) {
		this.operadoraNumeroPrediletoPosition = operadoraNumeroPrediletoPosition;
	}
	public double getPlotValue() {
		return plotValue;
	}
	public void setPlotValue(double plotValue) {
		this.plotValue = plotValue;
	}
	public double getParcelarApartirDoubleGet() {
		return parcelarApartirDoubleGet;
	}
	public void setParcelarApartirDoubleGet(double parcelarApartirDoubleGet) {
		this.parcelarApartirDoubleGet = parcelarApartirDoubleGet;
	}
	public int getmJurosLojaAbsorveApartir() {
		return mJurosLojaAbsorveApartir;
	}
	public void setmJurosLojaAbsorveApartir(int mJurosLojaAbsorveApartir) {
		this.mJurosLojaAbsorveApartir = mJurosLojaAbsorveApartir;
	}
	public boolean isSignatureScreen() {
		return isSignatureScreen;
	}
	public void setSignatureScreen(boolean isSignatureScreen) {
		this.isSignatureScreen = isSignatureScreen;
	}
	public boolean isSimulator() {
		return isSimulator;
	}
	public void setSimulator(boolean isSimulator) {
		this.isSimulator = isSimulator;
	}
	public boolean isSendSMSAutomatic() {
		return isSendSMSAutomatic;
	}
	public void setSendSMSAutomatic(boolean isSendSMSAutomatic) {
		this.isSendSMSAutomatic = isSendSMSAutomatic;
	}
	public boolean isGpsObricatorio() {
		return isGpsObricatorio;
	}
	public void setGpsObricatorio(boolean isGpsObricatorio) {
		this.isGpsObricatorio = isGpsObricatorio;
	}
	public boolean isParcelas_decrescente_obricatorio() {
		return isParcelas_decrescente_obricatorio;
	}
	public void setParcelas_decrescente_obricatorio(
			boolean isParcelas_decrescente_obricatorio) {
		this.isParcelas_decrescente_obricatorio = isParcelas_decrescente_obricatorio;
	}
	public int getClientStore() {
		return clientStore;
	}
	public void setClientStore(int clientStore) {
		this.clientStore = clientStore;
	}
	public int getaPrazo() {
		return aPrazo;
	}
	public void setaPrazo(int aPrazo) {
		this.aPrazo = aPrazo;
	}
	public int getChecked_store_client() {
		return checked_store_client;
	}
	public void setChecked_store_client(int checked_store_client) {
		this.checked_store_client = checked_store_client;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public boolean isAreaAtuaResgistrada() {
		return isAreaAtuaResgistrada;
	}
	public void setAreaAtuaResgistrada(boolean isAreaAtuaResgistrada) {
		this.isAreaAtuaResgistrada = isAreaAtuaResgistrada;
	}
	
	public String getUrlCertificado() {
		return urlCertificado;
	}
	public void setUrlCertificado(String urlCertificado) {
		this.urlCertificado = urlCertificado;
	}

	public String getUltimaSincronizacao() {
		return ultimaSincronizacao;
	}
	public void setUltimaSincronizacao(String ultimaSincronizacao) {
		this.ultimaSincronizacao = ultimaSincronizacao;
	}
	public boolean ismIsSimulatorTicketMaximo() {
		return mIsSimulatorTicketMaximo;
	}
	public void setmIsSimulatorTicketMaximo(boolean mIsSimulatorTicketMaximo) {
		this.mIsSimulatorTicketMaximo = mIsSimulatorTicketMaximo;
	}
	public float getMinValue() {
		return minValue;
	}
	public void setMinValue(float minValue) {
		this.minValue = minValue;
	}
	
	public boolean isSos() {
		return sos;
	}
	public void setSos(boolean sos) {
		this.sos = sos;
	}
	public String getNumeroSOS_1() {
		return numeroSOS_1;
	}
	public void setNumeroSOS_1(String numeroSOS_1) {
		this.numeroSOS_1 = numeroSOS_1;
	}
	public String getNumeroSOS_2() {
		return numeroSOS_2;
	}
	public void setNumeroSOS_2(String numeroSOS_2) {
		this.numeroSOS_2 = numeroSOS_2;
	}
	public String getNumeroSOS_3() {
		return numeroSOS_3;
	}
	public void setNumeroSOS_3(String numeroSOS_3) {
		this.numeroSOS_3 = numeroSOS_3;
	}
	public boolean isSos_configurado() {
		return sos_configurado;
	}
	public void setSos_configurado(boolean sos_configurado) {
		this.sos_configurado = sos_configurado;
	}
	
	public boolean isFlexNear() {
		return flexNear;
	}
	public void setFlexNear(boolean flexNear) {
		this.flexNear = flexNear;
	}
	public boolean isView_recarga() {
		return view_recarga;
	}
	public void setView_recarga(boolean view_recarga) {
		this.view_recarga = view_recarga;
	}
	public boolean isView_security() {
		return view_security;
	}
	public void setView_security(boolean view_security) {
		this.view_security = view_security;
	}
	
	public boolean isControleEntregaProduto() {
		return isControleEntregaProduto;
	}
	public void setControleEntregaProduto(boolean isControleEntregaProduto) {
		this.isControleEntregaProduto = isControleEntregaProduto;
	}
	public SharedPreferencesMaquineta(Context context) {
		// Each get call below returns its second argument when the key is absent, so a fresh
		// install gets exactly those defaults; a key stored with a different type makes that call
		// throw ClassCastException, which aborts construction.
		mSharedPreferences =  context.getSharedPreferences(SharedPreferencesMaquineta.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE); 
		// The plan is read once here; a later plan change is not seen until clear() and a new
		// getInstance.
		plano = FlexUser.getInstance().getPlano();
		// Example: ticketMinimo 12.5 gives 12.5f; no plan, or ticketMinimo 0.0, gives 5.0f. The
		// float cast matches getFloat, which takes this value as a float default below.
		minValue = (float) (plano != null && plano.getTicketMinimo().doubleValue() != 0.0 ? plano.getTicketMinimo().doubleValue() : 5.0);
		
			
	    isPrintAuto = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_PRINT_AUTO, false);
	    // Printer address and name are null until stored, so users of these getters must handle
	    // null.
	    macAdress = mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_PRINTER_ADDRESS, null);
	    deviceName = mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_PRINTER_NAME, null);
	    isGerenciamentoEstoque = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_GERENCIAMENTO_ESTOQUE, false);
	    isComportamental =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL, false);
	    nomeFantasia = mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_NOME_FANTASIA, null);
	    numeroPreferido = mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_NUMERO_PREFERIDO, null);
	    operadoraPosition = mSharedPreferences.getInt(SharedPreferencesMaquineta.OPERADORA, 0);
	    // 100 is the value when nothing is stored, unlike operadoraPosition, which starts at 0.
	    operadoraNumeroPrediletoPosition = mSharedPreferences.getInt(SharedPreferencesMaquineta.OPERADORA_NUMERO_PREDILETO, 100);
	    // Must run after minValue is set: with no stored plot value and minValue 5.0, plotValue
	    // becomes 5.0, the float widened to double.
	    plotValue =  mSharedPreferences.getFloat(SharedPreferencesMaquineta.KEY_PLOT_VALUE, minValue);
	    // Chained default: if neither key is stored this equals plotValue, so 5.0 in the example
	    // above; if only KEY_PLOT_VALUE is stored as 8.0, it is 8.0.
	    parcelarApartirDoubleGet = mSharedPreferences.getFloat(SharedPreferencesMaquineta.KEY_PARCELAR_APARTIR, (float) plotValue);
	    mJurosLojaAbsorveApartir = mSharedPreferences.getInt(SharedPreferencesMaquineta.KEY_JUROS_LOJA, 1);
	    isSignatureScreen = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SIGNATURE_SCREEN, false);
	    isSimulator = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SIMULATOR, false);
	    // These three flags are true when unset.
	    isSendSMSAutomatic = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SMS_AUTOMATIC, true);
	    isGpsObricatorio = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_GPS, true);
	    isParcelas_decrescente_obricatorio = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_PARCELAS_DECRESCENTE, true);
	    clientStore = mSharedPreferences.getInt(SharedPreferencesMaquineta.KEY_CHECK_CLIENT_STORE,0);
	    aPrazo = mSharedPreferences.getInt(SharedPreferencesMaquineta.KEY_APRAZO,1);
	    checked_store_client = mSharedPreferences.getInt(SharedPreferencesMaquineta.KEY_CHECK_CLIENT_STORE,0);
	    lastUpdate = mSharedPreferences.getString(SharedPreferencesMaquineta.LAST_UPDATE, null);
	    isAreaAtuaResgistrada = mSharedPreferences.getBoolean(KEY_AREA_ATUACAO_IS_REGISTRADA, false);
	    urlCertificado = mSharedPreferences.getString(SharedPreferencesMaquineta.URL_CERTIFICADO, null);
	    // Unlike lastUpdate and urlCertificado, which start as null, this and the three SOS
	    // numbers start as empty strings when unset, so their getters never return null unless a
	    // setter stores it.
	    ultimaSincronizacao = mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_ULTIMA_SINCRONIZACAO, "");
	    mIsSimulatorTicketMaximo = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SIMULATOR_TICKET_MAXIMO, true);
	    sos =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SOS, false);
	    numeroSOS_1 =  mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_NUMERO_SOS_1, "");
	    numeroSOS_2 =  mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_NUMERO_SOS_2, "");
	    numeroSOS_3 =  mSharedPreferences.getString(SharedPreferencesMaquineta.KEY_NUMERO_SOS_3, "");
	    sos_configurado =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_SOS_CONFIGURADO, false);
	    flexNear =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_FLEX_NEAR, false);
	    view_recarga =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_VIEW_RECARGA, true);
	    view_security =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_VIEW_SECURITY, false);
	    isControleEntregaProduto = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_CONTROLAR_ENTREGA_PRODUTO, false);
	    view_dinheiro =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_VIEW_DINHEIRO, true);
	    termo_contrato =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_TERMO_CONTRATO, false);
	    termo_contrato_enviou =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_TERMO_CONTRATO_NAO_ENVIOU, false);
	    view_sos =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_VIEW_SOS, true);
	    // Each of the five KEY_COMPORTAMENTAL_* flags is true when unset, independently of
	    // isComportamental, which defaults to false.
	    isComportamentalSexo = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL_SEXO, true);
	    isComportamentalFaixaEtaria = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL_FAIXA_ETARIA, true);
	    isComportamentalCabelo = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL_CABELO, true);
	    isComportamentalEtnia = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL_ETNIA, true);
	    isComportamentalPerfil = mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_COMPORTAMENTAL_PERFIL, true);
	    isNumeroPedido =  mSharedPreferences.getBoolean(SharedPreferencesMaquineta.KEY_NUMERO_PEDIDO, false);
	}


	// Lists the values of the object's no-argument getters via reflection.
	public static String toString(Object clazz) {
	    StringBuilder builder = new StringBuilder();
	    // Uses the argument's runtime class, and getDeclaredMethods lists only methods that class
	    // declares itself, so inherited getters are skipped and the order of entries is not fixed.
	    Class cls = clazz.getClass();
	    Method[] methlist = cls.getDeclaredMethods();
	    for (int i=0; i<methlist.length; i++){
	        String metodo = methlist[i].getName();
	         // The prefix test lets in any get/is name; getMethod then looks up a public
	         // no-argument method of that name, and one that is private or needs arguments makes
	         // it throw, so that name is left out.
	         if(metodo.startsWith("get") || metodo.startsWith("is")){
	             try {
	                 Method meth = cls.getMethod(metodo);
	                 // Entries are appended with no separator between them; a null getter result
	                 // is written as the text null.
	                 builder.append(metodo+" - "+meth.invoke(clazz));
	             } catch (Exception e) {
	                 // A failure in one getter is printed and skipped, and the loop goes on to the
	                 // remaining methods.
	                 e.printStackTrace();
	             } 
	         }
	    }
	    return builder.toString();
	}
	
	@Override
	public String toString() {
		 // Each entry is written as "name >>> value -". Its values come from this instance and
		 // its class.
		 StringBuilder builder = new StringBuilder();
		    Class cls = this.getClass();
		    // Scans this.getClass(), so on a subclass instance only the subclass's own get/is
		    // methods would be listed.
		    Method[] methlist = cls.getDeclaredMethods();
		    for (int i=0; i<methlist.length; i++){
		        String metodo = methlist[i].getName();
		         // getInstance also matches the get prefix but needs a Context, so getMethod
		         // throws for it, its stack trace is printed and it is missing from the result;
		         // the other getters here take no arguments and are listed.
		         if(metodo.startsWith("get") || metodo.startsWith("is")){
		             try {
		                 Method meth = cls.getMethod(metodo);
		                 builder.append(metodo+" >>> "+meth.invoke(this)+" -");
		             } catch (Exception e) {
		                 e.printStackTrace();
		             } 
		         }
		    }
		    return builder.toString();
	}

	public boolean isView_dinheiro() {
		return view_dinheiro;
	}
	public void setView_dinheiro(boolean view_dinheiro) {
		this.view_dinheiro = view_dinheiro;
	}
	public boolean isTermo_contrato() {
		return termo_contrato;
	}
	public void setTermo_contrato(boolean termo_contrato) {
		this.termo_contrato = termo_contrato;
	}
	
	public boolean isTermo_contrato_enviou() {
		return termo_contrato_enviou;
	}
	public void setTermo_contrato_enviou(boolean termo_contrato_enviou) {
		this.termo_contrato_enviou = termo_contrato_enviou;
	}
	public Boolean getIsComportamentalFaixaEtaria() {
		return isComportamentalFaixaEtaria;
	}
	public void setIsComportamentalFaixaEtaria(Boolean isComportamentalFaixaEtaria) {
		this.isComportamentalFaixaEtaria = isComportamentalFaixaEtaria;
	}
	public Boolean getIsComportamentalSexo() {
		return isComportamentalSexo;
	}
	public void setIsComportamentalSexo(Boolean isComportamentalSexo) {
		this.isComportamentalSexo = isComportamentalSexo;
	}
	public Boolean getIsComportamentalCabelo() {
		return isComportamentalCabelo;
	}
	public void setIsComportamentalCabelo(Boolean isComportamentalCabelo) {
		this.isComportamentalCabelo = isComportamentalCabelo;
	}
	public Boolean getIsComportamentalEtnia() {
		return isComportamentalEtnia;
	}
	public void setIsComportamentalEtnia(Boolean isComportamentalEtnia) {
		this.isComportamentalEtnia = isComportamentalEtnia;
	}
	public Boolean getIsComportamentalPerfil() {
		return isComportamentalPerfil;
	}
	public void setIsComportamentalPerfil(Boolean isComportamentalPerfil) {
		this.isComportamentalPerfil = isComportamentalPerfil;
	}
	/**
	 * Has no matching setter in this class, so it keeps the value loaded from KEY_NUMERO_PEDIDO,
	 * false when unset.
	 */
	public boolean getIsNumeroPedido() {
		return isNumeroPedido;
	}
}
