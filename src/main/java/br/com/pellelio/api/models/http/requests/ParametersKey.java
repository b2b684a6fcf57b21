/*
 * Holds the parameter names used by the HTTP request classes in this package; each request passes
 * one of these constants to addParam as the key for a value. Every member is a public static final
 * String, so the class carries no state and is only read. Several constants share the same text,
 * such as CARD_FLAG and BANDEIRA, so changing one does not change the key that its twin sends. The
 * "Params Flex" block adds further keys, including a few snake_case ones, alongside the mostly
 * camelCase keys above it.
 */
package br.com.pellelio.api.models.http.requests;

/**
 * Being abstract only stops direct instantiation; the class is a namespace for constants. Each
 * constant is a compile-time String constant, so Java inlines its value into the classes that use
 * it, and changing a value means recompiling those users too.
 */
public abstract class ParametersKey {
    //=======================================================================
    // Params
    //=======================================================================

    public static final String ACCESS_TOKEN = "accessToken";
    public static final String ACCOUNT_BALANCE = "saldo";
    public static final String ACCOUNT_MOVIMENTATIONS = "movimentacoes";
    public static final String ACCOUNT_TRANSACTIONS = "transacoes";
    /**
     * PaymentChipSenhaRequest sends the card's brand id under this key. BANDEIRA holds the same
     * text.
     */
    public static final String CARD_FLAG = "bandeira";
    public static final String MASKARED_CARD_NUMBER = "cartaoMascarado";

    /**
     * Same text as ENDERECO and PaymentChipSenhaRequest uses this one for the location address.
     * MAQUINETA_ENDERECO is a separate key.
     */
    public static final String ADDRESS = "endereco";
    public static final String ADDRESS_STREET = "logradouro";
    /**
     * Same text as NUMERO_ENDERECO, so the two are interchangeable on the wire.
     */
    public static final String ADDRESS_NUMBER = "numero";
    public static final String ADDRESS_EXTRA = "complemento";
    public static final String ADDRESS_REFERENCES = "referencia";
    /**
     * Same text as CEP; ADDRESS_CITY likewise matches CIDADE.
     */
    public static final String ADDRESS_POSTAL_CODE = "cep";
    public static final String ADDRESS_CITY = "cidade";
    public static final String ADDRESS_STATE = "estado";
    public static final String ADDRESS_COUNTRY = "pais";
    /**
     * PaymentDeliverProductsRequest uses this key for the authorization code.
     * PaymentChipSenhaRequest sends its authorization code under the literal "codAutorizacao"
     * instead, so the two requests name that value differently.
     */
    public static final String AUTHORIZATION_CODE = "codigoAutorizacao";
    public static final String BALANCE_BLOCKED = "saldoBloqueado";
    public static final String BALANCE_TOTAL = "saldoTotal";
    public static final String BANDEIRA = "bandeira";
    public static final String BAIRRO = "bairro";
    public static final String BALANCE_AVAILABLE = "saldoDisponivel";
    public static final String CEP = "cep";
    public static final String CIDADE = "cidade";
    public static final String COUNT = "count";
    public static final String CPF = "cpf";
    public static final String CUSTOMER_CNPJ = "cnpjPortador";
    public static final String CUSTOMER_CPF = "cpfPortador";
    public static final String CUSTOMER_DDD = "dddPortador";
    public static final String CUSTOMER_NAME = "nomePortador";
    public static final String CUSTOMER_PHONE = "telefonePortador";
    public static final String DATE = "data";
    public static final String DDD = "ddd";
    public static final String DDD_NUMBER = "dddTelefone";
    public static final String DESCONT = "desconto";
    /**
     * Same text as DESCRICAO in the Flex block. PaymentChipSenhaRequest sends the sale description
     * under this constant.
     */
    public static final String DESCRIPTION = "descricao";
    public static final String DEVICE_ID = "maquinetaId";
    public static final String ENDERECO = "endereco";
    public static final String ERROR = "error";

    public static final String ESTABLISHMENT_NAME = "nomeEstabelecimento";
    public static final String ESTABLISHMENT_NUMBER = "numeroEstabelecimento";

    public static final String IMEI_NUMBER = "imei";
    public static final String LATITUDE = "latitude";
    /**
     * Same text as NUMERO_LOGICO further down.
     */
    public static final String LOGIC_NUMBER = "numeroLogico";
    public static final String LOGIN = "login";
    public static final String LONGITUDE = "longitude";
    public static final String MAQUINETAS = "maquinetas";
    public static final String MAQUINETA = "maquineta";
    public static final String MARCA = "marca";
    public static final String MSG = "msg";

