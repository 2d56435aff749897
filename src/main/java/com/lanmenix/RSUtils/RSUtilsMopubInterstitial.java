/*
 * Wraps a MoPub interstitial ad as a managed service and forwards its events to native code as
 * strings. onCreate creates the interstitial on the UI thread, bound to the given activity. LoadAd
 * requests an ad, a "loaded" event arrives through the listener, and ShowAd then shows the ad if
 * it is ready. Each listener event except clicks starts a new thread for its native callback.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class RSUtilsMopubInterstitial implements IRSUtilsManagedService, MoPubInterstitial.InterstitialAdListener {
	
	private static String TAG = RSUtilsMopubInterstitial.class.getSimpleName();
	private String mIdentifier;
	private boolean mIsForTesting;
	
	/**
	 * Created by a Runnable posted from onCreate, and null until that Runnable runs.
	 */
	private MoPubInterstitial mInterstitial;
	
	private Activity mRefActivity;
	
	public RSUtilsMopubInterstitial(String identifier, boolean isForTesting)
	{
		mIdentifier = identifier;
		mIsForTesting = isForTesting;
	}
	
	public void LoadAd()
	{
		// This check also fails briefly after onCreate, until the posted creation has run.
		if (mInterstitial == null) {
			Log.i(TAG, String.format("RSUtilsMopubInterstitial is not initialized."));
		} else {
			Log.i(TAG, String.format("LoadAd"));
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mInterstitial.load();
					}
					
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		} 
	}
	
	public void ShowAd()
	{
		if (mInterstitial == null) {
			Log.i(TAG, String.format("RSUtilsMopubInterstitial is not initialized."));
		} else {
			Log.i(TAG, String.format("ShowAd"));
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// If the ad is not ready, nothing is shown and no native event is sent.
						if (mInterstitial.isReady()) {
							mInterstitial.show();
						}
					}
					
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		}
	}

	
	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) {
		
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("loaded");
			}
		}).start();
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial,
			MoPubErrorCode errorCode) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("failed");
			}
		}).start();
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("presented");
			}
		}).start();
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("dismissed");
			}
		}).start();
	}

	
	@Override
	public void onCreate(final Activity activity) {
		mRefActivity = activity;
		
		// Created once. A later onCreate with another activity keeps the interstitial bound to the
		// first activity and only updates mRefActivity.
		if (mInterstitial == null) {
			Log.i(TAG, String.format("Init with identifier: %s", mIdentifier));
			activity.runOnUiThread(new Runnable() {				
				@Override
				public void run() {				
					mInterstitial = new MoPubInterstitial(activity, mIdentifier);
					mInterstitial.setTesting(mIsForTesting);
					mInterstitial.setInterstitialAdListener(RSUtilsMopubInterstitial.this);
				}				
			});			
		}
	}
	
	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
	
	}

	@Override
	public void onDestroy(Activity activity) {
		// LoadAd and ShowAd then call runOnUiThread on null, and the catch prints the exception.
		mRefActivity = null;
	}
	
	@Override
    public boolean onBackPressed() {
    	return false;
    }

	protected static native void nativeCallback(String event);
}
