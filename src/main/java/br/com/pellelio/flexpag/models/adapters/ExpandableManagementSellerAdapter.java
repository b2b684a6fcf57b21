/*
 * Shows sellers grouped by status in a two-level expandable list: each status key of the supplied
 * map becomes a group with a status header and icon, and that key's list of sellers supplies the
 * children. The constructor copies the map's keys into a list once. Every group position is then
 * resolved through that list before the map is read, so group order is the map's key iteration
 * order, which a HashMap does not define. Both row kinds reuse recycled views through a holder
 * kept in the view tag.
 */
package br.com.pellelio.flexpag.models.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pellelio.api.models.classes.Vendedor;
import br.com.pellelio.api.models.classes.VendedorStatus;
import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.activitys.menu.tabs.flex.options.menu.account_management.ManagementSellerActivity;
import br.com.pellelio.flexpag.utils.UtilString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ExpandableManagementSellerAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The caller's map itself, not a copy; child lists are read from it on every call, so changes
	 * inside a key's list show up on the next refresh, while keys added or removed after
	 * construction do not become groups.
	 */
	private HashMap<VendedorStatus, List<Vendedor>> mVendedores;
	/**
	 * Snapshot of the map's keys that turns a group position into its status; its size is the
	 * group count.
	 */
	private ArrayList<VendedorStatus> mKeys;
	private ManagementSellerActivity mActivity;
	
	public ExpandableManagementSellerAdapter(ManagementSellerActivity activity, HashMap<VendedorStatus, List<Vendedor>> vendedores) {
		mActivity = activity;
		mVendedores = vendedores;
		Iterator<VendedorStatus> iterator = mVendedores.keySet().iterator();
		mKeys = new ArrayList<VendedorStatus>(mVendedores.size());
		while (iterator.hasNext()) {
			mKeys.add(iterator.next());
		}
	}

	@Override
	public Vendedor getChild(int groupPosition, int childPosition) {
		VendedorStatus key = mKeys.get(groupPosition);
		// Each key in mKeys must still map to a list in mVendedores, both here and in
		// getChildrenCount, since the list is used without a null check.
		List<Vendedor> receipts = mVendedores.get(key);
		return receipts.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions; because hasStableIds returns false, the list does not rely on
		// them to follow rows across data changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		HolderChildren childrenHolder;
		// Only a fresh view is inflated and has its text views looked up; a recycled view already
		// carries its holder in the tag, so each lookup happens once per view.
		if (null == convertView) {
			childrenHolder = new HolderChildren();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_management_seller_child, parent, false);
			childrenHolder.hTextViewNome = (TextView) convertView.findViewById(R.id.expandableManagementSellerChild_textView_nomeVendedor);
			childrenHolder.hTextViewLogin = (TextView) convertView.findViewById(R.id.expandableManagementSellerChild_textView_login);
			convertView.setTag(childrenHolder);
		} else {
			childrenHolder = (HolderChildren) convertView.getTag();
		}
		
		// Text is set on every call, recycled view or not, so a reused row never keeps the
		// previous seller's name and login.
		Vendedor vendedor = getChild(groupPosition, childPosition);
		childrenHolder.hTextViewNome.setText(vendedor.getNome());
		childrenHolder.hTextViewLogin.setText(vendedor.getLogin());
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		VendedorStatus key = mKeys.get(groupPosition);
        List<Vendedor> receipts = mVendedores.get(key);
        return receipts.size();
	}

	@Override
	public VendedorStatus getGroup(int groupPosition) {
		return mKeys.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mKeys.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpaned, View convertView, ViewGroup parent) {
		HolderParent parentHolder;
		if (null == convertView) {
			parentHolder = new HolderParent();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_expandable_management_devices_parent, parent, false);
			parentHolder.hImageViewIcon = (ImageView) convertView.findViewById(R.id.expandableManagementDevicesParent_imageView_icon);
			parentHolder.hTextViewVendedorStatus = (TextView) convertView.findViewById(R.id.expandableManagementDevicesParent_textView_celularStatus);
			convertView.setTag(parentHolder);
		} else {
			parentHolder = (HolderParent) convertView.getTag();
		}
		
		VendedorStatus status = getGroup(groupPosition);
		String header = getHeader(status);
		// Header text and icon both come from the status, so for example ATIVO gets the
		// active-sellers string and the active icon.
		int icon = getIcon(status);
		parentHolder.hImageViewIcon.setImageResource(icon);
        parentHolder.hTextViewVendedorStatus.setText(header);
		return convertView;
	}
	
	/**
	 * Maps each of the three handled statuses to its string resource; any other value leaves the
	 * header null.
	 */
	private String getHeader(VendedorStatus status){
		String header = null;
		switch(status){
			case ATIVO:
				header = UtilString.getText(mActivity, R.string.text_expandableManagementSellerAdaptar_vendedoresAtivos);
				break;
			case BLOQUEADO:
				header = UtilString.getText(mActivity, R.string.text_expandableManagementSellerAdaptar_vendedoresBloqueados);
				break;
			case REMOVIDO:
				header = UtilString.getText(mActivity, R.string.text_expandableManagementSellerAdaptar_vendedoresRemovidos);
				break;
		}
		
		return header;
	}
	
	/**
	 * Same mapping as getHeader but to drawable ids; an unmatched value leaves 0.
	 */
	private int getIcon(VendedorStatus key){
		int icon = 0;
		switch(key){
			case ATIVO:
				icon = R.drawable.ic_maquineta_ativas;
				break;
			case BLOQUEADO:
				icon = R.drawable.ic_maquineta_bloqueado;
				break;
			case REMOVIDO:
				icon = R.drawable.ic_maquineta_removido;
				break;
		}
		
		return icon;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class HolderParent{
		ImageView hImageViewIcon;
		TextView hTextViewVendedorStatus;
	}
	
	private class HolderChildren{
		TextView hTextViewNome;
		TextView hTextViewLogin;
	}

}
