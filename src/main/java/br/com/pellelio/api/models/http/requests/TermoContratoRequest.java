/*
 * Sends isAceiteNovoContrato with the user's access token. setmIsTermoContrato(true) must be
 * called before doRequest, because the flag gates the call. executeFinished turns SUCCESS into
 * Boolean true for the listener and FAIL into an Error parsed from the body.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.classes.FlexUser;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;

/**
 * @category REQUEST
 */
public class TermoContratoRequest extends RequestConfiguration<Boolean> implements Request<Void, Boolean>, OnExecuteListener{

	/**
	 * The flag defaults to false, and it is also the value sent as "isAceiteNovoContrato", so a
	 * send always carries "true".
	 */
	private boolean mIsTermoContrato;

	protected TermoContratoRequest(Context context) {
		super(context, RequestType.TERMO_CONTRATO);
	}

	@Override
	public void setOnRequestListener(OnRequestListener<Boolean> listener) {
		mListener = listener;
	}

	@Override
	public void cancelRequest(boolean interruptIfIsRunning) {
		mAsync.cancel(interruptIfIsRunning);
	}

	@Override
	public void doRequest(Void identifier) {
		// With the flag false, doRequest returns without a network call and without any listener
		// callback.
		if(mIsTermoContrato){
			FlexUser user = FlexUser.getInstance();
			try{
				String accessToken = user.getAccessToken();

				super.addParam("accessToken", accessToken);
				super.addParam("isAceiteNovoContrato", String.valueOf(mIsTermoContrato));
				super.execute(this);
			}catch(Exception e){
				// A failure getting the token or starting execute is reported as FAIL with a null
				// body.
				e.printStackTrace();
				this.executeFinished(ResponseType.FAIL, null);
			}
		}
	}

	@Override
	public void executeFinished(ResponseType type, String data) {
		switch (type) {
			case SUCCESS:
				Boolean receipt= this.getResponse(data);
				mListener.onRequestFinished(receipt);
				break;
			case FAIL:
				Error e = super.getExceptionFromJSON(data);
				mListener.onRequestError(e);
				break;
			default:
				// Any ResponseType besides SUCCESS and FAIL is thrown rather than reported.
				throw new RuntimeException("NO RESPONSE TYPE ON PAYMENT REQUEST!");
		}
	}

	@Override
	protected Boolean getResponse(String jsonResponse){
		// The body is not read: any SUCCESS yields true.
		return new Boolean(true);
	}


	// GETTERS AND SETTERS ==============================================================================
	public void setmIsTermoContrato(boolean mIsTermoContrato) {
		this.mIsTermoContrato = mIsTermoContrato;
	}
	// ============================================================================== GETTERS AND SETTERS
}
