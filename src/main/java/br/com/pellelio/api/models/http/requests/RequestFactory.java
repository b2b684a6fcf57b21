/*
 * Maps each RequestType to a new concrete Request bound to a stored Context. getInstance lazily
 * creates one process-wide factory and keeps the context from its first call. get delegates to
 * create, which builds a fresh object on every call, so listeners and parameters are never shared
 * between requests. A type without a case yields null.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

public class RequestFactory {

	/**
	 * Static, so it lasts as long as the class stays loaded, together with the context it holds.
	 */
	private static RequestFactory uniqueInstance;
	private Context mContext;
	
	private RequestFactory(Context context){
		this.mContext =  context;
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one factory. After the first call
	 * the context argument is ignored.
	 */
	public static synchronized RequestFactory getInstance(Context context){
		if(uniqueInstance==null)
			uniqueInstance = new RequestFactory(context);
		return uniqueInstance;
	}
		
	/**
	 * Returns a raw type. The caller casts it to match the type it asked for; for example,
	 * REPORTS_PIE gives a Request<Integer, List<ReportsPie>>.
	 */
	@SuppressWarnings("rawtypes")
	public Request get(RequestType type){
		return create(type);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Request create(RequestType type){

		// Stays null unless a case below matches.
		Request newRequest = null;
		
		// Switching on a null type throws NullPointerException before any case is tried.
		switch (type) {
		case PAYMENT:
			newRequest = new PaymentRequest(mContext);
			break;
		case PAYMENT_MONEY:
			newRequest = new PaymentMoneyRequest(mContext);
			break;
		case PAYMENT_STATUS:
			newRequest = new PaymentStatusRequest(mContext);
			break;
		// Constant names do not always match class names: LAST_PAYMMENTS builds a SalesRequest.
		case LAST_PAYMMENTS:
			newRequest = new SalesRequest(mContext);
			break;
		case CANCEL_PAYMENT:
			newRequest = new CancelPaymentRequest(mContext);
			break;
		case SIGNIN:
			newRequest = new SigninRequest(mContext);
			break;
		case SIGNATURE:
			newRequest = new SignatureRequest(mContext);
			break;
		case SIGNOUT:
			newRequest = new SignoutRequest(mContext);
			break;
		case LICENSE:
			newRequest = new LicenseRequest(mContext);
			break;
		case CHANGE_PASSWORD:
			newRequest = new PasswordRequest(mContext);
			break;
		case RECOVERY_PASSWORD:
			newRequest = new RecoveryPasswordRequest(mContext);
			break;
		case STATMENT_ASSOCIATE:
			newRequest = new StatmentRequest(mContext);
			break;
		case STATMENT_MONTHS:
			newRequest = new StatmentMonthsRequest(mContext);
			break;
		case BALANCE_ASSOCIATE:
			newRequest = new BalanceRequest(mContext);
			break;
		case CANCEL_ACCOUNT:
			newRequest = new CancelAccountRequest(mContext);
			break;
		// RECHARGE builds RechargeMobileTransictionsRequest, and RECHARGE_BEGIN builds the start
		// request.
		case RECHARGE:
			newRequest = new RechargeMobileTransictionsRequest(mContext);
			break;
		case RECHARGE_BEGIN:
			newRequest = new RechargeMobileStartRequest(mContext);
			break;
		case LIST_DEVICE:
			newRequest = new ListDeviceRequest(mContext);
			break;
		case DELETE_DEVICE:
			newRequest = new DeleteDeviceRequest(mContext);
			break;
		case EDIT_DEVICE:
			newRequest = new EditDeviceRequest(mContext);
			break;
		case CREATE_DEVICE:
			newRequest = new CreateDeviceRequest(mContext);
			break;
		case LIST_VENDEDORES:
			newRequest = new ListVendedoresRequest(mContext);
			break;
		case EDIT_VENDEDOR:
			newRequest = new EditVendedorRequest(mContext);
			break;
		case CREATE_VENDEDOR:
			newRequest = new CreateVendedorRequest(mContext);
			break;
		case DELETE_VENDEDOR:
			newRequest = new DeleteVendedorRequest(mContext);
			break;
		case DELETE_PHONE_FROM_DEVICE:
			newRequest = new DeletePhoneRequest(mContext);
			break;
		case STATMENT_MONEY:
			newRequest = new StatmentMoneyRequest(mContext);
			break;
		case SUPPORT:
			newRequest = new SupportRequest(mContext);
			break;
		case GCM_SEND:
			newRequest = new SendGCMRequest(mContext);
			break;
		case GCM_LIST_REDE:
			newRequest = new ListRedeGCMRequest(mContext);
			break;
		case BLOQUEAR_DEVICE:
			newRequest = new BloquearDeviceRequest(mContext);
			break;
		// The seller block and unblock types build BloquearSellerRequest and
		// DesbloquearSellerRequest.
		case BLOQUEAR_VENDEDOR:
			newRequest = new BloquearSellerRequest(mContext);
			break;
		case DESBLOQUEAR_VENDEDOR:
			newRequest = new DesbloquearSellerRequest(mContext);
			break;
		case SEEK_OPERATORS:
			newRequest = new SeekOperatorsRequest(mContext);
			break;
		// Both pie report types take an Integer "tipo" as their doRequest input.
		case REPORTS_PIE:
			newRequest = new ReportsPieRequest(mContext);
			break;
		case REPORTS_BAR:
			newRequest = new ReportsBarRequest(mContext);
			break;
		case STATMENT_RECHARGE:
			newRequest = new StatmentRechargeRequest(mContext);
			break;
		case DESBLOQUEAR_DEVICE:
			newRequest = new DesbloquearDeviceRequest(mContext);
			break;
		case TRANSFERIR_MAQUINETA:
			newRequest = new TransferirMaquinetaRequest(mContext);
			break;
		case REPORTS_PIE_BEHAVIORAL:
			newRequest = new ReportsPieBehavioralRequest(mContext);
			break;
		case ACTIVE_RECHARGE_SELLER:
			newRequest = new ActiveRechargeSellerRequest(mContext);
			break;
		// ATIVAR_PERIMETRO builds PerimetroRequest.
		case ATIVAR_PERIMETRO:
			newRequest = new PerimetroRequest(mContext);
			break;
		case REPORTS_PIE_OPERATOS:
			newRequest = new ReportsPieOperatosRequest(mContext);
			break;
		case PINS_LIST:
			newRequest = new PinsListaRequest(mContext);
			break;
		case PIN_ATIVACAO:
			newRequest = new PinsAtivacaoRequest(mContext);
			break;
		case PINS_TRANSFERENCIA:
			newRequest = new PinsTransferenciaRequest(mContext);
			break;
		case PRODUTO_LIST:
			newRequest = new ProdutoListaRequest(mContext);
			break;
		case PRODUTO_ADD:
			newRequest = new ProdutoADDRequest(mContext);
			break;
		case PRODUTO_UPDATE:
			newRequest = new ProdutoUPDATERequest(mContext);
			break;
		case PRODUTO_REMOVE:
			newRequest = new ProdutoRemoveRequest(mContext);
			break;
		case PRODUTO_FOTO:
			newRequest = new ProdutoFotoRequest(mContext);
			break;
		case RAMO_ATIVIDADE_LIST:
			newRequest = new RamoAtividadeListaRequest(mContext);
			break;
		case RAMO_ATIVIDADE_UPDATE:
			newRequest = new RamoAtividadeUpdateRequest(mContext);
			break;
		case SOLICITA_TRANSFERENCIA_SALDO:
			newRequest = new SolicitaTransferenciaRequest(mContext);
			break;
		case FINALIZA_TRANSFERENCIA_SALDO:
			newRequest = new FinalizaTransferenciaRequest(mContext);
			break;
		case STATMENT_TRANSFERS:
			newRequest = new StatmentTransfersRequest(mContext);
			break;
		case PASSWORD_TRANSFERS:
			newRequest = new PasswordTransfersRequest(mContext);
			break;
		case CARTEIRA_VALIDA:
			newRequest = new ValidarCartaoCarteiraRequest(mContext);
			break;
		case PAYMENT_DELIVER_PRODUCT:
			newRequest = new PaymentDeliverProductsRequest(mContext);
			break;
		case GEOLOCALIZACAO_VENDA:
			newRequest = new GeolocalizacaoVendaRequest(mContext);
			break;
		case MUDANCA_PLANO:
			newRequest = new MudancaPlanoRequest(mContext);
			break;
		case ENTREGA_PRODUTO:
			newRequest = new EntregaProdutoRequest(mContext);
			break;
		case TERMO_CONTRATO:
			newRequest = new TermoContratoRequest(mContext);
			break;
		case RELATORIO_VENDA_ANALITICA:
			newRequest = new RelatorioVendaAnaliticaRequest(mContext);
			break;
		case HOMOLOGAR_DEVICE:
			newRequest = new HomologarDeviceRequest(mContext);
			break;
		case PAYMENT_CHIPSENHA:
			newRequest = new PaymentChipSenhaRequest(mContext);
			break;
		case SEND_SMS:
			newRequest = new SendSmsRequest(mContext);
			break;
		case TRANSACAO_GROUP:
			newRequest = new TransacaoGroupRequest(mContext);
			break;
		case GERTEC_INIT:
			newRequest = new GertecInitRequest(mContext);
			break;
		// Any type without a case ends here, and get returns null, so calling doRequest on the
		// result would throw NullPointerException.
		default:
			break;
		}
		// Each call returns a distinct object, even for the same type.
		return newRequest;
	} 
}
