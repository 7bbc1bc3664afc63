// Stand-in for androidx.fragment.app.f, the obfuscated supertype of FragmentManager.
package androidx.fragment.app;

public abstract class f {
}
