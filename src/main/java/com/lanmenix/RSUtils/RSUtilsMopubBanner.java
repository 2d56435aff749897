/*
 * Shows a MoPub banner ad inside a RelativeLayout found by tag under the activity's content view,
 * and reports banner events to native code. onCreate inflates the banner on the UI thread with
 * autorefresh off. StartAd turns autorefresh on and loads an ad. A loaded ad is reported to native
 * code, and presentAd places the banner at pixel margins. StopAd removes the banner and turns
 * autorefresh off. mIsStarted, set by StartAd and cleared by StopAd, gates presentAd. Ad sizes are
 * converted from dp to pixels using the display density.
 */
package com.lanmenix.RSUtils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

public class RSUtilsMopubBanner implements IRSUtilsManagedService, MoPubView.BannerAdListener {

	private static String TAG = RSUtilsMopubBanner.class.getSimpleName();
	/**
	 * The view with this tag is cast to RelativeLayout wherever it is looked up.
	 */
	private static String OpenGLLayoutTag = "com.lanmenix.RSEngine.GameViewFragment-LAYOUT_TAG";
	private static String MopubBannerTag = "MopubBannerTag";
	
	private boolean mIsStarted;
	private String mIdentifier;
	private boolean mIsForTesting;
	private Context mApplicationContext;

	private MoPubView mBanner;
	
	private Activity mRefActivity;
	
	/**
	 * Nothing is created until onCreate.
	 */
	public RSUtilsMopubBanner(String identifier, boolean isForTesting)
	{
		mIdentifier = identifier;
		mIsForTesting = isForTesting;
		mBanner = null;
		mIsStarted = false;
	}
	
	public void StartAd()
	{
		// mBanner is set by a Runnable posted from onCreate, so it can still be null just after
		// onCreate when that was called off the UI thread.
		if (mBanner == null) {
			Log.i(TAG, String.format("RSUtilsMopubBanner is not initialized."));
		} else {
			mIsStarted = true;
			
			Log.i(TAG, String.format("StartAd"));
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							// Detaches a banner that is currently shown, so that a later presentAd
							// adds it again at the position it is given.
							RelativeLayout layout = (RelativeLayout)findView(OpenGLLayoutTag);			
							if(layout.findViewWithTag(MopubBannerTag) != null) {			
								layout.removeView(mBanner);
							} 
				        	mBanner.setAutorefreshEnabled(true);
				        	mBanner.loadAd();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		} 
	}
	
