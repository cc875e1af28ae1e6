/*
 * Stand-in for the AdMob ads SDK, which no registry here serves. Ads are not rebuilt: this
 * stand-in shows none, so it has no use for the test devices.
 */
package com.admob.android.ads;

public class AdManager {
	public static void setTestDevices(String[] devices){
	}
}
