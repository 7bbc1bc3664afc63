// Stands in for Crashlytics Beta (test builds distribution); it does nothing.
package com.crashlytics.android.beta;

public class Beta {
}
