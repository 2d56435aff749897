// Stand-in for the MoPub ad SDK (an ad service, not rebuilt): the error code a failed ad reports.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * MoPub's real enum has many more codes.
	 */
	NO_FILL
}