	public void StopAd()
	{
		if (mBanner == null) {
			Log.i(TAG, String.format("RSUtilsMopubBanner is not initialized."));
		} else {
			mIsStarted = false;
			
			Log.i(TAG, String.format("StopAd"));
			
			try {
				mRefActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The banner is detached and autorefresh is turned off. mIsStarted,
						// already cleared above, makes later presentAd calls do nothing.
						RelativeLayout layout = (RelativeLayout)findView(OpenGLLayoutTag);			
	            		if(layout.findViewWithTag(MopubBannerTag) != null) {			
	                	    layout.removeView(mBanner);
	                	} 
	                	mBanner.setAutorefreshEnabled(false);
					}
					
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}	
		} 
	}
	
	/**
	 * Width in pixels, from dp times the display density: 320 dp at density 2 gives 640 px.
	 */
	public int GetBannerWidth()
	{
		// Returns 0 when the banner does not exist yet.
		int w = 0;
		
		if (mBanner == null) {
			Log.i(TAG, String.format("RSUtilsMopubBanner is not initialized."));
		} else {
			w = (int)convertDpToPx(mBanner.getAdWidth());			
		}
		
		return w;
	}
	
	public int GetBannerHeight()
	{
		int h = 0;
		
		if (mBanner == null) {
			Log.i(TAG, String.format("RSUtilsMopubBanner is not initialized."));
		} else {
			// Same conversion as the width: 50 dp at density 1.5 gives 75 px, and the cast
			// truncates any fraction.
			h = (int)convertDpToPx(mBanner.getAdHeight());		
		}
		
		return h;
	}
	
	/**
	 * Searches the activity's content view and its descendants by tag. Any exception, including
	 * one caused by a null activity, yields null.
	 */
	private View findView(String tag)
	{
		View view = null;
		try 
		{
			ViewGroup contentView = mRefActivity.findViewById(android.R.id.content);
        	view = contentView.findViewWithTag(tag);
		}
        catch (Exception ex)
        {
        		
        }
		
		return view;
	}
	
	/**
	 * x and y become the left and top margins in pixels, measured from the layout's top-left
	 * corner.
	 */
	public void presentAd(int x, int y)
	{
		if (mIsStarted) {
			Log.i(TAG, String.format("presentAd"));
		
			try {
				mRefActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						RelativeLayout layout = (RelativeLayout)findView(OpenGLLayoutTag);			
	            		// If the banner is already in the layout, nothing changes, so repeated
	            		// calls keep the first position until StartAd or StopAd detaches it.
	            		if(layout.findViewWithTag(MopubBannerTag) == null) {
	            			int w = (int)convertDpToPx(mBanner.getAdWidth());
	            			int h = (int)convertDpToPx(mBanner.getAdHeight());
	            			Log.i(TAG, String.format("Showing mopub banner: width: %d, height: %d", w, h));
	            			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);			
	            			params.leftMargin = x;
	            			params.topMargin = y;
	              
	            			// A banner shown in an earlier activity is still in that activity's layout.
	            			if (mBanner.getParent() != null) {
	            				((ViewGroup) mBanner.getParent()).removeView(mBanner);
	            			}
	            			layout.addView(mBanner , params);
	            		} 
					}
					
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}			
		}
	}
		
	private float convertPxToDp(float px){
	    Resources resources = mApplicationContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / metrics.density;
	    return dp;
	}

	/**
	 * Multiplies dp by the display density, for example 320 dp at density 2 gives 640 px.
	 */
	private float convertDpToPx(float dp){
	    Resources resources = mApplicationContext.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * metrics.density;
	    return px;
	}
	
	@Override
	public void onBannerLoaded(MoPubView banner) {
		// The native call runs on a new thread rather than on the thread that delivered the
		// listener event.
		new Thread(new Runnable() {
			public void run() {
				nativeBannerOnPresentAd();
			}
		}).start();
	}
	
	@Override
	public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
		// Runs on the SDK's listener thread, so the banner is removed on the UI thread, and
		// autorefresh stays on so a later ad can load. With no activity left the exception is only
		// printed.
		try {
			mRefActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					RelativeLayout layout = (RelativeLayout)findView(OpenGLLayoutTag);			
					if(layout.findViewWithTag(MopubBannerTag) != null) {			
			    	    layout.removeView(mBanner);
			    	} 
			    	mBanner.setAutorefreshEnabled(true);	
				}
				
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBannerClicked(MoPubView banner) {
		// A click is reported to native code as the "presented" event.
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("presented");
			}
		}).start();
	}
	
	@Override
	public void onBannerCollapsed(MoPubView banner) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("collapsed");
			}
		}).start();
	}
	
	@Override
	public void onBannerExpanded(MoPubView banner) {
		new Thread(new Runnable() {
			public void run() {
				nativeCallback("expanded");
			}
		}).start();
	}
	
	@Override
	public void onCreate(Activity activity) {
		mRefActivity = activity;
		// The application context is used for inflation and for density lookups.
		mApplicationContext = activity.getApplicationContext();
		if (mBanner == null) {
			Log.i(TAG, String.format("Init with identifier: %s", mIdentifier));
			// Inflation is posted to the UI thread and runs only once. A later onCreate with the
			// banner already built only updates the activity and context.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					LayoutInflater inflater = (LayoutInflater) mApplicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					mBanner = (MoPubView)inflater.inflate(R.layout.banners, null, false);
					mBanner.setTag(MopubBannerTag);
					mBanner.setAdUnitId(mIdentifier);
					mBanner.setTesting(mIsForTesting);
					// Autorefresh stays off until StartAd turns it on.
					mBanner.setAutorefreshEnabled(false);
					mBanner.setBannerAdListener(RSUtilsMopubBanner.this);
				}
			});			
		}
	}
	
	@Override
	public void onStart(Activity activity) {
		
	}

	@Override
	public void onResume(Activity activity) {

	}

	@Override
	public void onPause(Activity activity) {
		
	}

	@Override
	public void onStop(Activity activity) {
	
	}

	@Override
	public void onDestroy(Activity activity) {
		// StartAd, StopAd and presentAd then call runOnUiThread on null, and their outer catch
		// prints the exception.
		mRefActivity = null;
	}
	
	@Override
    public boolean onBackPressed() {
    	// The back press is never consumed.
    	return false;
    }

	protected static native void nativeBannerOnPresentAd();
	protected static native void nativeCallback(String event);
}
