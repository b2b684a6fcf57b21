/*
 * Base for concrete requests, holding their shared state: context, request type, async runner,
 * result listener and accumulated name/value parameters. A subclass adds parameters, calls execute
 * with itself as the callback, and then builds a result through getResponse or an error through
 * getExceptionFromJSON.
 */
package br.com.pellelio.api.models.http.requests;

import android.content.Context;

import br.com.pellelio.api.models.http.exceptions.Error;
import br.com.pellelio.api.models.http.exceptions.ErrorFactory;
import br.com.pellelio.api.models.listeners.OnExecuteListener;
import br.com.pellelio.api.models.listeners.OnRequestListener;
import br.com.pellelio.api.models.listeners.defaults.OnRequestDefaultListener;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

abstract class RequestConfiguration<K> extends ParametersKey {
	
	protected Context mContext;
	private RequestType mRequestType;
	protected AsyncRequest mAsync;
	protected OnRequestListener<K> mListener;
	private List<NameValuePair> mParams;
	
	public RequestConfiguration (Context context, RequestType type) {
		mContext = context;
		mRequestType = type;
		// Created up front so that cancelRequest can reach the runner even before execute has been
		// called.
		mAsync = new AsyncRequest(context, type);		
		mParams = new ArrayList<NameValuePair>(15);
		// A default listener means a request started without setOnRequestListener still has a
		// non-null target.
		mListener = new OnRequestDefaultListener<K>();
	}
	
	public void addParam(String key, String var){
		// A null key is dropped without notice; a null value is kept.
		if(key != null) {
			final BasicNameValuePair param = new BasicNameValuePair(key, var);
			mParams.add(param);
		}
	}
	
	protected void execute(OnExecuteListener listener){
		// The runner gets the same list object, so parameters added earlier are still in it on
		// every execute.
		mAsync.setParams(mParams);
		mAsync.setOnExecuteFinished(listener);
		mAsync.execute();	
	}
	
	protected abstract K getResponse(String data);
	
	protected Error getExceptionFromJSON(String json){
		final ErrorFactory errorFactory = ErrorFactory.getInstance();
		// The error object is chosen by request type, so a change made through setRequestType
		// affects which error is produced.
		final Error exception = errorFactory.get(mRequestType);
		
		// Null means there was no response body, so a fixed connectivity message is used instead
		// of parsing.
		if(json != null)
			exception.configureException(json);
		else 
			exception.setMessage("Erro 444\nOcorreu um problema, verifique sua conex\u00e3o com a internet.");		
		return exception;
	}
	
	protected void setRequestType(RequestType requestType) {
		mRequestType = requestType;
	}
	
	protected RequestType getRequestType() {
		return mRequestType;
	}
}
