/*
 * Builds the promo URL by appending the language, game and platform extras as query parameters to
 * the promo_url resource, then shows it in a WebView made in code and set as the whole content
 * view.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the promo page at promo_url for the language, game identifier and platform of its intent.
 */
public class Promo20Activity extends Activity {

	/**
	 * Each key names both the intent extra the opener must set and the query parameter it becomes.
	 */
	public static final String LANGUAGE_EXTRA = "language";
	public static final String GAME_IDENTIFIER_EXTRA = "game";
	public static final String PLATFORM_EXTRA = "platform";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri.Builder page = Uri.parse(getString(R.string.promo_url)).buildUpon();
		// The array fixes the parameter order: with en, com.example.game and android the URL ends
		// in ?language=en&game=com.example.game&platform=android, as PromoTest expects.
		for (String extra : new String[] { LANGUAGE_EXTRA, GAME_IDENTIFIER_EXTRA, PLATFORM_EXTRA }) {
			page.appendQueryParameter(extra, getIntent().getStringExtra(extra));
		}
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(page.build().toString());
	}
}
