package br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.pins;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Pin;
import br.com.pellelio.api.models.classes.PinsTransferencia;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.AboutActivity;
import br.com.pellelio.flexpag.activitys.SupportActivity;
import br.com.pellelio.flexpag.models.adapters.ExpandablePinsTransferenciasListAdapter;
import br.com.pellelio.flexpag.models.views.ProcessingDialog;
import br.com.pellelio.flexpag.utils.UtilString;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity de transferencia dos pins consultor e associado.
 */
public class PinsTransferenciaActivity extends Activity implements
        View.OnClickListener {

    /**
     * Intent keys for the available pin counts per type. A missing key leaves the count at 0, so
     * any requested pins of that type fail validation.
     */
    private static final String M_COUNT_PINS_ASSOCIADO = "mCountPinsAssociado";
    private static final String M_COUNT_PINS_CONSULTOR = "mCountPinsConsultor";

    private TextView mTextViewPinCompra;
    private Button mButtonBack;
    private Button mButtonFlip;
    private List<Pin> mPins;
    private ExpandablePinsTransferenciasListAdapter mAdapter;
    private ExpandableListView mExpandableList;
    private int mCountPinsAssociado = 0;
    private int mCountPinsConsultor = 0;
    private ProcessingDialog mProcessingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pins_transferencia);

        mTextViewPinCompra = (TextView) findViewById(R.id.pinstransferencia_textView_pinCompra);
        mTextViewPinCompra.setOnClickListener(this);
        mButtonBack = (Button) findViewById(R.id.pinstransferencia_button_back);
        mButtonBack.setOnClickListener(this);
        mButtonFlip = (Button) findViewById(R.id.pinstransferencia_button_confirmarTransferencia);
        mButtonFlip.setOnClickListener(this);
        mExpandableList = (ExpandableListView) findViewById(R.id.pinstransferencia_expandableListView_pinCompra);
        mExpandableList.setGroupIndicator(null);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey(M_COUNT_PINS_ASSOCIADO)) {
                mCountPinsAssociado = b.getInt(M_COUNT_PINS_ASSOCIADO);
            }
            if (b.containsKey(M_COUNT_PINS_CONSULTOR)) {
                mCountPinsConsultor = b.getInt(M_COUNT_PINS_CONSULTOR);
            }
        }
        // Carregar a lista de pins
        getPinsFake();
        getExplandable(mPins);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent = new Intent();
        // Items not matched here fall through to the superclass handling.
        switch (item.getItemId()) {
            case R.id.support:
                intent.setClass(this, SupportActivity.class);
                startActivity(intent);
                break;

            case R.id.about:
                intent.setClass(this, AboutActivity.class);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the two fixed groups: type 1 for Associado and type 2 for Consultor. The request uses
     * the same ids, with qtd_1 for associado and qtd_2 for consultor.
     */
    private void getPinsFake() {
        mPins = new ArrayList<>();
        Pin pin1 = new Pin();
        pin1.setNome("Associado");
        pin1.setTypeId(1);
        mPins.add(pin1);
        pin1 = new Pin();
        pin1.setNome("Consultor");
        pin1.setTypeId(2);
        mPins.add(pin1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pinstransferencia_button_back:
                onBackPressed();
                break;
            case R.id.pinstransferencia_button_confirmarTransferencia:
                validaTransferencia();
                break;
        }
    }

    private void getExplandable(List<Pin> pins) {
        mAdapter = new ExpandablePinsTransferenciasListAdapter(pins, this);

        // Setando o Adapter para o ExpandableListView
        mExpandableList.setAdapter(mAdapter);

        // Deixar explandido
        for (int i = 0; i < pins.size(); i++) {
            mExpandableList.expandGroup(i);
        }

    }

    private void createDialog() {
        final Dialog dialog = new Dialog(PinsTransferenciaActivity.this, R.style.MyStyleDialog);
        View view = LayoutInflater.from(PinsTransferenciaActivity.this).inflate(R.layout.dialog_transferir_pin_associado_or_consultor, null);
        final EditText editTextID = (EditText) view.findViewById(R.id.dialogTransferenciaPinsAssociadoOrConsultor_editText_idAssociadoOrConsultor);
        TextView textViewAssociadoOrConsultor = (TextView) view.findViewById(R.id.dialogTransferenciaPinsAssociadoOrConsultor_textView_associadoOrConsultor);
        textViewAssociadoOrConsultor.setText(R.string.text_pinsTransferencia_transferenciaPIN);
        Button buttonBack = (Button) view.findViewById(R.id.dialogTransferenciaPinsAssociadoOrConsultor_button_back);
        Button buttonConcluir = (Button) view.findViewById(R.id.dialogTransferenciaPinsAssociadoOrConsultor_button_confirmar);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            }
        });

        buttonConcluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the id is checked, so an invalid id means confirming
                // the transfer again to reopen it.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                String idAssociadoOrConsultor = editTextID.getText().toString();
                // An empty id, or text that is not an integer or exceeds the int range, counts as
                // 0. Zero and negative ids are rejected.
                int idValue;
                try {
                    idValue = Integer.parseInt(idAssociadoOrConsultor);
                } catch (NumberFormatException e) {
                    idValue = 0;
                }
                if (idValue > 0) {
                    confirmaTransferencia(idValue);
                } else {
                    UtilToast.showToast(PinsTransferenciaActivity.this, R.string.text_id_associado_or_consultor);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Valida para transferir pro associado os valores obtidos na lista ou nao
     */
    private void validaTransferencia() {
        // Validaçao pra ver se foi passado algum valor
        if (mAdapter.mCountPinsAssociado + mAdapter.mCountPinsConsultor > 0) {
            // Requested counts come from the adapter and are compared with the available counts
            // from the intent. For example, with 3 associado available and 4 requested, the
            // associado alert is shown and nothing is sent.
            if (mAdapter.mCountPinsAssociado > mCountPinsAssociado) {
                UtilToast.showAlert(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_pinAssociadoInsuficiente);
            } else if (mAdapter.mCountPinsConsultor > mCountPinsConsultor) {
                UtilToast.showAlert(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_pinConsultorInsuficiente);
            } else {
                createDialog();
            }
        } else {
            // Reached when both requested counts sum to zero or less.
            UtilToast.showAlert(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_quantidadePinsInformados);
        }
    }

    /**
     * Confirmar a transferencia com os IDs
     *
     * @param idAssociado id do associado
     */
    private void confirmaTransferencia(final int idAssociado) {
        // Nothing is sent to the server until the user answers yes.
        final View.OnClickListener listenerPositive = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilToast.dismissAlert();
                requestTransferencia(idAssociado);
            }
        };
        final View.OnClickListener listenerNegative = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilToast.dismissAlert();
            }
        };
        UtilToast.showAlert(PinsTransferenciaActivity.this,
                R.string.text_attention,
                getMensagem(idAssociado),
                R.string.text_yes,
                listenerPositive, R.string.text_no, listenerNegative);
    }

    /**
     * Cria e retorna a mensagem para alerta
     *
     * @param idAssociado id do associado
     * @return mensagem string
     */
    String getMensagem(int idAssociado) {
        StringBuilder mensagem = new StringBuilder();
        // Only types with a positive count are listed. For example, id 42 with 2 associado and 0
        // consultor gives the header text, " 42", a newline, then "2 " and the associado text.
        mensagem.append(UtilString.getText(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_seraTransferidoPara) + " " + idAssociado + "\n");
        if (mAdapter.mCountPinsAssociado > 0) {
            mensagem.append(mAdapter.mCountPinsAssociado + " "
                    + UtilString.getText(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_pinsAssociado));
        }
        if (mAdapter.mCountPinsConsultor > 0) {
            mensagem.append(mAdapter.mCountPinsConsultor + " "
                    + UtilString.getText(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_pinsConsultor));
        }
        return mensagem.toString();
    }

    /**
     * Chama o servidor e faz a transferencia ou nao da quantidade de pins para o id do associado passado.
     *
     * @param idAssociado id do associado
     */
    private void requestTransferencia(int idAssociado) {

        // Shown before the request. Both the finish and error callbacks hide it.
        this.mProcessingDialog = ProcessingDialog.show(this, R.string.text_wait);

        // Listener de request.
        OnRequestListener<PinsTransferencia> listener = new OnRequestListener<PinsTransferencia>() {
            /**
             * Fim do request.
             * @param data data wrapper
             */
            @Override
            public void onRequestFinished(PinsTransferencia data) {
                hideProcessingDialog();
                // Only the OK on the success alert closes the activity. The error alerts leave the
                // user on this screen.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UtilToast.dismissAlert();
                        onBackPressed();
                    }
                };
                // Response checks run in this order: a failed associado transfer, then a failed
                // consultor transfer, then any non-empty server message, and only then success.
                if (data.getFlexpag_pins_qtd_1() > 0 && !data.isPinAssociado_staus()) {
                    UtilToast.showAlert(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_erroTransferenciaAssociado);
                } else if (data.getFlexpag_pins_qtd_2() > 0 && !data.isPinConsultor_staus()) {
                    UtilToast.showAlert(PinsTransferenciaActivity.this, R.string.text_pinsTransferencia_erroTransferenciaConsultor);
                } else if (!data.getMsg().equals("")) {
                    UtilToast.showAlert(PinsTransferenciaActivity.this, data.getMsg());
                } else {
                    UtilToast.showAlert(PinsTransferenciaActivity.this,
                            R.string.text_attention,
                            R.string.text_pinsTransferencia_transferenciaAceita,
                            R.string.text_ok,
                            listener);
                }
            }

            /**
             * Erro no request.
             * @param e error
             */
            @Override
            public void onRequestError(br.com.pellelio.api.models.http.exceptions.Error e) {
                hideProcessingDialog();
                UtilToast.showAlert(PinsTransferenciaActivity.this, e.getMessage());
            }
        };

        // Valores preenchidos do request.
        PinsTransferencia pinsTransferencia = new PinsTransferencia();
        pinsTransferencia.setFlexpag_pins_qtd_1(mAdapter.mCountPinsAssociado);
        pinsTransferencia.setFlexpag_pins_qtd_2(mAdapter.mCountPinsConsultor);
        // Type ids must match the ones given to the groups in getPinsFake.
        pinsTransferencia.setFlexpag_pins_type_1(1);
        pinsTransferencia.setFlexpag_pins_type_2(2);
        pinsTransferencia.setFlexpag_user_id(idAssociado);

        // Objeto do request.
        Request<PinsTransferencia, PinsTransferencia> request = RequestFactory.getInstance(this).get(RequestType.PINS_TRANSFERENCIA);
        request.setOnRequestListener(listener);
        request.doRequest(pinsTransferencia);
    }

    /**
     * Esconde o dialog de processamento.
     */
    public final void hideProcessingDialog() {
        // Does nothing when no processing dialog is showing, so callbacks can call it
        // unconditionally.
        if (this.mProcessingDialog != null && this.mProcessingDialog.isShowing()) {
            this.mProcessingDialog.dismiss();
        }
    }
}
