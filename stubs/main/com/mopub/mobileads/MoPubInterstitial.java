// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): an interstitial that fetches no ad.
// load fails without an ad unit id and is ready otherwise; show opens a plain dialog.
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;

public class MoPubInterstitial {

	public interface InterstitialAdListener {
		void onInterstitialLoaded(MoPubInterstitial interstitial);
		void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);
		void onInterstitialShown(MoPubInterstitial interstitial);
		void onInterstitialClicked(MoPubInterstitial interstitial);
		void onInterstitialDismissed(MoPubInterstitial interstitial);
	}

	private Activity mActivity;
	private String mAdUnitId;
	private InterstitialAdListener mListener;
	private boolean mIsReady;

	public MoPubInterstitial(Activity activity, String adUnitId) {
		mActivity = activity;
		mAdUnitId = adUnitId;
	}

	public void setTesting(boolean testing) {
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		// Answers at once on the calling thread; MoPub loads over the network and reports later.
		if (mAdUnitId == null || mAdUnitId.isEmpty()) {
			mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
		} else {
			mIsReady = true;
			mListener.onInterstitialLoaded(this);
		}
	}

	public boolean isReady() {
		return mIsReady;
	}

	public void show() {
		mIsReady = false;
		new AlertDialog.Builder(mActivity)
				.setMessage("Interstitial ad")
				.setOnDismissListener(dialog -> mListener.onInterstitialDismissed(this))
				.show();
		mListener.onInterstitialShown(this);
	}
}
