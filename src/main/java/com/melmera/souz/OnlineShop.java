/*
 * Loads one page into a WebView: the Intent's data URI if present, otherwise the shopUrl string
 * resource; the back button only finishes the screen.
 */
package com.melmera.souz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

/**
 * 网上商城: 在 WebView 中打开调用者以 Intent data 传来的网址, 没有传则打开 strings.xml 的 shopUrl.
 */
public class OnlineShop extends Activity {
	Button goback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_shop);

		goback = (Button) findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		WebView webview = (WebView) findViewById(R.id.webview);
		String url = getIntent().getDataString();
		// getDataString returns null when the caller set no data, which selects the fallback.
		if (url == null) {
			url = getString(R.string.shopUrl);
		}
		webview.loadUrl(url);
	}
}
