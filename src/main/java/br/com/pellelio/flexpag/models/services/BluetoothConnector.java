package br.com.pellelio.flexpag.models.services;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Conexao Bluetooth RFCOMM (perfil serial, SPP) com a impressora. Cada conexao usa um novo
 * conector: depois de close() ele nao e reaproveitado.
 */
public class BluetoothConnector {

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final BluetoothAdapter mAdapter;
	private BluetoothSocket mSocket;

	private BluetoothConnector(BluetoothAdapter adapter) {
		mAdapter = adapter;
	}

	/**
	 * Throws IOException when the phone has no Bluetooth or it is switched off.
	 */
	public static BluetoothConnector getConnector(Context context) throws IOException {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new IOException("Bluetooth not supported");
		}
		if (!adapter.isEnabled()) {
			throw new IOException("Bluetooth is off");
		}
		return new BluetoothConnector(adapter);
	}

	/**
	 * Blocks until the link is up, so it must not run on the UI thread.
	 */
	public void connect(String address) throws IOException {
		close();

		BluetoothDevice device = mAdapter.getRemoteDevice(address);
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		// Uma busca em andamento deixa a conexao lenta
		mAdapter.cancelDiscovery();
		try {
			socket.connect();
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		mSocket = socket;
	}

	public InputStream getInputStream() throws IOException {
		return getSocket().getInputStream();
	}

	public OutputStream getOutputStream() throws IOException {
		return getSocket().getOutputStream();
	}

	public void close() throws IOException {
		if (mSocket != null) {
			BluetoothSocket socket = mSocket;
			mSocket = null;
			socket.close();
		}
	}

	private BluetoothSocket getSocket() throws IOException {
		if (mSocket == null) {
			throw new IOException("Not connected");
		}
		return mSocket;
	}
}
