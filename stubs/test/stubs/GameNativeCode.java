// Stand-in for the game's native (C++) code: Robolectric shadows, registered in
// robolectric.properties, of the ad services' native methods. Each event they receive is recorded.
package stubs;

import com.lanmenix.RSUtils.RSUtilsMopubBanner;
import com.lanmenix.RSUtils.RSUtilsMopubInterstitial;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class GameNativeCode {

	public static final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	@Implements(RSUtilsMopubBanner.class)
	public static class Banner {
		@Implementation
		protected static void nativeBannerOnPresentAd() {
			events.add("banner onPresentAd");
		}

		@Implementation
		protected static void nativeCallback(String event) {
			events.add("banner " + event);
		}
	}

	@Implements(RSUtilsMopubInterstitial.class)
	public static class Interstitial {
		@Implementation
		protected static void nativeCallback(String event) {
			events.add("interstitial " + event);
		}
	}
}
