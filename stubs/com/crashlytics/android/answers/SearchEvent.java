// Stands in for Answers' SearchEvent.
package com.crashlytics.android.answers;

public class SearchEvent extends PredefinedEvent {
    public SearchEvent() {
        super("Search");
    }
}