    /**
     * Both password requests send the new password under this key.
     */
    public static final String NEW_PASSWORD = "novaSenha";
    public static final String NOME = "nome";
    public static final String NUMERO_ENDERECO = "numero";

    public static final String ORDER_ID = "orderId";

    /**
     * PasswordRequest fills this with the password stored in FlexUser. PasswordTransfersRequest
     * fills it with the first element of its input array.
     */
    public static final String PASSWORD = "senha";
    public static final String PAYMENT_PLOTS = "parcelas";
    /**
     * Same text as VALOR. PaymentChipSenhaRequest sends the total sale value here, and the net
     * value goes under PAYMENT_VALUE_LIQUID.
     */
    public static final String PAYMENT_VALUE = "valor";
    public static final String PAYMENT_VALUE_LIQUID = "valorLiquido";

    public static final String PHONE_NUMBER = "numeroTelefone";

    public static final String PRODUTO = "produto";

    public static final String PROTOCOL = "protocolo";
    public static final String QUANTIDADE = "quantidade";

    public static final String RECEIPT_TYPE = "tipoComprovante";
    public static final String RECEIPT_NSU_CODE = "nsuCancelamento";
    public static final String RECEIPT_STATUS = "statusTransacao";
    public static final String REG_ID = "regId";
    /**
     * Carries the request id in both PaymentChipSenhaRequest and PaymentDeliverProductsRequest.
     */
    public static final String REQUEST_ID = "idRequest";

    public static final String STATUS = "status";

    public static final String TIME = "hora";
    public static final String TIME_FILTER = "filtroTempo";
    public static final String TIPO_FILTRO_REPORTS = "tipoFiltro";
    public static final String TIPO_REPORTS = "tipo";
    public static final String TIPO_TRANSACAO = "tipoTransacao";

    public static final String TROCO = "troco";

    public static final String TYPE_ID = "typeId";
    /**
     * Same text as SISTEMA_OPERACIONAL. PaymentChipSenhaRequest always sends "1" under this key.
     */
    public static final String SYSTEM_ID = "sistemaOperacional";
    public static final String SELLER_ID = "vendedorId";
    public static final String SEMANA = "semana";

    /**
     * One of the snake_case keys. Its text is passed to addParam as written, so the underscores
     * are part of the name.
     */
    public static final String TRANSACTION_STATUS = "transacao_status";
    public static final String TRANSACTION_MODE = "tipoMovimentacao";
    public static final String TRANSACTION_REASON = "razao";

    public static final String UF = "uf";
    public static final String VALOR = "valor";

    //=======================================================================
    // Params Flex
    //=======================================================================

    public static final String FLEXUSER_TYPE = "userType";

    /**
     * Same text as NOME. NAME_OPERADORA is "name", not "nome", so it is a different key despite
     * the similar constant name.
     */
    public static final String NAME = "nome";
    public static final String DESCRICAO = "descricao";
    public static final String MENSAGEM = "mensagem";
    public static final String MODELO = "modelo";
    public static final String FABRICANTE = "fabricante";
    public static final String FOTO = "foto";

    public static final String PROBLEM = "problema";
    public static final String PEDIDO = "pedido";
    public static final String REASON = "motivo";

    public static final String MCC_MNC = "mccMnc";
    public static final String MCC = "mcc";
    public static final String CONTADOR = "contador";

    public static final String SPONSOR_PHONE = "telefonePatrocinador";
    public static final String SPONSOR_NAME = "nomePatrocinador";

    public static final String DDD_VENDEDOR = "dddVendedor";
    public static final String NUMERO_VENDEDOR = "numeroVendedor";
    public static final String PARCELAMENTO_MAXIMO = "parcelamentoMaximo";
    /**
     * PaymentChipSenhaRequest sends the fee from Taxas.getParcelado under this key.
     */
    public static final String TAXA_MENSAL = "taxaMensal";
    /**
     * PaymentChipSenhaRequest does not use this key. It sends the per-transaction fee under
     * VALOR_POR_TRANSACAO.
     */
    public static final String TAXA_POR_TRANSACAO = "taxaPorTransacao";

