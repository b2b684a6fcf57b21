/*
 * Turns a RequestType into the full backend address for that request by joining a base address, a
 * port and a fixed path. The base address and port come from system properties, which are read
 * once when the class is initialized, while each path is a constant string below. Callers get the
 * shared instance from getInstance and call get, which hands off to create. In create, a switch
 * picks the path constant for the type and returns base + ":" + port + path, or null when the type
 * has no case. Nothing is cached between calls, so each call builds a new String.
 */
package br.com.pellelio.api.models.http.requests;

/**
 * Package-private, so only classes in this package can ask it for addresses. It holds no instance
 * fields, so every instance returns the same results.
 */
class URLFactory {

    // The system properties payserver.url and payserver.port point the app at another backend.
    private static final String URL = System.getProperty("payserver.url", "http://payserver.example");

    private static final String PORT = System.getProperty("payserver.port", "9000");

    /**
     * Each path starts with a slash because create appends it straight after the port with no
     * separator. A new path added here needs the same leading slash and a matching case in create,
     * or its type falls to the default and yields null.
     */
    private static final String URL_PAYMENT = "/mobile/transacao";
    private static final String URL_PAYMENT_CHIPSENHA = "/mobile/transacao/chipsenha";
    private static final String URL_PAYMENT_MONEY = "/mobile/transacaoDinheiro";
    private static final String URL_PAYMENT_PINPAD = "/mobile/transacao/pinpad";
    private static final String URL_PAYMENT_STATUS = "/mobile/transacaoStatus";
    /**
     * Holds the same text as URL_ENTREGA_PRODUTO, so the PAYMENT_DELIVER_PRODUCT and
     * ENTREGA_PRODUTO types resolve to one address. Changing only one of the two constants makes
     * the types point to different endpoints.
     */
    private static final String URL_PAYMENT_DELIVER_PRODUCTS = "/mobile/entregaProdutos";
    private static final String URL_LAST_PAYMENTS = "/mobile/listarUltimasTransacoes";
    private static final String URL_LICENSE = "/maquineta/activate";
    private static final String URL_SIGNATURE = "/mobile/assinatura";
    private static final String URL_SIGNIN_SELLER = "/mobile/login";
    private static final String URL_SIGNOUT = "/mobile/logout";
    private static final String URL_CANCEL_PAYMENT = "/mobile/cancelarTransacao";
    private static final String URL_CANCEL_PAYMENT_PINPAD = "/mobile/cancelarTransacao/pinpad";
    private static final String URL_STATMENT_ASSOCIATE = "/mobile/listarExtrato";
    private static final String URL_STATMENT_MONEY = "/mobile/extratoVendaDinheiro";
    private static final String URL_BALANCE_ASSOCIATE = "/mobile/saldo";
    private static final String URL_STATMENT_MONTHS = "/mobile/mesesExtrato";
    private static final String URL_CANCEL_ACCOUNT = "/mobile/encerramentoConta";
    private static final String URL_SUPPORT = "/mobile/suporte/criar";
    private static final String URL_CHANGE_PASSWORD = "/mobile/alterarSenha";
    private static final String URL_RECOVERY_PASSWORD = "/mobile/recuperarSenha";
    /**
     * Not every path sits under "/mobile/". This one and the other "/recarga/" paths, the
     * "/maquineta/" paths, and the "/associado/" and "/checkoutweb/" paths use their own prefixes,
     * yet create joins all of them to the same base address and port.
     */
    private static final String URL_RECHARGE_BEGIN = "/recarga/obterValoresOperadora";
    private static final String URL_RECHARGE = "/recarga/transacao";
    private static final String URL_CREATE_DEVICE = "/maquineta/criar";
    private static final String URL_LIST_DEVICE = "/maquineta/listar";
    private static final String URL_DELETE_DEVICE = "/maquineta/remover";
    private static final String URL_EDIT_DEVICE = "/maquineta/editar";
    private static final String URL_LIST_VENDEDORES = "/mobile/vendedor/listar";
    private static final String URL_EDIT_VENDEDOR = "/mobile/vendedor/editar";
    private static final String URL_DELETE_VENDEDOR = "/mobile/vendedor/remover";
    private static final String URL_CREATE_VENDEDOR = "/mobile/vendedor/criar";
    private static final String URL_DELETE_PHONE = "/maquineta/removerTelefone";
    private static final String URL_SMS_SEND = "/mobile/transacao/sms";
    private static final String URL_GCM_SEND = "/mobile/gcm/send";
    private static final String URL_GCM_LIST_REDE = "/mobile/gcm/listarRede";
    private static final String URL_BLOQUEAR_DEVICE = "/maquineta/bloquear";
    private static final String URL_DESBLOQUEAR_DEVICE = "/maquineta/desbloquear";
    private static final String URL_TRANSFERIR_MAQUINETA = "/maquineta/transferir";
    private static final String URL_BLOQUEAR_SELLER = "/mobile/vendedor/bloquear";
    private static final String URL_DESBLOQUEAR_SELLER = "/mobile/vendedor/desbloquear";
    private static final String URL_SEEK_OPERATORS = "/recarga/obterOperadoras";
    private static final String URL_REPORTS_PIE = "/mobile/reports/pie";
    private static final String URL_REPORTS_PIE_BEHAVIORAL = "/mobile/reports/comportamentalPie";
    private static final String URL_REPORTS_BAR = "/mobile/reports/bar";
    private static final String URL_STATMENT_RECHARGE = "/recarga/ExtratoRecarga";
    private static final String URL_REPORTS_PIE_OPERATOS = "/mobile/reports/operadorasPie";
    private static final String URL_PIN_ATIVACAO = "/mobile/pin/authPIN";
    private static final String URL_PINS_TRANSFERENCIA = "/mobile/pin/transferPINS";
    private static final String URL_ACTIVE_RECHARGE_SELLER = "/mobile/vendedor/ativarRecargaSaldo";
    private static final String URL_ATIVAR_PERIMETRO = "/maquineta/ativarPerimetro";
    private static final String URL_PRODUTO_ADD = "/mobile/estoque/cadastrar";
    private static final String URL_PRODUTO_UPDATE = "/mobile/estoque/editar";
    private static final String URL_PRODUTO_REMOVE = "/mobile/estoque/excluir";
    private static final String URL_PRODUTO_LIST = "/mobile/estoque/listar";
    private static final String URL_PRODUTO_FOTO = "/mobile/estoque/getFotoProduto";
    private static final String URL_RAMO_ATIVIDADE_LIST = "/mobile/ramoatividade/listar";
    private static final String URL_RAMO_ATIVIDADE_UPDATE = "/mobile/ramoatividade/atualizar";
    private static final String URL_PIN_LIST = "/mobile/pin/getPINTypes";
    private static final String URL_SOLICITA_TRANSFERENCIA_SALDO = "/mobile/transferenciaSaldo";
    private static final String URL_FINALIZA_TRANSFERENCIA_SALDO = "/mobile/efetuarTransferencia";
    private static final String URL_STATMENT_TRANSFERS = "/mobile/extratoTransferencias";
    private static final String URL_PASSWORD_TRANSFERS = "/mobile/senhaTransferencia";
    private static final String URL_CARTEIRA_VALIDA = "/mobile/antiFraude";
    private static final String URL_GEOLOCALIZACAO_VENDA = "/mobile/transacao/localizacao";
    private static final String URL_MUDANCA_PLANO = "/mobile/mudarPlano";
    private static final String URL_ENTREGA_PRODUTO = "/mobile/entregaProdutos";
    private static final String URL_TERMO_CONTRATO = "/associado/receberAceiteNovoContrato";
    private static final String URL_RELATORIO_VENDA_ANALITICA = "/mobile/relatorio/analitico";
    private static final String URL_MAQUINETA_HOMOLOGACAO = "/maquineta/homologar";
    private static final String URL_TRANSACAO_GROUP = "/checkoutweb/compesa/group";
    private static final String URL_GERTEC_INIT = "/mobile/gertec/init";

