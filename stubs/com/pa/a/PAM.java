// Stand-in for the com.pa.a push-ad SDK, an outside ad service that isn't rebuilt here: it only
// lets the app's calls run and shows no ads.
package com.pa.a;

import android.content.Context;

public class PAM {

	private static PAM instance;

	public static synchronized PAM getInstance(Context context) {
		if (instance == null) {
			instance = new PAM();
		}
		return instance;
	}

	public void receivePushMessage(Context context, boolean receive) {
	}
}
