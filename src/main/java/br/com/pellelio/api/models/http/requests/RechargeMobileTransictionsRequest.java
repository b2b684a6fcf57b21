/*
 * Submits the recharge sale itself. doRequest reads the Venda's Recarga, operator, customer card,
 * documents, fees and location. It turns them into string parameters, skips any that are null, and
 * hands itself to the base class to run. A timestamp request id is stamped on the Venda first, so
 * an Error can carry it back in its data. Fees and the billing CEP are sent only when the customer
 * has a credit card. On success, getResponse builds an approved Comprovante from the reply and
 * attaches it to the stored Venda. A null Venda, or an exception while building parameters, is
 * reported through executeFinished as FAIL with null data.
 */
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
import br.com.pellelio.api.models.classes.Operadora;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request para efetuar uma transacao de recarga de celular.
 * <p>
 * Usa o número do pedido obtido por um {@link RechargeMobileStartRequest}, quando houver.
 * Este request é o responsável por efetivamente concluir um processo de recarga de celular.
 * <p>
 * Este request devolve um objeto {@link Venda} que pode ser usado para obter informações acerca do processo de recarga
 * de celular.
 */
public class RechargeMobileTransictionsRequest extends RequestConfiguration<Venda> implements  Request<Venda,Venda>,OnExecuteListener {

    /**
     * The Venda given to doRequest. It is stamped with the request id, used to tag errors, and
     * returned from getResponse with its Comprovante attached.
     */
    private Venda mVenda;

    protected RechargeMobileTransictionsRequest(Context context) {
        super(context, RequestType.RECHARGE);
    }

    //IMPLEMENTACAO DA INTERFACE
    //==========================================================================================================================================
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

