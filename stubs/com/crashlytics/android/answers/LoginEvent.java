// Stands in for Answers' LoginEvent.
package com.crashlytics.android.answers;

public class LoginEvent extends PredefinedEvent {
    public LoginEvent() {
        super("Login");
    }
}
