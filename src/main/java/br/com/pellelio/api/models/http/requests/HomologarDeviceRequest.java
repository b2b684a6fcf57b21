/*
 * Sends the device's manufacturer and model, together with the settings of a PerfilIDTech profile,
 * to the server and reports only whether the call succeeded. doRequest converts each profile value
 * to text with String.valueOf and adds it under a parameter named after its getter, then starts
 * the inherited execute with this object as the callback. executeFinished hands SUCCESS and FAIL
 * on to the listener.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;
import android.os.Build;

import br.com.pellelio.api.models.classes.PerfilIDTech;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * Request para homologar o aparelho com um {@link PerfilIDTech}
 * 
 * 
 */
public class HomologarDeviceRequest extends RequestConfiguration<Void> implements
		Request<PerfilIDTech, Void>, OnExecuteListener {

	protected HomologarDeviceRequest(Context context) {
		super(context, RequestType.HOMOLOGAR_DEVICE);

	}

	@Override
	public void setOnRequestListener(OnRequestListener<Void> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(PerfilIDTech data) {

		// The manufacturer and model come from android.os.Build, not from the profile, so they
		// describe the handset running the code.
		String marca = Build.MANUFACTURER;
		String modelo = Build.MODEL;

		super.addParam("marca", marca);
		super.addParam("modelo", modelo);

		// The status is sent as the enum constant's name; a null status throws
		// NullPointerException before any request starts.
		super.addParam("status", data.getStatus().name());
		super.addParam("guid", data.getGuid());
		super.addParam("imei", data.getIMEI());
		// String.valueOf renders each value in Java's default text form; for example, a numeric
		// setting of 48000 is sent as "48000" and a boolean true as "true".
		super.addParam("__high", String.valueOf(data.get__high()));
		super.addParam("__low", String.valueOf(data.get__low()));
		super.addParam("_high", String.valueOf(data.get_high()));
		super.addParam("_low", String.valueOf(data.get_low()));
		super.addParam("baudRate", String.valueOf(data.getBaudRate()));
		super.addParam("deviceApmBase",
				String.valueOf(data.getDeviceApmBase()));
		super.addParam("directionOutputWave",
				String.valueOf(data.getDirectionOutputWave()));
		super.addParam("forceHeadsetPlug",
				String.valueOf(data.getForceHeadsetPlug()));
		super.addParam("frequencyInput",
				String.valueOf(data.getFrequencyInput()));
		super.addParam("frequencyOutput",
				String.valueOf(data.getFrequencyOutput()));
		super.addParam("highThresHold",
				String.valueOf(data.getHighThresHold()));
		super.addParam("lowThresHold", String.valueOf(data.getLowThresHold()));
		super.addParam("iRecordBufferSize",
				String.valueOf(data.getiRecordBufferSize()));
		super.addParam("iRecordReadBufferSize",
				String.valueOf(data.getiRecordReadBufferSize()));
		super.addParam("iWaveDirection",
				String.valueOf(data.getiWaveDirection()));
		super.addParam("max", String.valueOf(data.getMax()));
		super.addParam("min", String.valueOf(data.getMin()));
		super.addParam("powerUpLastBeforeCmd",
				String.valueOf(data.getPowerUpLastBeforeCmd()));
		super.addParam("powerUpWhenSwipe",
				String.valueOf(data.getPowerUpWhenSwipe()));
		super.addParam("preAmbleFactor",
				String.valueOf(data.getPreAmbleFactor()));
		super.addParam("shuttleChannel",
				String.valueOf(data.getShuttleChannel()));
		super.addParam("useVoiceRecognization",
				String.valueOf(data.getUseVoiceRecognization()));
		super.addParam("volumeLevelAdjust",
				String.valueOf(data.getVolumeLevelAdjust()));

		super.execute(this);

	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
		case SUCCESS:
			Void responseOk = this.getResponse(data);
			mListener.onRequestFinished(responseOk);
			break;
		case FAIL:
			Error e = super.getExceptionFromJSON(data);
			mListener.onRequestError(e);
			break;
		default:
			throw new RuntimeException("NO RESPONSE TYPE ON SELLER REQUEST!");
		}

	}

	@Override
	protected Void getResponse(String data) {
		// The result type is Void, so onRequestFinished receives null and success is signalled
		// only by the call itself.
		return null;
	}

}
