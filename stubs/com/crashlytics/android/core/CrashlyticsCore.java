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

    public static class Builder {
        public boolean disabled;

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
