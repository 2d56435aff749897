/*
 * Drives the banner and interstitial wrappers through the example game and checks two outputs: the
 * events GameNativeCode records for native code, and whether the banner view hangs in the
 * activity's content. Banner tests cover loading, placement by margins, click, expand and
 * collapse, stopping, surviving recreation and removal after a failure on any thread. Interstitial
 * tests cover load, show, dismiss and a failing ad unit.
 */
package com.lanmenix.RSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Executors;

import stubs.GameNativeCode;

public class AdsTest extends GameTest {

	/**
	 * Searches the content view by the banner's tag and gives null while no banner is attached.
	 */
	static View bannerIn(ExampleGameActivity game) {
		return game.findViewById(android.R.id.content).findViewWithTag("MopubBannerTag");
	}

	@Test
	public void bannerLoadsIsPresentedReportsAndStops() throws Exception {
		ExampleGameActivity game = startGame().get();
		RSUtilsMopubBanner banner = (RSUtilsMopubBanner) RSUtils.instance().getManagedService(ExampleGameActivity.BANNER);
		banner.presentAd(10, 20);
		// Presenting before StartAd must attach nothing.
		assertNull(bannerIn(game));

		// The stub view reports its load at once, so the onPresentAd event is already queued.
		banner.StartAd();
		assertEquals("banner onPresentAd", nextEvent());
		banner.presentAd(10, 20);
		MoPubView view = (MoPubView) bannerIn(game);
		// presentAd is expected to place the banner by left and top margins in the RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		// 320 by 50 is what the stub view reports, and the layout width must follow it.
		assertEquals(320, banner.GetBannerWidth());
		assertEquals(50, banner.GetBannerHeight());
		assertEquals(320, params.width);

		// A click is expected to reach native code as presented, not as clicked.
		banner.onBannerClicked(view);
		assertEquals("banner presented", nextEvent());
		banner.onBannerExpanded(view);
		assertEquals("banner expanded", nextEvent());
		banner.onBannerCollapsed(view);
		assertEquals("banner collapsed", nextEvent());

		// After StopAd the banner is gone, and presenting again must not bring it back.
		banner.StopAd();
		assertNull(bannerIn(game));
		banner.presentAd(10, 20);
		assertNull(bannerIn(game));
	}

	@Test
	public void bannerIsPresentedInTheRecreatedActivity() throws Exception {
		ActivityController<ExampleGameActivity> game = startGame();
		RSUtilsMopubBanner banner = (RSUtilsMopubBanner) RSUtils.instance().getManagedService(ExampleGameActivity.BANNER);
		banner.StartAd();
		banner.presentAd(0, 0);
		View view = bannerIn(game.get());

		// recreate destroys the activity and builds a new one, but ExampleGameActivity keeps the
		// services, so the same view must move into the new layout.
		game.recreate();
		banner.presentAd(0, 0);
		assertSame(view, bannerIn(game.get()));
	}

	@Test
	public void failedBannerIsRemoved() throws Exception {
		ActivityController<ExampleGameActivity> game = startGame();
		RSUtilsMopubBanner banner = (RSUtilsMopubBanner) RSUtils.instance().getManagedService(ExampleGameActivity.BANNER);
		banner.StartAd();
		banner.presentAd(0, 0);
		MoPubView view = (MoPubView) bannerIn(game.get());
		// A failure reported on the UI thread removes the banner at once.
		banner.onBannerFailed(view, MoPubErrorCode.NO_FILL);
		assertNull(bannerIn(game.get()));

		// The SDK reports a failure on its listener thread, and may do so after the activity is gone.
		banner.presentAd(0, 0);
		// Reported from another thread, the removal only runs when the main looper is idled, so
		// the view is still attached straight after.
		Executors.newSingleThreadExecutor().submit(() -> banner.onBannerFailed(view, MoPubErrorCode.NO_FILL)).get();
		assertSame(view, bannerIn(game.get()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(bannerIn(game.get()));
		// A failure arriving after the activity is destroyed must not throw.
		game.pause().stop().destroy();
		banner.onBannerFailed(view, MoPubErrorCode.NO_FILL);
	}

	@Test
	public void adsBeforeOnCreateDoNothing() {
		// No activity has been created, so both calls must only log and send nothing to native
		// code.
		new RSUtilsMopubBanner("banner-ad-unit", true).StartAd();
		new RSUtilsMopubInterstitial("interstitial-ad-unit", true).LoadAd();
		assertTrue(logs("RSUtilsMopubBanner").contains("RSUtilsMopubBanner is not initialized."));
		assertTrue(logs("RSUtilsMopubInterstitial").contains("RSUtilsMopubInterstitial is not initialized."));
		assertTrue(GameNativeCode.events.isEmpty());
	}

	@Test
	public void interstitialLoadsIsShownAndDismissed() throws Exception {
		startGame();
		RSUtilsMopubInterstitial interstitial =
				(RSUtilsMopubInterstitial) RSUtils.instance().getManagedService(ExampleGameActivity.INTERSTITIAL);
		interstitial.LoadAd();
		assertEquals("interstitial loaded", nextEvent());
		interstitial.ShowAd();
		assertEquals("interstitial presented", nextEvent());

		// Dismissing the dialog the stub opened; the dismiss callback runs only once the main
		// looper idles.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("interstitial dismissed", nextEvent());
	}

	@Test
	public void failedInterstitialIsNotShown() throws Exception {
		// An empty ad unit makes the stub's load fail; registered before startGame, the service is
		// still brought up with the activity.
		RSUtilsMopubInterstitial interstitial = new RSUtilsMopubInterstitial("", true);
		RSUtils.instance().addManagedService("failing", interstitial);
		startGame();
		interstitial.LoadAd();
		assertEquals("interstitial failed", nextEvent());
		interstitial.ShowAd();
		// After a failed load ShowAd must open no dialog and send no event.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(GameNativeCode.events.isEmpty());
	}
}
