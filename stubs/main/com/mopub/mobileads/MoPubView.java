// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): a banner view that fetches no ad.
// loadAd fails without an ad unit id and loads otherwise; the ad is a standard 320 x 50 dp banner.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);
		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
		void onBannerClicked(MoPubView banner);
		void onBannerExpanded(MoPubView banner);
		void onBannerCollapsed(MoPubView banner);
	}

	private String mAdUnitId;
	private BannerAdListener mListener;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setTesting(boolean testing) {
	}

	public void setAutorefreshEnabled(boolean enabled) {
	}

	public void setBannerAdListener(BannerAdListener listener) {
		mListener = listener;
	}

	public void loadAd() {
		// Answers at once on the calling thread; MoPub fetches the ad over the network first.
		if (mAdUnitId == null || mAdUnitId.isEmpty()) {
			mListener.onBannerFailed(this, MoPubErrorCode.NO_FILL);
		} else {
			mListener.onBannerLoaded(this);
		}
	}

	public int getAdWidth() {
		return 320;
	}

	public int getAdHeight() {
		return 50;
	}
}
