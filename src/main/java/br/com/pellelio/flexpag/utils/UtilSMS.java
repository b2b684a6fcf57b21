/*
 * Builds the text of sale confirmations and receipts, and passes SMS sending to the request layer.
 * getMessage picks a layout from the receipt type, the receipt status and, for top-ups, the top-up
 * type. It then joins localized strings, sale values, customer data and an optional map link. When
 * the email flag is set, listarProdutoEstoque and listarProdutoAvulso add fixed-width product
 * lines, both padding names through completarString. converterNomeFantasia turns the store name
 * into a short token without accents, spaces or punctuation for the one-line approval text, and
 * sendSMS packs a message and prefixed numbers into one SEND_SMS request.
 */
package br.com.pellelio.flexpag.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.ComprovanteStatus;
import br.com.pellelio.api.models.classes.ComprovanteTipo;
import br.com.pellelio.api.models.classes.Dinheiro;
import br.com.pellelio.api.models.classes.Documento;
import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.classes.Localidade;
import br.com.pellelio.api.models.classes.Produto;
import br.com.pellelio.api.models.classes.Recarga;
import br.com.pellelio.api.models.classes.RecargaTipo;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.receivers.SmsReceiver;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Declared abstract and holding only static members, so it is used through the class itself and
 * never instantiated directly.
 */
public abstract class UtilSMS {

    /**
     * Prefix that sendSMS adds to every number, and that getCorrectFormat tests for and adds when
     * it is absent.
     */
    private static final String FORMAT = "+55";
    /**
     * Matches runs of characters from the Unicode combining diacritical marks block. Applied after
     * NFD decomposition it strips accents, because an accented letter is split into its base
     * letter plus a mark and only the base survives.
     */
    private static final Pattern PATTERN_NOME_FANTASIA = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    /**
     * Sends one message to several numbers in a single SEND_SMS request. The list handed over
     * holds the message at index 0, followed by each usable number with the prefix, so the
     * receiving side reads it by position. A null or empty message sends nothing. The phone array
     * is iterated without a null check, so it must be non-null.
     */
    public static void sendSMS(Context context, String message, String[] phoneNumbers) {
        if (message != null && !message.equals("")) {

            List<String> data = new ArrayList<String>();
            data.add(message);
            // Null and empty entries are dropped: {"11999990000", "", null} becomes [message,
            // "+5511999990000"]. The prefix is added without first checking for it, unlike
            // getCorrectFormat.
            for (String phone : phoneNumbers) {
                if (phone != null && !phone.isEmpty()) {
                    data.add(String.format("%s%s", FORMAT, phone));
                }
            }

            // The request type fixes the shape as a list of strings in and a Boolean out. The
            // Boolean is not read here, so callers get no success signal.
            Request<List<String>, Boolean> request = RequestFactory.getInstance(context).get(RequestType.SEND_SMS);
            request.doRequest(data);
        }
    }

    /**
     * Returns true when at least one activity resolves the action under MATCH_DEFAULT_ONLY, or
     * else when the device reports the telephony feature. A telephony-capable device therefore
     * returns true even when nothing resolves the action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0 || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Wraps a single broadcast PendingIntent, aimed at SmsReceiver with the send action string, in
     * a list sized for one entry.
     */
    private static ArrayList<PendingIntent> sentPendingIntent(Context context) {

        ArrayList<PendingIntent> arrayPendingIntent = new ArrayList<>(1);

        Intent intent = new Intent();
        intent.setClass(context, SmsReceiver.class);
        intent.setAction("br.com.pellelio.flexpag.models.receivers.SmsReceiver.ACTION_SMS_SEND");
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call match the same PendingIntent
        // rather than create a distinct one, so all sends share one delivery target.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        arrayPendingIntent.add(pending);

        return arrayPendingIntent;
    }

    /**
     * Adds the prefix only when it is missing: "11999990000" becomes "+5511999990000", and
     * "+5511999990000" comes back unchanged. A null number throws NullPointerException at
     * startsWith.
     */
    private static String getCorrectFormat(String mNumero) {
        return (!mNumero.startsWith(FORMAT)) ? FORMAT.concat(mNumero) : mNumero;
    }

