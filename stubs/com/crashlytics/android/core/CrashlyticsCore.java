// Stands in for CrashlyticsCore, the crash reporting kit; it reports nothing.
package com.crashlytics.android.core;

public class CrashlyticsCore {
    public final boolean disabled;

    public CrashlyticsCore() {
        this(false);
    }

    public CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    /** CrashlyticsCore.Builder: a = disabled; a() builds. */
    public static class Builder {
        public boolean a;

        public CrashlyticsCore a() {
            return new CrashlyticsCore(a);
        }
    }
}
