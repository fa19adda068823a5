package jp.co.obraria.app.android.lib.schedulednotification;

/** A scheduled notification: its key and the time it fires. */
public class Alarm {
	private final String key;
	private final long triggerAtMillis;

	public Alarm(String key, long triggerAtMillis) {
		this.key = key;
		this.triggerAtMillis = triggerAtMillis;
	}

	public String getKey() {
		return key;
	}

	public long getTriggerAtiMillis() {
		return triggerAtMillis;
	}
}
