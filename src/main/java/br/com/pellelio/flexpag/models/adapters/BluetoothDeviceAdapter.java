package br.com.pellelio.flexpag.models.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the Bluetooth devices found by the printer screen: name on the first line, MAC address on
 * the second, and the chosen device highlighted.
 */
public class BluetoothDeviceAdapter extends ArrayAdapter<BluetoothDevice> {

	//Posicao selecionada; -1 para nenhuma
	private int mSelected = -1;

	public BluetoothDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
		super(context, android.R.layout.simple_list_item_2, devices);
	}

	public void setSelected(int position) {
		mSelected = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}

		BluetoothDevice device = getItem(position);
		String name = device.getName();

		TextView textViewName = (TextView) convertView.findViewById(android.R.id.text1);
		TextView textViewAddress = (TextView) convertView.findViewById(android.R.id.text2);
		// Devices that have not told their name yet show the address only.
		textViewName.setText(name != null ? name : device.getAddress());
		textViewAddress.setText(device.getAddress());

		//Destacar o dispositivo selecionado
		convertView.setBackgroundColor(Color.parseColor(position == mSelected ? "#FF8133" : "#00000000"));

		return convertView;
	}
}
