package br.com.pellelio.flexpag.models.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.requests.Request;
import br.com.pellelio.api.models.http.requests.RequestFactory;
import br.com.pellelio.api.models.http.requests.RequestType;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.utils.PreferenceUtil;
import br.com.pellelio.flexpag.utils.UtilDebug;

/**
 * Pede ao servidor o grupo de transacoes das compesas recebidas em "extra_compesa" e guarda o id
 * do grupo nas preferencias, onde a proxima venda o le (e o limpa).
 */
public class TransacaoGroupService extends Service {

	private static final String EXTRA_COMPESA = "extra_compesa";

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String compesa = intent != null ? intent.getStringExtra(EXTRA_COMPESA) : null;
		if (compesa == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		@SuppressWarnings("unchecked")
		Request<String, Long> request = RequestFactory.getInstance(this).get(RequestType.TRANSACAO_GROUP);
		request.setOnRequestListener(new OnRequestListener<Long>() {

			@Override
			public void onRequestFinished(Long groupId) {
				// 0 means the server gave no group.
				if (groupId != null && groupId > 0) {
					PreferenceUtil.edit(TransacaoGroupService.this, PreferenceUtil.Key.TRANSACAO_GROUP_ID, groupId);
				}
				stopSelf(startId);
			}

			@Override
			public void onRequestError(Error error) {
				UtilDebug.debug("!------ (TransacaoGroupService) " + (error != null ? error.getDescError() : null) + " ------!");
				stopSelf(startId);
			}
		});
		request.doRequest(compesa);

		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
