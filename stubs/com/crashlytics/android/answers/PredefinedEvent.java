// Stands in for Answers' PredefinedEvent: the base of the built-in events, with their predefined attributes.
package com.crashlytics.android.answers;

public abstract class PredefinedEvent extends AnswersEvent {
    public final AnswersAttributes predefinedAttributes = new AnswersAttributes();

    protected PredefinedEvent(String name) {
        super(name);
    }

    @Override
    public String toString() {
        return name + predefinedAttributes.values;
    }
}
