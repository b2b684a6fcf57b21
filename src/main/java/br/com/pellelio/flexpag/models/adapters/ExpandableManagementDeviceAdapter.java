/*
 * Lists devices (Maquineta) grouped by their MaquinetaStatus in an expandable list. Each status
 * key of the given map becomes a group with a header text and an icon, and the devices in that
 * status's list are its children. Each child row shows a logical number and a monthly due day. The
 * constructor snapshots the map's keys into mKeys, which fixes group positions, while children are
 * read from the map itself on each call. Children in the REMOVIDO group cannot be selected.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Maquineta;
import br.com.pellelio.api.models.classes.MaquinetaStatus;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.DeviceManagemantActivity;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableManagementDeviceAdapter extends BaseExpandableListAdapter{

    private DeviceManagemantActivity mActivity;
    private HashMap<MaquinetaStatus, List<Maquineta>> mMaquinetas;
    /**
     * Group order is the map's key-set iteration order at construction. For a HashMap that order
     * is not defined, so group positions need not follow the enum's declaration order.
     */
    private ArrayList<MaquinetaStatus> mKeys;

    public ExpandableManagementDeviceAdapter(DeviceManagemantActivity activity,HashMap<MaquinetaStatus, List<Maquineta>> maquinetas){
        this.mActivity = activity;
        this.mMaquinetas = maquinetas;

        // Groups come only from this copy of the keys, so keys added to the map after construction
        // are not shown.
        Iterator<MaquinetaStatus> iterator = mMaquinetas.keySet().iterator();
        mKeys = new ArrayList<MaquinetaStatus>(mMaquinetas.size());

        while(iterator.hasNext())
            mKeys.add(iterator.next());
    }

    @Override
    public Maquineta getChild(int groupPosition, int childPosition) {
        MaquinetaStatus key = mKeys.get(groupPosition);

        List<Maquineta> receipts = mMaquinetas.get(key);

        // groupPosition picks the status through mKeys, and childPosition then indexes that
        // status's device list.
        return receipts.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        HolderChildren childrenHolder;

        // Holders are stored in each inflated view's tag, so reused views skip the findViewById
        // lookups.
        if(convertView == null){
            childrenHolder = new HolderChildren();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_management_devices_child,parent,false);
            childrenHolder.hTextViewNumeroLogico = (TextView) convertView.findViewById(R.id.expandableManagementDevicesChild_textView_numeroLogico);
            childrenHolder.hTextViewVencimento = (TextView) convertView.findViewById(R.id.expandableManagementDevicesChild_textView_vencimentoMensalidade);

            convertView.setTag(childrenHolder);

        }else
            childrenHolder = (HolderChildren) convertView.getTag();

        Maquineta maquineta = getChild(groupPosition,childPosition);

        String numeroLogico = maquineta.getNumeroLogico();
        String vencimento = maquineta.getVencimentoMensalidade();

        childrenHolder.hTextViewNumeroLogico.setText(numeroLogico);

        // The due-day line is shown only for a non-null, non-empty value, and visibility is reset
        // in both branches because rows are recycled. For vencimento "10" the text is the dia
        // string, a space, 10, a space, then the cadeMes string.
        if(vencimento != null && !vencimento.equals("")){
            childrenHolder.hTextViewVencimento.setVisibility(View.VISIBLE);
            childrenHolder.hTextViewVencimento.setText(UtilString.getText(mActivity, R.string.text_expandableManagementDeviceAdaptar_dia) + " " + vencimento + " " + UtilString.getText(mActivity,R.string.text_expandableManagementDeviceAdaptar_cadeMes));
        }else
            childrenHolder.hTextViewVencimento.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        MaquinetaStatus key = mKeys.get(groupPosition);
        List<Maquineta> receipts = mMaquinetas.get(key);

        // A status that maps to null counts as a group with no children.
        return (receipts != null ? receipts.size() : 0);
    }

    @Override
    public MaquinetaStatus getGroup(int groupPosition) {
        return mKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return (mKeys != null ? mKeys.size() : 0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
        HolderParent parentHolder;

        if(convertView == null){
            parentHolder = new HolderParent();

            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_management_devices_parent,parent,false);
            parentHolder.hImageViewIcon = (ImageView) convertView.findViewById(R.id.expandableManagementDevicesParent_imageView_icon);
            parentHolder.hTextViewMaquinetaStatus = (TextView) convertView.findViewById(R.id.expandableManagementDevicesParent_textView_celularStatus);

            convertView.setTag(parentHolder);

        }else
            parentHolder = (HolderParent) convertView.getTag();

        // The header text and the icon both come from the status at this position.
        MaquinetaStatus status = getGroup(groupPosition);

        String header = getHeader(status);
        int icon = getIcon(status);

        parentHolder.hImageViewIcon.setImageResource(icon);
        parentHolder.hTextViewMaquinetaStatus.setText(header);

        return convertView;
    }

    private String getHeader(MaquinetaStatus status){
        String header;

        switch (status){
            case AGUARDANDO_ATIVACAO:
                header = UtilString.getText(mActivity, R.string.text_expandableManagementDeviceAdaptar_aguardandoAtivacao);
                break;
            case ATIVO:
                header = UtilString.getText(mActivity, R.string.text_expandableManagementDeviceAdaptar_maquinetasAtivas);
                break;
            case BLOQUEADO:
                header = UtilString.getText(mActivity, R.string.text_expandableManagementDeviceAdaptar_maquinetasBloqueadas);
                break;
            case REMOVIDO:
                header = UtilString.getText(mActivity,R.string.text_expandableManagementDeviceAdaptar_maquinetasRemovidas);
                break;
            // Any status not listed above gives a null header.
            default:
                header = null;
        }

        return header;
    }

    private int getIcon(MaquinetaStatus key){
        int icon;

        switch (key){
            case AGUARDANDO_ATIVACAO:
                icon = R.drawable.ic_maquineta_aguardando;
                break;
            case ATIVO:
                icon = R.drawable.ic_maquineta_ativas;
                break;
            case BLOQUEADO:
                icon = R.drawable.ic_maquineta_bloqueado;
                break;
            case REMOVIDO:
                icon = R.drawable.ic_maquineta_removido;
                break;
            // Any status not listed above gives 0, which is not a valid drawable resource id.
            default:
                icon =0;
        }

        return icon;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Only children of the REMOVIDO group are unselectable; children under every other status can
     * be selected.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        MaquinetaStatus status = mKeys.get(groupPosition);

        if(status == MaquinetaStatus.REMOVIDO)
            return false;
        else
            return true;
    }

    /**
     * Holds the status header views of one group row, reused through the view tag.
     */
    private class HolderParent {
        TextView hTextViewMaquinetaStatus;
        ImageView hImageViewIcon;
    }

    private class HolderChildren {
        TextView hTextViewNumeroLogico, hTextViewVencimento;
    }

}
