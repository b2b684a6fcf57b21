/*
 * Collects a customer's signature for a sale and then opens ConfirmationActivity. onCreate reads
 * the sale, payment and simulator flags from the extras and shows the total and the cardholder
 * name on the drawing board, and the unsigned checkbox turns drawing off and on. Confirm requires
 * a signature or the unsigned box. When a signature is drawn outside simulator mode, its bitmap is
 * PNG-encoded to Base64, stored on the sale's Comprovante and sent with a SIGNATURE request whose
 * outcome is only logged. For payments, ConfirmationActivity is started for result under request
 * 9000 and its result is passed back to this activity's caller.
 */
package br.com.pellelio.flexpag.activitys.menu.tabs.flex.paycard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.CartaoCredito;
import br.com.pellelio.api.models.classes.Cliente;
import br.com.pellelio.api.models.classes.Comprovante;
import br.com.pellelio.api.models.classes.Venda;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.Utils;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.views.DrawingBoard;
import br.com.pellelio.flexpag.utils.UtilDebug;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;
import br.com.pellelio.flexpag.utils.Util;

import java.io.ByteArrayOutputStream;

/**
 * The empty onBackPressed override ignores the back key, so the screen can only be left through
 * the confirm flow.
 */
public class SignatureActivity extends Activity implements View.OnClickListener {

    /* View */
    private DrawingBoard mDrawingBoardSignature;

    // Botoes
    private Button mButtonErase,mButtonContinue;
    /**
     * When checked, the customer declines to sign; the board is disabled and confirm can proceed
     * without a drawing.
     */
    private CheckBox mCheckBoxUnsigned; // Checkbox que indica se ha ou nao assinatura

    /* Objetos */
    private Bundle mBundle;
    private Venda mReceipt;
    private TextView mTextViewValue;

