/*
 * Shows the app's modal alert dialogs and long toasts, keeping at most one of each in static
 * fields. Every showAlert variant, including showAlertPayCard and showAlertEditSeller, first
 * closes the dialog currently held. It then builds a new Dialog in the same style, fills the
 * title, message and buttons from string resource ids or plain strings, and shows it, printing and
 * swallowing any exception from show. Buttons whose listener comes from the caller do not close
 * the dialog on their own; those wired here call dismissAlert. showAlertEditSeller also prefills a
 * seller form, checks connectivity on confirm and sends an edit request whose result goes to the
 * caller's listener.
 */
package br.com.pellelio.flexpag.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pellelio.api.models.classes.Celular;
import br.com.pellelio.api.models.classes.Endereco;
import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.receivers.ConnectivityReceiver;
import br.com.pellelio.flexpag.models.singletons.Connectivity;
import br.com.pellelio.flexpag.models.watchers.CepWatcher;
import br.com.pellelio.flexpag.models.watchers.CpfWatcher;
import br.com.pellelio.flexpag.models.watchers.PhoneWatcher;

/**
 * Holds only static members and state, so every caller in the process shares the same current
 * dialog and toast.
 */
public abstract class UtilToast {

    /**
     * Last toast created by showToast; kept so the next call can cancel it before showing its own
     * message.
     */
    private static Toast mUniqueToast;
    /**
     * Dialog currently owned by this class. Each show method first passes it through dismissAlert
     * and then overwrites it, so dismissAlert always targets the most recently created dialog.
     */
    private static Dialog mAlertDialog;

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context
     * @param contentView
     * @param title
     * @param positiveText            Recurso do idioma
     * @param listenerPositive        Listener do botão positivo
     * @param negativeText            Recurso do idioma
     * @param listenerNegative        Listener do botão negativo
     */
    public static void showAlert(
            final Context context, final View contentView, final String title,
            final int positiveText, final View.OnClickListener listenerPositive,
            final int negativeText, final View.OnClickListener listenerNegative) {

        // Closing the held dialog before replacing the reference keeps a single alert on screen;
        // otherwise the old one would stay visible with nothing left to dismiss it.
        dismissAlert();
        // Inflated without a parent so the caller's view can be inserted before the tree is handed
        // to the Dialog.
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_atencao, null);
        LinearLayout l = (LinearLayout) v.findViewById(R.id.linearLayoutDialog);
        // The caller's view goes into the dialog's inner container; if contentView already belongs
        // to another parent, addView throws IllegalStateException before any dialog is built.
        l.addView(contentView);

        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        // Both dimensions use WRAP_CONTENT, so the dialog is sized by the inserted view rather
        // than filling the window.
        mAlertDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);
        Button buttonNegative = (Button) mAlertDialog.findViewById(R.id.atencao_button_negative);

        // The message text is hidden because the inserted contentView takes its place.
        textViewMessage.setVisibility(View.GONE);
        textViewTitle.setText(title);

        // positiveText is a string resource id, resolved through UtilString.getText with the given
        // context.
        buttonVoltar.setText(UtilString.getText(context, positiveText));
        // The caller's listener replaces any default behavior, so the dialog stays open unless
        // that listener calls dismissAlert.
        buttonVoltar.setOnClickListener(listenerPositive);

        buttonNegative.setText(UtilString.getText(context, negativeText));
        buttonNegative.setOnClickListener(listenerNegative);

        // The negative button is made visible explicitly here; the single-button variants never
        // touch its visibility, so they keep whatever the layout sets.
        buttonNegative.setVisibility(View.VISIBLE);

        //exibir o dialog
        try {
            // show is guarded because it can fail, for example with
            // WindowManager.BadTokenException when the context's activity window is gone. The
            // exception is only printed, and mAlertDialog still refers to the unshown dialog.
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context A instancia do contexto
     * @param message A mensagem que será mostrada no Dialog.
     */
    public static void showAlert(final Context context, final String message) {

        // The title and button label are not set here, so they keep the layout's defaults; only
        // the message changes.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        textViewMessage.setText(message);

        // The only button just closes the alert, so this variant needs no callback from the
        // caller.
        buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAlert acts on whatever dialog is held at click time. Any newer alert
                // would already have dismissed this one, so in practice this closes this dialog.
                dismissAlert();
            }
        });

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context A instancia do contexto
     * @param message A mensagem que será mostrada no Dialog.
     */
    public static void showAlert(final Context context, final Spanned message) {

        // Same flow as the String variant, but a Spanned message keeps its styling spans when set
        // on the TextView.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        textViewMessage.setText(message);

        buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlert();
            }
        });

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAlertPayCard(final Context context, final int title, final int message,
                              final int positiveText, final View.OnClickListener listener) {

        // Unlike showAlert with the same parameters, this dialog is made non-cancelable below.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        // With setCancelable(false), the back key and outside touches do not close it, so only the
        // caller's listener, through dismissAlert, can remove it.
        mAlertDialog.setCancelable(false);

        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        // Title, message and button label are all string resource ids resolved through
        // UtilString.getText.
        textViewTitle.setText(UtilString.getText(context, title));
        textViewMessage.setText(UtilString.getText(context, message));
        buttonVoltar.setText(UtilString.getText(context, positiveText));
        buttonVoltar.setOnClickListener(listener);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context
     * @param title                   Recurso do idioma
     * @param message                 Recurso do idioma
     * @param positiveText            Recurso do idioma
     * @param listener                Listener do botão positivo
     */
    public static void showAlert(final Context context, final int title, final int message,
                                 final int positiveText, final View.OnClickListener listener) {

        // One-button variant taking resource ids; it stays cancelable, so back or an outside touch
        // closes it without calling listener.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);

        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        textViewTitle.setText(UtilString.getText(context, title));
        textViewMessage.setText(UtilString.getText(context, message));
        buttonVoltar.setText(UtilString.getText(context, positiveText));
        buttonVoltar.setOnClickListener(listener);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context A instancia do contexto
     * @param title   O titulo da mensagem que serão mostrados no Dialog.
     * @param message A mensagem que serão mostrados no Dialog.
     */
    public static void showAlert(final Context context, final int title, final int message,
                                 final int positiveText, final View.OnClickListener listenerPositive,
                                 final int negativeText, final View.OnClickListener listenerNegative) {

        // Two-button variant taking resource ids for every text; both listeners come from the
        // caller and neither closes the dialog on its own.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);
        Button buttonNegative = (Button) mAlertDialog.findViewById(R.id.atencao_button_negative);

        textViewTitle.setText(UtilString.getText(context, title));
        textViewMessage.setText(UtilString.getText(context, message));

        buttonVoltar.setText(UtilString.getText(context, positiveText));
        buttonVoltar.setOnClickListener(listenerPositive);

        buttonNegative.setText(UtilString.getText(context, negativeText));
        buttonNegative.setOnClickListener(listenerNegative);

        // The negative button has to be shown explicitly for this two-button form, as in the other
        // two-button variants.
        buttonNegative.setVisibility(View.VISIBLE);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same two-button flow, but every text is a plain String set directly, with no resource
     * lookup.
     */
    public static void showAlert(final Context context, final String title, final String message,
                                 final String positiveText, final View.OnClickListener listenerPositive,
                                 final String negativeText, final View.OnClickListener listenerNegative) {

        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);
        Button buttonNegative = (Button) mAlertDialog.findViewById(R.id.atencao_button_negative);

        textViewTitle.setText(title);
        textViewMessage.setText(message);

        buttonVoltar.setText(positiveText);
        buttonVoltar.setOnClickListener(listenerPositive);

        buttonNegative.setText(negativeText);
        buttonNegative.setOnClickListener(listenerNegative);

        buttonNegative.setVisibility(View.VISIBLE);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a seller form for editing. Fields are prefilled from vendedor when it is not null, and
     * the confirm button builds a new Vendedor from the fields and sends an EDIT_VENDEDOR request
     * whose outcome reaches listener. The negative button's text and listener come from the
     * caller.
     */
    public static void showAlertEditSeller(final Context context, final int negativeText, final View.OnClickListener listenerNegative, final Vendedor vendedor, final OnRequestListener<Vendedor> listener) {

        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        // This layout differs from dialog_atencao, so every view below is looked up by a
        // createSeller_ id.
        mAlertDialog.setContentView(R.layout.dialog_create_seller);

        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.createSeller_textView_title);
        textViewTitle.setText(R.string.text_date_seller);

        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.createSeller_button_voltar);
        Button buttonNegative = (Button) mAlertDialog.findViewById(R.id.createSeller_button_negative);

        LinearLayout layoutSenha = (LinearLayout) mAlertDialog.findViewById(R.id.createSeller_linearLayout_senha);
        // The password fields are hidden because this form edits an existing seller and does not
        // send a password.
        layoutSenha.setVisibility(View.GONE);

        LinearLayout layoutConfirmacaoSenha = (LinearLayout) mAlertDialog.findViewById(R.id.createSeller_linearLayout_confirmacaoSenha);
        layoutConfirmacaoSenha.setVisibility(View.GONE);

        final EditText nome = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_nome);

        final EditText cpf = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_CPF);
        // Watchers are attached before any text is set, so the prefilled values below also pass
        // through them.
        cpf.addTextChangedListener(new CpfWatcher(cpf));

        final EditText login = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_login);

        final EditText telefone = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_telefone);
        telefone.addTextChangedListener(new PhoneWatcher(telefone));

        final EditText cep = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_CEP);
        cep.addTextChangedListener(new CepWatcher(cep));

        final EditText rua = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_rua);

        final EditText bairro = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_bairro);

        final EditText numero = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_numero);

        final EditText uf = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_UF);

        final EditText cidade = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_cidade);

        final EditText complemento = (EditText) mAlertDialog.findViewById(R.id.createSeller_editText_complemento);

        // CPF and login are shown but cannot be edited; on confirm, login is read back while the
        // CPF field is not read at all.
        cpf.setEnabled(false);
        login.setEnabled(false);

        // With a null vendedor the fields keep the layout's contents and the user fills the form
        // from scratch.
        if(vendedor != null){
            String nomeStr = vendedor.getNome();
            String cpfStr = vendedor.getCpf();
            String loginStr = vendedor.getLogin();
            String telefoneStr = null;

            String cepStr = null;
            String ruaStr = null;
            String bairroStr = null;
            String numeroStr = null;
            String ufStr = null;
            String cidadeStr = null;
            String complememtoStr = null;

            if(vendedor.getCelular() != null){
                Celular celular = vendedor.getCelular();
                // The phone is shown as DDD followed by the number, e.g. "11" + "987654321" gives
                // "11987654321", before the PhoneWatcher acts on it.
                telefoneStr = celular.getDDD() + celular.getTelefone();
            }

            if(vendedor.getEndereco() != null){
                Endereco endereco = vendedor.getEndereco();
                cepStr = endereco.getCEP();
                ruaStr = endereco.getRua();
                bairroStr = endereco.getBairro();
                numeroStr = endereco.getNumero();
                ufStr = endereco.getEstado();
                cidadeStr = endereco.getCidade();
                complememtoStr = endereco.getReferencias();
            }

            // setText(null) leaves a field empty, so a missing Celular or Endereco simply blanks
            // those fields.
            nome.setText(nomeStr);
            cpf.setText(cpfStr);
            login.setText(loginStr);
            telefone.setText(telefoneStr);

            cep.setText(cepStr);
            rua.setText(ruaStr);
            bairro.setText(bairroStr);
            numero.setText(numeroStr);

            uf.setText(ufStr);
            cidade.setText(cidadeStr);
            complemento.setText(complememtoStr);

        }

        View.OnClickListener listenerPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The singleton's state is refreshed from the current system check before
                // isConnected is read, so the decision reflects connectivity at click time.
                Connectivity connectivity = Connectivity.getInstance();
                connectivity.onConnectivityChanged(Connectivity.hasConectivity(context));
                ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
                connectivityReceiver.setOnConnectivityStatusListener(connectivity);

                if (connectivity.isConnected()) {

                    // This local Vendedor shadows the parameter; the request carries only what is
                    // copied from the fields here.
                    Vendedor vendedor = new Vendedor();
                    Endereco endereco = new Endereco();
                    endereco.setCEP(cep.getText().toString());
                    endereco.setRua(rua.getText().toString());
                    endereco.setBairro(bairro.getText().toString());
                    endereco.setCidade(cidade.getText().toString());
                    endereco.setNumero(numero.getText().toString());
                    endereco.setEstado(uf.getText().toString());
                    endereco.setCidade(cidade.getText().toString());
                    endereco.setReferencias(complemento.getText().toString());

                    Celular celular = new Celular();
                    // Guards the substring calls below, which would throw for shorter text. The
                    // check shows a toast and returns with the dialog still open and nothing sent.
                    if (telefone.getText().toString().length() < 5) {
                        UtilToast.showToast(context, R.string.Preenchar_os_campos_corretamente);
                        return;
                    }
                    // The parsing assumes a masked value such as "(11) 98765-4321". Characters 1
                    // to 2 give DDD "11", and everything from index 5 with dashes removed gives
                    // "987654321". With exactly five characters, such as "(11) ", the number
                    // becomes empty.
                    celular.setDDD(telefone.getText().toString().substring(1, 3));
                    celular.setTelefone(telefone.getText().toString().substring(5).replaceAll("-", ""));

                    vendedor.setNome(nome.getText().toString());
                    vendedor.setLogin(login.getText().toString());
                    vendedor.setCelular(celular);
                    vendedor.setEndereco(endereco);

                    // The request goes through the factory's EDIT_VENDEDOR entry. The edit dialog
                    // is not dismissed here, so closing it on success or failure is up to
                    // listener.
                    RequestFactory requestFactory = RequestFactory.getInstance(context);
                    Request<Vendedor, Vendedor> request = requestFactory.<Vendedor, Vendedor>get(RequestType.EDIT_VENDEDOR);
                    request.setOnRequestListener(listener);
                    request.doRequest(vendedor);
                } else {
                    // This showAlert first calls dismissAlert, so going offline closes the edit
                    // form and discards what was typed.
                    UtilToast.showAlert(context, R.string.text_errorConnection);
                }
            }
        };

        // The confirm label is fixed, while the negative label comes from the caller as a resource
        // id.
        buttonVoltar.setText(R.string.text_conffirm);
        buttonVoltar.setOnClickListener(listenerPositive);

        buttonNegative.setText(UtilString.getText(context, negativeText));
        buttonNegative.setOnClickListener(listenerNegative);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context   O contexto da activity principal
     * @param messageID O Id da referencia da mensagem
     */
    public static void showAlert(final Context context, final int messageID) {

        // Message-only variant taking a resource id; the title and button label keep the layout's
        // defaults and the button just closes the alert.
        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        textViewMessage.setText(UtilString.getText(context, messageID));

        buttonVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAlert();
            }
        });

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Dialog de alerta.<br>
     *
     * @param context   O contexto da activity principal
     * @param messageID O Id da referencia da mensagem
     */
    public static void showAlert(final Context context, final int messageID, final int messageButtonID) {

        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonGenerico = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        // The button label is passed as a resource id straight to Button.setText(int), while the
        // message goes through UtilString.getText.
        buttonGenerico.setText(messageButtonID);
        textViewMessage.setText(UtilString.getText(context, messageID));

        buttonGenerico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAlert();
            }
        });

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One-button variant with a resource-id title and a plain String message; the caller's
     * listener must dismiss the dialog.
     */
    public static void showAlert(final Context context, final int title, final String message,
                                 final int positiveText, final View.OnClickListener listener) {

        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);

        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);

        textViewTitle.setText(UtilString.getText(context, title));
        textViewMessage.setText(message);

        buttonVoltar.setText(UtilString.getText(context, positiveText));
        buttonVoltar.setOnClickListener(listener);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-button variant with a resource-id title and a plain String message; the caller's
     * listeners decide when to close.
     */
    public static void showAlert(final Context context, final int title, final String message,
                                 final int positiveText, final View.OnClickListener listenerPositive,
                                 final int negativeText, final View.OnClickListener listenerNegative) {

        dismissAlert();
        mAlertDialog = new Dialog(context, R.style.MyStyleDialog);
        mAlertDialog.setContentView(R.layout.dialog_atencao);
        TextView textViewTitle = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_title);
        TextView textViewMessage = (TextView) mAlertDialog.findViewById(R.id.atencao_textView_message);
        Button buttonVoltar = (Button) mAlertDialog.findViewById(R.id.atencao_button_voltar);
        Button buttonNegative = (Button) mAlertDialog.findViewById(R.id.atencao_button_negative);

        textViewTitle.setText(UtilString.getText(context, title));
        textViewMessage.setText(message);

        buttonVoltar.setText(UtilString.getText(context, positiveText));
        buttonVoltar.setOnClickListener(listenerPositive);

        buttonNegative.setText(UtilString.getText(context, negativeText));
        buttonNegative.setOnClickListener(listenerNegative);

        buttonNegative.setVisibility(View.VISIBLE);

        //exibir o dialog
        try {
            mAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when there is no dialog or it is not showing. The field is not cleared, so
     * repeated calls just recheck isShowing.
     */
    public static void dismissAlert() {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Toast de aviso.<br>
     * <p/>
     * Verifica se algum Toast foi exibido anteriormente, caso positivo, sobreescreve com este.<br>
     *
     * @param context     A instancia do contexto
     * @param messageID   O Id da referencia da mensagem que será mostrada no Toast
     */
    public static void showToast(final Context context, int messageID) {
        // Cancelling the previous toast makes the new message replace it immediately instead of
        // waiting in the system toast queue.
        if (mUniqueToast != null) {
            mUniqueToast.cancel();
        }

        // Every toast here uses LENGTH_LONG, and the message id is resolved by Toast.makeText
        // itself rather than through UtilString.
        mUniqueToast = Toast.makeText(context, messageID, Toast.LENGTH_LONG);

        //exibir o toast
        try {
            mUniqueToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exibe um Toast de aviso.<br/>
     *
     * @param context A instancia do contexto
     * @param message A mensagem que será mostrada no Toast
     *
     * @see Toast
     */
    public static void showToast(final Context context, final String message) {

        // Same replacement rule as the resource-id variant: the earlier toast is cancelled before
        // the new one is created.
        if (mUniqueToast != null) {
            mUniqueToast.cancel();
        }

        mUniqueToast = Toast.makeText(context, message, Toast.LENGTH_LONG);

        //exibir o toast
        try {
            mUniqueToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
