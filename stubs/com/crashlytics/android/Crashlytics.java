// Stands in for Crashlytics: the kit that bundles Answers, Beta and the core; crash reporting only logs.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {
    public final Answers answers;
    public final Beta beta;
    public final CrashlyticsCore core;

    public Crashlytics(Answers answers, Beta beta, CrashlyticsCore core) {
        this.answers = answers;
        this.beta = beta;
        this.core = core;
        Log.i("Crashlytics", "Crashlytics kit made");
    }

    public static class Builder {
        public Answers answers;
        public Beta beta;
        public CrashlyticsCore crashlyticsCore;
        public CrashlyticsCore.Builder coreBuilder;
    }
}
