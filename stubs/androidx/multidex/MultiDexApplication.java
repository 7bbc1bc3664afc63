// Stand-in for androidx.multidex.MultiDexApplication: a plain Application (no dex splitting on the JVM).
package androidx.multidex;

import android.app.Application;

/**
 * Empty here, while the library's class calls MultiDex.install in attachBaseContext.
 */
public class MultiDexApplication extends Application {
}
