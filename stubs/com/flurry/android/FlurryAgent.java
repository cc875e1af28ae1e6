/*
 * Stand-in for the Flurry analytics SDK, which no registry here serves. Analytics are not
 * rebuilt: it sends nothing and only logs the start and end of each session.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG="FlurryAgent";
	
	public static void onStartSession(Context context, String id){
		Log.i(TAG, "start session "+id);
	}
	
	public static void onEndSession(Context context){
		Log.i(TAG, "end session");
	}
}
