/*
 * Defines the contract for a managed service: six lifecycle steps, each given the activity, and a
 * back press answered with a boolean.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;

/**
 * A service that RSUtils stores by tag and forwards the activity lifecycle and back press to.
 */
public interface IRSUtilsManagedService {
	/**
	 * RSUtilsTest expects a late-added service to still get onCreate, onStart and onResume in that
	 * order.
	 */
	void onCreate(Activity activity);
	void onStart(Activity activity);
	void onResume(Activity activity);
	void onPause(Activity activity);
	void onStop(Activity activity);
	void onDestroy(Activity activity);
	/**
	 * True when the service handled the back press.
	 */
	boolean onBackPressed();
}
