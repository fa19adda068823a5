/* Stand-in for Google Analytics' hit builders (not served): each builds a plain map of the hit's fields. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> map = new HashMap<String, String>();

		@SuppressWarnings("unchecked")
		T set(String key, Object value) {
			map.put(key, String.valueOf(value));
			return (T) this;
		}

		public T setCategory(String category) {
			return set("category", category);
		}

		public T setLabel(String label) {
			return set("label", label);
		}

		public T setValue(long value) {
			return set("value", value);
		}

		/**
		 * This stub stores the whole URL under one key, whereas Google Analytics parses the URL's
		 * utm campaign parameters into separate hit fields.
		 */
		public T setCampaignParamsFromUrl(String url) {
			return set("campaign", url);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(map);
		}
	}

	public static class EventBuilder extends HitBuilder<EventBuilder> {
		public EventBuilder() {
			set("type", "event");
		}

		public EventBuilder setAction(String action) {
			return set("action", action);
		}
	}

	public static class TimingBuilder extends HitBuilder<TimingBuilder> {
		public TimingBuilder() {
			set("type", "timing");
		}

		public TimingBuilder setVariable(String variable) {
			return set("variable", variable);
		}
	}
}
