// Stand-in for the com.pa.a push-ad SDK's service: it fetches no pushes and binds to nothing.
package com.pa.a;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MS extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
