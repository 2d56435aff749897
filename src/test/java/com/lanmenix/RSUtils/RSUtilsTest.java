/*
 * Checks how RSUtils hands the activity to its services and how it logs events to Flurry. Services
 * stored before any activity stay idle until the game starts. Services added from another thread
 * once an activity exists are brought up on the UI thread while the caller waits. Every lifecycle
 * step and back press reaches every service. Flurry events count only after promo init, and the
 * session follows start and stop.
 */
package com.lanmenix.RSUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class RSUtilsTest extends GameTest {

	/**
	 * The calls a service gets when it joins a running activity, in this order.
	 */
	static final List<String> BROUGHT_UP = List.of("onCreate", "onStart", "onResume");

	/** Records the calls it gets; handles the back press when handlesBack is set. */
	static class RecordingService implements IRSUtilsManagedService {
		/**
		 * Tests read this list only after the caller thread has joined or the main looper has
		 * idled.
		 */
		final List<String> calls = new ArrayList<>();
		boolean handlesBack;

		public void onCreate(Activity activity) { calls.add("onCreate"); }
		public void onStart(Activity activity) { calls.add("onStart"); }
		public void onResume(Activity activity) { calls.add("onResume"); }
		public void onPause(Activity activity) { calls.add("onPause"); }
		public void onStop(Activity activity) { calls.add("onStop"); }
		public void onDestroy(Activity activity) { calls.add("onDestroy"); }
		/**
		 * Records the press even when it declines it, so tests see every service was asked.
		 */
		public boolean onBackPressed() { calls.add("onBackPressed"); return handlesBack; }
	}

	@Test
	public void serviceIsStoredWithoutActivityAndBroughtUpWithOne() throws Exception {
		RecordingService stored = new RecordingService();
		// With no activity yet the service is only stored: no lifecycle call.
		RSUtils.instance().addManagedService("stored", stored);
		assertSame(stored, RSUtils.instance().getManagedService("stored"));
		assertTrue(stored.calls.isEmpty());
		assertNull(RSUtils.instance().getManagedService("unknown"));

		startGame();
		assertEquals(BROUGHT_UP, stored.calls);

		RecordingService added = new RecordingService();
		// Adding from a background thread once an activity exists must block the caller until the
		// UI thread has brought the service up.
		Thread caller = new Thread(() -> RSUtils.instance().addManagedService("added", added));
		caller.start();
		// Waits up to 500 times 10 ms for the caller to reach its wait.
		for (int i = 0; i < 500 && caller.getState() != Thread.State.WAITING; i++) {
			Thread.sleep(10);
		}
		// Robolectric's main looper runs posted work only when idled, so nothing has run yet.
		assertTrue(added.calls.isEmpty());
		// Running the posted bring-up should also release the waiting caller.
		shadowOf(Looper.getMainLooper()).idle();
		caller.join(5000);
		assertFalse(caller.isAlive());
		assertEquals(BROUGHT_UP, added.calls);

		// The UI thread may finish the bring-up before the caller reaches its wait.
		RecordingService early = new RecordingService();
		Thread lateCaller = new Thread(() -> RSUtils.instance().addManagedService("early", early));
		// Holding the service's monitor keeps the caller BLOCKED before its wait, so idle()
		// completes the bring-up first; the caller must then see it done and return rather than
		// wait for a notify already sent.
		synchronized (early) {
			lateCaller.start();
			for (int i = 0; i < 500 && lateCaller.getState() != Thread.State.BLOCKED; i++) {
				Thread.sleep(10);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		lateCaller.join(5000);
		assertFalse(lateCaller.isAlive());
		assertEquals(BROUGHT_UP, early.calls);
	}

	@Test
	public void lifecycleAndBackPressReachEveryService() {
		RecordingService first = new RecordingService();
		RecordingService second = new RecordingService();
		RSUtils.instance().addManagedService("first", first);
		RSUtils.instance().addManagedService("second", second);
		ActivityController<ExampleGameActivity> game = startGame();

		// One service handling the press makes the result true.
		first.handlesBack = true;
		assertTrue(RSUtils.instance().onBackPressed());
		first.handlesBack = false;
		assertFalse(RSUtils.instance().onBackPressed());
		game.pause().stop().destroy();

		List<String> all = List.of("onCreate", "onStart", "onResume", "onBackPressed", "onBackPressed",
				"onPause", "onStop", "onDestroy");
		// Both services got both presses, so RSUtils asks every service even after one has handled
		// it.
		assertEquals(all, first.calls);
		assertEquals(all, second.calls);
	}

	@Test
	public void flurryGetsEventsOnlyAfterInitAndFollowsTheSession() {
		// Before promo init there is no key, so nothing reaches FlurryAgent.
		RSUtils.instance().RSUtilsPromoLogEvent("early", null, null);
		assertTrue(logs("RSUtils").contains("RSUtilsPromoLogEvent: FlurryAgent not initialized!"));

		ActivityController<ExampleGameActivity> game = startGame();
		RSUtils.instance().RSUtilsPromoLogEvent("level_started", "3", null);
		// Stopping the activity is expected to end the Flurry session.
		game.pause().stop();

		// The first parameter goes in as param1, and a null second one is left out of the map.
		assertEquals(List.of("onStartSession flurry-api-key", "logEvent level_started {param1=3}", "onEndSession"),
				logs("FlurryAgent"));
	}

	@Test
	public void eventSendsEveryParameterItHas() {
		startGame();
		// A null event name must log nothing; an event with no parameters uses the overload
		// without a map.
		RSUtils.instance().RSUtilsPromoLogEvent("level_won", "7", "gold");
		RSUtils.instance().RSUtilsPromoLogEvent("quit", null, null);
		RSUtils.instance().RSUtilsPromoLogEvent(null, "7", null);

		assertEquals(List.of("onStartSession flurry-api-key", "logEvent level_won {param1=7, param2=gold}",
				"logEvent quit"), logs("FlurryAgent"));
	}
}
