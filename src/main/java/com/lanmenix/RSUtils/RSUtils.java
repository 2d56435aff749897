/*
 * Acts as a single shared hub that passes each Activity lifecycle call on to ad and other services
 * registered by tag, and runs a Flurry analytics session alongside. It also opens the promo screen
 * and manages promo updates. Most of the state depends on mRefActivity, which is set in onCreate
 * and cleared in onDestroy. While an activity is attached, a newly added service is brought up at
 * once and the promo updates object can be created. RSUtilsPromoSetPlatform has to be called
 * before RSUtilsPromoOpen. RSUtilsPromoInit supplies the Flurry id, which gates session start,
 * session end and event logging.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class RSUtils {
	
	private String TAG = RSUtils.class.getSimpleName();
	private String mFlurryId = null;
	private String mGameIdentifier = null;
	private String mPlatform = null;
	
	/**
	 * Adding a service under an existing tag replaces the earlier one in this map. HashMap
	 * iteration order is unspecified, so services receive lifecycle calls in no defined order.
	 */
	private Map<String, IRSUtilsManagedService> mServices = new HashMap<String, IRSUtilsManagedService>();
	
	private static RSUtils mInstance = null;
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static RSUtils instance() {
		if (mInstance == null) {
			mInstance = new RSUtils();
		}
		return mInstance;
	}
	
	/**
	 * With an activity attached, the service is brought up on the UI thread and the caller blocks
	 * until that finishes. Called on the UI thread, it brings the service up at once.
	 */
	public void addManagedService(String serviceTag, final IRSUtilsManagedService service) {
		mServices.put(serviceTag, service);
		if (mRefActivity != null) {
            // Uses a one-element array so the anonymous Runnable can set the flag, because
            // captured locals must be effectively final.
            final boolean[] isBroughtUp = { false };
			mRefActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {	
					service.onCreate(mRefActivity);
					service.onStart(mRefActivity);
					service.onResume(mRefActivity);
					// Both sides lock the same service object, so setting the flag and calling
					// notifyAll pair correctly with the waiting loop below.
					synchronized (service) {
                        isBroughtUp[0] = true;
                        service.notifyAll();
                    }
				}
			});
			// block until the service has been brought up on the UI thread
			synchronized (service) {
                try {
                    // The loop checks the flag before waiting. This covers a Runnable that already
                    // finished, for example when the caller is on the UI thread, and it also
                    // covers spurious wakeups.
                    while (!isBroughtUp[0]) {
                        service.wait();
                    }
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
		}
	}	
	
	public IRSUtilsManagedService getManagedService(String serviceTag) {
		// Returns null for an unknown tag.
		return mServices.containsKey(serviceTag) ? mServices.get(serviceTag) : null;
	}
	
	/**
	 * Needs an attached activity, because the work is posted to mRefActivity. The platform check
	 * runs later, on the UI thread.
	 */
	public void RSUtilsPromoOpen(final String language)
	{
		mRefActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mPlatform == null || mPlatform.isEmpty()) {
					Log.e(TAG, "RSUtilsPromoOpen: platform must be specified. Please call RSUtilsPromoSetPlatform!");
					return;
				}
				try {
					if (internetIsReachable(mRefActivity)) {
						// Records the display before launching, but only once the updates object
						// can exist.
						if (getPromo20Updates() != null) {
							getPromo20Updates().promoWasDisplayed();
						}
						Intent promoIntent = new Intent(mRefActivity, Promo20Activity.class);
						promoIntent.putExtra(Promo20Activity.LANGUAGE_EXTRA, language);
						promoIntent.putExtra(Promo20Activity.GAME_IDENTIFIER_EXTRA, mGameIdentifier);
						promoIntent.putExtra(Promo20Activity.PLATFORM_EXTRA, mPlatform);
						mRefActivity.startActivity(promoIntent);
					} else {			

						// With no connection, an alert is shown instead of the promo screen.
						AlertDialog.Builder ab = new AlertDialog.Builder(mRefActivity);
						ab.setTitle("Uh oh!");
						ab.setMessage("There was a problem with internet connection");
						ab.setPositiveButton("Ok", null);
						ab.create().show();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Returns false when there is no active network, and true only when that network reports it is
	 * connected.
	 */
	static boolean internetIsReachable(Context context) {
	    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(
	            Activity.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnected();
	}
	
	public void RSUtilsPromoInit(String gameIdentifier, String flurryID) 
	{
		Log.i(TAG, "RSUtilsPromoInit");		
		mGameIdentifier = gameIdentifier;
		mFlurryId = flurryID;
		if (mFlurryId != null) {
			Log.i(TAG, "RSUtilsPromoInit: FlurryAgent sesstion started.");
			
			// With no activity yet, no session starts here. onStart starts one later using the
			// stored id.
			if (mRefActivity != null) {
				FlurryAgent.onStartSession(mRefActivity, mFlurryId);
			}
		}
		
	}
	
	public void RSUtilsPromoSetPlatform(String platform)
	{
		// A null value keeps the previous platform. An empty string is stored, but
		// RSUtilsPromoOpen then refuses it.
		if (platform != null) {	
			mPlatform = platform;
		}
	}
	
	/**
	 * Only non-null parameters become map entries. For example, eventId "e", param1 null and
	 * param2 "x" sends "e" with {param2=x}. A null eventId is logged but nothing is sent.
	 */
	public void RSUtilsPromoLogEvent(String eventId, String eventParameter1, String eventParameter2)
	{
		if (mFlurryId != null) {
			String logMsg = "RSUtilsPromoLogEvent: ";
			if (eventId != null) {
				logMsg += eventId + " ";
			}
			if (eventParameter1 != null) {
				logMsg += eventParameter1 + " ";
			}
			if (eventParameter2 != null) {
				logMsg += eventParameter2 + " ";
			}
			Log.i(TAG, logMsg);
			if (eventId != null) {
				if (eventParameter1 != null || eventParameter2 != null) {
					Map<String, String> params = new HashMap<String, String>();
					if (eventParameter1 != null) {
						params.put("param1", eventParameter1);
					}
					if (eventParameter2 != null) {
						params.put("param2", eventParameter2);
					}
					FlurryAgent.logEvent(eventId, params);
				} else {
					FlurryAgent.logEvent(eventId);
				}
			}
		} else {
			Log.i(TAG, "RSUtilsPromoLogEvent: FlurryAgent not initialized!");
		}
	}
	
	
	/*
	 * promo 2.0 support
	 */
	Promo20Updates mPromoUpdates;
	
	/**
	 * Created once from the application context, and only after an activity is attached. Before
	 * that it returns null.
	 */
	Promo20Updates getPromo20Updates() {
		if (mPromoUpdates == null && mRefActivity != null) {
			mPromoUpdates = new Promo20Updates(mRefActivity.getApplicationContext());
		}
		return mPromoUpdates;
	}
	
	/*
	 * call to reload promo updates if needed
	 */
	public void RSUtilsPromoCheckUpdates(String lang) {
		if (getPromo20Updates() != null) {
			getPromo20Updates().checkForUpdates();
		} 
	}
	
	
	/*
	 * returns true if promo updates are available
	 */
	public boolean RSUtilsPromoHasUpdates() {
		// Does not create the updates object, so this stays false until another call has created
		// it.
		return mPromoUpdates != null ? mPromoUpdates.hasUpdates() : false;
	}
	
	
	/*
	 * use for debug only
	 */
	public void RSUtilsPromoDebugEmptyCaches() {
		if (getPromo20Updates() != null) {
			getPromo20Updates().reset();
		}
	}
	
	
	/*
	 * lifecycle
	 */
	private Activity mRefActivity = null;
	public void onCreate(Activity activity) {
		// Stored first, so that services added from now on are brought up immediately by
		// addManagedService.
		mRefActivity = activity;
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onCreate(activity);
		}
	}	
	public void onStart(Activity activity) {
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onStart(activity);
		}
		if (mFlurryId != null) {
			// Paired with onEndSession in onStop.
			FlurryAgent.onStartSession(activity, mFlurryId);
		}
	}	
	public void onResume(Activity activity) {
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onResume(activity);
		}
	}
	
	public void onPause(Activity activity) {
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onPause(activity);
		}
	}
	
	public void onStop(Activity activity) {		
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onStop(activity);
		}
		if (mFlurryId != null) {
			FlurryAgent.onEndSession(activity);
		}
	}
	
	public void onDestroy(Activity activity) {
		for (IRSUtilsManagedService s: mServices.values()) {
			s.onDestroy(activity);
		}	
		// Cleared after the services are notified. After this, addManagedService only registers a
		// service, and RSUtilsPromoOpen cannot post its work.
		mRefActivity = null;
	}
	
    public boolean onBackPressed() {
    	boolean wasProcessed = false;
		// Every service is asked, with no early exit. The result is true if any service handled
		// the back press.
		for (IRSUtilsManagedService s: mServices.values()) {
			if (s.onBackPressed()) {
				wasProcessed = true;
			}
		}	
    	
    	return wasProcessed;
    }
}
