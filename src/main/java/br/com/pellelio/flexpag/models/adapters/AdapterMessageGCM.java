/*
 * Supplies rows for the history of received messages, one per GCMMessage, showing the sender,
 * title, body and a formatted date. Rows are recycled through a ViewHolder kept in the view's tag,
 * and label texts come from string resources read through UtilString with the activity as context.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.GCMMessage;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.GCMHistoricoMessagesActivity;
import br.com.pellelio.flexpag.utils.UtilString;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AdapterMessageGCM extends BaseAdapter {

    private List<GCMMessage> mMensagemGCM;
    /**
     * Used both as the inflation context and for resource lookups.
     */
    private GCMHistoricoMessagesActivity mActivity;

    public AdapterMessageGCM(GCMHistoricoMessagesActivity activity, List<GCMMessage> mensagem) {
        mActivity = activity;
        mMensagemGCM = mensagem;
    }

    @Override
    public int getCount() {
        return mMensagemGCM.size();
    }

    @Override
    public GCMMessage getItem(int position) {
        return mMensagemGCM.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_mensagem_gcm, parent, false);
            holder = new ViewHolder();
            holder.quem = (TextView) convertView.findViewById(R.id.mensagemGCM_textView_quem);
            holder.titulo = (TextView) convertView.findViewById(R.id.mensagemGCM_textView_titulo);
            holder.message = (TextView) convertView.findViewById(R.id.mensagemGCM_textView_mensagem);
            holder.dataHora = (TextView) convertView.findViewById(R.id.mensagemGCM_textView_dataHora);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        GCMMessage gcmMessage = getItem(position);

        final String titulo   = gcmMessage.getTitulo();
        final String mensagem = gcmMessage.getMensagem();
        final String quem     = gcmMessage.getQuem();
        final Calendar data = gcmMessage.getData();
        // Formats in the device's default locale and time zone as day/month/four-digit year with
        // 24-hour hours:minutes; getData must not return null.
        final String dataHora = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(data.getTime());

        // The sender line is the resource label, then ": ", then the sender; a null sender makes
        // concat throw.
        holder.quem.setText("".concat(UtilString.getText(mActivity, R.string.text_adapterMessage_mensagemEnviadaPor)).concat(": ").concat(quem));
        // The title gets a trailing colon, so a title "Aviso" displays as "Aviso:".
        holder.titulo.setText(titulo.concat(":"));
        holder.message.setText(mensagem);
        // The date is prefixed with the text_adpaterMessageGCM_valorTotal resource, with no
        // separator added.
        holder.dataHora.setText(UtilString.getText(mActivity, R.string.text_adpaterMessageGCM_valorTotal) + dataHora);

        return convertView;
    }

    private static class ViewHolder {
        TextView quem, titulo, message, dataHora;
    }

}
