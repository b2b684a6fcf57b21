/*
 * Forwards each broadcast it receives to the GCMMessageHandler service in this package, holding a
 * wake lock through startWakefulService, then reports RESULT_OK as the broadcast result.
 */
package br.com.pellelio.flexpag;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import br.com.pellelio.flexpag.models.services.GCMMessageHandler;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		ComponentName componentName = new ComponentName(context.getPackageName(), GCMMessageHandler.class.getName());
		
		// The received intent is retargeted in place, so the service gets the broadcast's own
		// extras.
		startWakefulService(context, (intent.setComponent(componentName)));
		
		setResultCode(Activity.RESULT_OK);
	}
}
