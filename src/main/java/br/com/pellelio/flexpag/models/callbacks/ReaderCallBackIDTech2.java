/*
 * Receives event callbacks from a uniMag swipe reader and turns them into dialogs, card objects
 * and status reports. Connection events set the mIsAutoConfig and mIsSwipe flags, and those flags
 * later decide which dialog and status a timeout produces. All UI work is wrapped in Runnable
 * fields and posted through the Handler given to the constructor. Swiped track data is parsed into
 * a CartaoCredito and handed to the listener's onSwipe, while most events also report a
 * PerfilIDTech status, built from the current reader profile, through an HTTP request.
 * setCardReader and setProfileDatabase must be called before the connect and auto-config events
 * arrive, since those paths use the fields without null checks.
 */
package br.com.pellelio.flexpag.models.callbacks;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import br.com.pellelio.api.models.classes.Bandeira;
import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.PerfilIDTech;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.dao.ProfileDatabase;
import br.com.pellelio.flexpag.models.receivers.HeadsetReceiver;
import br.com.pellelio.flexpag.models.singletons.CardReader;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.Util;
import br.com.pellelio.flexpag.utils.UtilCard;
import br.com.pellelio.flexpag.utils.UtilDebug;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Pattern;

public class ReaderCallBackIDTech2 implements uniMagReaderMsg {

    /**
     * Receives parsed cards through onSwipe and manual-entry requests through onManual; every use
     * is null-checked, so it may stay unset.
     */
    private HeadsetReceiver.OnCardReaderListener mListener;
    /**
     * Used to restart swiping after a connection and from the retry buttons; it is not
     * null-checked, so it must be set before those paths run.
     */
    private uniMagReader mCardReader;
    /**
     * Replaced by the profile from a completed auto-config, which is then saved; sendStatus reads
     * the profile from the CardReader singleton, not from this field.
     */
    private StructConfigParameters mStructProfile;
    private ProcessingDialog mProgressDialog;
    private ProfileDatabase mProfileDatabase;
    private Handler mHandler;
    private Context mContext;
    /**
     * True from onReceiveMsgToConnect until a swipe prompt, a completed auto-config or a
     * disconnect; it chooses the timeout branch and the swipe dialog text.
     */
    private boolean mIsAutoConfig = false;
    /**
     * True once the reader asks for a swipe; a timeout while it is set offers a new reading
     * instead of a configuration error.
     */
    private boolean mIsSwipe = false;
    /**
     * Demo mode skips the active-brand check on a track 1 swipe and gives the swipe dialog a
     * button that does nothing; it is cleared after a demo read or a manual-entry click.
     */
    private boolean mIsDemo = false;
    /**
     * A fresh random UUID is made per onReceiveMsgToConnect and sent with every status, so all
     * reports of one connection carry the same id; it is null until the first connect.
     */
    private String mGUID;

    /**
     * Closes the progress dialog and any open alert; posted at the start of most reader events so
     * an old dialog doesn't stay over the next one.
     */
    private Runnable dismissProgress = new Runnable() {
        @Override
        public void run() {
            // A failed dismiss is only logged, so the alert below is still closed.
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            UtilToast.dismissAlert();
        }
    };
    private Runnable createProgress = new Runnable() {
        @Override
        public void run() {
            // Kept in mProgressDialog so dismissProgress can close it later.
            mProgressDialog = ProcessingDialog.show(mContext, R.string.text_wait_config_reader);
        }
    };
    private Runnable swipeCard_dialog = new Runnable() {
        @Override
        public void run() {
            // Default button action: switch to manual entry and leave demo mode. Used by the
            // auto-config and normal prompts.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null)
                        mListener.onManual();
                    mIsDemo = false;
                    UtilToast.dismissAlert();
                }
            };

