package br.com.pellelio.api.models.http.requests;

import android.content.Context;
import android.os.AsyncTask;

import br.com.pellelio.api.models.http.HttpsRequest;
import br.com.pellelio.api.models.http.ResponseType;
import br.com.pellelio.api.models.listeners.OnExecuteListener;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * Runs one request off the main thread: POSTs the form params to URLFactory's address for the
 * RequestType and hands the body to the listener on the main thread. HTTP 200 is SUCCESS, any
 * other status FAIL with the body, and no answer at all FAIL with null.
 */
class AsyncRequest extends AsyncTask<Void, Void, String> {

	private final RequestType mRequestType;
	private List<NameValuePair> mParams;
	private OnExecuteListener mListener;
	private ResponseType mResponseType = ResponseType.FAIL;

	public AsyncRequest(Context context, RequestType type) {
		mRequestType = type;
	}

	public void setParams(List<NameValuePair> params) {
		mParams = params;
	}

	public void setOnExecuteFinished(OnExecuteListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(Void... params) {
		try {
			final HttpPost post = new HttpPost(URLFactory.getInstance().get(mRequestType));
			post.setEntity(new UrlEncodedFormEntity(mParams, "UTF-8"));
			final HttpClient client = HttpsRequest.getInstance().getNewHttpClient();
			try {
				final HttpResponse response = client.execute(post);
				final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					mResponseType = ResponseType.SUCCESS;
				return body;
			} finally {
				client.getConnectionManager().shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String body) {
		if (mListener != null)
			mListener.executeFinished(mResponseType, body);
	}
}
