package br.com.pellelio.flexpag;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import br.com.pellelio.flexpag.models.services.PrinterService;

/**
 * Test helper: Bluetooth on, a Datecs printer of that name in reach, PrinterService bound as
 * Android binds it, and the paper: what the printer got on its socket.
 */
public final class BtPrinter {

	public static final String ADDRESS = "00:01:90:25:00:01";
	private static BluetoothSocket socket;
	private static PipedInputStream paper;

	private BtPrinter() {
	}

	public static BluetoothDevice on(String name) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(device).setName(name);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(App.context(), PrinterService.class), Robolectric.setupService(PrinterService.class).onBind(null));
		return feed(device);
	}

	/** A new socket for the next connection, as each connection gets one. */
	private static BluetoothDevice feed(BluetoothDevice device) {
		ShadowBluetoothDevice.reset();
		try {
			socket = device.createRfcommSocketToServiceRecord(null);
			paper = new PipedInputStream(1 << 16);
			shadowOf(socket).setOutputStream(new PipedOutputStream(paper));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return device;
	}

	/** The printer as PrinterActivity stores it once it printed on it. */
	public static void stored(String name) {
		on(name);
		App.context().getSharedPreferences("MySharedPreferences", 0).edit().putString("sharedPreferences_printer_address", ADDRESS)
				.putString("sharedPreferences_printer_name", name).commit();
	}

	/** The phone's discovery finds the printer, as Android broadcasts it. */
	public static void found(Context screen, BluetoothDevice device) {
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the print job to close its connection; what it printed. The next job gets a new socket. */
	public static String printed() {
		Backend.await(() -> "CLOSED".equals(ReflectionHelpers.getField(shadowOf(socket), "state").toString()));
		final byte[] text = new byte[16 << 10];
		try {
			final String printed = new String(text, 0, paper.read(text, 0, paper.available()), "UTF-8");
			feed(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
			return printed;
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
