/*
 * Plays the host game in tests. onCreate sets up the layout, the services and the promo settings,
 * and only then hands the activity to RSUtils. Start and resume go to RSUtils after the framework
 * call, while pause, stop and destroy go to it before, so services come up after the activity and
 * go down ahead of it.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * The game's part: its view is a RelativeLayout with the tag the banner looks for, it adds both ad
 * services once and keeps them when the activity is recreated, initialises the promo and forwards
 * its lifecycle and back press to RSUtils.
 */
public class ExampleGameActivity extends Activity {

	public static final String BANNER = "banner";
	public static final String INTERSTITIAL = "interstitial";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);
		layout.setTag("com.lanmenix.RSEngine.GameViewFragment-LAYOUT_TAG");
		setContentView(layout);
		RSUtils utils = RSUtils.instance();
		// Recreation calls onCreate again; the check keeps the first service instances, so the
		// banner view survives, as AdsTest checks.
		if (utils.getManagedService(BANNER) == null) {
			utils.addManagedService(BANNER, new RSUtilsMopubBanner("banner-ad-unit", true));
			utils.addManagedService(INTERSTITIAL, new RSUtilsMopubInterstitial("interstitial-ad-unit", true));
		}
		// The game identifier and key reappear in the promo URL and in FlurryAgent's
		// onStartSession log.
		utils.RSUtilsPromoInit("com.example.game", "flurry-api-key");
		utils.RSUtilsPromoSetPlatform("android");
		// Called last so that every service and promo setting is in place when RSUtils starts.
		utils.onCreate(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		RSUtils.instance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		RSUtils.instance().onResume(this);
	}

	@Override
	protected void onPause() {
		RSUtils.instance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		RSUtils.instance().onStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		RSUtils.instance().onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The framework's default, which finishes the activity, runs only when no service consumed
		// the press.
		if (!RSUtils.instance().onBackPressed()) {
			super.onBackPressed();
		}
	}
}
