// Stands in for Answers' ShareEvent.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent {
    public ShareEvent() {
        super("Share");
    }
}
