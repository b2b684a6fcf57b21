package br.com.pellelio.flexpag.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.models.adapters.BluetoothDeviceAdapter;
import br.com.pellelio.flexpag.utils.UtilToast;

import java.util.ArrayList;

import stone.application.interfaces.StoneCallbackInterface;
import stone.providers.BluetoothConnectionProvider;
import stone.utils.PinpadObject;

/**
 * Lists the paired Bluetooth devices and connects the chosen one as the Chip&Senha pinpad, which
 * is then kept in the "stone" preferences read by TabFlexActivity.
 */
public class DevicesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int REQUEST_ENABLE_BT = 554757;

	private ListView mListViewDevices;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDeviceAdapter mBluetoothDeviceAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_devices);

		mListViewDevices = (ListView) findViewById(R.id.devices_listView_devices);
		mListViewDevices.setOnItemClickListener(this);

		Button buttonBack = (Button) findViewById(R.id.devices_button_back);
		buttonBack.setOnClickListener(this);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			UtilToast.showAlert(this, R.string.text_equipment_not_supported_bluetooth);
		} else if (mBluetoothAdapter.isEnabled()) {
			listDevices();
		} else {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
			listDevices();
		}
	}

	private void listDevices() {
		mBluetoothDeviceAdapter = new BluetoothDeviceAdapter(this, new ArrayList<BluetoothDevice>(mBluetoothAdapter.getBondedDevices()));
		mListViewDevices.setAdapter(mBluetoothDeviceAdapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.devices_button_back:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BluetoothDevice device = mBluetoothDeviceAdapter.getItem(position);
		mBluetoothDeviceAdapter.setSelected(position);
		mBluetoothDeviceAdapter.notifyDataSetChanged();

		BluetoothConnectionProvider bluetoothConnectionProvider = new BluetoothConnectionProvider(this,
				new PinpadObject(device.getName(), device.getAddress(), false));
		bluetoothConnectionProvider.setDialogMessage("Criando conex\u00e3o com o Chip&Senha selecionado...");
		bluetoothConnectionProvider.setWorkInBackground(false);
		bluetoothConnectionProvider.setConnectionCallback(new StoneCallbackInterface() {
			@Override
			public void onSuccess() {
				// The provider has already added the pinpad to GlobalInformations
				getSharedPreferences("stone", MODE_PRIVATE).edit()
						.putString("chipsenha-name", device.getName())
						.putString("chipsenha-address", device.getAddress())
						.commit();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError() {
				// The provider shows its own error dialog
			}
		});
		bluetoothConnectionProvider.execute();
	}
}
