// Stand-in for the com.pa.a push-ad SDK's receiver: it takes each broadcast and does nothing with it.
package com.pa.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