    /**
     * Set on the first getInstance call and never reset, so the whole process shares one object.
     */
    private static URLFactory uniqueInstance = null;

    /**
     * Private, so getInstance is the only way to get an instance from outside the class.
     */
    private URLFactory() {}

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and each
     * build an instance. The lock is taken on every call, even after the instance exists. Because
     * the object has no state, a second instance would still give the same addresses.
     */
    public static synchronized URLFactory getInstance() {
        if(uniqueInstance == null) {
            uniqueInstance = new URLFactory();
        }
        return uniqueInstance;
    }

    /**
     * Adds nothing to create, so both return the same result for the same type, including null for
     * a type with no case.
     */
    public String get(RequestType type) {
        return this.create(type);
    }


    /**
     * A null type makes the switch throw a NullPointerException before any case runs, because
     * switching on an enum reads its ordinal.
     */
    protected String create(RequestType type) {
        // Stays null unless a case assigns it, and that null is what the caller receives for an
        // unmapped type.
        String url = null;
        // Each case assigns url once and then breaks, so exactly one path is appended. Without a
        // break, a later case would overwrite url with its own path.
        switch (type) {
            case PAYMENT:
                url = URL.concat(":").concat(PORT).concat(URL_PAYMENT);
                break;
            case PAYMENT_MONEY:
                url = URL.concat(":").concat(PORT).concat(URL_PAYMENT_MONEY);
                break;
            case PAYMENT_STATUS:
                url = URL.concat(":").concat(PORT).concat(URL_PAYMENT_STATUS);
                break;
            case LAST_PAYMMENTS:
                url = URL.concat(":").concat(PORT).concat(URL_LAST_PAYMENTS);
                break;
            case CHANGE_PASSWORD:
                url = URL.concat(":").concat(PORT).concat(URL_CHANGE_PASSWORD);
                break;
            case RECOVERY_PASSWORD:
                url = URL.concat(":").concat(PORT).concat(URL_RECOVERY_PASSWORD);
                break;
            case LICENSE:
                url = URL.concat(":").concat(PORT).concat(URL_LICENSE);
                break;
            case SIGNIN:
                url = URL.concat(":").concat(PORT).concat(URL_SIGNIN_SELLER);
                break;
            case SIGNATURE:
                url = URL.concat(":").concat(PORT).concat(URL_SIGNATURE);
                break;
            case SIGNOUT:
                url = URL.concat(":").concat(PORT).concat(URL_SIGNOUT);
                break;
            case CANCEL_PAYMENT:
                url = URL.concat(":").concat(PORT).concat(URL_CANCEL_PAYMENT);
                break;
            case BALANCE_ASSOCIATE:
                url = URL.concat(":").concat(PORT).concat(URL_BALANCE_ASSOCIATE);
                break;
            case STATMENT_ASSOCIATE:
                url = URL.concat(":").concat(PORT).concat(URL_STATMENT_ASSOCIATE);
                break;
            case STATMENT_MONTHS:
                url = URL.concat(":").concat(PORT).concat(URL_STATMENT_MONTHS);
                break;
            case CANCEL_ACCOUNT:
                url = URL.concat(":").concat(PORT).concat(URL_CANCEL_ACCOUNT);
                break;
            case RECHARGE_BEGIN:
                url = URL.concat(":").concat(PORT).concat(URL_RECHARGE_BEGIN);
                break;
            case RECHARGE:
                url = URL.concat(":").concat(PORT).concat(URL_RECHARGE);
                break;
            case LIST_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_LIST_DEVICE);
                break;
            case DELETE_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_DELETE_DEVICE);
                break;
            case EDIT_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_EDIT_DEVICE);
                break;
            case CREATE_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_CREATE_DEVICE);
                break;
            case LIST_VENDEDORES:
                url = URL.concat(":").concat(PORT).concat(URL_LIST_VENDEDORES);
                break;
            case EDIT_VENDEDOR:
                url = URL.concat(":").concat(PORT).concat(URL_EDIT_VENDEDOR);
                break;
            case DELETE_VENDEDOR:
                url = URL.concat(":").concat(PORT).concat(URL_DELETE_VENDEDOR);
                break;
            case CREATE_VENDEDOR:
                url = URL.concat(":").concat(PORT).concat(URL_CREATE_VENDEDOR);
                break;
            case DELETE_PHONE_FROM_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_DELETE_PHONE);
                break;
            case STATMENT_MONEY:
                url = URL.concat(":").concat(PORT).concat(URL_STATMENT_MONEY);
                break;
            case SUPPORT:
                url = URL.concat(":").concat(PORT).concat(URL_SUPPORT);
                break;
            case GCM_SEND:
                url = URL.concat(":").concat(PORT).concat(URL_GCM_SEND);
                break;
            case GCM_LIST_REDE:
                url = URL.concat(":").concat(PORT).concat(URL_GCM_LIST_REDE);
                break;
            case BLOQUEAR_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_BLOQUEAR_DEVICE);
                break;
            case BLOQUEAR_VENDEDOR:
                url = URL.concat(":").concat(PORT).concat(URL_BLOQUEAR_SELLER);
                break;
            case DESBLOQUEAR_VENDEDOR:
                url = URL.concat(":").concat(PORT).concat(URL_DESBLOQUEAR_SELLER);
                break;
            case SEEK_OPERATORS:
                url = URL.concat(":").concat(PORT).concat(URL_SEEK_OPERATORS);
                break;
            case REPORTS_PIE:
                url = URL.concat(":").concat(PORT).concat(URL_REPORTS_PIE);
                break;
            case REPORTS_BAR:
                url = URL.concat(":").concat(PORT).concat(URL_REPORTS_BAR);
                break;
            case STATMENT_RECHARGE:
                url = URL.concat(":").concat(PORT).concat(URL_STATMENT_RECHARGE);
                break;
            case DESBLOQUEAR_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_DESBLOQUEAR_DEVICE);
                break;
            case TRANSFERIR_MAQUINETA:
                url = URL.concat(":").concat(PORT).concat(URL_TRANSFERIR_MAQUINETA);
                break;
            case REPORTS_PIE_BEHAVIORAL:
                url = URL.concat(":").concat(PORT).concat(URL_REPORTS_PIE_BEHAVIORAL);
                break;
            case ACTIVE_RECHARGE_SELLER:
                url = URL.concat(":").concat(PORT).concat(URL_ACTIVE_RECHARGE_SELLER);
                break;
            case ATIVAR_PERIMETRO:
                url = URL.concat(":").concat(PORT).concat(URL_ATIVAR_PERIMETRO);
                break;
            case REPORTS_PIE_OPERATOS:
                url = URL.concat(":").concat(PORT).concat(URL_REPORTS_PIE_OPERATOS);
                break;
            case PINS_LIST:
                url = URL.concat(":").concat(PORT).concat(URL_PIN_LIST);
                break;
            case PIN_ATIVACAO:
                url = URL.concat(":").concat(PORT).concat(URL_PIN_ATIVACAO);
                break;
            case PINS_TRANSFERENCIA:
                url = URL.concat(":").concat(PORT).concat(URL_PINS_TRANSFERENCIA);
                break;
            case PRODUTO_LIST:
                url = URL.concat(":").concat(PORT).concat(URL_PRODUTO_LIST);
                break;
            case PRODUTO_ADD:
                url = URL.concat(":").concat(PORT).concat(URL_PRODUTO_ADD);
                break;
            case PRODUTO_UPDATE:
                url = URL.concat(":").concat(PORT).concat(URL_PRODUTO_UPDATE);
                break;
            case PRODUTO_REMOVE:
                url = URL.concat(":").concat(PORT).concat(URL_PRODUTO_REMOVE);
                break;
            case PRODUTO_FOTO:
                url = URL.concat(":").concat(PORT).concat(URL_PRODUTO_FOTO);
                break;
            case RAMO_ATIVIDADE_LIST:
                url = URL.concat(":").concat(PORT).concat(URL_RAMO_ATIVIDADE_LIST);
                break;
            case RAMO_ATIVIDADE_UPDATE:
                url = URL.concat(":").concat(PORT).concat(URL_RAMO_ATIVIDADE_UPDATE);
                break;
            case SOLICITA_TRANSFERENCIA_SALDO:
                url = URL.concat(":").concat(PORT).concat(URL_SOLICITA_TRANSFERENCIA_SALDO);
                break;
            case FINALIZA_TRANSFERENCIA_SALDO:
                url = URL.concat(":").concat(PORT).concat(URL_FINALIZA_TRANSFERENCIA_SALDO);
                break;
            case STATMENT_TRANSFERS:
                url = URL.concat(":").concat(PORT).concat(URL_STATMENT_TRANSFERS);
                break;
            case PASSWORD_TRANSFERS:
                url = URL.concat(":").concat(PORT).concat(URL_PASSWORD_TRANSFERS);
                break;
            case CARTEIRA_VALIDA:
                url = URL.concat(":").concat(PORT).concat(URL_CARTEIRA_VALIDA);
                break;
            case PAYMENT_DELIVER_PRODUCT:
                url = URL.concat(":").concat(PORT).concat(URL_PAYMENT_DELIVER_PRODUCTS);
                break;
            case GEOLOCALIZACAO_VENDA:
                url = URL.concat(":").concat(PORT).concat(URL_GEOLOCALIZACAO_VENDA);
                break;
            case MUDANCA_PLANO:
                url = URL.concat(":").concat(PORT).concat(URL_MUDANCA_PLANO);
                break;
            // Gives the same address as PAYMENT_DELIVER_PRODUCT above, because both path constants
            // hold "/mobile/entregaProdutos".
            case ENTREGA_PRODUTO:
                url = URL.concat(":").concat(PORT).concat(URL_ENTREGA_PRODUTO);
                break;
            case TERMO_CONTRATO:
                url = URL.concat(":").concat(PORT).concat(URL_TERMO_CONTRATO);
                break;
            case RELATORIO_VENDA_ANALITICA:
                url = URL.concat(":").concat(PORT).concat(URL_RELATORIO_VENDA_ANALITICA);
                break;
            case HOMOLOGAR_DEVICE:
                url = URL.concat(":").concat(PORT).concat(URL_MAQUINETA_HOMOLOGACAO);
                break;
            // The path "/mobile/transacao/chipsenha" begins with PAYMENT's path, but the two types
            // still map to separate addresses.
            case PAYMENT_CHIPSENHA:
                url = URL.concat(":").concat(PORT).concat(URL_PAYMENT_CHIPSENHA);
                break;
            case SEND_SMS:
                url = URL.concat(":").concat(PORT).concat(URL_SMS_SEND);
                break;
            case TRANSACAO_GROUP:
                url = URL.concat(":").concat(PORT).concat(URL_TRANSACAO_GROUP);
                break;
            case GERTEC_INIT:
                url = URL.concat(":").concat(PORT).concat(URL_GERTEC_INIT);
                break;
            // Any RequestType without a case, including a constant added to the enum later with no
            // case here, leaves url null instead of throwing. Code that opens or concatenates the
            // result needs a null check.
            default:
                break;
        }
        // Returns the String that concat built. concat never alters URL or PORT, so the constants
        // stay the same across calls.
        return url;
    }
}
