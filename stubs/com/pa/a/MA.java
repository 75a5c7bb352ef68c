// Stand-in for the com.pa.a push-ad SDK's ad activity: it has no ad to show, so it closes at once.
package com.pa.a;

import android.app.Activity;
import android.os.Bundle;

public class MA extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