        if(venda != null){

            mVenda = venda;
            // The current time in milliseconds serves as the request id. It is sent as idRequest
            // and copied into any Error's data, so a failed sale can be matched to the request
            // that produced it.
            mVenda.setRequestId(System.currentTimeMillis());

            //DADOS DA RECARGA
            Recarga recarga = venda.getRecarga();
            Celular celularRecarga = recarga.getCelular();
            Operadora operadora = recarga.getOperadoraSelecionada();
            //FIM DADOS RECARGA

            Cliente costumer = venda.getCliente();
            FlexUser flexUser = FlexUser.getInstance();
            CartaoCredito creditCard = costumer.getCartaoCredito();
            Localidade localidade = venda.getLocalidade();
            List<Documento> doc = costumer.getDocumentos();
            Taxas taxas = venda.getTaxa();
            // The billing address comes only from the card. Without a card, both this address and
            // taxas stay null, so cep and the four fee parameters are not sent for sales without a
            // card.
            Endereco endereco = null;

            //TAXAS SO SAO ENVIADAS EM VENDAS COM CARTAO DE CREDITO
            if(creditCard != null) {
                endereco = creditCard.getEnderecoDeFatura();
            } else {
                taxas = null;
            }

            // An exception raised inside this block, such as from a null Recarga, Celular or
            // Operadora, lands in the catch below and becomes a FAIL instead of a crash.
            try {

                //DADOS NECESSARIOS PARA O SERVIDOR
                //==========================================================================================================================

                //CELULAR NO QUAL SERA REALIZADA A RECARGA
                String costumerPhoneDDD;
                String costumerPhoneNumber;

                //DADOS DA OPERADORA
                String operadoraId;
                String operadoraSubAcccount; //Preenchido com o dígito verificador da operadora

                //DADOS DA RECARGA
                String valorRecarga;
                String tipoRecarga;
                String orderId;

                //DADOS DA VENDA
                String description;
                String totalValue;
                String liquidValue;
                String plotAmount;
                String cep;
                String parcelamentoResponsavel;

                //DADOS DO CARTAO DE CREDITO
                String cardNumber;
                String flag;
                String cvv;
                String month;
                String year;
                String costumerName;

                String systemId;
                String accessToken;
                String requestId;

                //TAXAS
                String taxaAdministrativa;
                String taxaParcelado;
                String taxaPorTransacao;

                //DOCUMENTOS
                String costumerDocumentCPF;
                String costumerDocumentCNPJ;

                //LOCALIZACAO...
                String latitude;
                String longitude;
                String address;
                String vendaDigitada;
                //==========================================================================================================================

                cardNumber = null;
                flag = null;
                cvv = null;
                month = null;
                year = null;
                costumerName = null;
                cep = null;

                taxaAdministrativa = null;
                taxaParcelado = null;
                taxaPorTransacao = null;
                parcelamentoResponsavel = null;


                //INFORMACOES DA RECARGA...
                costumerPhoneDDD = celularRecarga.getDDD();
                costumerPhoneNumber = celularRecarga.getTelefone();
                operadoraId = String.valueOf(operadora.getId());
                operadoraSubAcccount = operadora.getDigitoVerificador();
                valorRecarga = String.valueOf(recarga.getValor());
                // tipoRecarga is sent as the enum's ordinal, so reordering that enum's constants
                // changes what the server receives.
                tipoRecarga = String.valueOf(recarga.getTipo().ordinal());
                orderId = String.valueOf(recarga.getIdPedido());

                // An order id of 0 means no start request supplied one, so orderId is left out.
                // Any other value, for example 12345, is sent as given.
                if(orderId.equals("0"))
                    orderId = null;

                //INFORMACOES ADICIONAS DO CLIENTE
                accessToken = flexUser.getAccessToken();
                // sistemaOperacional is sent as the constant 1.
                systemId = String.valueOf(1);
                requestId = String.valueOf(mVenda.getRequestId());

                //INFORMACOES DA VENDA
                description = venda.getDescricao();
                totalValue = String.valueOf(venda.getValorTotal());
                liquidValue = String.valueOf(venda.getValorTotalLiquido());
                plotAmount = String.valueOf(venda.getParcelas());
                // isDigitada goes out as the text true or false.
                vendaDigitada = String.valueOf(mVenda.isDigitada());

                //INFORMACOES DE ENDERECO
                if(endereco != null)
                cep = endereco.getCEP();

                //TAXAS
                if(taxas != null){
                    taxaAdministrativa = String.valueOf(taxas.getAdministrativa());
                    taxaParcelado = String.valueOf(taxas.getParcelado());
                    taxaPorTransacao = String.valueOf(taxas.getPorTransacao());
                    // Like tipoRecarga, the party responsible for instalments travels as an enum
                    // ordinal.
                    parcelamentoResponsavel = String.valueOf(taxas.getParcelamentoResposavel().ordinal());
                }

                //INFORMACOES DA BANDEIRA E DO CARTAO
                if(creditCard != null) {

                    cardNumber = creditCard.getNumero();
                    // The card brand is converted to the server's id through Utils.getBandeiraId
                    // before it is sent.
                    flag = Utils.getBandeiraId(creditCard.getBandeira());
                    cvv = creditCard.getCodigoSeguranca();
                    month = creditCard.getMesValidade();
                    year = creditCard.getAnoValidade();
                    costumerName = creditCard.getTitular();
                }


                //DOCUMENTOS
                costumerDocumentCPF = null;
                costumerDocumentCNPJ = null;

                if(doc != null) {

                    // Each document overwrites the previous one of its kind, so with two CPFs only
                    // the last is sent. Every type other than CPF is treated as a CNPJ.
                    for (int i = 0; i < doc.size(); i++) {

                        Documento documento = doc.get(i);

                        if(doc.get(i).getTipo() == DocumentoTipo.CPF)
                            costumerDocumentCPF = documento.getNumero();
                        else
                            costumerDocumentCNPJ = documento.getNumero();
                    }
                }

                //LOCALIZACAO
                latitude = null;
                longitude = null;
                address = null;

                // Location is sent only when a latitude exists. Longitude is then read without its
                // own check, so a Localidade with a latitude is expected to also have a longitude.
                if(localidade!= null && localidade.getLatitude() != null) {

                    latitude = String.valueOf(localidade.getLatitude().doubleValue());
                    longitude = String.valueOf(localidade.getLongitude().doubleValue());
                    address = localidade.getEndereco();

                }

                // Each parameter is added only when it is non-null. Several server names differ
                // from the local ones: taxaAdministrativa goes out as taxaRotativa, taxaParcelado
                // as taxaMensal, and taxaPorTransacao as valorPorTransacao.
                if(operadoraSubAcccount != null)
                    super.addParam("subAccount",operadoraSubAcccount);

                if(operadoraId != null)
                    super.addParam("codigoOperadora",operadoraId);

                if(valorRecarga != null)
                    super.addParam("valorRecarga",valorRecarga);

                if(orderId != null)
                    super.addParam("orderId",orderId);

                if(tipoRecarga != null)
                    super.addParam("tipoRecarga",tipoRecarga);

                if(description != null)
                    super.addParam("descricao",description);

                if(cardNumber != null)
                    super.addParam("numeroCartao",cardNumber);

                if(flag != null)
                    super.addParam("bandeira",flag);

                if(latitude != null)
                    super.addParam("latitude",latitude);

                if(longitude != null)
                    super.addParam("longitude",longitude);

                if(address != null)
                    super.addParam("endereco",address);

                if(costumerPhoneDDD != null)
                    super.addParam("ddd",costumerPhoneDDD);

                if(costumerPhoneNumber != null)
                    super.addParam("numeroTelefone",costumerPhoneNumber);

                if(cvv != null)
                    super.addParam("codVerificacao",cvv);

                if(month != null)
                    super.addParam("mesValidade",month);

                if(year != null)
                    super.addParam("anoValidade",year);

                if(totalValue != null)
                    super.addParam("valor",totalValue);

                if(liquidValue != null)
                    super.addParam("valorLiquido",liquidValue);

                if(plotAmount != null)
                    super.addParam("parcelas",plotAmount);

                if(costumerDocumentCPF != null)
                    super.addParam("cpfPortador",costumerDocumentCPF);

                if(costumerDocumentCNPJ != null)
                    super.addParam("cnpjPortador",costumerDocumentCNPJ);

                if(costumerName != null)
                    super.addParam("nomePortador",costumerName);

                if(systemId != null)
                    super.addParam("sistemaOperacional",systemId);

                if(accessToken != null)
                    super.addParam("accessToken",accessToken);

                if(requestId != null)
                    super.addParam("idRequest",requestId);

                if(taxaAdministrativa != null)
                    super.addParam("taxaRotativa",taxaAdministrativa);

                if(taxaParcelado != null)
                    super.addParam("taxaMensal",taxaParcelado);

                if(taxaPorTransacao != null)
                    super.addParam("valorPorTransacao",taxaPorTransacao);

                if(vendaDigitada != null)
                    super.addParam("vendaDigitada",vendaDigitada);

                if(cep != null)
                    super.addParam("cep",cep);

                if(parcelamentoResponsavel != null)
                    super.addParam("parcelamentoResponsavel",parcelamentoResponsavel);

                // All parameters must be added before execute. This object receives the outcome
                // through executeFinished.
                super.execute(this);

            } catch (Exception e) {

                e.printStackTrace();
                //CASO HAJA ALGUM ERRO FATAL DE APLICATICO, SERA ENVIADO UM ERRO DO TIPO FAIL
                executeFinished(ResponseType.FAIL,null);
                return;
            }
        }else{
            //CASO HAJA ALGUM ERRO FATAL DE APLICATICO, SERA ENVIADO UM ERRO DO TIPO FAIL
            executeFinished(ResponseType.FAIL,null);
        }
    }

    @Override
    public void executeFinished(ResponseType responseType, String data) {
        switch (responseType){

            case SUCCESS:
                Venda receipt = getResponse(data);
                mListener.onRequestFinished(receipt);
                break;

            case FAIL:
                Error error = super.getExceptionFromJSON(data);
                // mVenda stays null if no Venda was ever accepted, so the request id is attached
                // only when one was stamped.
                if(mVenda != null)
                    error.setData(String.valueOf(mVenda.getRequestId()));
                mListener.onRequestError(error);
                break;

            default:
                // Any response type other than SUCCESS or FAIL aborts with an unchecked exception.
                throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
        }
    }

    @Override
    protected Venda getResponse(String jsonResponse) {

        Comprovante comprovante = null;

        try {

            JSONObject jsonObject = new JSONObject(jsonResponse);

            // The receipt is marked approved whenever the reply parses as JSON. No status field is
            // read from the reply.
            boolean status = true;
            comprovante = new Comprovante();
            comprovante.setAprovado(status);

            String authorizationCode = null;
            if(jsonObject.has("codigoAutorizacao"))
                authorizationCode = jsonObject.getString("codigoAutorizacao");

            // Defaults to the current time when data or hora is missing or cannot be parsed.
            Calendar data = Calendar.getInstance();
            String date;
            String time;

            if(jsonObject.has("data") && jsonObject.has("hora")) {

                date = jsonObject.getString("data");
                time = jsonObject.getString("hora");

                String dateTime = date.concat(" ").concat(time);
                try {
                    // data and hora are joined with a space and parsed as day/month/year followed
                    // by hours:minutes in the device locale. A ParseException only leaves the
                    // default time in place.
                    Date d = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse(dateTime);
                    data.setTime(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            String comprovanteStr = null;
            if(jsonObject.has("comprovante"))
                comprovanteStr = jsonObject.getString("comprovante");


            comprovante.setCodigoAutorizacao(authorizationCode);
            comprovante.setData(data);
            comprovante.setTipo(ComprovanteTipo.RECARGA);
            comprovante.setExtra(comprovanteStr);
            comprovante.setStatus(ComprovanteStatus.DISPONIVEL);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the reply is not valid JSON, comprovante stays null, and the Venda is returned with a
        // null receipt that replaces any earlier one.
        mVenda.setComprovante(comprovante);
        return mVenda;
    }
}
