package com.draratro.aclock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draratro.aclock.control.ResourceManager;

/**
 * Shows the info page given by the "uri" extra (terms of use, about, FAQ).
 * The terms page agrees through a link to sony_a_clock://term_of_use_agree: that link is caught
 * here and the activity returns RESULT_OK with "action" = "term_of_use_agree". When the page
 * fails to load the result is INTENT_RESULT_HTTP_ERROR. Back closes with RESULT_CANCELED.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				if (ResourceManager.SCHEME_ALPHA_CLOCK.equals(uri.getScheme())
						&& ResourceManager.INTENT_HOST_TERM_OF_USE_AGREE.equals(uri.getHost())) {
					Intent data = new Intent();
					data.putExtra(ResourceManager.INTENT_ACTION, ResourceManager.INTENT_HOST_TERM_OF_USE_AGREE);
					setResult(RESULT_OK, data);
					finish();
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				setResult(ResourceManager.INTENT_RESULT_HTTP_ERROR);
				finish();
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("uri"));
	}
}