    /**
     * Defaults to true unless "extra_cartaoCredito" overrides it; it decides whether
     * ConfirmationActivity is awaited for a result or this screen finishes at once.
     */
    private boolean mIsPayment = true;
    /**
     * In simulator mode a drawn signature is never uploaded.
     */
    private boolean mIsSimulator = false;
    /* {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawingboardsignature);

        // View do levantamento da assinatura
        mDrawingBoardSignature = (DrawingBoard) this.getView(R.id.drawingBoardSignature_drawingBoard_drawing);

        // Botoes
        mButtonErase = (Button) this.getView(R.id.drawingBoardSignature_button_erase);
        mButtonErase.setOnClickListener(this);

        mButtonContinue = (Button) this.getView(R.id.drawingBoardSignature_button_confirm);
        mButtonContinue.setOnClickListener(this);
        mTextViewValue = (TextView) getView(R.id.drawingBoardSignature_textView_Value);

        // Checkbox
        mCheckBoxUnsigned = (CheckBox) this.getView(R.id.drawingBoardSignature_checkbox_checkUnsigned);
        // Unchecking turns drawing back on; any strokes already on the board are left as they are.
        mCheckBoxUnsigned.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            /* {@inheritDoc} */
             @Override
            public void onCheckedChanged(final CompoundButton compound, final boolean flag) {
                // Checka se foi checkado ou nao e muda o estado da mudanca na assinatura
                if (flag) {
                    mDrawingBoardSignature.disable();
                } else {
                    mDrawingBoardSignature.enable();
                }
            }
        });

        // With no extras, mBundle stays null and confirm never opens ConfirmationActivity.
        mBundle = this.getIntent().getExtras();

        if (mBundle != null) {
            if (mBundle.containsKey("extra_venda")) {
                mReceipt = (Venda) mBundle.getSerializable("extra_venda");
            }
            if (mBundle.containsKey("extra_cartaoCredito")) {
                mIsPayment = mBundle.getBoolean("extra_cartaoCredito");
            }

            if (mBundle.containsKey("simulator")) {
                mIsSimulator = mBundle.getBoolean("simulator");
            }
        }

        if (mReceipt != null) {
            final double totalValue = mReceipt.getValorTotal();
            // The formatted total is appended to the label text from resources.
            final String stringValue = Utils.currencyFormatToDouble(totalValue);

            mTextViewValue.setText(UtilString.getText(this, R.string.text_value_total_point).concat(stringValue));
            final Cliente cliente = mReceipt.getCliente();
            if (cliente != null) {
                final CartaoCredito creditoCard = cliente.getCartaoCredito();
                if (creditoCard != null) {
                    // The cardholder name is passed to the board only when the client, card and
                    // name are all present.
                    final String fullName = creditoCard.getTitular();
                    if (fullName != null) {
                        mDrawingBoardSignature.setFullName(fullName);
                    }
                }
            }
        }
    }

    /**
     * Provides reference to the view referred by a resource id.
     *
     * @param resId Resource id of the view to be retrieved.
     * @return Reference of that view.
     */
    private <T> T getView(final int resId) {
        // Unchecked cast: T is inferred from the assignment target, so a view of the wrong type
        // fails with ClassCastException at the caller.
        return (T) this.findViewById(resId);
    }

    /* {@inheritDoc} */
    @Override
    public void onBackPressed() {
    }

    /* (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
     @Override
    public void onClick(final View view) {
        // A new intent is built on every click but is used only by the confirm branch.
        Intent intentConfirmation = new Intent();
        switch (view.getId()) {
            case R.id.drawingBoardSignature_button_confirm:

                if (mDrawingBoardSignature.isSigned() || mCheckBoxUnsigned.isChecked()) {
                    // Verifica Se existe uma assinatura valida ou se o usuario cliente dispensou assinatura
                    if (mDrawingBoardSignature.isSigned() && mIsSimulator == false) {

                        // Persiste a assinatura no Cache
                        mDrawingBoardSignature.persistsSignatureAtCache();
                        // Recupera a signatura do Cache
                        final Bitmap signature = mDrawingBoardSignature.getSignature();
                        // Compacta o Bitmap da assinatura
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so Android ignores the quality value of 50 for it.
                        signature.compress(Bitmap.CompressFormat.PNG, 50, byteArrayOutputStream);
                        // Converte para Base64
                        final String signatureBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 0);
                        final Comprovante comprovante = mReceipt.getComprovante();
                        comprovante.setAssinatura(signatureBase64);
                        // Envia a signatura
                        final Request<Comprovante, Boolean> request = RequestFactory.getInstance(this).get(
                                RequestType.SIGNATURE);
                        // Both callbacks only write debug logs, so the upload result never changes
                        // the flow that follows.
                        request.setOnRequestListener(new OnRequestListener<Boolean>() {

                            @Override
                            public void onRequestFinished(final Boolean data) {
                                UtilDebug.debug(UtilString.getText(SignatureActivity.this,
                                        R.string.text_signature_enviado));
                            }

                            @Override
                            public void onRequestError(final br.com.pellelio.api.models.http.exceptions.Error error) {
                                UtilDebug.debug(UtilString.getText(SignatureActivity.this,
                                        R.string.text_signature_naoEnviado));
                            }
                        });

                        request.doRequest(comprovante);

                    }

                    if (mBundle != null) {

                        intentConfirmation.setClass(this, ConfirmationActivity.class);
                        intentConfirmation.putExtra("extra_venda", mReceipt);
                        intentConfirmation.putExtra("extra_cartaoCredito", mIsPayment);
                        intentConfirmation.putExtra("simulator", mIsSimulator);
                        // The client phone number is passed through unchanged and is null if the
                        // launching intent lacked it.
                        intentConfirmation.putExtra("CELULAR_CLIENTE", mBundle.getString("CELULAR_CLIENTE"));

                        if (mIsPayment) {
                            // Payments wait for ConfirmationActivity under request 9000;
                            // onActivityResult forwards its result and finishes.
                            this.startActivityForResult(intentConfirmation, 9000);
                        } else {
                            this.startActivity(intentConfirmation);
                            // For non-payments this screen closes at once, so nothing comes back
                            // to it.
                            this.finish();
                        }
                    }

                } else {
                    // Shown when the board is empty and the unsigned box is not checked.
                    UtilToast.showAlert(this, R.string.text_signature_not_indetified);
                }

                break;
            // Limpa a assinatura
            case R.id.drawingBoardSignature_button_erase:
                mDrawingBoardSignature.clearBoard();
                break;
            default:
                break;
        }
    }

    /* {@inheritDoc} */
    @Override
    protected void onActivityResult(final int resultRequest, int resultCode, final Intent receivedIntent) {
        super.onActivityResult(resultRequest, resultCode, receivedIntent);


        // A close result from any child activity is passed upward so the whole chain of screens
        // closes.
        if (resultCode == Util.RESULT_CLOSE) {
            this.setResult(Util.RESULT_CLOSE);
            this.finish();
        } else if (resultRequest == 9000) {
            // The confirmation result and its data are forwarded unchanged to this activity's
            // caller.
            this.setResult(resultCode, receivedIntent);
            this.finish();
        }
    }

}
