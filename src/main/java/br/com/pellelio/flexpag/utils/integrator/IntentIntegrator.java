package br.com.pellelio.flexpag.utils.integrator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

/**
 * Inicia a leitura de codigo de barras pelo aplicativo leitor (intent SCAN) e interpreta o
 * resultado devolvido em onActivityResult.
 */
public class IntentIntegrator {

	/**
	 * Request code the callers' onActivityResult switch on (49374).
	 */
	public static final int REQUEST_CODE = 0x0000c0de;

	private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
	private static final String EXTRA_RESULT = "SCAN_RESULT";

	private final Activity mActivity;

	public IntentIntegrator(Activity activity) {
		mActivity = activity;
	}

	public void initiateScan() {
		Intent intent = new Intent(ACTION_SCAN);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			mActivity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "Leitor de c\u00f3digo de barras n\u00e3o encontrado.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns null unless the result is a successful scan for REQUEST_CODE.
	 */
	public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
			return new IntentResult(data.getStringExtra(EXTRA_RESULT));
		}
		return null;
	}
}