            // Demo mode swaps in a no-op action, so the button does not leave the waiting alert;
            // the alert closes when dismissProgress runs on the next reader event.
            if (mIsDemo) {
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                };
                try {
                    UtilToast.showAlert(mContext, R.string.text_permit_card,
                            R.string.text_reader_ready_test, R.string.text_waiting_read, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mIsAutoConfig) {
                try {
                    UtilToast.showAlert(mContext, R.string.text_permit_card,
                            R.string.text_reader_ready_test, R.string.text_stop_test, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    UtilToast.showAlertPayCard(mContext,
                            R.string.text_permit_card, R.string.text_reader_ready_or_insert_data_mannualy,
                            R.string.text_insert_data_mannualy, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Runnable erroAutoConfig_dialog = new Runnable() {
        @Override
        public void run() {
            // Posted when a timeout happens while auto-config is running.
            UtilToast.showAlert(mContext, R.string.text_equipment_not_supported);
        }
    };

    /**
     * The three retry dialogs below share one shape: "new reading" dismisses the alert and
     * restarts swiping on mCardReader, and "no" only dismisses it.
     */
    private Runnable error_timeout = new Runnable() {
        @Override
        public void run() {
            View.OnClickListener listenerPositive = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToast.dismissAlert();
                    mCardReader.startSwipeCard();
                }
            };
            View.OnClickListener listenerNegative = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToast.dismissAlert();
                }
            };
            UtilToast.showAlert(mContext, R.string.text_attention,
                    R.string.text_time_limit_exceeded, R.string.text_new_reading,
                    listenerPositive, R.string.text_no, listenerNegative);
        }
    };
    /**
     * Posted when track data can't be parsed, fails the checks or has an inactive brand.
     */
    private Runnable error_card_invalid = new Runnable() {
        @Override
        public void run() {
            View.OnClickListener listenerPositive = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToast.dismissAlert();
                    mCardReader.startSwipeCard();
                }
            };
            View.OnClickListener listenerNegative = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilToast.dismissAlert();
                }
            };
            UtilToast.showAlert(mContext, R.string.text_attention,
                    R.string.text_card_invalid_new_reading, R.string.text_new_reading,
                    listenerPositive, R.string.text_no, listenerNegative);
        }
    };
    /**
     * Posted for a timeout outside both swipe and auto-config mode, asking to remove and reinsert
     * the reader.
     */
    private Runnable error_timeout_config = new Runnable() {
        @Override
        public void run() {
            View.OnClickListener listenerPositive = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilToast.dismissAlert();
                    mCardReader.startSwipeCard();
                }
            };
            View.OnClickListener listenerNegative = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilToast.dismissAlert();
                }
            };
            UtilToast.showAlert(mContext, R.string.text_attention,
                    R.string.text_not_config_reader_remove_and_insert,
                    R.string.text_new_reading, listenerPositive, R.string.text_no,
                    listenerNegative);

        }
    };

    /**
     * The Handler receives every dialog Runnable; the Context serves dialogs, resources and the
     * device id read in sendStatus.
     */
    public ReaderCallBackIDTech2(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void setCardReader(uniMagReader cardReader) {
        mCardReader = cardReader;
    }

    public void setProfileDatabase(ProfileDatabase profileDatabase) {
        mProfileDatabase = profileDatabase;
    }

    public void setStructProfile(StructConfigParameters structProfile) {
        mStructProfile = structProfile;
    }

    public void setOnCardReaderListener(HeadsetReceiver.OnCardReaderListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceiveMsgTimeout(String s) {
        mHandler.post(dismissProgress);
        // Swipe timeout leads to the retry dialog, an auto-config timeout leads to the
        // unsupported-device alert, and anything else counts as a configuration timeout; only that
        // last case reports TEMPO_EXCEDIDO_CONFIGURACAO.
        if (mIsSwipe) {
            sendStatus(PerfilIDTech.Status.TEMPO_EXCEDIDO_LEITURA);
            mHandler.post(error_timeout);
        } else {
            if (mIsAutoConfig) {
                sendStatus(PerfilIDTech.Status.TEMPO_EXCEDIDO_LEITURA);
                mHandler.post(erroAutoConfig_dialog);
            } else {
                sendStatus(PerfilIDTech.Status.TEMPO_EXCEDIDO_CONFIGURACAO);
                mHandler.post(error_timeout_config);
            }

        }
        UtilDebug.debug("!------ (msgTimeout) " + s + " ------!");
    }

    @Override
    public boolean getUserGrant(int type, String message) {
        // Types 0 to 4 all return true and any other type returns false. Cases 3 and 4 have no
        // break, so they log their message, then case 1's, before returning.
        switch (type) {
            case 0:
                UtilDebug.debug("!------ (getUserGrant) APARELHO DETECTADO COM SUCESSO ------!");
                return true;
            case 2:
                UtilDebug.debug("!------ (getUserGrant) EXISTE UM NOVO XML, ATUALIZE ------!");
                return true;
            case 3:
            case 4:
                UtilDebug.debug("!------ (getUserGrant) APARELHO N\u00c3\u0192O SUPORTADO. TENTE O AUTO-CONFIG ------!");
            case 1:
                UtilDebug.debug("!------ (getUserGrant) APARELHO N\u00c3\u0192O SUPORTADO, OU XML NAO FOI CARREGADO, OU XML J\u00c3\ufffd \u00c3\u2030 O MAIS RECENTE ------!");
                return true;
            default:
                UtilDebug.debug("!------ (getUserGrant) UNKNOWN ERROR ------!");
        }
        return false;
    }

    @Override
    public void onReceiveMsgConnected() {
        // Reports CONFIGURADO, closes the progress dialog and starts swiping at once, which needs
        // mCardReader to be set.
        sendStatus(PerfilIDTech.Status.CONFIGURADO);
        mHandler.post(dismissProgress);
        UtilDebug.debug("!------ (msgConnected) LEITOR CONECTADO E CONFIGURADO AO APARELHO ------!");
        mCardReader.startSwipeCard();
    }

    @Override
    public void onReceiveMsgDisconnected() {
        // Clearing both flags makes a later timeout count as a configuration timeout until the
        // next connect or swipe event.
        sendStatus(PerfilIDTech.Status.LEITOR_DESCONECTADO);
        mHandler.post(dismissProgress);
        mIsSwipe = false;
        mIsAutoConfig = false;
        UtilDebug.debug("!------ (msgDisconnected) LEITOR DESCONECTADO DO APARELHO ------!");
    }

    @Override
    public void onReceiveMsgCardData(byte flagOfCardData, byte[] data) {
        mHandler.post(dismissProgress);
        UtilDebug.debug("!------ (msgCardData) LEITURA EFETUADA COM SUCESSO ------!");

        // Decoded with the platform default charset. Track 1 form is tried first: the text after
        // the first "B" up to the first "^" is the number, the text between the first and last "^"
        // is the name, and the four characters after the last "^" are YYMM.
        String trackString = new String(data);

        String cardNumber;
        // With no "B", indexOf gives -1, so the number starts at index 0.
        int startIndex = trackString.indexOf("B") + 1;
        int endIndex = trackString.indexOf("^");

        Bandeira cardFlag;
        try {
            // Example: "%B1234 5678^SILVA/JOAO^2512..." gives cardNumber "12345678". A missing "^"
            // makes endIndex -1, substring throws, and the catch tries the track 2 form.
            cardNumber = trackString.substring(startIndex, endIndex).replaceAll("[ ]", "");
            // Rejects a number with no digit, data with only one "^" (no name field), and data
            // with fewer than four characters after the last "^", which the expiry substrings
            // below need.
            if (cardNumber == null || !Pattern.compile("[0-9]").matcher(cardNumber).find()
                    || trackString.lastIndexOf("^") == endIndex
                    || trackString.lastIndexOf("^") + 5 > trackString.length()) {
                mHandler.post(error_card_invalid);
                return;
            }
            cardFlag = UtilCard.getFlagID(cardNumber);

        } catch (IndexOutOfBoundsException e) {
            try {
                // Track 2 form ";NUMBER=YYMM...": for example ";1234567890123456=2512..." gives
                // number 1234567890123456, year "25" and month "12". This track has no holder
                // name, so "N/D" is stored. Any exception here posts the invalid-card dialog.
                startIndex = trackString.indexOf(";") + 1;
                endIndex = trackString.indexOf("=");
                String trackNumber = trackString.substring(startIndex, endIndex);

                Bandeira bandeira = UtilCard.getFlagID(trackNumber);
                int expiracaoIndex = endIndex + 1;
                String expiracao = trackString.substring(expiracaoIndex, expiracaoIndex + 4);
                String anoValidade = expiracao.substring(0, 2);
                String mesValidade = expiracao.substring(2);

                CartaoCredito cartao = new CartaoCredito();
                cartao.setNumero(trackNumber);
                cartao.setTitular("N/D");
                cartao.setAnoValidade(anoValidade);
                cartao.setMesValidade(mesValidade);
                cartao.setBandeira(bandeira);

                // Outside demo mode an inactive brand leads to the invalid-card dialog. This path
                // leaves mIsDemo set and sends no LEITURA_REALIZADA status.
                if (!mIsDemo && !UtilCard.isBandeiraActive(bandeira)) {
                    mHandler.post(error_card_invalid);
                    return;
                }
                if (mListener != null)
                    mListener.onSwipe(cartao);

                Log.d("FlexPag-Debug", "Numero do CartÃ£o: " + maskCardNumber(trackNumber));
                Log.d("FlexPag-Debug", "Validade: " + mesValidade + "/" + anoValidade);

                return;
            } catch (Exception ex) {
                mHandler.post(error_card_invalid);
                return;
            }
        }

        // The last character feeds the loop below, which drops trailing non-digits one at a time,
        // so "12345678X" becomes "12345678".
        String lastChar = "" + cardNumber.charAt(cardNumber.length() - 1);

        // Caso o usuario tenha configurado o leitor para não retornar a ultima letra do cartão
        while (!Pattern.matches("[0-9]{1}", lastChar)) {
            cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
            lastChar = String.valueOf(cardNumber.charAt(cardNumber.length() - 1));
        }

        // Only a warning: a number with non-digits inside still goes on to be read.
        if (!Pattern.matches("[0-9]{" + cardNumber.length() + "}", cardNumber)) {
            Log.w("FlexPag-Debug", "N\u00c3\u00bamero do cart\u00c3\u00a3o deve conter apenas n\u00c3\u00bameros = "
                    + maskCardNumber(cardNumber));
        }

        // With the last "^" at index p, the year is p+1 to p+3 and the month is p+3 to p+5,
        // matching the YYMM order; the length check above keeps both in range.
        String monthGoodThru = trackString.substring(trackString.lastIndexOf("^") + 3,
                trackString.lastIndexOf("^") + 5);
        String yearGoodThru = trackString.substring(trackString.lastIndexOf("^") + 1,
                trackString.lastIndexOf("^") + 3);
        String fullName = trackString.substring(trackString.indexOf("^") + 1,
                trackString.lastIndexOf("^")).trim();

        //VERIFICA SE O TITULAR É UM NOME NO FORMATO UNIMAG
        if (fullName.contains("/")) {
            // The split is at the slash. "SILVA/JOAO" becomes "JOAO SILVA", and "DA SILVA/JOAO"
            // becomes "JOAO DA SILVA".
            int slashIndex = fullName.indexOf('/');
            // Replacing "/" with a space keeps every index, so slashIndex still splits the surname
            // from the given names after the swap.
            fullName = fullName.replace('/', ' ');
            fullName = fullName.substring(slashIndex + 1).concat(" ")
                    .concat(fullName.substring(0, slashIndex));
        }

        // Demo reads skip the brand check and end demo mode. Otherwise an inactive brand posts the
        // invalid-card dialog instead of calling onSwipe, and LEITURA_REALIZADA is sent in both
        // cases.
        if (mIsDemo) {
            readed(cardNumber, monthGoodThru, yearGoodThru, cardFlag, fullName);
            mIsDemo = false;
        } else {
            if (UtilCard.isBandeiraActive(cardFlag)) {
                readed(cardNumber, monthGoodThru, yearGoodThru, cardFlag, fullName);
            } else {
                mHandler.post(error_card_invalid);
            }
        }

        sendStatus(PerfilIDTech.Status.LEITURA_REALIZADA);
        Log.d("FlexPag-Debug", "Nome Titular: " + fullName);
        Log.d("FlexPag-Debug", "Numero do CartÃ£o: " + maskCardNumber(cardNumber));
        Log.d("FlexPag-Debug", "Validade: " + monthGoodThru + "/" + yearGoodThru);
    }

    // Keeps only the last four digits so full card numbers don't reach the log
    private static String maskCardNumber(String number) {
        // Example: "1234567890123456" gives "****3456"; four or fewer characters give just "****".
        if (number == null)
            return null;
        if (number.length() <= 4)
            return "****";
        return "****" + number.substring(number.length() - 4);
    }

    /**
     * Packs the parsed fields into a CartaoCredito and passes it to onSwipe; the year and month
     * stay as two-character strings.
     */
    private void readed(String cardNumber, String monthGoodThru, String yearGoodThru,
                        Bandeira cardFlag, String fullName) {
        CartaoCredito cartao = new CartaoCredito();
        cartao.setNumero(cardNumber);
        cartao.setTitular(fullName);
        cartao.setAnoValidade(yearGoodThru);
        cartao.setMesValidade(monthGoodThru);
        cartao.setBandeira(cardFlag);

        if (mListener != null)
            mListener.onSwipe(cartao);
    }

    @Override
    @Deprecated
    public void onReceiveMsgSDCardDFailed(String strMSRData) {
        // The SD card event only closes dialogs and logs.
        mHandler.post(dismissProgress);
        UtilDebug.debug("!------ (msgSDCardFailed) SDCARD DEPRECATED ------!");
    }

    @Override
    public void onReceiveMsgFailureInfo(int errorCode, String key) {
        mHandler.post(dismissProgress);
        // Each code, known or not, only logs a message, and then FALHA_CONFIGURACAO is reported.
        switch (errorCode) {
            case 0:
                UtilDebug.debug("!------ (FailureInfo) XML NAO COMPATIVEL COM O SDK ------!");
                break;
            case 2:
                UtilDebug.debug("!------ (FailureInfo) APARELHO NAO SUPORTADO PELO SDK ------!");
                break;
            case 3:
                UtilDebug.debug("!------ (FailureInfo) NOME DO ARQUIVO DO XML INCORRETO ------!");
                break;
            case 4:
                UtilDebug.debug("!------ (FailureInfo) ARQUIVO DE XML NAO EXISTE ------!");
                break;
            case 5:
                UtilDebug.debug("!------ (FailureInfo) NAO FOI POSSIVEL INICIALIZAR O XML ------!");
                break;
            case 6:
                UtilDebug.debug("!------ (FailureInfo) OCORREU UM ERRO NA LEITURA DO XML ------!");
                break;
            case 7:
                UtilDebug.debug("!------ (FailureInfo) OCORREU UM ERRO NO DOWNLOAD DO XML ------!");
                break;
            default:
                UtilDebug.debug("!------ (FailureInfo) UNKNOWN ERROR ------!");
        }
        sendStatus(PerfilIDTech.Status.FALHA_CONFIGURACAO);
    }

    @Override
    public void onReceiveMsgToConnect() {
        // Starts a connection session. The GUID is made before sendStatus, so CONECTAR_LEITOR
        // already carries it; then the progress dialog is shown and auto-config mode is entered.
        mGUID = UUID.randomUUID().toString();
        sendStatus(PerfilIDTech.Status.CONECTAR_LEITOR);
        mHandler.post(createProgress);
        mIsAutoConfig = true;
        mIsSwipe = false;
        UtilDebug.debug("!------ (msgToConnect) APARELHO EST\u00c3\ufffd SENDO CONFIGURADO ------!");
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        // Switches to swipe mode, so a later timeout offers a retry, then shows the swipe prompt
        // chosen by the demo and auto-config flags.
        sendStatus(PerfilIDTech.Status.AGUARDANDO_LEITURA);
        UtilDebug.debug("!------ (toSwipeCard) VOCE JA PODE EFETUAR A LEITURA DO CARTAO ------!");
        mIsSwipe = true;
        mIsAutoConfig = false;
        mHandler.post(swipeCard_dialog);
    }

    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        // Only closes dialogs and logs; commandID and the returned bytes are not read.
        mHandler.post(dismissProgress);
        UtilDebug.debug("!------ (msgCommandResult) FOI ENCONTRADO RESULTADO PARA O COMANDO ENVIADO ------!");
    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        mHandler.post(dismissProgress);
        UtilDebug.debug("!------ (msgAutoConfigCompleted) AUTO-CONFIG EXECUTADO COM SUCESSO, UM PERFIL FOI ENCONTRADO ------!");

        // Leaving auto-config mode means a later timeout outside a swipe is reported as a
        // configuration timeout.
        mIsAutoConfig = false;
        mStructProfile = profile;

        // SALVAR PERFIL NO BANCO DE DADOS
        mProfileDatabase.setProfile(mStructProfile);
        // The database gets the profile before insertResultIntoDB is called; mProfileDatabase is
        // used unchecked, so setProfileDatabase must come first.
        mProfileDatabase.insertResultIntoDB();
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progress) {
        // Progress values are only logged; no dialog is updated.
        UtilDebug.debug("!------ (msgAutoConfigProgress1) VALOR DO PROGRESSO DO AUTO-CONFIG "
                + "(" + progress + ") ------!");
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progress, double threshold, String name) {
        UtilDebug.debug("!------ (msgAutoConfigProgress2) PERCENTAGEM ("
                + progress + ") RESULTADO (" + threshold + ") NOME DO PERFIL (" + name + ") ------!");
    }

    @Override
    public void onReceiveMsgToCalibrateReader() {
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
    }

    /**
     * Replaces the Context used by later dialogs, resources and status reports.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Copies the raw XML config resource into the app's private files directory, deleting any
     * earlier copy first, and returns that file's absolute path. Any exception gives null.
     */
    public static String getXMLFileFromRaw(Context mContext) {
        String strRet = "idt_unimagcfg_default.xml";
        try {
            // OPEN XML FILE FROM RES
            InputStream inputStream = mContext.getResources().openRawResource(R.raw.idt_unimagcfg_default);

            // The whole resource is read into one buffer sized by available() and written out in
            // one call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            // DEVICE DIR
            mContext.deleteFile(strRet); // delete old file first
            FileOutputStream fout = mContext.openFileOutput(strRet, Context.MODE_PRIVATE);
            fout.write(buffer);
            fout.close();

            File mf = mContext.getFilesDir();
            // Parent plus name of getFilesDir() rebuilds the files directory path itself, and the
            // file name is appended after it.
            strRet = mf.getParent() + File.separator + mf.getName();

            strRet += File.separator + "idt_unimagcfg_default.xml";
        } catch (Exception e) {
            e.printStackTrace();
            strRet = null;
        }
        return strRet;
    }

    /**
     * Returns false for a null path as well as for a missing file.
     */
    public static boolean fileExist(String strFilePath) {
        if (strFilePath != null) {
            File f = new File(strFilePath);
            if (f.exists()) return true;
        }
        return false;
    }

    /**
     * Sets demo mode for the next read; the swipe dialog and card parsing both check it.
     */
    public void setDemo(boolean demo) {
        mIsDemo = demo;
    }

    /**
     * Sends nothing while CardReader has no profile. Otherwise it builds a PerfilIDTech from the
     * status, device id, session GUID and the profile's reader tuning values, and submits it as a
     * HOMOLOGAR_DEVICE request.
     */
    private void sendStatus(PerfilIDTech.Status status) {
        String idEquipamento = Util.getImei(mContext);
        StructConfigParameters perfil =
                CardReader.getInstance(mContext).getProfile();

        if (perfil != null) {
            PerfilIDTech perfilIDTech = new PerfilIDTech(status, idEquipamento, mGUID,
                    perfil.get__High(), perfil.get__Low(), perfil.get_High(),
                    perfil.get_Low(), perfil.getBaudRate(), perfil.getdevice_Apm_Base(),
                    perfil.getDirectionOutputWave(), perfil.getForceHeadsetPlug(),
                    perfil.getFrequenceInput(), perfil.getFrequenceOutput(),
                    perfil.gethighThreshold(), perfil.getlowThreshold(),
                    perfil.getRecordBufferSize(), perfil.getRecordReadBufferSize(),
                    perfil.getWaveDirection(), perfil.getMax(), perfil.getMin(),
                    perfil.getPowerupLastBeforeCMD(), perfil.getPowerupWhenSwipe(),
                    perfil.getPreAmbleFactor(), perfil.getShuttleChannel(),
                    perfil.getUseVoiceRecognition(), perfil.getVolumeLevelAdjust());

            Request<PerfilIDTech, Void> request =
                    RequestFactory.getInstance(mContext).get(RequestType.HOMOLOGAR_DEVICE);
            request.doRequest(perfilIDTech);
        }
    }
}
