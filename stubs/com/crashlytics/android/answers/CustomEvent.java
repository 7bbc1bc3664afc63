// Stands in for Answers' CustomEvent: a named event with custom attributes.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {
    public CustomEvent(String name) {
        super(name);
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        customAttributes.put(key, value);
        return this;
    }
}
