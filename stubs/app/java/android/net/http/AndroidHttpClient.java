/*
 * Stands in for Android's removed android.net.http.AndroidHttpClient (not in android-all).
 * Only what HTTPUtil calls: newInstance(userAgent), execute(request) and close(), delegating to
 * Apache httpclient 4.5's DefaultHttpClient (the client HTTPUtil itself uses elsewhere).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate) {
		this.delegate = delegate;
	}

	/** A new client that sends userAgent as its User-Agent header. */
	public static AndroidHttpClient newInstance(String userAgent) {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(new DefaultHttpClient(params));
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	/** Releases the client's connections; it is not used afterwards. */
	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
