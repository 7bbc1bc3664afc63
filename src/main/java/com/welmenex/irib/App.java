/*
 * Application subclass that sets up process-wide state. It stores itself in a static field,
 * installs a default font through a view inflation interceptor, and starts crash reporting and
 * analytics. Unless a runtime flag says to skip, it also starts push messaging and an SDK, and
 * about a second later the analytics helper. As the update callback, it keeps the latest result in
 * the public updateInfo and updateAvailable fields for other code to read.
 */
package com.welmenex.irib;

import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDexApplication;

import co.ronash.pushe.Pushe;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.beta.Beta;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmenex.AnalyticsHelper;
import com.welmenex.update.UpdateCallback;
import com.welmenex.update.VersionInfo;

import io.fabric.sdk.android.Fabric;
import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import net.melsafen.jhub.CharkhoneSdkApp;

public class App extends MultiDexApplication implements UpdateCallback {

	/**
	 * Set in onCreate and null before the application object is created.
	 */
	private static App instance;

	/**
	 * onCreate replaces this with an empty VersionInfo, so readers see a non-null value before the
	 * first update result arrives.
	 */
	public VersionInfo updateInfo;
	public boolean updateAvailable;

    public static App getApplication() {
        return instance;
    }

    public static int getVersionCode() {
        return 822;
    }

    public static String getAppLabel(Context context) {
		return context.getString(R.string.app_name);
	}

	@Override
	public final void onUpdateResult(boolean updateAvailable, VersionInfo versionInfo) {
        // Both fields are overwritten with the latest result, and nothing from earlier results is
        // kept.
        this.updateInfo = versionInfo;
        this.updateAvailable = updateAvailable;
    }

    @Override
	public void onCreate() {
		super.onCreate();
		// Assigned right after super.onCreate so that getApplication already works for everything
		// initialised below.
		instance = this;
		updateInfo = new VersionInfo();
        // Every inflated view that has no fontPath attribute of its own falls back to the bundled
        // default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/irsans.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        Crashlytics.Builder crashlyticsBuilder = new Crashlytics.Builder();
        CrashlyticsCore.Builder coreBuilder = new CrashlyticsCore.Builder();
        // The core is built first so it can be placed in crashlyticsBuilder.crashlyticsCore.
        coreBuilder.disabled = false;
        CrashlyticsCore core = coreBuilder.build();
        if (crashlyticsBuilder.crashlyticsCore != null) {
            throw new IllegalStateException("CrashlyticsCore Kit already set.");
        }
        crashlyticsBuilder.crashlyticsCore = core;
        // Because crashlyticsCore is already set, a non-null coreBuilder makes this throw, so
        // coreBuilder must stay null for startup to continue.
        if (crashlyticsBuilder.coreBuilder != null) {
            if (crashlyticsBuilder.crashlyticsCore != null) {
                throw new IllegalStateException("Must not use Deprecated methods delay(), disabled(), listener(), pinningInfoProvider() with core()");
            }
            crashlyticsBuilder.crashlyticsCore = crashlyticsBuilder.coreBuilder.build();
        }
        // Answers and Beta kits are created with their defaults when the builder holds none.
        if (crashlyticsBuilder.answers == null) {
            crashlyticsBuilder.answers = new Answers();
        }
        if (crashlyticsBuilder.beta == null) {
            crashlyticsBuilder.beta = new Beta();
        }
        if (crashlyticsBuilder.crashlyticsCore == null) {
            crashlyticsBuilder.crashlyticsCore = new CrashlyticsCore();
        }
        // Fabric starts with a single Crashlytics kit assembled from the answers, beta and core
        // parts prepared above.
        Fabric.with(this, new Crashlytics(crashlyticsBuilder.answers, crashlyticsBuilder.beta, crashlyticsBuilder.crashlyticsCore));
        FirebaseAnalytics.getInstance(this);
        // When the flag is set, crash reporting and analytics keep running, but push, the delayed
        // helper setup and the SDK below are never started.
        if (ir.privavik.RuntimeFlags.skipServiceInit) {
            return;
        }
        // Push is initialised before the delayed task is posted because initThirdParty reads the
        // push id.
        Pushe.initialize(this, true);
        // The Handler is created on the main thread in onCreate, so initThirdParty runs on the
        // main looper about 1000 ms later.
        new Handler().postDelayed(() -> initThirdParty(), 1000);
        CharkhoneSdkApp.initSdk(this, getResources().getStringArray(R.array.secrets));
    }

    /**
     * Passes the push id to the helper as an identifier and then registers this application object
     * with it.
     */
    private void initThirdParty() {
        AnalyticsHelper.initialize(getApplicationContext(), "Example_app", Pushe.getPusheId(this));
        AnalyticsHelper.register(getApplicationContext(), this);
    }
}
