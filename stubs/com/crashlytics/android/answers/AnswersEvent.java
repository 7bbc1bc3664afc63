// Stands in for the Answers event base: a name and its attributes (d).
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    public final String name;
    public final Attributes d = new Attributes();

    protected AnswersEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + d.values;
    }

    /** The event's attributes; a() puts one. */
    public static class Attributes {
        public final Map<String, String> values = new LinkedHashMap<>();

        public void a(String key, String value) {
            values.put(key, value);
        }
    }
}
