/*
 * Stand-in for the wakeful-alarm library's alarm receiver (see WakefulIntentService): the alarm's
 * PendingIntent names the listener class, and the receiver asks that listener to send its work.
 */
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context ctxt, Intent intent) {
		try {
			String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
			WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener) Class.forName(name)
					.getDeclaredConstructor().newInstance();
			listener.sendWakefulWork(ctxt);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
