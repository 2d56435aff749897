/*
 * Tracks whether the promo page changed since it was last shown. checkForUpdates stores the
 * server's Last-Modified time as latest, promoWasDisplayed copies latest into displayed, and
 * hasUpdates compares the two. Both values sit in a private preferences file, so they outlive the
 * process until reset() clears them.
 */
package com.lanmenix.RSUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Keeps, in the application's SharedPreferences, the Last-Modified time of the newest promo page
 * and of the one last displayed.
 */
public class Promo20Updates {

	/**
	 * Also the name of the preferences file, so renaming the class starts from empty stored times.
	 */
	private static String TAG = Promo20Updates.class.getSimpleName();
	private static String LATEST = "latest";
	private static String DISPLAYED = "displayed";

	private SharedPreferences mPreferences;
	private String mPromoUrl;

	public Promo20Updates(Context context) {
		mPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		mPromoUrl = context.getString(R.string.promo_url);
	}

	/**
	 * Asks the promo server, off the UI thread, for the page's Last-Modified time.
	 */
	public void checkForUpdates() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(mPromoUrl).openConnection();
					// URLConnection gives 0 when the response has no Last-Modified header.
					long latest = connection.getLastModified();
					connection.disconnect();
					// Skipping 0 keeps the last known time when the header is missing.
					if (latest != 0) {
						mPreferences.edit().putLong(LATEST, latest).commit();
					}
				} catch (Exception ex) {
					Log.e(TAG, "checkForUpdates", ex);
				}
			}
		}).start();
	}

	public boolean hasUpdates() {
		// Both default to 0, so nothing is reported before a check succeeds; with latest 5000 and
		// displayed 0 it is true, and after promoWasDisplayed both are 5000, so false.
		return mPreferences.getLong(LATEST, 0) > mPreferences.getLong(DISPLAYED, 0);
	}

	public void promoWasDisplayed() {
		mPreferences.edit().putLong(DISPLAYED, mPreferences.getLong(LATEST, 0)).commit();
	}

	public void reset() {
		mPreferences.edit().clear().commit();
	}
}
