// Stands in for Answers' SearchEvent.
package com.crashlytics.android.answers;

public class SearchEvent extends AnswersEvent {
    public SearchEvent() {
        super("Search");
    }
}
