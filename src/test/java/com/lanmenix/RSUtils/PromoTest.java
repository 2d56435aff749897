/*
 * Checks the promo flow through RSUtils. Opening starts Promo20Activity with a URL built from the
 * language and the game's settings. With no network a dialog appears instead, and with no platform
 * it only logs. The update flag follows the Last-Modified time PromoServer reports for its page
 * file.
 */
package com.lanmenix.RSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubs.PromoServer;

public class PromoTest extends GameTest {

	/** Waits up to 5 s for a condition that a background thread brings about. */
	static boolean eventually(BooleanSupplier condition) throws InterruptedException {
		// 100 tries of 50 ms give the 5 s limit.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		// Checked once more, so a condition met during the last sleep still counts.
		return condition.getAsBoolean();
	}

	@Test
	public void openStartsThePromoPageForLanguageGameAndPlatform() {
		ExampleGameActivity game = startGame().get();
		RSUtils.instance().RSUtilsPromoOpen("en");
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(Promo20Activity.class.getName(), started.getComponent().getClassName());

		// Robolectric records the intent but starts nothing, so the test builds the activity from
		// it.
		Promo20Activity promo = Robolectric.buildActivity(Promo20Activity.class, started).setup().get();
		WebView page = (WebView) ((ViewGroup) promo.findViewById(android.R.id.content)).getChildAt(0);
		// Host, port and path come from the promo_url resource, as the local PromoServer also uses
		// them.
		assertEquals("http://127.0.0.1:47361/promo.html?language=en&game=com.example.game&platform=android",
				shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void openWithoutNetworkShowsTheProblem() {
		ExampleGameActivity game = startGame().get();
		// With no active network RSUtils is expected to show an error dialog titled Uh oh! and
		// start nothing.
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		RSUtils.instance().RSUtilsPromoOpen("en");
		assertEquals("Uh oh!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void openWithoutPlatformStartsNothing() {
		// A plain activity that never set promo settings, so the platform is missing.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		RSUtils.instance().onCreate(game);
		RSUtils.instance().RSUtilsPromoOpen("en");
		assertNull(shadowOf(game).getNextStartedActivity());
		assertTrue(logs("RSUtils").contains(
				"RSUtilsPromoOpen: platform must be specified. Please call RSUtilsPromoSetPlatform!"));
	}

	@Test
	public void updatesFollowThePromoPage() throws Exception {
		// Starts the server only on the first call, so it keeps running across tests.
		PromoServer.start(RuntimeEnvironment.getApplication());
		startGame();
		RSUtils utils = RSUtils.instance();
		// No check has run yet, so both stored times are still 0.
		assertFalse(utils.RSUtilsPromoHasUpdates());

		utils.RSUtilsPromoCheckUpdates("en");
		// The check runs on a background thread, so the flag is polled.
		assertTrue(eventually(utils::RSUtilsPromoHasUpdates));
		utils.RSUtilsPromoOpen("en");
		// Opening the page marks the latest version as displayed.
		assertFalse(utils.RSUtilsPromoHasUpdates());

		// HTTP dates carry whole seconds, so a 60 s step surely yields a newer Last-Modified.
		PromoServer.PAGE.setLastModified(PromoServer.PAGE.lastModified() + 60_000);
		utils.RSUtilsPromoCheckUpdates("en");
		assertTrue(eventually(utils::RSUtilsPromoHasUpdates));
		// Emptying the caches must clear both stored times.
		utils.RSUtilsPromoDebugEmptyCaches();
		assertFalse(utils.RSUtilsPromoHasUpdates());
	}
}