    /**
     * Shortens to 13 characters first, then decomposes with NFD, removes combining marks and
     * removes every character matched by \W, such as spaces and punctuation. Because the removals
     * run after the cut, the result can be shorter than 13. "Padaria São João" is cut to "Padaria
     * São J", loses the tilde and both spaces, and becomes "PadariaSaoJ".
     */
    public static String converterNomeFantasia(String fantasia) {
        // Names longer than 13 characters are cut to their first 13. A 13-character name is kept
        // whole.
        if (fantasia != null && fantasia.length() > 13) {
            fantasia = fantasia.substring(0, 13);
        }

        return PATTERN_NOME_FANTASIA.matcher(Normalizer.normalize(fantasia, Normalizer.Form.NFD)).replaceAll("").replaceAll("[\\W]", "");
    }

    /**
     * Builds the confirmation text for a sale. The receipt type selects one of three families:
     * card and chip types, cash, or top-up. Any other type, including null, leaves the text empty.
     * For card types an approved status gives a one-line text and any other status gives a
     * multi-line receipt with refund or cancellation wording. emailAnexo only decides whether
     * product lines are added. The sale must carry a receipt, or getTipo is called on null.
     */
    public static String getMessage(Venda venda, Context context, boolean emailAnexo, SharedPreferences mSharedPreferences) {
        String confirmationText = "";
        Comprovante mComprovante = venda.getComprovante();
        ComprovanteTipo mComprovanteTipo = mComprovante.getTipo();

        // The name from Util.getNomeFantasia is printed raw in the multi-line layouts and passed
        // through converterNomeFantasia only in the one-line approval text.
        String nomeFantasia = Util.getNomeFantasia(FlexUser.getInstance(), mSharedPreferences);

        if (mComprovanteTipo == ComprovanteTipo.CARTAO_CREDITO || mComprovanteTipo == ComprovanteTipo.CHIP_DEBITO || mComprovanteTipo == ComprovanteTipo.CHIP_CREDITO || mComprovanteTipo == ComprovanteTipo.CHIP_RECARGA || mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO || mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO) {

            ComprovanteStatus status = mComprovante.getStatus();
            // A null status fails both tests and takes the receipt path. Example: status PAGO,
            // code "123456", 2 installments and store "Padaria São João" give "Pag. aprovado com
            // cod. autorizacao 123456 no valor de <formatted total> em 2x no estab.
            // FLEXPAG*PadariaSaoJ.".
            if (((status != null) && (status == ComprovanteStatus.DISPONIVEL)) || (status == ComprovanteStatus.PAGO)) {
                double mTotalValue = venda.getValorTotal();
                int mInstallments = venda.getParcelas();
                String mAuthorizationCode = mComprovante.getCodigoAutorizacao();
                // The total uses the currency format, as on the other paths. A null
                // authorization code appears as an empty string.
                confirmationText = "Pag. aprovado com cod. autorizacao " + (mAuthorizationCode != null ? mAuthorizationCode : "") + " no valor de " + Utils.currencyFormatToDouble(mTotalValue) + " em " + mInstallments + "x no estab. FLEXPAG*" + UtilSMS.converterNomeFantasia(nomeFantasia) + ".";
            } else {
                // Receipt for a card or chip sale whose status is neither DISPONIVEL nor PAGO.
                // Sections are added in a fixed order: header, refund or cancellation notice,
                // store, optional phone and document, description, optional card, brand, total,
                // installments, sale-kind label, products, code, date, time, optional map link and
                // footer.
                String customerPhone = "";
                String cpfCnpjCustomer = "";
                Cliente mCliente;
                CartaoCredito mCartaoCredito;
                Celular mCelular;
                // Latitude and longitude start as null, so the geolocation line is added only
                // when the sale carries a Localidade.
                Double longitude = null;
                Double latitude = null;
                String link;
                String mNumeroCartao;
                Localidade mLocal;
                String mDescription;
                double mTotalValue;
                int mInstallments;
                double mInstallmentsValue;
                String mInstallmentsText;
                String mAuthorizationCode;
                String mCurrentDate;
                String mCurrentTime;
                List<Documento> listDocumento;

                mLocal = venda.getLocalidade();

                if (mLocal != null) {
                    latitude = mLocal.getLatitude();
                    longitude = mLocal.getLongitude();
                }

                link = "http://maps.google.com/maps?f=q&q=" + latitude + "," + longitude + "&z=18";

                mCliente = venda.getCliente();
                if (mCliente != null) {
                    mCelular = mCliente.getCelular();
                    // The phone is the area code and number joined with no separator. It stays
                    // empty unless the Celular and both parts are present, and an empty phone
                    // hides the phone line below.
                    if (mCelular != null && mCelular.getDDD() != null && mCelular.getTelefone() != null) {
                        customerPhone = mCelular.getDDD().concat(mCelular.getTelefone());
                    }

                    listDocumento = mCliente.getDocumentos();

                    if (listDocumento != null) {
                        // Each non-null document overwrites the one before, so the last one
                        // supplies the CPF/CNPJ line. With documents [d1, d2], d2's number is
                        // printed.
                        for (int i = 0; i < listDocumento.size(); i++) {
                            Documento documento = listDocumento.get(i);
                            if (documento != null) {
                                cpfCnpjCustomer = documento.getNumero();
                            }
                        }
                    }
                }

                // Header of app name and slogan, then a blank line. Every later section is
                // appended to this string.
                confirmationText = UtilString.getText(context, R.string.app_name).concat("\n").concat(UtilString.getText(context, R.string.text_slogan_flexPag)).concat("\n\n");

                // The wording depends on elapsed time. The two cancellation types compare the
                // receipt date with now, and the other types compare the transaction date, so that
                // date must be non-null. A getDifHora result below 18 selects the refund (estorno)
                // text and 18 or more the cancellation text: 5 gives refund, 20 gives
                // cancellation.
                if (((status != ComprovanteStatus.DISPONIVEL) && (status != ComprovanteStatus.PAGO))) {
                    long diferencaEmHoras;

                    if (mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO || mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
                        diferencaEmHoras = UtilDates.getDifHora(mComprovante.getData().getTime(), Calendar.getInstance().getTime());
                    } else {
                        diferencaEmHoras = UtilDates.getDifHora(mComprovante.getDataTransacao().getTime(), Calendar.getInstance().getTime());
                    }

                    if (diferencaEmHoras < 18) {
                        confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_confirmation_estorno)).concat("\n\n");
                    } else {
                        confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_confirmation_cancelamento)).concat("\n\n");
                    }
                } else {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_sale_authorized)).concat("\n\n");
                }

                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_store_point)).concat(nomeFantasia).concat("\n");
                if (customerPhone != null && !customerPhone.equals("")) {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_phone_client_point)).concat(customerPhone).concat("\n");
                }
                if (cpfCnpjCustomer != null && !cpfCnpjCustomer.equals("")) {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_Cpf_cnpj_cliente_point)).concat(cpfCnpjCustomer).concat("\n");
                }

                mNumeroCartao = "";

                String mBandeira = "";
                // Card number and brand come only from the customer's credit card. With no
                // customer or card both stay empty: the card line below is skipped, but the brand
                // line is still written with an empty value.
                if (mCliente != null) {
                    mCartaoCredito = mCliente.getCartaoCredito();
                    if (mCartaoCredito != null) {
                        mNumeroCartao = UtilCard.getMask(mCartaoCredito.getNumero());
                        mBandeira = UtilCard.getNomeBandeira(mCartaoCredito.getBandeira());
                    }
                }
                mDescription = venda.getDescricao();
                mTotalValue = venda.getValorTotal();
                mInstallments = venda.getParcelas();
                // Floating-point division: 100.0 over 3 installments gives 33.333…, which
                // Utils.currencyFormatToDouble then formats. With 0 installments the division
                // yields Infinity, or NaN for a zero total, instead of throwing.
                mInstallmentsValue = mTotalValue / mInstallments;
                mInstallmentsText = Utils.currencyFormatToDouble(mInstallmentsValue);

                // The description is joined through "" +, so a null description prints as "null"
                // rather than making concat throw.
                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_description_sale_point)).concat("" + mDescription);

                if ((mNumeroCartao != null) & (!TextUtils.isEmpty(mNumeroCartao))) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_card_point)).concat("" + mNumeroCartao);
                }

                // One chain writes the brand, the total and the installment line, shaped like "3x
                // de <installment value>".
                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_flag_point)).concat("" + mBandeira).concat("\n").concat(UtilString.getText(context, R.string.text_value_sale_point)).concat(Utils.currencyFormatToDouble(mTotalValue)).concat("\n").concat(UtilString.getText(context, R.string.text_plots_point)).concat(String.valueOf(mInstallments)).concat("x de ").concat(mInstallmentsText);

                // With one installment, the label depends on whether the type is CHIP_DEBITO,
                // except for debit chip cancellation, which keeps its own label. The chip credit
                // cancellation label applies only when there is more than one installment.
                if (mInstallments == 1 && mComprovanteTipo != ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
                    if (mComprovanteTipo == ComprovanteTipo.CHIP_DEBITO) {
                        confirmationText = confirmationText.concat("\n").concat("VENDA A DEBITO").concat("\n");
                    } else {
                        confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.VENDA_CREDITO_A_VISTA)).concat("\n");
                    }
                } else if (mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
                    confirmationText = confirmationText.concat("\n").concat("VENDA CHIP&SENHA - DEBITO").concat("\n");
                } else if (mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO) {
                    confirmationText = confirmationText.concat("\n").concat("VENDA CHIP&SENHA - CREDITO").concat("\n");
                } else {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.VENDA_CREDITO_PARCELADO)).concat("\n");
                }

                // Stock products (positive id) are listed before loose products (negative id).
                // Both calls return the text unchanged unless emailAnexo is true.
                confirmationText = listarProdutoEstoque(venda, confirmationText, emailAnexo);
                confirmationText = listarProdutoAvulso(venda, confirmationText, emailAnexo);
                // Date and time are taken from the receipt date, not from the moment the text is
                // built.
                mCurrentDate = Utils.getData(mComprovante.getData());
                mCurrentTime = Utils.getHora(mComprovante.getData());

                // The same elapsed-time rule as the notice above picks the label for the
                // cancellation code. A null code prints as nothing after the colon.
                if (((status != ComprovanteStatus.DISPONIVEL) && (status != ComprovanteStatus.PAGO))) {
                    String mCancellationCode = mComprovante.getCodigoCancelamento() != null ? mComprovante.getCodigoCancelamento() : "";
                    long diferencaEmHoras;

                    if (mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_CREDITO || mComprovanteTipo == ComprovanteTipo.CHIP_CANCELAMENTO_DEBITO) {
                        diferencaEmHoras = UtilDates.getDifHora(mComprovante.getData().getTime(), Calendar.getInstance().getTime());
                    } else {
                        diferencaEmHoras = UtilDates.getDifHora(mComprovante.getDataTransacao().getTime(), Calendar.getInstance().getTime());
                    }


                    if (diferencaEmHoras < 18) {
                        confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_confirmation_CODIGOESTORNO)).concat(":").concat(mCancellationCode);
                    } else {
                        confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_confirmation_CODIGOCANCELAMENTO)).concat(":").concat(mCancellationCode);
                    }
                } else {
                    mAuthorizationCode = mComprovante.getCodigoAutorizacao();
                    if (mAuthorizationCode == null) {
                        mAuthorizationCode = "";
                    }
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_code_authorization_point)).concat(mAuthorizationCode);
                }

                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_date_point)).concat(mCurrentDate).concat("\n").concat(UtilString.getText(context, R.string.text_hour_point)).concat(mCurrentTime);
                if (latitude != null && longitude != null) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_geolocation_point)).concat(link);
                }

                // Fixed footer of four localized strings separated by line breaks, shared word for
                // word by every multi-line layout.
                confirmationText = confirmationText.concat("\n\n").concat(UtilString.getText(context, R.string.text_thank_you_use_flexPag)).concat("\n").concat(UtilString.getText(context, R.string.text_site_flexpag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_name_bill_card)).concat("\n\n").concat(UtilString.getText(context, R.string.text_powered_pelleLio));
            }

        } else if (mComprovanteTipo == ComprovanteTipo.DINHEIRO) {
            // Cash receipt, always with the authorized wording. Amounts come from the customer's
            // Dinheiro object, so the sale needs a customer with cash data or the getters are
            // called on null.
            Localidade mLocal = venda.getLocalidade();
            Double latitude = null;
            Double longitude = null;
            if (mLocal != null) {
                latitude = mLocal.getLatitude();
                longitude = mLocal.getLongitude();
            }

            confirmationText = UtilString.getText(context, R.string.app_name).concat("\n").concat(UtilString.getText(context, R.string.text_slogan_flexPag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_sale_authorized)).concat("\n\n");

            // Unlike the card receipt, the store line has no trailing newline, because the next
            // chain begins with one.
            confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_store_point)).concat(nomeFantasia);

            Dinheiro dinheiro = venda.getCliente().getDinheiro();
            String descricao = venda.getDescricao();
            // The total shown is the net total from getValorTotalLiquido, not the getValorTotal
            // used on the card paths. Discount, received amount and change use the same currency
            // helper.
            String valorTotal = Utils.currencyFormatToDouble(venda.getValorTotalLiquido());
            String valorRecebido = Utils.currencyFormatToDouble(dinheiro.getValorRecebido());
            String valorDesconto = Utils.currencyFormatToDouble(dinheiro.getValorDesconto());
            String troco = Utils.currencyFormatToDouble(dinheiro.getTroco());

            confirmationText = confirmationText.concat("\n").concat("Descrição: ").concat(descricao)
                    .concat("\n").concat("Valor Total: ").concat(valorTotal)
                    .concat("\n").concat("Desconto: ").concat(valorDesconto)
                    .concat("\n").concat("Valor Recebido: ").concat(valorRecebido)
                    .concat("\n").concat("Troco: ").concat(troco);

            String mAuthorizationCode = mComprovante.getCodigoAutorizacao() != null ? mComprovante.getCodigoAutorizacao() : "";
            String mCurrentDate = Utils.getData(mComprovante.getData());
            String mCurrentTime = Utils.getHora(mComprovante.getData());
            // Products go after the amounts and before the authorization code, and only when
            // emailAnexo is set.
            confirmationText = listarProdutoEstoque(venda, confirmationText, emailAnexo);
            confirmationText = listarProdutoAvulso(venda, confirmationText, emailAnexo);
            confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_code_authorization_point)).concat(mAuthorizationCode).concat("\n").concat(UtilString.getText(context, R.string.text_date_point)).concat(mCurrentDate).concat("\n").concat(UtilString.getText(context, R.string.text_hour_point)).concat(mCurrentTime);
            if (latitude != null && longitude != null) {
                String link = "http://maps.google.com/maps?f=q&q=" + latitude + "," + longitude + "&z=18";
                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_geolocation_point)).concat(link);
            }

            confirmationText = confirmationText.concat("\n\n").concat(UtilString.getText(context, R.string.text_thank_you_use_flexPag)).concat("\n").concat(UtilString.getText(context, R.string.text_site_flexpag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_name_bill_card)).concat("\n\n").concat(UtilString.getText(context, R.string.text_powered_pelleLio));

        } else if (mComprovanteTipo == ComprovanteTipo.RECARGA) {
            // Top-up receipts split on how the top-up was paid: a credit card gets the card
            // layout, and every other top-up type gets the balance layout.
            Recarga recarga = venda.getRecarga();

            if (recarga.getTipo() == RecargaTipo.CARTAO_CREDITO) {
                Cliente mCliente;
                CartaoCredito mCartaoCredito;
                Celular mCelular;
                Double latitude = null;
                Double longitude = null;
                String link;
                String mNumeroCartao;
                Localidade mLocal;
                String mDescription;
                double mTotalValue;
                int mInstallments;
                double mInstallmentsValue;
                String mInstallmentsText;
                String mAuthorizationCode;
                String mCurrentDate;
                String mCurrentTime;

                mLocal = venda.getLocalidade();

                if (mLocal != null) {
                    latitude = mLocal.getLatitude();
                    longitude = mLocal.getLongitude();
                }

                link = "http://maps.google.com/maps?f=q&q=" + latitude + "," + longitude + "&z=18";

                // Here the customer and card are read without null checks. A present Celular must
                // also have a non-null area code and number, or concat throws.
                mCliente = venda.getCliente();
                mCelular = mCliente.getCelular();
                String numeroCelular = null;

                if (mCelular != null) {
                    numeroCelular = mCelular.getDDD().concat(mCelular.getTelefone());
                }

                String cpfCnpjCustomer = null;
                // A missing document list is skipped. The card read below must be non-null.
                List<Documento> listDocumento = mCliente.getDocumentos();

                for (int i = 0; listDocumento != null && i < listDocumento.size(); i++) {
                    if (listDocumento != null) {
                        Documento documento = listDocumento.get(i);
                        if (documento != null) {
                            cpfCnpjCustomer = documento.getNumero();
                        }
                    }
                }
                // The header always carries the authorized wording, with a space before the blank
                // line.
                confirmationText = UtilString.getText(context, R.string.app_name).concat("\n").concat(UtilString.getText(context, R.string.text_slogan_flexPag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_sale_authorized)).concat(" \n\n");

                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_store_point)).concat(nomeFantasia).concat("\n");
                if (numeroCelular != null && !numeroCelular.equals("")) {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_phone_client_point)).concat(numeroCelular).concat("\n");
                }
                if (cpfCnpjCustomer != null && !cpfCnpjCustomer.equals("")) {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_Cpf_cnpj_cliente_point)).concat(cpfCnpjCustomer).concat("\n");
                }
                mCartaoCredito = mCliente.getCartaoCredito();
                mNumeroCartao = UtilCard.getMask(mCartaoCredito.getNumero());
                String mBandeira = UtilCard.getNomeBandeira(mCartaoCredito.getBandeira());
                mDescription = venda.getDescricao();
                mTotalValue = venda.getValorTotal();
                mInstallments = venda.getParcelas();
                // Same split as the card receipt: 60.0 over 2 installments gives 30.0 each.
                mInstallmentsValue = mTotalValue / mInstallments;
                mInstallmentsText = Utils.currencyFormatToDouble(mInstallmentsValue);
                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_description_sale_point)).concat("" + mDescription).concat("\n").concat(UtilString.getText(context, R.string.text_card_point)).concat("" + mNumeroCartao).concat("\n").concat(UtilString.getText(context, R.string.text_flag_point)).concat("" + mBandeira).concat("\n").concat(UtilString.getText(context, R.string.text_value_sale_point)).concat(Utils.currencyFormatToDouble(mTotalValue)).concat("\n").concat(UtilString.getText(context, R.string.text_plots_point)).concat(String.valueOf(mInstallments)).concat("x de ").concat(mInstallmentsText);

                // Only two labels on this path: single payment for one installment, installment
                // credit otherwise.
                if (mInstallments == 1) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.VENDA_CREDITO_A_VISTA)).concat("\n");
                } else {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.VENDA_CREDITO_PARCELADO)).concat("\n");
                }

                confirmationText = listarProdutoEstoque(venda, confirmationText, emailAnexo);
                confirmationText = listarProdutoAvulso(venda, confirmationText, emailAnexo);

                mAuthorizationCode = mComprovante.getCodigoAutorizacao() != null ? mComprovante.getCodigoAutorizacao() : "";
                mCurrentDate = Utils.getData(mComprovante.getData());
                mCurrentTime = Utils.getHora(mComprovante.getData());
                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_code_authorization_point)).concat(mAuthorizationCode).concat("\n").concat(UtilString.getText(context, R.string.text_date_point)).concat(mCurrentDate).concat("\n").concat(UtilString.getText(context, R.string.text_hour_point)).concat(mCurrentTime);
                if (latitude != null && longitude != null) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_geolocation_point)).concat(link);
                }
                confirmationText = confirmationText.concat("\n\n").concat(UtilString.getText(context, R.string.text_thank_you_use_flexPag)).concat("\n").concat(UtilString.getText(context, R.string.text_site_flexpag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_name_bill_card)).concat("\n\n").concat(UtilString.getText(context, R.string.text_powered_pelleLio));
            } else {
                // Balance top-up with no card, document or product lines. The amount is shown both
                // as the total and as one installment of that total.
                Cliente mCliente;
                Celular mCelular;
                Double latitude = null;
                Double longitude = null;
                String link;
                Localidade mLocal;
                String mDescription;
                double mTotalValue;
                int mInstallments;
                String mInstallmentsText;
                String mAuthorizationCode;
                String mCurrentDate;
                String mCurrentTime;

                mLocal = venda.getLocalidade();

                if (mLocal != null) {
                    latitude = mLocal.getLatitude();
                    longitude = mLocal.getLongitude();
                }

                link = "http://maps.google.com/maps?f=q&q=" + latitude + "," + longitude + "&z=18";

                mCliente = venda.getCliente();
                mCelular = mCliente.getCelular();
                String numeroCelular = null;

                if (mCelular != null && mCelular.getDDD() != null && mCelular.getTelefone() != null) {
                    numeroCelular = mCelular.getDDD().concat(mCelular.getTelefone());
                }

                confirmationText = UtilString.getText(context, R.string.app_name).concat("\n").concat(UtilString.getText(context, R.string.text_slogan_flexPag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_sale_authorized)).concat(" \n\n");

                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_store_point)).concat(nomeFantasia).concat("\n");
                if (numeroCelular != null && !numeroCelular.equals("")) {
                    confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_phone_client_point)).concat(numeroCelular).concat("\n");
                }

                mDescription = venda.getDescricao();
                mTotalValue = venda.getValorTotal();
                // With installments fixed at 1 and the type here being RECARGA, the output is "1x
                // de <total>" followed by the "VENDA RECARGA - SALDO" label.
                mInstallments = 1;
                // This uses the currency format, like the total line.
                String mInstallmentsValue = Utils.currencyFormatToDouble(mTotalValue);
                mInstallmentsText = Utils.currencyFormatToDouble(mTotalValue);

                confirmationText = confirmationText.concat(UtilString.getText(context, R.string.text_description_sale_point)).concat("" + mDescription);
                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_value_sale_point)).concat(mInstallmentsText);

                if (mInstallments == 1) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_plots_point)).concat(String.valueOf(mInstallments)).concat("x de ").concat(mInstallmentsValue);
                    if (mComprovanteTipo == ComprovanteTipo.CHIP_DEBITO) {
                        confirmationText = confirmationText.concat("\n").concat("VENDA DEBITO").concat("\n");
                    } else {
                        confirmationText = confirmationText.concat("\n").concat("VENDA RECARGA - SALDO").concat("\n");
                    }

                } else {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_plots_point)).concat(String.valueOf(mInstallments)).concat("x de ").concat(mInstallmentsValue);
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.VENDA_CREDITO_PARCELADO)).concat("\n");
                }

                // Closing lines match the other layouts: authorization code (empty when null),
                // receipt date and time, optional map link, then the footer.
                mAuthorizationCode = mComprovante.getCodigoAutorizacao() != null ? mComprovante.getCodigoAutorizacao() : "";
                mCurrentDate = Utils.getData(mComprovante.getData());
                mCurrentTime = Utils.getHora(mComprovante.getData());
                confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_code_authorization_point)).concat(mAuthorizationCode).concat("\n").concat(UtilString.getText(context, R.string.text_date_point)).concat(mCurrentDate).concat("\n").concat(UtilString.getText(context, R.string.text_hour_point)).concat(mCurrentTime);
                if (latitude != null && longitude != null) {
                    confirmationText = confirmationText.concat("\n").concat(UtilString.getText(context, R.string.text_geolocation_point)).concat(link);
                }
                confirmationText = confirmationText.concat("\n\n").concat(UtilString.getText(context, R.string.text_thank_you_use_flexPag)).concat("\n").concat(UtilString.getText(context, R.string.text_site_flexpag)).concat("\n\n").concat(UtilString.getText(context, R.string.text_name_bill_card)).concat("\n\n").concat(UtilString.getText(context, R.string.text_powered_pelleLio));
            }
        }

        // Empty when the receipt type matched none of the handled families.
        return confirmationText;
    }

    /**
     * Adds stock products, those whose id parses to a positive integer, as fixed-width lines under
     * a heading written once. Nothing happens unless email is true and the list is non-empty. Ids
     * must be numeric strings, or Integer.parseInt throws NumberFormatException. Id 0 is listed
     * neither here nor in listarProdutoAvulso.
     */
    private static String listarProdutoEstoque(Venda venda, String confirmationText, boolean email) {
        List<Produto> listaProdutoStatus = venda.getProdutos();
        if (email && listaProdutoStatus != null && listaProdutoStatus.size() > 0) {
            // Set on the first matching product so the heading appears once, and only when at
            // least one product matches.
            Boolean texto = false;
            for (Produto p : listaProdutoStatus) {
                if (Integer.parseInt(p.getId()) > 0) {

                    if (!texto) {
                        confirmationText = confirmationText.concat("\n\n").concat("Produtos Estoque:");
                        texto = true;
                    }

                    int quantidade = p.getQtSelecionada();
                    String unidade = p.getUnidade();
                    String nome = p.getProduto();
                    double valor = p.getValor();
                    // Price paid is quantity times unit value: 3 units at 2.5 give 7.5 before
                    // formatting.
                    String precoPago = Utils.currencyFormatToDouble(quantidade * valor);

                    String quant = String.valueOf(quantidade);

                    // A one-digit quantity with a one-letter unit gets the unit padded to two
                    // characters, so "1" with "L" takes the same width as "1" with "UN".
                    if (quant.length() == 1 && unidade.length() == 1) {
                        unidade = unidade + " ";
                    }

                    // The layout math gives each product line a fixed width. With quant "2",
                    // unidade "UN" and a 5-character price, espacosUtilizado is 1+2+5+4 = 12. A
                    // 10-character name gets 11 spaces of padding, making 21 characters, and the
                    // line is 31 characters. A 25-character name becomes its first 18 characters
                    // plus "...", making a 31-character line.
                    int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;

                    // With espacosUtilizado above 30, a cut name is reduced to "..." alone.
                    if (nome.length() > (33 - espacosUtilizado)) {
                        nome = nome.substring(0, Math.max(0, 30 - espacosUtilizado)) + "...";
                    } else {
                        nome = nome.concat(completarString(33 - (nome.length() + espacosUtilizado)));
                    }

                    // Line shape: quantity and unit with no gap, a space, the padded or cut name,
                    // a space, then the price.
                    String produtoString = quant + unidade + " " + nome + " " + precoPago;
                    confirmationText = confirmationText.concat("\n").concat(produtoString);
                }
            }
            // Added whenever the list is non-empty, even if no product had a positive id.
            confirmationText = confirmationText.concat("\n");
        }
        return confirmationText;
    }

    /**
     * Works like listarProdutoEstoque, with the same width rules, but lists products whose id
     * parses to a negative integer under its own heading. getMessage calls it second, so loose
     * items follow stock items.
     */
    private static String listarProdutoAvulso(Venda venda, String confirmationText, boolean email) {
        List<Produto> listaProdutoStatus = venda.getProdutos();
        if (email && listaProdutoStatus != null && listaProdutoStatus.size() > 0) {
            Boolean texto = false;
            for (Produto p : listaProdutoStatus) {
                // Negative ids select loose items: id "-3" is listed here and "7" by the stock
                // list.
                if (Integer.parseInt(p.getId()) < 0) {

                    if (!texto) {
                        confirmationText = confirmationText.concat("\n\n").concat("Produtos Avulso:");
                        texto = true;
                    }

                    int quantidade = p.getQtSelecionada();
                    String unidade = p.getUnidade();
                    String nome = p.getProduto();
                    double valor = p.getValor();
                    String precoPago = Utils.currencyFormatToDouble(quantidade * valor);

                    String quant = String.valueOf(quantidade);

                    if (quant.length() == 1 && unidade.length() == 1) {
                        unidade = unidade + " ";
                    }

                    // Same width rule as the stock list: the padded or cut name fills 33 minus the
                    // width of the other parts.
                    int espacosUtilizado = quant.length() + unidade.length() + precoPago.length() + 4;

                    if (nome.length() > (33 - espacosUtilizado)) {
                        nome = nome.substring(0, Math.max(0, 30 - espacosUtilizado)) + "...";
                    } else {
                        nome = nome.concat(completarString(33 - (nome.length() + espacosUtilizado)));
                    }

                    String produtoString = quant + unidade + " " + nome + " " + precoPago;
                    confirmationText = confirmationText.concat("\n").concat(produtoString);
                }
            }
            confirmationText = confirmationText.concat("\n");
        }
        return confirmationText;
    }

    /**
     * Returns valor spaces, so 3 gives "   ". Zero or a negative count gives the empty string
     * because the loop never runs. The product lists only call it with a count that is not
     * negative.
     */
    private static String completarString(int valor) {
        String espacos = "";
        for (int i = valor; i > 0; i--) {
            espacos = espacos + " ";
        }
        return espacos;
    }

}
