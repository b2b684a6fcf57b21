/*
 * Shows a receipt-sent toast when a broadcast with ACTION_SMS_SEND arrives; any other action does
 * nothing.
 */
package br.com.pellelio.flexpag.models.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.pellelio.flexpag.R;
import br.com.pellelio.flexpag.utils.UtilToast;

public class SmsReceiver extends BroadcastReceiver {

	public static final String ACTION_SMS_SEND = "br.com.pellelio.flexpag.models.receivers.SmsReceiver.ACTION_SMS_SEND";

	@Override
	public void onReceive(Context context, Intent data) {
		String action = data.getAction();

		// The broadcast's result code is not checked, so the toast appears whenever this action is
		// received.
		if (action.equals(ACTION_SMS_SEND)) {
			UtilToast.showToast(context, R.string.text_receipt_sent_sucess);
		}

	}

}
