package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' hit builders: an event hit is a map of measurement-protocol
 * parameters (&t hit type, &ec category, &ea action, &el label, &ev value).
 */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
            params.put("&t", "event");
        }

        /** setCategory. */
        public EventBuilder a(String category) {
            return set("&ec", category);
        }

        /** setAction. */
        public EventBuilder b(String action) {
            return set("&ea", action);
        }

        /** setLabel. */
        public EventBuilder c(String label) {
            return set("&el", label);
        }

        public EventBuilder set(String key, String value) {
            params.put(key, value);
            return this;
        }

        /** build. */
        public Map<String, String> a() {
            return new HashMap<>(params);
        }
    }
}
