// Stands in for the Answers event base: a name and its custom attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class AnswersEvent {
    public final String name;
    public final AnswersAttributes customAttributes = new AnswersAttributes();

    protected AnswersEvent(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name + customAttributes.values;
    }

    /** An event's attributes. */
    public static class AnswersAttributes {
        public final Map<String, String> values = new LinkedHashMap<>();

        public void put(String key, String value) {
            // There are no limits on key, value or count here, while Answers trims and caps
            // attributes.
            values.put(key, value);
        }
    }
}
