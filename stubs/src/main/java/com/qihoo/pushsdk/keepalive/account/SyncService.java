// Stand-in for the 360 push SDK's sync service: the sync service the keep-alive switches on.
package com.qihoo.pushsdk.keepalive.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SyncService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
