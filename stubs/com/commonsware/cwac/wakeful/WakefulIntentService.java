/*
 * Stand-in for the wakeful-alarm library com.commonsware.cwac.wakeful, which no registry serves.
 * Written from this app's callers: sendWakefulWork holds a wake lock and starts the service, which
 * releases it once doWakefulWork returns; scheduleAlarms hands the listener the AlarmManager and a
 * PendingIntent to AlarmReceiver, which calls the listener's sendWakefulWork when the alarm fires.
 */
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
	static final String EXTRA_LISTENER = "com.commonsware.cwac.wakeful.LISTENER";
	private static PowerManager.WakeLock lock;

	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge();
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	private static synchronized PowerManager.WakeLock getLock(Context ctxt) {
		if (lock == null) {
			PowerManager pm = (PowerManager) ctxt.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeful:work");
		}
		return lock;
	}

	public static void sendWakefulWork(Context ctxt, Intent i) {
		getLock(ctxt).acquire();
		ctxt.startService(i);
	}

	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
		AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(ctxt, AlarmReceiver.class).putExtra(EXTRA_LISTENER, listener.getClass().getName());
		listener.scheduleAlarms(mgr, PendingIntent.getBroadcast(ctxt, 0, i, 0), ctxt);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock held = getLock(this);
			if (held.isHeld()) {
				held.release();
			}
		}
	}
}