    public static final String MESES = "meses";
    public static final String ANOS = "anos";
    public static final String ANO = "ano";
    public static final String MES = "mes";
    public static final String VENDA_DIGITADA = "vendaDigitada";

    public static final String MESSAGE = "message";
    public static final String TITLE = "titulo";

    /**
     * PaymentChipSenhaRequest sends "0" here when the receipt type is CHIP_CREDITO and "1" for any
     * other type. It is only added when fee data is present.
     */
    public static final String MODALIDADE = "modalidade";
    public static final String OPERADORAS = "operadoras";
    public static final String PINS = "pins";

    public static final String SIGNATURE_BASE64 = "assinaturaBASE64";

    public static final String TOTAL_VALUE = "valorTotal";
    public static final String PAYMENT_VALUE_RECEIVED = "valorRecebido";

    /**
     * PaymentChipSenhaRequest sends the administrative fee from Taxas.getAdministrativa under this
     * key, not under TAXA_ADMINISTRATIVA.
     */
    public static final String TAXA_ROTATIVA = "taxaRotativa";
    public static final String TAXA_ADMINISTRATIVA = "taxaAdministrativa";
    public static final String TAXA_PARCELADO = "taxaParcelado";
    /**
     * Carries the ordinal of the installment-responsible enum value. Reordering that enum's
     * constants changes the number that is sent.
     */
    public static final String PARCELAMENTO_RESPONSAVEL = "parcelamentoResponsavel";

    public static final String PRODUTOS = "produtos";
    public static final String CODIGO = "codigo";
    public static final String VENDEDORES = "vendedores";

    public static final String VALOR_POR_TRANSACAO = "valorPorTransacao";

    public static final String DATA_TRANSACAO = "data_transacao";

    /**
     * Same text as LOGIC_NUMBER.
     */
    public static final String NUMERO_LOGICO = "numeroLogico";
    public static final String MAQUINETA_LATITUDE = "latitudeAtivacao";
    public static final String MAQUINETA_LONGITUDE = "longitudeAtivacao";
    public static final String MAQUINETA_ENDERECO = "enderecoAtivacao";
    public static final String MAQUINETAS_ATIVAS = "maquinetasAtivas";

    public static final String TICKET_MAXIMO = "ticketMaximo";
    public static final String TICKET_MINIMO = "ticketMinimo";

    public static final String RAIO = "raio";
    public static final String ID_PRODUTO = "idProduto";
    public static final String VALOR_CENTAVOS = "valorCentavos";

    public static final String TELEFONES = "telefones";
    public static final String ID_TELEFONE = "idTelefone";
    public static final String ID = "id";
    /**
     * The value here is "name", unlike NAME and NOME.
     */
    public static final String NAME_OPERADORA = "name";

    /**
     * This group, along with DATA_TRANSACAO and TRANSACTION_STATUS, uses snake_case rather than
     * the camelCase of most keys.
     */
    public static final String FLEXPAG_USER_ID = "flexpag_user_id";
    public static final String FLEXPAG_USER_OWNWER_ID = "flexpag_user_ownwer_id";
    public static final String FLEXPAG_PINS_TYPE = "flexpag_pins_type";
    public static final String FLEXPAG_PINS_QTD = "flexpag_pins_qtd";

    public static final String FAIXA_ETARIA = "faixaEtaria";
    public static final String SEXO = "sexo";

    public static final String PLANO = "plano";
    public static final String TAXAS = "taxas";

    public static final String VALOR_PIN_CONSULTOR = "valorPinConsultor";
    public static final String VALOR_PIN_ASSOCIADO = "valorPinAssociado";
    public static final String VERSION_NAME = "versionName";
    public static final String VERSION_CODE = "versionCode";
    public static final String ATIVAR_PERIMETRO = "ativarPerimetro";
    public static final String DATA_ATIVACAO = "dataAtivacao";
    /**
     * Same text as SYSTEM_ID.
     */
    public static final String SISTEMA_OPERACIONAL = "sistemaOperacional";
    public static final String ESTOQUEMINIMO = "estoqueMinimo";
    /**
     * PaymentChipSenhaRequest sends the credit card number under this key when it is not null.
     */
    public static final String CARD_NUMBER = "numeroCartao";
    public static final String CARD_MONTH_GOODTHRU = "mesValidade";
    public static final String CARD_YEAR_GOODTHRU = "anoValidade";
    public static final String CARD_CVV = "codVerificacao";
    public static final String USER_FIRST_TIME = "primeiroAcesso";

}
