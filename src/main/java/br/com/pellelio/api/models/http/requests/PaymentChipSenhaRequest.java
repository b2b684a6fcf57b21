/*
 * Records a completed chip-and-PIN sale. doRequest gathers values from the VendaChipSenha and its
 * client card, location, fees and receipt, turns them into strings, adds each non-null one as a
 * parameter, and then runs the request with itself as the callback. Three transaction identifiers
 * are required: if any is null, an exception is thrown. That exception, and any other thrown
 * inside the try block, is turned into a FAIL callback with null data, and nothing is sent. On
 * success the listener always receives true.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Taxas;
import br.com.pellelio.api.models.classes.VendaChipSenha;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;

import cz.msebera.android.httpclient.impl.cookie.DateUtils;

public class PaymentChipSenhaRequest extends RequestConfiguration<Boolean>
        implements Request<VendaChipSenha, Boolean>, OnExecuteListener {

    protected PaymentChipSenhaRequest(Context context) {
        super(context, RequestType.PAYMENT_CHIPSENHA);
    }

    @Override
    public void setOnRequestListener(OnRequestListener<Boolean> listener) {
        mListener = listener;
    }

    @Override
    public void cancelRequest(boolean interruptIfIsRunning) {
        mAsync.cancel(interruptIfIsRunning);
    }

    @Override
    public void doRequest(VendaChipSenha venda) {
        if (venda != null) {
            // The client and its card are read before the try block. A sale with no client
            // therefore throws a NullPointerException to the caller instead of reaching the FAIL
            // callback.
            Cliente costumer = venda.getCliente();
            FlexUser flexUser = FlexUser.getInstance();
            CartaoCredito creditCard = costumer.getCartaoCredito();
            Localidade localidade = venda.getLocalidade();
            Taxas taxas = venda.getTaxa();
            Comprovante comprovanteD200 = venda.getComprovante();
            try {

                String codAutorizacao = comprovanteD200.getCodigoAutorizacao();
                String recipientTransactionIdentification = comprovanteD200.getRecipientTransactionIdentification();
                String initiatorTransactionKey = venda.getInitiatorTransactionKey();
                String stoneRequestId = venda.getStoneRequestId();
                // Uses day/month/year with 24-hour time. A null receipt or receipt date fails here
                // and is caught below as FAIL.
                String data = DateUtils.formatDate(comprovanteD200.getData().getTime(), "dd/MM/yyyy HH:mm:ss");

                String accessToken = flexUser.getAccessToken();
                // The system id is fixed at "1" for this request.
                String systemId = String.valueOf(1);
                String requestId = String.valueOf(venda.getRequestId());
                String description = venda.getDescricao();
                // String.valueOf never returns null. So the null checks on the value, net value,
                // installment, system id and request id strings below always pass, and those
                // parameters are always added.
                String totalValue = String.valueOf(venda.getValorTotal());
                String liquidValue = String.valueOf(venda.getValorTotalLiquido());
                String plotAmount = String.valueOf(venda.getParcelas());

                String taxaAdministrativa = null;
                String taxaParcelado = null;
                String taxaPorTransacao = null;
                String parcelamentoResponsavel = null;
                // Without fee data, the four fee parameters and MODALIDADE are all left out of the
                // request.
                if (taxas != null) {
                    taxaAdministrativa = String.valueOf(taxas.getAdministrativa());
                    taxaParcelado = String.valueOf(taxas.getParcelado());
                    taxaPorTransacao = String.valueOf(taxas.getPorTransacao());
                    // Sends the enum's position, not its name. A null responsible value throws
                    // here and ends in FAIL.
                    parcelamentoResponsavel = String.valueOf(taxas.getParcelamentoResposavel().ordinal());
                }

                String cardNumber = creditCard.getNumero();
                String flag = Utils.getBandeiraId(creditCard.getBandeira());

                String latitude = null;
                String longitude = null;
                String address = null;
                if (localidade != null) {
                    // A location whose latitude or longitude is null throws here. That exception
                    // is caught and reported as FAIL.
                    latitude = String.valueOf(localidade.getLatitude().doubleValue());
                    longitude = String.valueOf(localidade.getLongitude().doubleValue());
                    address = localidade.getEndereco();
                }

                String compesa = venda.getCompesa();

                if (description != null)
                    super.addParam(ParametersKey.DESCRIPTION, description);
                if (cardNumber != null)
                    super.addParam(ParametersKey.CARD_NUMBER, cardNumber);
                if (flag != null)
                    super.addParam(ParametersKey.CARD_FLAG, flag);
                if (latitude != null)
                    super.addParam(ParametersKey.LATITUDE, latitude);
                if (longitude != null)
                    super.addParam(ParametersKey.LONGITUDE, longitude);
                if (address != null)
                    super.addParam(ParametersKey.ADDRESS, address);
                if (totalValue != null)
                    super.addParam(ParametersKey.PAYMENT_VALUE, totalValue);
                if (liquidValue != null)
                    super.addParam(ParametersKey.PAYMENT_VALUE_LIQUID, liquidValue);
                if (plotAmount != null)
                    super.addParam(ParametersKey.PAYMENT_PLOTS, plotAmount);
                if (systemId != null)
                    super.addParam(ParametersKey.SYSTEM_ID, systemId);
                if (accessToken != null)
                    super.addParam(ParametersKey.ACCESS_TOKEN, accessToken);
                if (requestId != null)
                    super.addParam(ParametersKey.REQUEST_ID, requestId);
                // Keys and values are paired by the server's names, not the local variable names:
                // the administrative fee goes under TAXA_ROTATIVA, the installment fee under
                // TAXA_MENSAL, and the per-transaction fee under VALOR_POR_TRANSACAO.
                if (taxaAdministrativa != null)
                    super.addParam(ParametersKey.TAXA_ROTATIVA, taxaAdministrativa);
                if (taxaParcelado != null)
                    super.addParam(ParametersKey.TAXA_MENSAL, taxaParcelado);
                if (taxaPorTransacao != null)
                    super.addParam(ParametersKey.VALOR_POR_TRANSACAO, taxaPorTransacao);
                if (parcelamentoResponsavel != null)
                    super.addParam(ParametersKey.PARCELAMENTO_RESPONSAVEL, parcelamentoResponsavel);
                // This is checked against parcelamentoResponsavel, so MODALIDADE is only sent when
                // fee data exists. For example, a CHIP_CREDITO receipt sends "0", and every other
                // receipt type sends "1".
                if (parcelamentoResponsavel != null)
                    super.addParam(ParametersKey.MODALIDADE, comprovanteD200.getTipo() == ComprovanteTipo.CHIP_CREDITO ? "0" : "1");
                if (codAutorizacao != null)
                    super.addParam("codAutorizacao", codAutorizacao);
                if (data != null)
                    super.addParam("dataHora", data);

                // The checks run in a fixed order: RTI, then ITK, then SRI. The first missing one
                // throws, after the earlier parameters have already been added through addParam.
                if (recipientTransactionIdentification != null)
                    super.addParam("recipientTransactionIdentification", recipientTransactionIdentification);
                else
                    throw new Exception("A transação não possui RTI.");

                if (initiatorTransactionKey != null)
                    super.addParam("initiatorTransactionKey", initiatorTransactionKey);
                else
                    throw new Exception("A transação não possui ITK.");

                if (stoneRequestId != null)
                    super.addParam("stoneRequestId", stoneRequestId);
                else
                    throw new Exception("A transação não possui SRI.");

                // The compesa ids are optional and are added only when present.
                if (compesa != null)
                    super.addParam("compesaIds", compesa);

                super.execute(this);
            } catch (Exception e) {
                e.printStackTrace();
                executeFinished(ResponseType.FAIL, null);
            }
        } else
            executeFinished(ResponseType.FAIL, null);
    }

    @Override
    public void executeFinished(ResponseType type, String data) {
        switch (type) {
            case SUCCESS:
                // getResponse ignores the body and always returns true.
                Boolean receipt = getResponse(data);

                mListener.onRequestFinished(receipt);
                break;
            case FAIL:
                Error e = super.getExceptionFromJSON(data);
                mListener.onRequestError(e);
                break;
            default:
                throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
        }
    }

    @Override
    protected Boolean getResponse(String jsonResponse) {
        return true;
    }

}
