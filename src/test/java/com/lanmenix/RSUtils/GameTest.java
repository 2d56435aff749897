/*
 * Base for the Robolectric tests. Before each test it drops the RSUtils singleton by reflection
 * and empties the shared native event queue, so services and events never carry over between
 * tests. Helpers start ExampleGameActivity up to resumed, wait for native events and read log
 * messages by tag.
 */
package com.lanmenix.RSUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import stubs.GameNativeCode;

/**
 * Each test starts with a new RSUtils singleton and no native events, the game being
 * ExampleGameActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	@Before
	public void newGame() throws Exception {
		// Depends on the private static field being named mInstance; a rename fails every test at
		// setup.
		Field instance = RSUtils.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		GameNativeCode.events.clear();
	}

	static ActivityController<ExampleGameActivity> startGame() {
		// setup() runs create, start, post-create and resume and makes the activity visible.
		return Robolectric.buildActivity(ExampleGameActivity.class).setup();
	}

	/** The next event the game's native code receives, or null after 5 s. */
	static String nextEvent() throws InterruptedException {
		// Returns null on timeout, so an expected event that never comes fails an assertion and
		// does not hang.
		return GameNativeCode.events.poll(5, TimeUnit.SECONDS);
	}

	static List<String> logs(String tag) {
		// Keeps only the message text, so tests compare exact strings.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}
}
