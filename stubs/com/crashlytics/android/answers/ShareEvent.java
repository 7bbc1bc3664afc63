// Stands in for Answers' ShareEvent.
package com.crashlytics.android.answers;

public class ShareEvent extends PredefinedEvent {
    public ShareEvent() {
        super("Share");
    }
}
